/*
 * Shows a channel's events as a swipeable pager with one page per day, from today back to seven
 * days ago, and a tab indicator above it. The channel id is stored in the arguments bundle by
 * newInstance and read back in initView. initData then builds one EventListPageFragment per day
 * offset and matching tab titles, so it relies on channelId having been read first. Each page
 * fetches its own day's events, and this fragment only builds the pager and its tabs.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;

import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventListFragment extends AbsBaseFragment {
    public static String TAG = "EventListFragment";

    @BindView(R.id.channel__indicator)
    TabPageIndicator indicator;
    @BindView(R.id.channel_pager)
    ViewPager viewPager;

    String channelId;

    /**
     * Day offsets from today, one page and one tab per entry in this order; 0 is today and -7 is
     * seven days back, giving eight tabs.
     */
    int[] dayOffsets = {0, -1, -2, -3, -4, -5, -6, -7};
    String[] titles;

    public static EventListFragment newInstance(String channelId) {
        EventListFragment fragment = new EventListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        channelId = getArguments().getString("channelId");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Sized from dayOffsets so that index i of titles, fragments and dayOffsets all describe
        // the same day.
        titles = new String[dayOffsets.length];
        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < dayOffsets.length; i++) {

            // Offsets -1, 0 and -2 get a fixed word label (yesterday, today, day before yesterday)
            // in front of the month-day text from TimeUtil; every other offset shows only the
            // month-day text.
            if (dayOffsets[i] == -1) {
               titles[i] = "昨天"+TimeUtil.formatMonthDayOffset(dayOffsets[i]);
            } else if (dayOffsets[i] == 0) {
                titles[i] = "今天"+TimeUtil.formatMonthDayOffset(dayOffsets[i]);
            } else if (dayOffsets[i] == -2) {
                titles[i] = "前天"+TimeUtil.formatMonthDayOffset(dayOffsets[i]);
            } else {
               titles[i] = TimeUtil.formatMonthDayOffset(dayOffsets[i]);
            }

            // The page receives the raw offset, not the loop index, so the page for i = 3 loads
            // the day three days back.
            EventListPageFragment fragment = EventListPageFragment.newInstance(channelId, dayOffsets[i]);
            fragments.add(fragment);
        }

        // Titles and fragments are handed over as parallel lists, and the indicator is attached
        // only after the pager has its adapter.
        CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), Arrays.asList(titles), fragments);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_channellist;
    }

}
