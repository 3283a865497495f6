/*
 * An auto-rotating image carousel built from a ViewPager and a circle page indicator. setData
 * takes three parallel lists (titles, image URLs, labels) and builds an adapter. The adapter
 * reports a practically endless page count, so pages wrap around by taking the position modulo the
 * real item count. A Handler task advances one page every delayTime milliseconds while playing is
 * true. ViewPager's internal scroller is swapped by reflection for DurationScroller, so the
 * page-change animation can run for a set duration.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner  extends FrameLayout {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    private BannerAdapter adapter;

    /**
     * Parallel lists: index k of titles, imageUrls and labels describes the same page.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> imageUrls = new ArrayList<String>();
    private List<Integer> labels = new ArrayList<Integer>();

    private boolean playing = true;//轮播中
    private int currentPosition = 0;

    private OnBannerListener bannerListener;
    private Handler handler = new Handler();
    /**
     * Interval between automatic page advances, in milliseconds.
     */
    private int delayTime = 6000;//轮播间隔6秒

    private DurationScroller scroller;

    private boolean autoPlayEnabled = true;//是否支持自动轮播

    public Banner(Context context) {
        super(context);
        initView();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.home_viewpager_with_circle_indicator, this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        injectScroller();
    }

    /**
     * 通过反射替换Viewpager的Scroller，以便调节滑动时间。
     */
    private void injectScroller() {
        try {
            // Replaces ViewPager's private scroller field. If this fails, scroller stays null and
            // the duration setters do nothing.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            scroller = new DurationScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     *设置图片资源
     */
    public void setData(List<String> titles, List<String> imageUrls ,List<Integer> labelList) {
        // Null input is ignored silently, and mismatched sizes are only logged. In both cases the
        // previous data and adapter stay in place.
        if (titles ==null || imageUrls==null || labelList ==null) {
            return;
        }

        if ((titles.size() != imageUrls.size()) || (titles.size() != labelList.size()) ) {//数据源数量不一致

            Logger.log("Banner",
                    "banner mTitles size !=imageUrl size,or mTitles size !=mLabelList size");
        }
        else {
            this.imageUrls = imageUrls;
            this.titles = titles;
            this.labels =labelList;

            setupAdapter();
        }
    }

    /**
     * 开始轮播
     */
    public void startAutoPlay() {
        // Auto-play cannot start before setData has built an adapter.
        if ( adapter ==null) {
            return;
        }
        if (autoPlayEnabled) {
            // Cancels any pending task first, so repeated calls never queue more than one advance.
            stopAutoPlay();
            playing = true;
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    /**
     * 停止轮播
     */
    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoPlayTask);
    }

    private final Runnable autoPlayTask = new Runnable() {

        @Override
        public void run() {
            if (playing)
            {
                if ( adapter ==null) {
                    return;
                }
                // With a single item the task returns without reposting itself, so rotation ends.
                if (adapter.getRealCount() ==1) {//只有一条数据，不自动轮播
                    return;
                }

                currentPosition = viewPager.getCurrentItem();

                currentPosition++;
                // Reaching the last index of the huge count jumps back to 0 without animation
                // instead of passing the end.
                if (currentPosition == adapter.getCount()-1) {
                    currentPosition =0;
                    viewPager.setCurrentItem(currentPosition, false);
                    handler.postDelayed(autoPlayTask, delayTime);
                }
                else {
                    viewPager.setCurrentItem(currentPosition);
                    handler.postDelayed(autoPlayTask, delayTime);
                }
            }
            else {
                // While paused, the task keeps rescheduling itself and checks playing again after
                // each interval.
                handler.postDelayed(autoPlayTask, delayTime);
            }
        }
    };

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * banner数据轮播间隔时间
     * @param delayTime
     */
    public void setDelayedTime(int delayTime) {
        this.delayTime = delayTime;
    }
    /**
     * 轮播图片监听
     * @param bannerListener
     */
    public void setOnBannerListener(OnBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * 资源数据设置完后再设置
     */
    private void setupAdapter() {
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);

        // A single image needs no indicator; its adapter reports count 1, so it cannot be swiped.
        if (imageUrls.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        else if (imageUrls.size() > 1) {
            int pos = adapter.getRealCount();
            // Starts near the middle, at a multiple of the real count, so realPosition is 0 and
            // the user can swipe both ways. Example: 3 items give 10000 - (10000 % 3) = 9999, and
            // 9999 % 3 = 0.
            viewPager.setCurrentItem(10000-( 10000% pos));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll callback restarts the timer, so the next automatic advance comes
                // delayTime after the last scroll movement.
                startAutoPlay();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setViewPager(viewPager);
    }

    /**
     * 设置Viewpager滑动动画持续时间
     */
    public void setDuration(int duration) {
        if (scroller != null) {
            scroller.setDuration2(duration);
        }
    }
    /**
     * 设置是否使用默认动画时间
     */
    public void setUseDefaultDuration(boolean use) {
        if (scroller != null) {
            scroller.setUseDefaultDuration2(use);
        }
    }
    /**
     * 获取Viewpager滑动过渡时间
     */
    public int getDuration() {
        if (scroller != null) {
            return scroller.getDuration2();
        }

        return 0;
    }

    private  class BannerAdapter extends LoopPagerAdapter {

        public BannerAdapter() {

        }

        @Override
        public int getRealCount() {
            return (imageUrls ==null) ? 0 : imageUrls.size();
        }

        @Override
        public int getCount() {
            // An empty list gives 0 pages, so instantiateItem never divides by a zero real count.
            if (imageUrls ==null || imageUrls.size()==0)
                return 0;
            if (imageUrls.size() ==1) {//只有一条数据，不让滑动切换
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_banner_item, container, false);

            // Maps the virtual position onto the real list; this index also feeds the click
            // callback.
            final int realPosition = position  % getRealCount();
            ImageView img = (ImageView) rootView.findViewById(R.id.img);
            TextView name = (TextView) rootView.findViewById(R.id.name);
            TextView vipText = (TextView) rootView.findViewById(R.id.vip_text);
            name.setText(titles.get(realPosition));
            ImageLoader.loadImage(imageUrls.get(realPosition),img);

            // Label 0 means no badge; any other value is styled by ProgramFormat.
            if (labels.get(realPosition) ==0) {
                vipText.setVisibility(GONE);
            }
            else {
                vipText.setVisibility(VISIBLE);
                ProgramFormat.applyTag(vipText,labels.get(realPosition));
            }

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.onBannerClick(realPosition);
                    }
                }
            });

            container.addView(rootView, 0);

            return rootView;
        }

    }
    public interface OnBannerListener {
        void onBannerClick(int position);
    }

    /**
     * A Scroller whose animation length is set by the caller instead of by ViewPager.
     */
    public static class DurationScroller extends Scroller {

        private int duration = 1000;
        private boolean useDefaultDuration = false;

        public DurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Calls without a duration always use the configured duration, 1000 ms unless changed.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager passes is used only when useDefaultDuration is set; otherwise
            // the configured one replaces it.
            super.startScroll(startX, startY, dx, dy, useDefaultDuration ? duration : this.duration);
        }

        public void setUseDefaultDuration2(boolean useDefaultDuration) {
            this.useDefaultDuration = useDefaultDuration;
        }

        public void setDuration2(int time) {
            duration = time;
        }

        public int getDuration2() {
            return duration;
        }
    }

}
