/*
 * Builds a settings list from a fixed array of SettingItem rows and keeps their values in one
 * SharedPreferences file. Each row's type picks its layout in SettingAdapter.getView: 0 is a blank
 * spacer, 1 is a text row that shows a summary and reacts to taps, and 2 is a row with a
 * SlideSwitch. The row id is the shared key that routes a row through bindSummary, onItemClick,
 * bindSwitch and saveSwitch. prefs, editor and items must exist before the adapter draws, so they
 * are set up either in the context constructor or, after the no-argument constructor, at the start
 * of onCreateView. onResume measures the cache size and sets the update dot before redrawing.
 */
package com.melsadex.join.homed.mobile.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.CacheUtils;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.homed.widget.WheelView;

import java.util.Arrays;

/**
 * Settings screen. It shows a fixed list of rows whose values are stored in the SharedPreferences
 * file named by AppConfig.settingsPrefsName.
 */
public class SetFragment extends BaseFragment {
    public static String TAG = "SetFragment";
    private TextView titleBack, titleText;
    public ListView listView;
    private Context context;
    private SettingAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * The two choices offered by the option wheel; preferences store the chosen index (0 or 1),
     * not the text, and bindSummary maps it back by indexing this array.
     */
    private final static String[] REMIND_OPTIONS = new String[]{"提醒一次", "每次提醒"};

    /**
     * Reads preferences and builds the rows at once, because initItems calls getMoreText and reads
     * the app name resource, and both need a context.
     */
    public SetFragment(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        initItems();
    }

    /**
     * Leaves context null; onCreateView then takes the activity as context and runs the same
     * setup.
     */
    public SetFragment() {
    }

    public static SetFragment newInstance(Context context) {
        return new SetFragment(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the no-argument constructor reaches here with a null context; the order matters
        // because editor depends on prefs and initItems depends on context.
        if (context == null) {
            context = getActivity();
            prefs = context.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
            initItems();
        }
        View contentView = inflater.inflate(
                R.layout.fragment_set, container, false);
        initViews(contentView);
        // The adapter is created only after items exists, since every adapter method indexes it.
        adapter = new SettingAdapter();
        listView.setAdapter(adapter);
        return contentView;
    }

    void initViews(View parent) {
        titleBack = (TextView) parent.findViewById(R.id.title_back);
        ViewStyler.applyIconFont(titleBack);
        titleText = (TextView) parent.findViewById(R.id.title_text);
        titleText.setText("设置");
        listView = (ListView) parent.findViewById(R.id.set_list);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });
    }


    @Override
    public void onResume() {
        try {
            // The measured size of the cache directory feeds the id 107 row through bindSummary;
            // if measuring throws, the previous text, initially empty, stays.
            cacheSize = CacheUtils.getCacheSize(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // items[8] is the current-version row (id 108). Its checked flag turns the dot on only
        // when the stored UpdateVersion record exists and its order is 1; any other order or a
        // missing record clears it.
        UpdateInfo updateInfo = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion, "null");
        if (updateInfo!=null&&updateInfo.getOrder()==1){
            items[8].setChecked(true);
        }else {
            items[8].setChecked(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Array order is list order; onResume reaches the version row by the fixed index 8, so
     * inserting rows before it shifts that index.
     */
    private SettingItem[] items;

    /**
     * One list row: type selects the layout (0 spacer, 1 text row, 2 switch row), id routes clicks
     * and preference binding, and checked controls the dot in type 1 rows.
     */
    public static class SettingItem {
        private final String title;
        private final String info;
        private final String moreText;
        private final int id;
        private final int type;
        private boolean checked = false;

        public SettingItem(String title, String info, String moreText,
                           int type, int id) {
            super();
            this.title = title;
            this.info = info;
            this.moreText = moreText;
            this.type = type;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getInfo() {
            return info;
        }

        public int getId() {
            return id;
        }

        public String getMoreText() {
            return moreText;
        }

        public int getType() {
            return type;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

    }

    /**
     * Text of the icon-font glyph shown at the right of rows that open another screen; getView
     * applies the icon font to the view that shows it.
     */
    String getMoreText() {
        return context.getResources().getString(R.string.icon_more);
    }

    /**
     * Shown by the id 107 row; empty until onResume or the clear-cache callback measures the cache
     * directory.
     */
    private String cacheSize = "";

    /**
     * Spacer rows use type 0 and id 0. The info texts given here for ids 103, 107 and 108 are
     * replaced in getView by bindSummary, which reads preferences, cacheSize and the package
     * version.
     */
    private void initItems() {
        items = new SettingItem[]{
                new SettingItem("自动跳过片头片尾", "", "", 2, 102),
                new SettingItem("非wifi模式播放提醒", "每次提醒", getMoreText(), 1, 103),
                new SettingItem("", "", "", 0, 0),//空item
                new SettingItem("推送消息通知", "", "", 2, 104),
                new SettingItem("", "", "", 0, 0),
                new SettingItem("允许在非wifi模式下下载", "", "", 2, 105),
                new SettingItem("", "", "", 0, 0),
                new SettingItem("清空系统下载", "100M", "", 1, 107),
                new SettingItem("当前版本", "2.0", getMoreText(), 1, 108),
                new SettingItem("服务协议及隐私条款", "", getMoreText(), 1, 109),
                new SettingItem("意见反馈", "", getMoreText(), 1, 110),
                new SettingItem("使用帮助", "", getMoreText(), 1, 111),
                new SettingItem("关于" + context.getResources()
                        .getString(R.string.app_name),
                        "", getMoreText(), 1, 112),
                new SettingItem("", "", "", 0, 0)//空item
        };
    }

    private class SettingAdapter extends BaseAdapter {
        /**
         * When true, a type 1 row with id 106 is set GONE. bindSwitch sets it to the inverse of
         * the nonwifidown preference, and toggling the id 105 switch updates it.
         */
        private Boolean hidden = false;


        @Override
        public int getCount() {
            return items.length;
        }

        public void setHidden(Boolean hidden) {
            this.hidden = hidden;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // All spacer rows return id 0, so ids are not unique across the list.
            return items[position].getId();
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new view is inflated on every call whatever convertView holds, so each row's text,
            // listeners and visibility are set on a view built for its own type.
            View root = convertView;
            switch (items[position].getType()) {
                case 0:
                    root = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.list_item_find1, parent, false);
                    break;
                case 1:
                    root = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.list_set_item1, parent, false);
                    TextView title = (TextView) root
                            .findViewById(R.id.setitem_title);
                    TextView info = (TextView) root
                            .findViewById(R.id.setitem_info);
                    TextView more = (TextView) root
                            .findViewById(R.id.setitem_more);
                    TextView dot = (TextView) root.findViewById(R.id.dot);
                    title.setText(items[position].getTitle());
                    info.setText(items[position].getInfo());
                    more.setText(items[position].getMoreText());
                    ViewStyler.applyIconFont(more);
                    // Runs after the default info text is set, so for the ids it handles the
                    // preference-based or computed text wins.
                    bindSummary(items[position].getId(), info);
                    // The dot follows SettingItem.checked, which in this class only onResume sets,
                    // and only for the version row.
                    if (items[position].isChecked()) {
                        dot.setVisibility(View.VISIBLE);
                    } else {
                        dot.setVisibility(View.INVISIBLE);
                    }
                    if (hidden && items[position].getId() == 106) {
                        root.setVisibility(View.GONE);
                    }
                    root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // position is final so the listener reads the row it was bound to; the
                            // id then picks the action in onItemClick.
                            onItemClick(items[position].getId());
                        }
                    });
                    break;
                case 2:
                    root = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.list_set_item2, parent, false);
                    TextView title2 = (TextView) root
                            .findViewById(R.id.setitem_title);
                    title2.setText(items[position].getTitle());
                    SlideSwitch ss = (SlideSwitch) root
                            .findViewById(R.id.set_button);
                    // The stored state is applied to the switch before this row's slide listener
                    // is attached.
                    bindSwitch(items[position].getId(), ss);
                    ss.setSlideListener(new SlideSwitch.SlideListener() {

                        @Override
                        public void open() {
                            // Each change is put and committed at once; for the id 105 switch the
                            // adapter's hidden flag follows, cleared on open and set on close.
                            saveSwitch(items[position].getId(), true);
                            if (items[position].getId() == 105) {
                                setHidden(false);
                            }
                        }

                        @Override
                        public void close() {
                            saveSwitch(items[position].getId(), false);
                            if (items[position].getId() == 105) {
                                setHidden(true);
                            }
                        }

                    });
                    break;

            }
            return root;
        }

    }

    /**
     * Sets the summary text for ids 103, 106, 107 and 108; other ids keep the text from the item.
     * For 103 and 106 the stored index defaults to 1, so with nothing saved the second option
     * shows; the index must be 0 or 1 to fit REMIND_OPTIONS, and showOptionDialog saves the wheel
     * index over these same two options.
     */
    public void bindSummary(int id, TextView summary) {
        switch (id) {
            case 103:
                int position = prefs.getInt("nonwifiremind", 1);
                summary.setText(REMIND_OPTIONS[position]);
                break;
            case 106:
                int position1 = prefs.getInt("remindtimes", 1);
                summary.setText(REMIND_OPTIONS[position1]);
                break;
            case 107:
                summary.setText(cacheSize);
                break;
            // Uses the installed package's versionName, e.g. versionName 2.3 is shown after the
            // label as ":v2.3"; if the lookup throws NameNotFoundException the item's own text
            // stays.
            case 108:
                PackageInfo pi;
                try {
                    pi = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    String version = pi.versionName;
                    summary.setText("当前版本" + ":" + "v" + version);

                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                break;
        }

    }

    /**
     * Maps a tapped row id to its action: 103 and 106 open the option wheel preselected at the
     * stored index (default 1), 107 asks before clearing the cache, 108 opens UpdateActivity, and
     * 109 to 112 open ChangeInfoActivity with type 6 to 9 in id order. Other ids do nothing.
     */
    public void onItemClick(int id) {
        int position = 0;
        switch (id) {
            case 103:
                position = prefs.getInt("nonwifiremind", 1);
                showOptionDialog("nonwifiremind", REMIND_OPTIONS, position);
                break;
            case 106:
                position = prefs.getInt("remindtimes", 1);
                showOptionDialog("remindtimes", REMIND_OPTIONS, position);
                break;
            case 107:
                showClearCacheDialog();
                break;
            case 108:
                startActivity(
                        new Intent(getActivity(), UpdateActivity.class));
                break;
            case 109:
                Intent intent = new Intent(getActivity(),
                        ChangeInfoActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
                break;
            case 110:
                Intent intent2 = new Intent(getActivity(),
                        ChangeInfoActivity.class);
                intent2.putExtra("type", 7);
                startActivity(intent2);
                break;
            case 111:
                Intent intent3 = new Intent(getActivity(),
                        ChangeInfoActivity.class);
                intent3.putExtra("type", 8);
                startActivity(intent3);
                break;
            case 112:
                Intent intent4 = new Intent(getActivity(),
                        ChangeInfoActivity.class);
                intent4.putExtra("type", 9);
                startActivity(intent4);
                break;
        }

    }

    /**
     * Reads the stored state for switch ids 102, 104 and 105, with defaults false, true and false;
     * any other id leaves the switch off.
     */
    public void bindSwitch(int id, SlideSwitch ss) {
        Boolean state = false;
        switch (id) {
            case 102:
                state = prefs.getBoolean("jumpstart", false);
                break;
            case 104:
                state = prefs.getBoolean("pushmessage", true);
                break;
            case 105:
                state = prefs.getBoolean("nonwifidown", false);
                // Keeps the adapter's hidden flag equal to the opposite of the stored value each
                // time the id 105 row is drawn; onCreateView sets adapter before any row is drawn.
                adapter.setHidden(!state);
                break;

        }
        ss.setState(state);
    }

    /**
     * Puts the key that matches the switch id and commits synchronously; for an unknown id nothing
     * is put but commit still runs.
     */
    public void saveSwitch(int id, Boolean state) {
        switch (id) {
            case 102:
                editor.putBoolean("jumpstart", state);
                break;
            case 104:
                editor.putBoolean("pushmessage", state);
                break;
            case 105:
                editor.putBoolean("nonwifidown", state);
                break;

        }
        editor.commit();
    }

    /**
     * Set as the listener of the MessageDialog made in showClearCacheDialog; any button code other
     * than 104 leaves the cache untouched.
     */
    DialogCallback clearCacheListener = new DialogCallback() {

        @Override
        public void onButtonClick(int code) {
            // 104 is the confirm button of the clear-cache dialog
            if (code == 104) {
                // Clearing and re-measuring sit in separate try blocks, so a failure while
                // clearing is logged and the size is still measured again.
                try {
                    CacheUtils.clearAllCache(context);
                    ImageLoader.getInstance().clearDiskCache2(context);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                try {
                    cacheSize = CacheUtils.getCacheSize(context.getCacheDir());
                    Logger.info(TAG, "after clear:" + cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws so the id 107 row shows the new cacheSize.
                adapter.notifyDataSetChanged();

            }

        }
    };

    public void showClearCacheDialog() {
        MessageDialog messageDialog = MessageDialog.newInstance(100);
        messageDialog.show(getFragmentManager(), "clearcache");
        // Runs the show transaction now so the dialog is added before its texts, visibilities and
        // listener are set on it.
        getFragmentManager().executePendingTransactions();
        // The four slots take the message, the cancel label, an empty middle label and the confirm
        // label; the visibilities below hide only the middle one.
        messageDialog.setTexts("您确定要清除缓存吗？", "取消", "", "确定");
        messageDialog.setVisibilities(View.VISIBLE, View.VISIBLE,
                View.GONE, View.VISIBLE);
        messageDialog.setListener(clearCacheListener);
    }

    /**
     * Shows a bottom sheet with a WheelView over values, preselected at selectedPosition, and on
     * confirm stores the wheel's selected index under key; cancel only closes it.
     */
    private void showOptionDialog(final String key, final String[] values, int selectedPosition) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        // The custom layout is set on the window after show(), replacing the dialog's built
        // content, and the window is then stretched to full width at the bottom of the screen.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        wheelView.setItems(Arrays.asList(values));
        wheelView.setSeletion(selectedPosition);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // For the key serverVersion the index is turned into a number instead of being
                // stored: index 0 saves 35, any other index saves 33, and then
                // AppConfig.resetConfig runs with the activity.
                if (key.equals("serverVersion")) {
                    int newversion = wheelView.getSeletedIndex() == 0 ?
                            35 : 33;
                    editor.putInt("serverVersion", newversion);
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    AppConfig.resetConfig(getActivity());
                } else {
                    editor.putInt(key, wheelView.getSeletedIndex());
                    // Choosing index 1 for nonwifiremind also sets isRemind to false; that put is
                    // committed here and the index itself is committed on the next line.
                    if (key.equals("nonwifiremind") && wheelView.getSeletedIndex() == 1) {
                        editor.putBoolean("isRemind", false).commit();
                    }
                    editor.commit();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


}
