/*
 * Sets up a title bar, then a ViewPager of ChannelPage fragments, one per category from
 * channelCategories(). Each page gets the member id from the intent and its category's id. The
 * category list is computed once in onCreate and shared by the adapter's three methods, so page
 * count, page content and tab titles stay in step. The tab indicator is shown only when there is
 * more than one page to switch between.
 */
package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel display management for one family member (extra "userid"): one ChannelPage per channel
 * category, where each channel can be hidden from the member or shown again.
 */
public class AddChannelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);

        TextView back = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("频道显示管理");

        final String userId = getIntent().getStringExtra("userid");
        // Captured by the adapter and never rebuilt, so categories that change while the screen is
        // open aren't picked up.
        final List<TypeListObject.TypeChildren> categories = channelCategories();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ChannelPage.newInstance(userId, categories.get(position).getId());
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        });
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // One category, or none, leaves nothing to switch between. For example, a channel category
        // without sub-categories yields one page and a hidden indicator.
        indicator.setVisibility(categories.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /** The sub-categories of the channel category, or that category alone when it has none. */
    private static List<TypeListObject.TypeChildren> channelCategories() {
        List<TypeListObject.TypeChildren> list = new ArrayList<TypeListObject.TypeChildren>();
        TypeListObject.TypeChildren channels = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode1);
        // When no category matches AppConfig.typeCode1 the list stays empty, so the pager has no
        // pages.
        if (channels == null) {
            return list;
        }
        // Example: a channel category with three sub-categories gives three pages. One whose child
        // list is null or empty gives a single page for the category itself.
        if (channels.getChildren() != null && channels.getChildren().size() > 0) {
            list.addAll(channels.getChildren());
        } else {
            list.add(channels);
        }
        return list;
    }
}
