/*
 * Shows the singer index screen. On the first resume without data it fetches up to 400 singers in
 * one page. It turns each singer into a SingerInfo2 carrying a string of pinyin initials and a
 * sort letter. Singers whose pinyin starts with A–Z are grouped under that letter and sorted with
 * the comparator. All others are labelled "热" and placed first, and the result fills a ListView
 * under a header of three filter rows. Side-bar touches jump the list to a section, scrolling
 * updates the side bar's letter, and a tap opens SingerDetailActivity with that singer's name and
 * id. Filter chips only move the highlight within their row; the list is not refiltered. The
 * header sits at list position 0, so every list position is one more than the matching adapter
 * index.
 */
package com.melsadex.mobile.music.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.comparators.ItemNameComparator;
import com.melsadex.mobile.music.comparators.PinyinHelper;
import com.melsadex.mobile.music.data.SingerInfo2;
import com.melsadex.mobile.music.data.SingerList;
import com.melsadex.mobile.music.ui.adapter.SingerIndexAdapter;
import com.melsadex.mobile.music.ui.widget.SlideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingerListActivity extends BaseActivity {

    private static final String TAG = "SingerListActivity";
    /**
     * Stays null until a reply parses with a non-null list; onResume treats null as "not loaded",
     * so each resume asks again until one arrives.
     */
    List<SingerList.SingerListObj> singerList;
    private SlideBar slideBar;
    private TextView dialogText;
    private SingerIndexAdapter adapter;
    /**
     * Singers whose sort letter is "热"; after populateSingers it also holds every letter singer
     * and becomes the adapter's data.
     */
    private List<SingerInfo2> hotSingers;
    /**
     * Singers whose pinyin starts with A–Z, sorted by pinyinComparator before being appended to
     * hotSingers.
     */
    private List<SingerInfo2> letterSingers;
    ListView listView;

    /**
     * One filter chip. row is its filter group (1 gender, 2 region, 3 type) and also the id given
     * to that row's layout. column is its index within the row, and the chip's view id is row * 10
     * + column.
     */
    private class FilterItem {
        private String label;
        private int row;
        private int column;
        private int id;

        public FilterItem(String label, int row, int column, int id) {
            this.label = label;
            this.row = row;
            this.column = column;
            this.id = id;
        }
    }

    ;

    TextView backButton, titleText, rightButton;
    LinearLayout headerLayout;
    private ItemNameComparator pinyinComparator;
    private PinyinHelper pinyinHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_list);

        hotSingers = new ArrayList<>();
        letterSingers = new ArrayList<>();
        initTitleBar();

        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while no list is held, so returning to this screen after a successful load
        // does not fetch again.
        if (singerList == null) {
            loadSingerList();
        }

    }

    /**
     * Double-brace initialisation builds each list in an anonymous ArrayList subclass; each row
     * starts at column 0 with "不限".
     */
    ArrayList<FilterItem> genderFilters = new ArrayList<FilterItem>() {
        {
            add(new FilterItem("不限", 1, 0, 1));
            add(new FilterItem("男歌手", 1, 1, 2));
            add(new FilterItem("女歌手", 1, 2, 3));
            add(new FilterItem("组合", 1, 3, 4));
        }
    };
    ArrayList<FilterItem> regionFilters = new ArrayList<FilterItem>() {
        {
            add(new FilterItem("不限", 2, 0, 5));
            add(new FilterItem("港台", 2, 1, 6));
            add(new FilterItem("大陆", 2, 2, 7));
            add(new FilterItem("日韩", 2, 3, 8));
            add(new FilterItem("欧美", 2, 4, 9));
        }
    };
    ArrayList<FilterItem> typeFilters = new ArrayList<FilterItem>() {
        {
            add(new FilterItem("不限", 3, 0, 10));
            add(new FilterItem("MV", 3, 1, 11));
            add(new FilterItem("演唱会", 3, 2, 12));
            add(new FilterItem("广场舞", 3, 3, 13));
        }
    };

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the FilterItem set in createFilterItem; views without one are ignored.
            FilterItem item = (FilterItem) v.getTag();
            if (item == null)
                return;
            int index = item.row;
            // Row layouts carry their row number as id, set in addFilterRow, so item.row finds the
            // chip's own row.
            LinearLayout layout = (LinearLayout) headerLayout.findViewById(index);
            if (layout == null)
                return;
            System.err.println("------------name:" + item.label + "  " + item.id);
            ArrayList<FilterItem> filterItems;
            // The row number picks the matching filter list; any row outside 1–3 falls through and
            // changes nothing.
            switch (index) {
                case 1:
                    filterItems = genderFilters;
                    updateFilterSelection(filterItems, layout, item);
                    break;
                case 2:
                    filterItems = regionFilters;
                    updateFilterSelection(filterItems, layout, item);
                    break;
                case 3:
                    filterItems = typeFilters;
                    updateFilterSelection(filterItems, layout, item);
                    break;
            }

        }
    };

    private void initListView() {
        // 实例化汉字转拼音类
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new ItemNameComparator();

        // The header is built in code: three horizontal filter rows, each followed by a 1 dp
        // divider, added to the list before any adapter exists.
        headerLayout = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(params);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        addFilterRow(genderFilters, headerLayout);
        headerLayout.addView(createDivider());
        addFilterRow(regionFilters, headerLayout);
        headerLayout.addView(createDivider());
        addFilterRow(typeFilters, headerLayout);
        headerLayout.addView(createDivider());


        slideBar = (SlideBar) findViewById(R.id.slidebar);

        dialogText = (TextView) findViewById(R.id.dialog);
        // The side bar shows the touched letter in this dialog text view.
        slideBar.setTextView(dialogText);

        listView = (ListView) findViewById(R.id.listview);
        listView.addHeaderView(headerLayout);
        //设置右侧SlideBar的监听事件
        slideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter == null) {
                    return;
                }

                if (adapter.isEmpty()) {
                    return;
                }
                // getPositionForSection returns the adapter index of the first singer in that
                // section, or -1 when none has it; the +1 below skips the header, so index 0
                // becomes list row 1.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // A synthetic ACTION_CANCEL goes to the list so any touch gesture it is
                    // tracking ends before the jump.
                    listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    listView.setSelection(position + 1);
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int n, int n1) {
                //滚动的时候，改变selecter的状态
                if (adapter == null || adapter.isEmpty()) {
                    return;
                }
                // The header row takes list position 0, so the singer at the top is one less.
                SingerInfo2 info2 = (SingerInfo2) adapter.getItem(Math.max(firstVisibleItem - 1, 0));
                // Example: with the header still on screen, firstVisibleItem is 0 and the max
                // keeps the index at 0, so the first singer's letter is shown.
                Log.i(TAG, "scroll letter==" + info2.getSortLetters());
                slideBar.setCurrentLetter(info2.getSortLetters());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Position 0 is the header, so taps on it open nothing.
                if (adapter == null || i < 1) {
                    return;
                }
                Intent intent = new Intent(SingerListActivity.this, SingerDetailActivity.class);
                // i - 1 converts the list position to the adapter index for both the name and the
                // id.
                intent.putExtra("title", ((SingerInfo2) adapter.getItem(i - 1)).getName());
                intent.putExtra("singer_id", ((SingerInfo2) adapter.getItem(i - 1)).getSinger().getSingerId());
                startActivity(intent);
            }
        });
    }

    private void loadSingerList() {

        String url = AppConfig.slaveServerUrl + "media/singer/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // Asks for page 1 with 400 entries per page, so at most the first 400 singers are listed.
        params.put("pageidx", 1 + "");
        params.put("pagenum", 400 +"");
        JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i(TAG, response);
                    Gson gson = new GsonBuilder().create();
                    SingerList singers = gson.fromJson(response, SingerList.class);
                    singerList = singers.getSingerList();
                    if (singerList != null) {
                        Log.i(TAG, "SingerList == " + singerList.size());
                        // Each successful reply rebuilds both groups and the adapter from scratch.
                        populateSingers(singerList);
                    }

                }
            }
        });
    }

    private void populateSingers(List<SingerList.SingerListObj> singerList) {
        hotSingers.clear();
        letterSingers.clear();
        for (int i = 0; i < singerList.size(); i++) {
            SingerInfo2 info2 = new SingerInfo2();
            info2.setSinger(singerList.get(i));
            info2.setName(singerList.get(i).getSingerName());
            // firstStr is the first letter of the whole name's pinyin, upper-cased; if toPinyin
            // returns "abc", firstStr is "A".
            String firstStr = pinyinHelper.toPinyin(singerList.get(i).getSingerName()).substring(
                    0, 1).toUpperCase();
            char[] chars = singerList.get(i).getSingerName().toCharArray();

            StringBuffer buffer = new StringBuffer();

            for (char aChar : chars) {
                // Keeps the first pinyin letter of each character in lower case, so a
                // three-character name whose pinyin syllables start with w, x and m gives "wxm".
                buffer.append(pinyinHelper.toPinyin(String.valueOf(aChar)).substring(0,1).toLowerCase());
            }
            for (int j = 0; j < chars.length; j++) {
            }
            Log.i(TAG, "stringbuffer===="+ buffer.toString() + singerList.get(i).getSingerName());
            // Only firstStr decides the group below: a value matching [A-Z] goes to letterSingers
            // under that letter, and anything else goes to hotSingers.
            info2.setPinyin(buffer.toString());
            // 判断字符串是否以字母开头判断是否字母开头 取第一个字符每个字母为一个独立分组
            if (firstStr.matches("[A-Z]")) {
                // 大写字母为标签与小写字母归为一组
                info2.setSortLetters(firstStr.toUpperCase());

                letterSingers.add(info2);

            } else {
                // Any name whose pinyin does not start with A–Z, such as one that starts with a
                // digit or a symbol, is grouped under "热".
                info2.setSortLetters("热");
                hotSingers.add(info2);

            }

        }

        // Only the letter group is sorted; the "热" group keeps the order the server sent.
        Collections.sort(letterSingers, pinyinComparator);

        // hotSingers becomes the full adapter list, with the "热" entries first. Both lists are
        // fields and are cleared at the start of each call, so a second call does not add
        // duplicates.
        hotSingers.addAll(letterSingers);

        // A new adapter is built on every call rather than updating the old one.
        adapter = new SingerIndexAdapter(this,hotSingers);

        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.title_back);
        ViewStyler.style(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("歌手");
        titleText.setVisibility(View.VISIBLE);

        rightButton = (TextView) findViewById(R.id.title_right);
        rightButton.setText("\u5328");
        rightButton.setTextSize(20);
        ViewStyler.style(rightButton);
        rightButton.setVisibility(View.VISIBLE);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/activity/search").navigation();
            }
        });
    }

    /**
     * Builds one scrollable filter row. Empty or null lists add nothing, the first chip starts
     * highlighted, and the rest start plain.
     */
    private void addFilterRow(ArrayList<FilterItem> filterItems, LinearLayout parent) {
        if (filterItems == null || filterItems.size() == 0)
            return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        HorizontalScrollView hscrollView = (HorizontalScrollView) LayoutInflater.from(this)
                .inflate(R.layout.layout_horizontal_view, parent, false);
        LinearLayout layout = (LinearLayout) hscrollView.findViewById(R.id.horozontal_layout);
        // The row's layout takes the row number as id so the click listener can find it under
        // headerLayout.
        layout.setId(filterItems.get(0).row);
        for (int i = 0; i < filterItems.size(); i++) {
            if (i == 0)
                layout.addView(createFilterItem(filterItems.get(i), true, true, false));
            else if (i == (filterItems.size() - 1))
                layout.addView(createFilterItem(filterItems.get(i), false, false, true));
            else
                layout.addView(createFilterItem(filterItems.get(i), false, false, false));
        }
        parent.addView(hscrollView, params);
    }

    private View createFilterItem(FilterItem item, boolean boldStyle, boolean padLeft, boolean padRight) {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        itemParams.leftMargin = (int) AppConfig.dpToPx(8);
        itemParams.rightMargin = (int) AppConfig.dpToPx(8);

        TextView tv = new TextView(this);
        tv = new TextView(this);
        tv.setLayoutParams(itemParams);
        tv.setPadding((int) AppConfig.dpToPx(10),
                (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(10),
                (int) AppConfig.dpToPx(3));
        tv.setText(item.label);
        tv.setTag(item);
        // Example: row 2, column 3 gives id 23; updateFilterSelection recomputes ids the same way
        // to find each chip.
        tv.setId(item.row * 10 + item.column);
        tv.setTextSize(16);
        tv.setOnClickListener(filterClickListener);

        if (boldStyle)
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_column_filter));
        return tv;
    }

    private View createDivider() {
        View diver = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) AppConfig.dpToPx(1));
        diver.setLayoutParams(params);
        // Each divider is a full-width, 1 dp light grey line between filter rows.
        diver.setBackgroundColor(Color.parseColor("#EEEEEE"));
        return diver;
    }

    /**
     * Walks columns 0 to size - 1 of the row and finds each chip by row * 10 + i. It highlights
     * the clicked column and clears the rest, so tapping "大陆" (row 2, column 2) highlights id 22
     * and clears 20, 21, 23 and 24.
     */
    private void updateFilterSelection(ArrayList<FilterItem> filterItems, LinearLayout parent, FilterItem item) {
        String pre = item.label;
        int row = item.row;
        int tid = item.column;
        for (int i = 0; i < filterItems.size(); i++) {
            TextView tv = (TextView) parent.findViewById(row * 10 + i);
            if (i == tid)
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_column_filter));
            else
                tv.setBackgroundDrawable(null);
        }
    }
}
