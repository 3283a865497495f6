/*
 * Keeps a scrolling row of TextView tabs in step with a ViewPager by registering itself as that
 * pager's page-change listener. setViewPager must come first, since building and selecting tabs
 * read the pager, and the tabs are built from the adapter only at that call. A page change
 * recolours the tabs and scrolls the chosen tab toward the centre, then every pager event is
 * passed on to the optional outside listener.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. A tap
 * shows that page; the current page's tab is selected and drawn in the theme colour.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabs;
    private ViewPager viewPager;
    /**
     * Receives each pager event after this view has handled it; null means nobody else is told.
     */
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops it from still driving these tabs after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the adapter's titles. */
    private void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter no tabs are made, and select then finds no child to scroll to.
        int count = adapter == null ? 0 : adapter.getCount();
        // Twelve density-independent pixels turned into pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index, so each tab's click handler opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page at once, so the row is right before any page change
        // arrives.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        int selectedColor;
        // If the theme colour resource cannot be loaded, an opaque blue is used in its place.
        try {
            selectedColor = getResources().getColor(AppConfig.themeColorRes);
        } catch (Exception e) {
            selectedColor = 0xFF1E88E5;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : 0xFF666666);
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Puts the tab's centre at the view's centre: a 100 px tab at left 400 in a 300 px
            // wide view scrolls to 400 - (300 - 100) / 2 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are recoloured before the outside listener hears of the new page.
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
