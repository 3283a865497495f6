/*
 * Hosts two AlarmListFragment pages behind a segmented tab bar, and a title-bar icon opens
 * MineActivity. Tabs and pager drive each other, so a tab tap changes the page and a page change
 * selects the matching tab. Each child receives the shared situationListener, through which it can
 * hide the title bar and call setScroll(false) on the pager, show them again, or push a new count
 * into its tab title. This fragment's hidden state is forwarded to both children.
 */
package com.melsadex.alarm.ui.situation;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melsadex.alarm.base.BaseFragment;
import com.melsadex.alarm.ui.admin.MineActivity;
import cn.melsadex.android.util.Logger;
import com.melsadex.alarm.weight.NoScrollViewPager;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;

/**
 * 态势
 */

public class SituationFragment extends BaseFragment {
    @BindView(R.id.tab_fragment_alarms)
    SegmentTabLayout mTabLayout;
    @BindView(R.id.img_title_bar_message)
    ImageView mMessage;
    @BindView(R.id.vp_fragment_alarms)
    NoScrollViewPager mViewPager;
    @BindView(R.id.container_situation_title)
    View mTitleView;
    @BindView(R.id.line)
    View mLine;

    ArrayList<Fragment> fragments;
    /**
     * Changed in place by onCountChanged; index 0 holds the title for confirm 0 and index 1 the
     * title for confirm 1, each starting at a count of 0.
     */
    private String[] tabTitles = new String[]{"待处理：0", "已处理：0"};


    @Override
    protected int getLayoutId() {
        return com.melsadex.alarm.R.layout.snow_fragment_situation;
    }

    @Override
    protected void afterInflate(LayoutInflater inflater) {
        super.afterInflate(inflater);
        setupViewPager();
    }

    @Override
    protected void initData() {
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MineActivity.class));
            }
        });
    }

    private void setupViewPager() {
        // The list is rebuilt here, but instantiateItem may later replace its entries with the
        // instances the FragmentManager actually holds.
        fragments = new ArrayList<>();
        AlarmListFragment fragment0 = AlarmListFragment.newInstance(0);
        // Both children get the same listener, so either page can collapse the shared title bar.
        fragment0.setSituationCallback(situationListener);
        AlarmListFragment fragment1 = AlarmListFragment.newInstance(1);
        fragment1.setSituationCallback(situationListener);
        fragments.add(fragment0);
        fragments.add(fragment1);

        mViewPager.setAdapter(new SituationPagerAdapter(getFragmentManager()));


        mTabLayout.setTabData(tabTitles);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
                // Only the page being left is told it is hidden; the newly selected page receives
                // no call here.
                if (position == 0) {
                    fragments.get(1).onHiddenChanged(true);
                } else {
                    fragments.get(0).onHiddenChanged(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("onHiddenChanged hidden:" + hidden);
        // The guard skips forwarding before setupViewPager has run, since fragments is still null
        // then.
        if (fragments!=null && fragments.size()==2){
            fragments.get(0).onHiddenChanged(hidden);
            fragments.get(1).onHiddenChanged(hidden);
            // Both children get the same hint, so while this fragment is visible each page reports
            // itself visible, whichever one is on screen.
            fragments.get(0).setUserVisibleHint(!hidden);
            fragments.get(1).setUserVisibleHint(!hidden);
        }
    }

    /**
     * Page count and titles come from the shared fragments list and tabTitles array.
     */
    private class SituationPagerAdapter extends FragmentPagerAdapter {

        public SituationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, FragmentPagerAdapter can return a fragment the manager re-created
            // instead of the one from getItem; the callback is attached again and the list entry
            // replaced so later calls reach the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof AlarmListFragment) {
                ((AlarmListFragment) fragment).setSituationCallback(situationListener);
            }
            fragments.set(position, fragment);
            return fragment;
        }
    }


    SituationListener situationListener = new SituationListener() {
        @Override
        public void onCollapse() {
            // Collapsing hides the title bar and divider and calls setScroll(false); onExpand
            // reverses all three.
            mViewPager.setScroll(false);
            mTitleView.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }

        @Override
        public void onExpand() {
            mViewPager.setScroll(true);
            mTitleView.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCountChanged(int confirm, long count) {
            // For example, onCountChanged(1, 5) sets tabTitles[1] to the handled label followed by
            // 5 and then resets the tabs; any confirm value other than 0 or 1 leaves the titles as
            // they were but still resets the tab data.
            if (confirm == 0) {
                tabTitles[0] = "待处理：" + count;
            } else if (1 == confirm) {
                tabTitles[1] = "已处理：" + count;
            }
            mTabLayout.setTabData(tabTitles);
        }
    };

    /**
     * Implemented only by situationListener; confirm selects which tab title is updated.
     */
    public interface SituationListener {
        void onCollapse();

        void onExpand();

        void onCountChanged(int confirm, long count);
    }
}
