/*
 * Shows the detail screen for one singer. It reads the singer id and title from the launching
 * intent, wires the title bar, and asks the server for that singer's info. When the reply parses
 * into a SingerInfo with a name, bindSingerInfo sets the title text and icon. Only then does it
 * attach a two-page pager, with an MV page built from the title and a profile page built from the
 * parsed object, and link the underline indicator to it. The activity and its inner adapter share
 * the titles and singerInfo fields, so pages can only be built after bindSingerInfo has filled
 * them. onCreate looks up the pager and indicator before it sends the request, because
 * bindSingerInfo uses both views.
 */
package com.melsadex.mobile.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.mobile.music.R;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.mobile.music.base.BaseHomePageFragment;
import com.melsadex.mobile.music.data.SingerInfo;
import com.melsadex.mobile.music.ui.fragment.SingerDetailFragment_MV;
import com.melsadex.mobile.music.ui.fragment.SingerInfoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingerDetailActivity extends BaseActivity {

    private static final String TAG = "SingerDetailActivity";
    private UnderLinePageIndicator indicator;
    /**
     * Id of the singer to show, read from the "singer_id" extra and sent to the server as the
     * "singerid" parameter.
     */
    private String singerId;
    private ViewPager viewPager;//页卡容器
    /**
     * Page titles, created in bindSingerInfo; getCount and getPageTitle read this list, so the
     * pager gets its adapter only after it exists.
     */
    private List<String> titles;//标题列表

    /**
     * Index of the last selected page, where the indicator animation starts; the page listener
     * stores the new position here after each move.
     */
    private int currentPage = 0;
    private TextView titleBack, titleRight, titleText;
    private ImageView singerIcon;
    /**
     * Title from the launching intent, handed to the MV page's newInstance.
     */
    private String title;
    private ImageView indicatorIcon;
    /**
     * Parsed server reply; the profile page receives this whole object as its "singer" argument.
     */
    private SingerInfo singerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_detail);

        // getStringExtra returns null for a missing extra, so either field can be null from here
        // on.
        singerId = getIntent().getStringExtra("singer_id");
        title = getIntent().getStringExtra("title");
        // The title bar is wired before the request so back and search already work while the
        // reply is pending.
        initTitleBar();

        initViews();
        loadSingerInfo();
    }

    private void loadSingerInfo() {
        String url = AppConfig.slaveServerUrl + "media/singer/get_info";
        RequestParams params = new RequestParams();
        params.put("accesstoken",AppConfig.accessToken);
        params.put("singerid",singerId);

        // The pager gets its adapter only inside this response path. If the request yields no
        // response or no parsed SingerInfo with a name, the pager stays empty and the title text
        // stays as laid out. A reply after the screen is destroyed returns.
        JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,url,params,new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (isDestroyed()) {
                    return;
                }
                if(response != null){
                    Log.i(TAG,response);
                    Gson gson = new GsonBuilder().create();
                    singerInfo = gson.fromJson(response,SingerInfo.class);
                    if(singerInfo != null && singerInfo.getSingerName() != null){
                        bindSingerInfo();
                    }

                }
            }
        });    }

    private void initTitleBar() {
        titleBack = (TextView) findViewById(R.id.title_back);
        singerIcon = (ImageView) findViewById(R.id.singer_icon);

        ViewStyler.style(titleBack);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleText = (TextView) findViewById(R.id.title_text);

        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setText("\u5328");
        titleRight.setTextSize(20);
        ViewStyler.style(titleRight);
        titleRight.setVisibility(View.VISIBLE);
        // Opens the search screen through the ARouter path "/activity/search".
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/activity/search").navigation();
            }
        });
    }

    private void bindSingerInfo() {
        // The list order sets the page order: position 0 is the MV page and position 1 the profile
        // page, matching the branches in getItem.
        titles = new ArrayList<>();
        titles.add("MV");
        titles.add("歌手资料");
        Log.i(TAG, singerInfo.getSingerName());
        if (singerInfo != null) {
            titleText.setText(singerInfo.getSingerName());
            titleText.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps Glide from storing this icon in its disk cache, so
            // every bind fetches it again.
            Glide.with(this).load(singerInfo.getInfo().getSingerIcon()).diskCacheStrategy(DiskCacheStrategy.NONE).into(singerIcon);
        }
        // The adapter is attached here rather than in initViews because getCount reads titles,
        // which only now holds its two entries.
        viewPager.setAdapter(new SingerPagerAdapter(getSupportFragmentManager()));
        // The indicator is linked after the adapter is set so it sees the pager's pages.
        indicator.setViewPager(viewPager);
    }

    private void initViews() {
        indicator = (UnderLinePageIndicator) findViewById(R.id.singer_indicator);
        viewPager = (ViewPager) findViewById(R.id.mv_pager);

    }

    /**
     * Supplies the two singer pages and reads titles and singerInfo from the enclosing activity
     * each time it builds one.
     */
    class SingerPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fragmentManager;
        Map<String, BaseHomePageFragment> fragments;

        public SingerPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragments = new ArrayMap<>();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds the MV page from the title; any other position builds a
            // SingerInfoFragment with singerInfo serialized into its arguments.
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = SingerDetailFragment_MV.newInstance(title);
            } else {
                fragment = new SingerInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("singer",singerInfo);
                fragment.setArguments(bundle);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem; a separate committed transaction then shows it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass's destroyItem is not called, so its own removal step does not run;
            // this only hides the map entry stored under the position as a string, such as "1".
            fragmentManager.beginTransaction().hide(fragments.get("" + position)).commit();
        }
    }

    //页卡切换监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance the indicator moves per page; a move from page a to page b runs from a * offset
         * to b * offset.
         */
        private int offset;
        SingerDetailActivity activity;

        public void onPageSelected(int position) {
            Log.i("aaaaaaaaaaaaa", String.valueOf(position));
            Log.i("one", String.valueOf(offset));
            // Example: with offset 120, going from page 0 to page 1 slides the icon from x 0 to x
            // 120, and setFillAfter holds it at 120 once the 200 ms run ends.
            Animation animation = new TranslateAnimation(activity.currentPage * offset, position * offset, 0, 0);
            activity.currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            activity.indicatorIcon.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
