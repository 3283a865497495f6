/*
 * Shows a home page of recommendations. loadData fetches the top recommendations, loadAds appends
 * ads to them, and buildList then assembles one HeaderListAdapter: a looping banner pager, an
 * optional news block, and one section per child type, each followed by an ad view. Each section
 * asks one of two recommendation endpoints and, if the answer is empty, retries once with the
 * other. Two handlers hold timed state: scrollHandler advances the banner every 10 s and
 * refreshHandler reloads the typeCode1 section every 30 s. onPause clears both and onResume
 * re-arms them. Failed loads go through showState, which hides the list and shows an image and
 * message in pageStateLayout.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageRequest;
import cn.melsadex.android.net.imgcache.ImageRequestBuilder;
import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.RecommendTopData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.log.NavigationHelper;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.badge.RecommendBase;
import com.melsadex.join.homed.mobile.widget.badge.RecommendClickListener;
import com.melsadex.join.homed.mobile.widget.badge.RecommendSection;
import com.melsadex.join.homed.mobile.widget.badge.VerticalView;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-推荐页面
 */
@Deprecated
public class RecommendPageFragment extends BaseHomePageFragment {
    /**
     * Used in two ways: as the auto-advance delay in ms (10 s), and as the middle index the banner
     * starts from. With 3 banner items, buildList starts at 10000 - 10000 % 3 = 9999, and 9999 % 3
     * = 0, so the first real item shows first.
     */
    private final int loopStart = 10000;

    /**
     * Delay in ms between reloads of the typeCode1 section by refreshHandler, so 30 s.
     */
    private final int refreshInterval = 30000;

    /**
     * Set through setMainCallback and may stay null; onHeaderClick checks it before use.
     */
    private MainActivity.TitleBarListener titleBarListener;

    private PageStateLayout pageStateLayout;

    private PtrHTFrameLayout refreshLayout;

    private HFreeListView listView;

    /**
     * Starts true and is set false after the not-connected toast first shows. Nothing here sets it
     * back, so that toast appears at most once per fragment instance.
     */
    private boolean networkErrorShown = true;

    /**
     * Same one-shot rule as networkErrorShown, for the network-disabled toast in showState.
     */
    private boolean serviceErrorShown = true;

    private ViewPager viewPager;

    /**
     * Root type whose children decide which sections buildList creates. It comes from
     * MobileApplication.instance.currentType in loadData, or from loadTypeList.
     */
    private TypeChildren typeChildren;

    /**
     * The typeCode1 section from the latest buildList. refreshHandler reloads it on every tick.
     */
    RecommendSection recommendSection;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only message used. It is posted from buildList and onResume.
            if (msg.what == 0) {
                TypeChildren type1 = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode1);
                if (recommendSection != null && type1 != null) {
                    // Content type 0 tries the label request first and any other value tries the
                    // content-type request first, the same choice buildList makes. The limit of 5
                    // matches the one used when the section was built.
                    if (type1.getProgram_property().getContent_type() == 0) {
                        loadRecommendByChannel(recommendSection, type1, 5, true);
                    } else {
                        loadRecommendByContentType(recommendSection, type1, 5, true);
                    }
                }
                // Posted outside the null check, so the 30 s cycle keeps running before the
                // section exists, until onPause removes it.
                refreshHandler.sendEmptyMessageDelayed(0, refreshInterval);
            }
        }
    };

    /**
     * Each selected page, whether swiped or auto-advanced, restarts scrollHandler's countdown. A
     * manual swipe is therefore followed by a full 10 s pause before the next auto-advance.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            //viewPage 选择改变后，定时标识归零
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
                // 10 * 1000 ms equals loopStart, the same delay scrollHandler uses.
                scrollHandler.sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public void setMainCallback(MainActivity.TitleBarListener listener) {
        titleBarListener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent, so layout parameters on the root of that layout are not
        // applied.
        View contentView = inflater.inflate(R.layout.fragment_recommend_page, null);
        bindViews(contentView);
        return contentView;
    }

    /**
     * Without a current type, or with one that has no children, it shows the network-check state.
     * Otherwise it shows the loading view, reveals the list and requests the top recommendations;
     * the list itself is built later in the loadAds callback.
     */
    @Override
    public void loadData() {

        typeChildren = MobileApplication.instance.currentType;
        if (null == typeChildren || null == typeChildren.getChildren()) {
            showState(2);
        } else {
            refreshData();
            showRefreshLayout();
            loadTopRecommend();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Passing null removes every pending message and callback, so neither timer fires
            // while paused.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("RecommendPageFragment", "onResume");
        // loadTypeList fetches a type and calls loadData itself on success, so the page fills in
        // asynchronously.
        if (MobileApplication.instance.currentType == null) {
            loadTypeList();
        }
        if (scrollHandler != null) {
            // First banner advance comes 10 s after resuming.
            scrollHandler.sendEmptyMessageDelayed(0, loopStart);
        }
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessageDelayed(0, refreshInterval);
        }
    }

    private void bindViews(View contentView) {
        pageStateLayout = (PageStateLayout) contentView
                .findViewById(R.id.page_state);
        // The retry button runs the same sequence as loadData, but keeps the existing
        // typeChildren; if that is still null, buildList returns without building anything.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                showRefreshLayout();
                loadTopRecommend();
            }
        });

        refreshLayout = (PtrHTFrameLayout) contentView.findViewById(R.id.pull_to_fresh_view);
        listView = (HFreeListView) contentView.findViewById(R.id.listView);

        // Pull-to-refresh reloads only the top recommendations; that request then rebuilds the
        // whole list through loadAds and buildList.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 300 ms before reloading. refreshComplete() is called right after the
                // request is issued, not when its response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTopRecommend();
                        refreshLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                             View header) {
                // Pulling is allowed only when the content is scrolled to its top, per the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }


    /**
     * Only scrollHandler is touched here, so the banner stops auto-advancing while hidden while
     * refreshHandler keeps reloading the section.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
            }
        } else {
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
                // Pending messages are removed first, so showing the page again leaves exactly one
                // advance queued, 10 s out.
                scrollHandler.sendEmptyMessageDelayed(0, loopStart);
            }
        }
        super.onHiddenChanged(hidden);
    }


    /**
     * Page number for loadNewsList, starting at 1. It grows by one after each response with four
     * or more items and is never reset, so each rebuild through pull-to-refresh asks for the next
     * page.
     */
    int page = 1;

    /**
     * Replaced by a new adapter on every buildList call.
     */
    HeaderListAdapter headerAdapter;

    NewsAdapter newsAdapter;

    /**
     * Row holding two news titles above the news grid; loadNewsList fills it or hides it.
     */
    View newsHeaderView;

    /**
     * 创建列表
     */
    private void buildList(List<RecommendInfo> recommendList) {
        // Rows are added in order: banner, news header, title row and grid, then each child
        // section with its ad view, then the footer. Nothing is built while typeChildren is null.
        if (typeChildren == null) {
            return;
        }
        // A fresh adapter on each call, so a refresh drops all earlier rows and sections instead
        // of updating them.
        headerAdapter = new HeaderListAdapter();

        // banner
        if (recommendList != null && recommendList.size() > 0) {
            // With an empty list no banner row is added and viewPager keeps its earlier value.
            View contentView = LayoutInflater.from(MobileApplication.instance).inflate(R.layout
                    .home_viewpager_with_circle_indicator, listView, false);
            viewPager = (ViewPager) contentView.findViewById(R.id.pager);
            BannerAdapter adapter = new BannerAdapter(recommendList);
            viewPager.setAdapter(adapter);
            // Starts near index 10000 on a multiple of the item count, so the pager can be swiped
            // both ways from the first item.
            viewPager.setCurrentItem(loopStart - loopStart % recommendList.size());
            CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id
                    .indicator);
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(pageChangeListener);
            headerAdapter.addView(contentView);
            headerAdapter.notifyDataSetChanged();
            refreshLayout.setViewPager(viewPager);
        }

        // hot news
        TypeChildren type8 = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        if (type8 != null) {
            createHeaderView("今日热闻", headerAdapter, AppConfig.typeCode8, type8.getId(), listView);
            newsHeaderView = LayoutInflater.from(MobileApplication.instance).inflate(R.layout
                    .list_item_news2, listView, false);
            headerAdapter.addView(newsHeaderView);
            // Starts empty; loadNewsList later fills it with the third and fourth news items.
            newsAdapter = new NewsAdapter(getActivity(), new ArrayList<ProgramListItem>());
            headerAdapter.addAdapter(newsAdapter);
            headerAdapter.notifyDataSetChanged();
            loadNewsList();
        }

        int length = typeChildren.getChildren().size();
        for (int i = 0; i < length; i++) {
            TypeChildren model = typeChildren.getChildren().get(i);
            // typeCode1100 and typeCode12 children get no section and no ad view.
            if (model.getLabelPosition() == AppConfig.typeCode1100 || model.getLabelPosition() ==
                    AppConfig.typeCode12) {
                continue;
            }
            if (model.getLabelPosition() == AppConfig.typeCode2 || model.getLabelPosition() == AppConfig.typeCode3) {
                VerticalView verticalView = new VerticalView(activity, listView, model, null);
                // Shows 9 items but requests 10 below.
                verticalView.setDisplayCount(9);
                verticalView.setShowFeatured(true);
                verticalView.setListener(clickListener);
                verticalView.attachTo(headerAdapter);
                if (model.getProgram_property().getContent_type() == 0) {
                    loadRecommendByChannel(verticalView, model, 10, true);
                } else {
                    loadRecommendByContentType(verticalView, model, 10, true);
                }
            } else if (model.getLabelPosition() == AppConfig.typeCode1) {
                RecommendSection recommendSection = new RecommendSection(activity, listView,
                        model, null);
                // typeCode1 sections use 4 columns and request 5 items; only this section is kept
                // for the periodic reload.
                recommendSection.setColumns(4);
                recommendSection.setShowPoster(true);
                recommendSection.setListener(clickListener);
                recommendSection.attachTo(headerAdapter);
                if (model.getProgram_property().getContent_type() == 0) {
                    loadRecommendByChannel(recommendSection, model, 5, true);
                } else {
                    loadRecommendByContentType(recommendSection, model, 5, true);
                }
                this.recommendSection = recommendSection;
                // Starts the 30 s reload cycle once the section exists.
                refreshHandler.sendEmptyMessageDelayed(0, refreshInterval);
            } else {
                RecommendSection recommendSection = new RecommendSection(activity, listView,
                        model, null);
                // Every other type gets 6 columns and requests 7 items.
                recommendSection.setColumns(6);
                recommendSection.setShowPoster(true);
                recommendSection.setListener(clickListener);
                recommendSection.attachTo(headerAdapter);
                if (model.getProgram_property().getContent_type() == 0) {
                    loadRecommendByChannel(recommendSection, model, 7, true);
                } else {
                    loadRecommendByContentType(recommendSection, model, 7, true);
                }
            }
            // The child's id is used as the ad position in the ad request.
            createAdView(headerAdapter, listView, model.getId());
        }
        //创建FooterView
        headerAdapter.addView(createFooterView(listView));
        listView.setAdapter(headerAdapter);
    }

    /**
     * On a non-empty first list the section gets its items. On an empty first list or a missing
     * list, and only while canRetry is true, it falls back once to the label request with canRetry
     * false, so each section makes at most two requests. A null response does nothing.
     */
    private void loadRecommendByContentType(final RecommendBase recommendSection, final
    TypeChildren category, final int limit, final boolean canRetry) {
        ApiClient.getInstance().getRecommendData(category.getProgram_property()
                .getContent_type() + "", limit + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (null != content) {
                    RecommendData recommendData = new GsonBuilder().create().fromJson(content,
                            RecommendData.class);
                    if (recommendData.getRecommendList() != null) {
                        // Only the first list in the response is used.
                        List<RecommendInfo> recommendInfoList = recommendData.getListByIndex(0);
                        if (recommendInfoList != null && recommendInfoList.size() > 0) {
                            recommendSection.setItems(recommendInfoList);
                        } else if (canRetry) {
                            loadRecommendByChannel(recommendSection, category, limit, false);
                        }
                    } else if (canRetry) {
                        loadRecommendByChannel(recommendSection, category, limit, false);
                    }
                }

            }
        });
    }

    /**
     * Mirrors loadRecommendByContentType with the endpoints swapped, but it also treats an empty
     * outer list as empty and logs a null response.
     */
    private void loadRecommendByChannel(final RecommendBase recommendSection, final
    TypeChildren category, final int count, final boolean canRetry) {
        ApiClient.getInstance().getRecommendByLabel(category.getId() + "", count + "", new
                JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (null != content) {
                    RecommendData recommendData = new GsonBuilder().create().fromJson(content,
                            RecommendData.class);
                    // The outer list must be non-empty here, while loadRecommendByContentType only
                    // requires it to be non-null.
                    if (recommendData.getRecommendList() != null && recommendData
                            .getRecommendList().
                                    size() > 0) {
                        List<RecommendInfo> recommendInfoList = recommendData.getListByIndex(0);
                        if (recommendInfoList != null && recommendInfoList.size() > 0) {
                            recommendSection.setItems(recommendInfoList);
                        } else if (canRetry) {
                            loadRecommendByContentType(recommendSection, category, count, false);
                        }
                    } else if (canRetry) {
                        loadRecommendByContentType(recommendSection, category, count, false);
                    }
                } else {
                    Log.d("RecommendPageFragment", "content==null");
                }
            }
        });
    }

    /**
     * On ret "0" the first type in the list becomes the app's current type and the page loads. Any
     * other ret, or ret "0" with an empty list, shows the server-error state, and a null response
     * shows the network-check state.
     */
    private void loadTypeList() {
        // Shows the loading view before the request; each branch of the callback ends it through
        // initViews.
        refreshData();

        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, new
                JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (null != content) {
                            TypeListObject recommendData = new GsonBuilder().create().fromJson(content,
                                    TypeListObject.class);
                            // ret is compared as the string "0" here, while loadTopRecommend
                            // compares an int ret with 0.
                            if (recommendData != null && recommendData.getRet().equals("0")) {

                                if (recommendData.getType_list() != null &&
                                        recommendData.getType_list().size() > 0) {
                                    TypeChildren type1 = recommendData.getType_list().get(0);
                                    MobileApplication.setCurrentType(type1);
                                    typeChildren = type1;
                                    initViews();
                                    // loadData reads the app's current type again and then starts
                                    // the top-recommendation request.
                                    loadData();
                                    showRefreshLayout();
                                } else {
                                    initViews();
                                    showState(0);
                                }
                            } else {
                                initViews();
                                showState(0);
                            }
                        } else {
                            initViews();
                            showState(2);
                        }
                    }
                });
    }

    /**
     * Each ad becomes a RecommendInfo with id "0" and a fixed name, its image URL in the tag, its
     * link in the source and its link type, appended after the recommendations. BannerAdapter uses
     * id "0" to tell ads from programs. The list is built even when the ad request fails or
     * returns nothing.
     */
    private void loadAds(final List<RecommendInfo> recommendList) {
        ApiClient.getInstance().getAdList("3041", null, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, final AdListResp adListResult) {
                if (adListResult != null && null != adListResult.list && adListResult.list
                        .size() > 0) {
                    for (int i = 0; i < adListResult.list.size(); i++) {
                        RecommendInfo ad = new RecommendInfo();
                        ad.setId("0");
                        ad.setName("推广");
                        // Missing values become empty strings, so BannerAdapter's isEmpty checks
                        // skip them instead of loading or routing.
                        if (!TextUtils.isEmpty(adListResult.list.get(i).ad_url)) {
                            ad.setTag(adListResult.list.get(i).ad_url);
                        } else {
                            ad.setTag("");
                        }
                        if (!TextUtils.isEmpty(adListResult.list.get(i).url)) {
                            ad.setSource(adListResult.list.get(i).url);
                        } else {
                            ad.setSource("");
                        }
                        ad.setLink_type(adListResult.list.get(i).link_type);
                        System.out.println("big imageurl:" + adListResult.list.get(i).ad_url);
                        // loadTopRecommend always passes a non-null list, so the guard only
                        // matters for other callers.
                        if (null != recommendList) {
                            recommendList.add(ad);
                        }
                    }
                }
                initViews();
                // initViews ends the loading view before the list appears.
                buildList(recommendList);
            }
        });
    }

    /**
     * Requests 5 top items with no content type. A null response shows the network-check state, a
     * non-zero ret shows the server-error state, and success goes on to loadAds, with an empty
     * list when none is returned.
     */
    private void loadTopRecommend() {

        ApiClient.getInstance().getRecommendData(null, "5", new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (null != content) {
                    // Even after a response arrives, the not-connected toast can still show if the
                    // device reports no network type.
                    checkNetworkTip();
                    RecommendTopData recommendData = new GsonBuilder().create().fromJson(content,
                            RecommendTopData.class);
                    if (0 == recommendData.getRet()) {
                        List<RecommendInfo> recommendList = recommendData.getRecommendInfoList();
                        if (recommendList == null) {
                            recommendList = new ArrayList<RecommendInfo>();
                        }
                        loadAds(recommendList);
                    } else {
                        showState(0);
                    }
                } else {
                    showState(2);
                }
            }
        });
    }

    /**
     * The ad row, switcher and corner image are hidden together when the request fails, when the
     * result is null, or when the list is empty or its first ad has no image URL. Otherwise all
     * three are shown and the switcher gets the whole list.
     */
    private void loadAdBanner(final View adLinearLayout, final AdImageSwitcher adImgSwitcher, int ad_pos, final ImageView angle) {
        ApiClient.getInstance().getAdList("3042", ad_pos + "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp adlist) {
                if (!success) {
                    Log.i("RecommendPageFragment", "request failed");
                    adLinearLayout.setVisibility(View.GONE);
                    adImgSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (adlist == null) {
                    Log.i("RecommendPageFragment", "parse error");
                    adLinearLayout.setVisibility(View.GONE);
                    adImgSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (adlist.list != null && adlist.list.size() > 0 && !TextUtils.isEmpty(adlist.list.get(0).ad_url)) {
                    adLinearLayout.setVisibility(View.VISIBLE);
                    adImgSwitcher.setVisibility(View.VISIBLE);
                    angle.setVisibility(View.VISIBLE);

                    adImgSwitcher.setImageUrls(adlist.list, 1);
                } else {
                    adLinearLayout.setVisibility(View.GONE);
                    adImgSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Each message 0 moves the banner one page forward with animation and re-posts itself 10 s
     * later. It keeps posting while viewPager is null, so the loop runs until a message removal
     * stops it.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (viewPager != null) {
                    int fromItem = viewPager.getCurrentItem();
                    // getCount is Integer.MAX_VALUE, so the index keeps growing; from 9999 with 3
                    // items the next pages are 10000, 10001 and 10002, showing items 1, 2 and 0.
                    int toItem = fromItem + 1;
                    Log.i("RecommendPageFragment", "fromItem:" + fromItem + "-toItem:" + toItem);
                    viewPager.setCurrentItem(toItem, true);
                }
                sendEmptyMessageDelayed(0, loopStart);
            }
        }
    };

    /**
     * Requests page `page` with 4 items of the typeCode8 type. The first two go into the title row
     * and items at indexes 2 and 3 go into the grid.
     */
    private void loadNewsList() {
        TypeChildren type8 = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        // buildList calls this only when the typeCode8 type exists, so the 108 fallback is not
        // used on that path.
        int channelId = type8 != null ? type8.getId() : 108;
        ApiClient.getInstance().getProgramList(channelId + "", page, 4, null,
                null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        if (null != content) {
                            ProgramListObject recommendData = new GsonBuilder().create()
                                    .fromJson(content, ProgramListObject.class);
                            if (recommendData.getList() != null) {
                                // With fewer than two items the title row is hidden. Titles are
                                // filled only when two or more items arrive, and the grid only
                                // when four or more arrive.
                                if (recommendData.getList().size() < 2) {
                                    newsHeaderView.setVisibility(View.GONE);
                                }
                                if (recommendData.getList().size() >= 2) {
                                    TextView name1 = (TextView) newsHeaderView.findViewById(R.id
                                            .name1);
                                    TextView name2 = (TextView) newsHeaderView.findViewById(R.id
                                            .name2);
                                    name1.setText(recommendData.getList().get(0).getName());
                                    name2.setText(recommendData.getList().get(1).getName());
                                    name1.setTag(recommendData.getList().get(0));
                                    name2.setTag(recommendData.getList().get(1));
                                    name1.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            ProgramListItem item = (ProgramListItem) v.getTag();
                                            openProgram(item);
                                        }
                                    });
                                    name2.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ProgramListItem item = (ProgramListItem) v.getTag();
                                            openProgram(item);
                                        }
                                    });
                                }
                                if (recommendData.getList().size() >= 4) {
                                    // subList(2, 4) is a view of the response list holding the
                                    // third and fourth items.
                                    newsAdapter.setItems(recommendData.getList().subList(2, 4));
                                    // Advanced only after a full page arrives, so a short response
                                    // asks for the same page next time.
                                    page++;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null and adds nothing when the fragment has no activity. Otherwise the view is added
     * to the adapter right away and loadAdBanner shows or hides its parts when the ad response
     * arrives.
     */
    private View createAdView(HeaderListAdapter adapter, HFreeListView listView, int ad_pos) {

        if (getActivity() == null) {
            return null;
        }
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend,
                listView, false);
        View adLinearLayout = v.findViewById(R.id.ad_linear);
        RatioImageView ad = (RatioImageView) v.findViewById(R.id.ad_img);
        final AdImageSwitcher adsw = (AdImageSwitcher) v.findViewById(R.id.ad_switcher);
        final ImageView angle = (ImageView) v.findViewById(R.id.angle);
        loadAdBanner(adLinearLayout, adsw, ad_pos, angle);
        adapter.addView(v);
        adapter.notifyDataSetChanged();
        return v;
    }

    /**
     * Clicking the header opens MyHomeActivity with type 101 when labelPosition is -1 (that case
     * also hides the top space), ChannelTypeActivity with type 0 for typeCode1, and otherwise the
     * program list for channelId. It returns null with nothing added when the fragment has no
     * activity.
     */
    private View createHeaderView(String name, HeaderListAdapter adapter, int labelPosition, int
            channelId, HFreeListView listView) {

        if (getActivity() == null) {
            return null;
        }
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_new, listView,
                false);

        TextView textView = (TextView) v.findViewById(R.id.name);
        textView.setText(name);
        ((TextView) v.findViewById(R.id.more)).setText(R.string.more_2);
        TextView moreView = (TextView) v.findViewById(R.id.icon_more);
        ViewStyler.styleIcon(moreView);
        v.findViewById(R.id.line).setBackgroundColor(getResources().getColor(AppConfig
                .themeColorRes));
        if (labelPosition == -1) {
            v.findViewById(R.id.top_space).setVisibility(View.GONE);
        }

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (labelPosition == -1) {
                    Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 101);
                    startActivity(intent);
                } else if (labelPosition == AppConfig.typeCode1) {
                    Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    NavigationHelper.startProgramList(getContext(), channelId, 0);
                }
            }
        });
        adapter.addView(v);
        adapter.notifyDataSetChanged();
        return v;
    }

    /**
     * 处理点击事件
     */
    private RecommendClickListener clickListener = new RecommendClickListener() {
        // Item clicks launch with action param 13 and the category id as label; when the launch
        // callback reports true, a login tip is shown. A null item is ignored.
        @Override
        public void onItemClick(TypeChildren category, RecommendInfo item) {
            if (item == null) {
                return;
            }

            new ProgramLauncher.LaunchBuilder(getContext(), item.getType(), item.getId()).setActionParam
                    (13L).setLabel
                    ((category.getId() + "")).setSeriesId(item.getSeries_id()).setMusicItem(new MusicPlayObject.MusicPlayItem
                    (item)).setListener(new ProgramLauncher.ActionCallback() {
                @Override
                public void onAction(int action, boolean result) {
                    if (result) {
                        showLoginTip();
                    }
                }
            }).build().launch();
        }

        @Override
        public void onHeaderClick(TypeChildren category) {
            // Besides opening the channel type page, a typeCode1 header asks the title bar to
            // switch to tab 1.
            if (category.getLabelPosition() == AppConfig.typeCode1) {
                Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                if (titleBarListener != null) {
                    titleBarListener.onTabRequested(1);
                }
            } else {
                NavigationHelper.startProgramList(getContext(), category.getId(), 0);
            }
        }
    };

    /**
     * 打开节目
     */
    private void openProgram(ProgramListItem item) {
        // News items launch with action param 10 and no label, unlike section items, which use 13
        // and a label.
        new ProgramLauncher.LaunchBuilder(getContext(), item.getType(), item.getId()).setActionParam(10L)
                .setSeriesId(item.getSeries_id())
                .setMusicItem(new MusicPlayObject.MusicPlayItem(item)).setListener(new ProgramLauncher.ActionCallback() {
            @Override
            public void onAction(int action, boolean result) {
                if (result) {
                    showLoginTip();
                }
            }
        }).build().launch();
    }

    /**
     * Caches a news cell's views in the cell's tag so a recycled cell skips findViewById.
     */
    class ViewHolder {

        ImageView image;

        TextView name;

        TextView vipText;

        TextView source;

    }

    /**
     * News grid adapter built with 2 passed to the base. Even positions get 10 dp left and 5 dp
     * right padding, and odd positions the reverse.
     */
    class NewsAdapter extends BucketAdapter<ProgramListItem> {

        public NewsAdapter(Activity context, ArrayList<ProgramListItem> items) {
            super(context, 2);
            setItems(items);
        }

        @Override
        protected View createItemView(View convertView, final int position,
                                      final ProgramListItem obj, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .grid_item_recommend, parent, false);
                holder = new ViewHolder();
                holder.image = (RatioImageView) convertView
                        .findViewById(R.id.img);
                holder.source = (TextView) convertView.findViewById(R.id.program_source);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.name.setSingleLine(false);
                holder.name.setMaxLines(2);
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Items with is_purchased 0 show the vip text; any other value hides it.
            if (obj.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }

            if (position % 2 == 0) {
                convertView.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4),
                        (int) AppConfig
                                .dpToPx(5), (int) AppConfig.dpToPx(4));
            } else {
                convertView.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4),
                        (int) AppConfig
                                .dpToPx(10), (int) AppConfig.dpToPx(4));
            }

            if (null != obj.getPoster_list().getPostUrl()) {
                Glide.with(holder.image.getContext()).load(obj.getPoster_list().getPostUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
            }

            holder.name.setText(obj.getName());
            IconHelper.getInstance().setIcon(holder.source, obj.getSource());
            // Titles with no stored news record for this user and item id get color_1, and titles
            // with one get color_8.
            if (dbHelper.getInstance(getActivity()).getData(dbHelper.DataType.DataNews, AppConfig.userId + "", obj
                    .getId()) == null) {
                holder.name.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.color_8));
            }
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openProgram(obj);

                }
            });
            return convertView;
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages so the banner can be swiped without end. Each page index is
     * mapped to a real item with position % size, so index 10001 with 3 items shows the third
     * item.
     */
    class BannerAdapter extends LoopPagerAdapter implements OnClickListener {

        private List<RecommendInfo> items = new ArrayList<RecommendInfo>();

        public BannerAdapter(List<RecommendInfo> items_) {
            items.clear();
            items = items_;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getRealCount() {
            // The real item count, 0 when items is null.
            return items == null ? 0 : items.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout
                    .list_item_viewpager, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView recommond_type_tag = (ImageView) view.findViewById(R.id.subject_flag);
            // Without items the page shows only a loading text.
            if (null == items || items.size() <= 0) {
                name.setText("正在加载");
                container.addView(view, 0);
                return view;
            }

            RecommendInfo item = items.get(position % items.size());
            // Ads, marked by id "0", load their tag URL through ImageLoader with no cache; every
            // other item uses Glide.
            if (item.getId().equals("0")) {
                if (null != item.getTag() && !TextUtils.isEmpty(item.getTag().toString())) {
                    ImageRequestBuilder builder = ImageLoader.with(getActivity());
                    ImageRequest request = builder.createRequest(item.getTag().toString());
                    request.setCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
                    builder.loadImage(request, img);
                }

            } else {
                // Live items (type 1) use the realtime poster, the large size when present, with
                // no disk cache. Other items use the large poster when present, else the default
                // poster, and cache the source.
                if (item.getType() == 1) {//live 图片特换
                    if (null == item.getPoster_list() || TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrlBySize(AppConfig
                            .posterSizeLarge))) {
                        Glide.with(RecommendPageFragment.this).load(null == item.getPoster_list() ? null : item.getPoster_list()
                                .getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(img);
                    } else {
                        Glide.with(RecommendPageFragment.this).load(item.getPoster_list()
                                .getRealtimePostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy(DiskCacheStrategy
                                .NONE).into(img);
                    }
                } else if (null != item.getPoster_list()) {
                    if (TextUtils.isEmpty(item.getPoster_list().getPostUrlBySize(AppConfig
                            .posterSizeLarge))) {
                        Glide.with(RecommendPageFragment.this).load(item.getPoster_list()
                                .getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                    } else {
                        Glide.with(RecommendPageFragment.this).load(item.getPoster_list()
                                .getPostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy
                                (DiskCacheStrategy.SOURCE).into(img);
                    }
                }
            }
            // The subject flag shows only for type 21 items.
            if (item.getType() == 21) {
                recommond_type_tag.setVisibility(View.VISIBLE);
            } else {
                recommond_type_tag.setVisibility(View.GONE);
            }
            name.setText(item.getName());
            // The item is stored in the view's tag so onClick can read it back.
            view.setTag(item);
            view.setOnClickListener(this);
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself, so identity is the match.
            return (view == obj);
        }

        @Override
        public void onClick(View v) {
            RecommendInfo recommond_info = (RecommendInfo) v.getTag();
            // An ad needs both id "0" and the fixed name from loadAds. It is routed by link type
            // and source only when the source is not empty; any other item launches as a program
            // with its own id as label.
            if (recommond_info.getId().equals("0") && recommond_info.getName().equals("推广")) {
                int link_type = recommond_info.getLink_type();
                if (!TextUtils.isEmpty(recommond_info.getSource())) {
                    AdLinkRouter.routeAdLink(getActivity(), link_type, recommond_info.getSource
                            ());
                }
            } else {
                new ProgramLauncher.LaunchBuilder(getContext(), recommond_info.getType(),
                        recommond_info.getId()).setActionParam(13L).setLabel("" + recommond_info.getId())
                        .setSeriesId(recommond_info.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(recommond_info)).setListener
                        (new ProgramLauncher.ActionCallback() {
                    @Override
                    public void onAction(int action, boolean result) {
                        if (result) {
                            showLoginTip();
                        }
                    }
                }).build().launch();
            }
        }
    }


    private void showRefreshLayout() {
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 0 shows the server-error state, 1 only hides the list, and any other value checks the
     * network. No network type shows not-connected with a one-time toast. When NetworkUtils still
     * reports the network available, the service-exception state shows. Otherwise the
     * network-disabled state shows with its own one-time toast.
     */
    private void showState(int desc) {
        // Resets the inherited loaded flag and ends the loading view before a state is chosen.
        loaded = false;
        initListeners();
        refreshLayout.setVisibility(View.GONE);
        switch (desc) {
            case 0:
                pageStateLayout.setResources(R.drawable.image_server_return_false, getResources()
                        .getString(R.string.server_retrun_false), true).show();
                break;
            case 1:

                break;
            default:
                int network = NetworkUtil.getNetworkType(getActivity());
                if (network == 0) {
                    pageStateLayout.setResources(R.drawable.image_network_not_connection,
                            getResources().getString(R.string.network_disconnection), true).show();
                    //当网络未连接的时候，应该加提示信息
                    if (networkErrorShown) {
                        showToast(getResources().getString(R.string.network_disconnection));
                        networkErrorShown = false;
                    }
                } else {

                    if (NetworkUtils.isNetworkAvailable()) {
                        Log.d("RecommendPageFragment", "connect baidu.com success,but unable " +
                                "connect homed server");
                        pageStateLayout.setResources(R.drawable.image_service_exception,
                                getResources().getString(R.string.service_exception), true).show();
                    } else {
                        pageStateLayout.setResources(R.drawable.image_network_disable,
                                getResources().getString(R.string.network_disable), true).show();
                        if (serviceErrorShown) {
                            showToast(getResources().getString(R.string.network_disable));
                            serviceErrorShown = false;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the not-connected toast at most once, sharing networkErrorShown with showState.
     */
    private void checkNetworkTip() {
        int network = NetworkUtil.getNetworkType(getActivity());
        if (network == 0) {
            if (networkErrorShown) {
                showToast(getResources().getString(R.string.network_disconnection));
                networkErrorShown = false;
            }
        }
    }

    /**
     * Shows the loading view; initViews and initListeners both end it.
     */
    @Override
    protected void refreshData() {

        pageStateLayout.showLoadingView();
    }

    @Override
    protected void initViews() {
        pageStateLayout.loadingComplete();
    }

    @Override
    protected void initListeners() {

        pageStateLayout.loadingComplete();
    }
}
