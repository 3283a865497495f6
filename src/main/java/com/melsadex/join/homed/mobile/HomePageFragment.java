/*
 * Builds the home feed as one vertically scrolling RecyclerView that stacks ten section adapters
 * through a vlayout DelegateAdapter, in the order they are added to adapters. loadData starts
 * three independent requests: banner recommendations, ads for five positions, and a module config
 * JSON. Each callback fills only its own adapters, so arrival order does not matter. The config
 * reply does most of the work. It fills the grid and image-category sections and picks the two
 * modules whose programs feed the two list sections. The last of these lists is paged through
 * LoadMoreHelper. The shared fields loaded and page gate the first load on resume and track the
 * last page that arrived. Pull-to-refresh resets page and runs loadData again.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendTopData;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.bean.AppModuleObj;
import com.melsadex.join.homed.mobile.callback.ViewReadyListener;
import com.melsadex.join.homed.mobile.homepage.adapter.AdAdapter2;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.log.AdLoader;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NavigationHelper;
import com.melsadex.join.homed.mobile.adapter2.BannerAdapter;
import com.melsadex.join.homed.mobile.adapter2.CategoryAdapter;
import com.melsadex.join.homed.mobile.adapter2.ImageCategoryAdapter;
import com.melsadex.join.homed.mobile.adapter2.NewsAdapter;
import com.melsadex.join.homed.mobile.adapter2.NewsListAdapter;
import com.melsadex.join.homed.mobile.adapter2.NoticeAdapter;
import com.melsadex.join.homed.mobile.adapter2.TitleAdapter;
import com.melsadex.join.homed.mobile.widget.LoadMoreHelper;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements ViewReadyListener {

    /**
     * Size of each load-more request. A reply shorter than this ends paging.
     */
    private final int pageSize = 10;
    private RecyclerView recyclerView;
    private PtrHTFrameLayout pullToRefreshView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    /**
     * List order is display order, top to bottom, from banner to the paged program list.
     */
    private List<DelegateAdapter.Adapter> adapters;
    /**
     * Set in onAttach, which Android calls before onCreateView, so the adapters built in
     * setupAdapters get a non-null context.
     */
    private Context context;
    private BannerAdapter bannerAdapter;
    private CategoryAdapter gridAdapter;
    private ImageCategoryAdapter newsAdapter;
    private AdAdapter2 adSlotOneAdapter;
    private AdAdapter2 adSlotTwoAdapter;
    private NewsListAdapter firstProgramAdapter;
    private NewsAdapter secondProgramAdapter;
    private TitleAdapter firstModuleAdapter;
    private TitleAdapter secondModuleAdapter;
    private NoticeAdapter videoAdapter;
    /**
     * setupListeners hands the value held at view creation to newsAdapter once, so setMainCallback
     * must be called before the view is created for clicks to reach it.
     */
    private MainActivity.TitleBarListener mainCallback;
    /**
     * Both stay null until loadNewsConfig gets a config with at least 11 modules. onLoadMore does
     * nothing while footerModule is null.
     */
    private AppModuleItem headerModule;
    private AppModuleItem footerModule;
    private ImageView titleRightButton;

    public HomePageFragment() {
    }

    @Override
    public void onViewReady(View view) {
    }

    public void setMainCallback(MainActivity.TitleBarListener callback) {
        mainCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_page, null);
        // Order matters: setupAdapters needs recyclerView and pullToRefreshView from bindViews,
        // and setupListeners needs the adapters and recyclerView.
        bindViews(view);
        setupAdapters();
        setupListeners();
        // Reset on every view creation so a recreated view loads again on its next onResume, even
        // if this fragment instance is reused.
        loaded = false;
        page = 1;
        return view;
    }

    /**
     * Data loads on the first resume after each view creation. After that, pull-to-refresh is the
     * only path back into loadData.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loadData();
            loaded = true;
        }
    }

    private void loadData() {
        // The three loads do not wait on each other. The two program lists only start from inside
        // the config callback.
        loadRecommendTop(2937);
        loadWenXiAd();
        loadNewsConfig();
    }

    private void setupAdapters() {
        adapters = new LinkedList<>();
        // One pool for the whole feed, where view types 0 through 6 each keep up to 10 recycled
        // holders.
        RecyclerView.RecycledViewPool poolRef = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(poolRef);
        poolRef.setMaxRecycledViews(0, 10);
        poolRef.setMaxRecycledViews(1, 10);
        poolRef.setMaxRecycledViews(2, 10);
        poolRef.setMaxRecycledViews(3, 10);
        poolRef.setMaxRecycledViews(4, 10);
        poolRef.setMaxRecycledViews(5, 10);
        poolRef.setMaxRecycledViews(6, 10);
        bannerAdapter = new BannerAdapter(context);
        bannerAdapter.setRefreshLayout(pullToRefreshView);
        gridAdapter = new CategoryAdapter(context);
        newsAdapter = new ImageCategoryAdapter(context);
        adSlotOneAdapter = new AdAdapter2(0, null);
        firstProgramAdapter = new NewsListAdapter(context);
        adSlotTwoAdapter = new AdAdapter2(1, null);
        secondProgramAdapter = new NewsAdapter(context);
        firstModuleAdapter = new TitleAdapter(context);
        secondModuleAdapter = new TitleAdapter(context);
        videoAdapter = new NoticeAdapter(context);

        adapters.add(bannerAdapter);
        adapters.add(gridAdapter);
        adapters.add(newsAdapter);
        adapters.add(adSlotOneAdapter);
        adapters.add(firstModuleAdapter);
        adapters.add(firstProgramAdapter);
        adapters.add(videoAdapter);
        adapters.add(adSlotTwoAdapter);
        adapters.add(secondModuleAdapter);
        adapters.add(secondProgramAdapter);
        layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        delegateAdapter.setAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        pullToRefreshView = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        titleRightButton = (ImageView) view.findViewById(R.id.title_right);
    }

    private void setupListeners() {
        loadMoreListener = new LoadMoreHelper(new LoadMoreHelper.LoadMoreCallback() {
            @Override
            public void onLoadIdle() {

            }

            // The next page is requested only once loadNewsConfig has set footerModule. page
            // advances when that page arrives.
            @Override
            public void onLoadMore() {
                if (secondProgramAdapter != null && footerModule != null) {
                    Logger.debug("page:" + (page + 1));
                    loadPage(footerModule.appModuleLable, page + 1);
                }
            }

            @Override
            public void onLoadComplete() {
            }

            @Override
            public void onLoadEnd() {
            }

            @Override
            public void onLoadError() {
            }
        });
        recyclerView.addOnScrollListener(loadMoreListener);
        pullToRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 1 is requested again through loadNewsConfig and replaces the paged list's
                // items, so page restarts at 1 and the load-more helper is reset.
                page = 1;
                loadData();
                loadMoreListener.reset();
                // The spinner closes 300 ms after the pull, whether or not the requests have
                // answered yet.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list content cannot scroll up any further.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loginState of zero or less opens login, and any positive value opens the user
                // info screen.
                if (AppConfig.loginState <= 0) {
                    Intent intent = new Intent(HomePageFragment.this.getActivity(), LoginActivity.class);
                    HomePageFragment.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(HomePageFragment.this.getActivity(), UserInfoActivity.class);
                    HomePageFragment.this.startActivity(intent);
                }
            }
        });
        newsAdapter.setClickListener(mainCallback);
    }

    private void loadProgramList(final int moduleLabel) {
        ApiClient apiClient = ApiClient.getInstance();
        // Requests a fixed first page of 3 items for the module. An empty list or a null parse
        // result leaves the adapter as it was.
        apiClient.getProgramList("" + moduleLabel, 1, 3, null, "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(final String content) {
                Log.d("", "content:" + content);
                if (content != null) {
                    final ProgramListObject result = new GsonBuilder().create().fromJson(content, ProgramListObject.class);
                    if (result == null) {
                        return;
                    }
                    ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList<ProgramListObject.ProgramListItem>) result.getList();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // headerModule is assigned before loadNewsConfig calls this method. A label
                    // that differs from headerModule's goes to secondProgramAdapter.
                    if (moduleLabel == headerModule.appModuleLable) {
                        firstProgramAdapter.setNewsItems(list);
                    } else {
                        secondProgramAdapter.setNewsItems(list);
                    }
                }
            }
        });
    }

    LoadMoreHelper loadMoreListener;

    private void loadPage(int moduleLabel, final int page) {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getProgramList("" + moduleLabel, page, pageSize, null, "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(final String content) {
                // An empty or whitespace-only body counts as failure. page is not advanced, so the
                // next load-more asks for the same page again.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadFailed();
                    }
                    return;
                }
                final ProgramListObject result = new GsonBuilder().create().fromJson(content, ProgramListObject.class);
                ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList<ProgramListObject.ProgramListItem>) result.getList();
                // An empty page means there is nothing more to load.
                if (list == null || list.size() == 0) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadEnd();
                    }
                    return;
                }
                // The page just loaded becomes the current page. Page 1 replaces the items and
                // every later page appends.
                HomePageFragment.this.page = page;
                if (page == 1) {
                    secondProgramAdapter.setNewsItems(list);
                } else {
                    secondProgramAdapter.appendNewsItems(list);
                }
                // With pageSize 10, a reply of 7 items calls loadEnd and stops paging, while a
                // reply of exactly 10 calls loadComplete so that scrolling can request page + 1.
                if (list.size() < pageSize) {
                    loadMoreListener.loadEnd();
                } else {
                    loadMoreListener.loadComplete();
                }
            }
        });
    }

    private void loadRecommendTop(int i) {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getRecommendData(null, "4", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                final RecommendTopData data = new GsonBuilder().create().fromJson(content, RecommendTopData.class);
                // Only a ret of 0 updates the banner, and other values leave the current banner in
                // place.
                if (data != null && data.ret == 0) {
                    bannerAdapter.setRecommendList(data.getRecommendInfoList());
                }
            }
        });
    }

    private void loadNewsConfig() {
        JSONApiHelper.CallbackType callbackType = JSONApiHelper.CallbackType.NoCache;
        JSONApiHelper.callJSONAPI(MobileApplication.instance, callbackType, AppConfig.webBaseUrl + "app/mobile/shouye/NewsConfig.json", null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Log.i("getNewsConfig", content);
                    AppModuleObj appModuleObj = new GsonBuilder().create().fromJson(content, AppModuleObj.class);
                    if (appModuleObj != null) {
                        List<AppModuleItem> appModuleList = appModuleObj.getAppModuleList();
                        // Fewer than 11 modules leaves every section unchanged. With 13 modules,
                        // indices 0–7 fill the grid, 8–10 the image categories, 11 becomes
                        // headerModule and 12 footerModule. With exactly 11, header and footer are
                        // indices 9 and 10, the same items as the last two image categories.
                        if (appModuleList != null && appModuleList.size() >= 11) {
                            gridAdapter.setItems(appModuleList.subList(0, 8));
                            newsAdapter.setItems(appModuleList.subList(8, 11));
                            headerModule = appModuleList.get(appModuleList.size() - 2);
                            firstModuleAdapter.setModule(headerModule);
                            footerModule = appModuleList.get(appModuleList.size() - 1);
                            secondModuleAdapter.setModule(footerModule);
                            // The header list gets one 3-item fetch, while the footer list starts
                            // paging from page 1.
                            loadProgramList(headerModule.appModuleLable);
                            loadPage(footerModule.appModuleLable, 1);
                        }
                    }
                }
            }
        });
    }

    private void cancelAdTask() {
        // A load that starts while an earlier AdLoader still runs cancels it first, with
        // interruption allowed.
        if (adTask != null && !adTask.isCancelled()) {
            adTask.cancel(true);
        }
    }

    AdLoader adTask;

    private void loadWenXiAd() {
        cancelAdTask();
        Logger.debug("getWenXiAdData");
        String[] adPosItems = new String[]{"20001", "20002", "20003", "20004", "20005"};
        List<String> adPosList = Arrays.asList(adPosItems);
        adTask = new AdLoader(adPosList, new AdLoader.AdLoadCallback() {
            @Override
            public void onAdsLoaded(List<AdLoader.AdLoadResult> result) {
                if (result == null || result.size() == 0) {
                    return;
                }
                // Results are split between the two slots. Up to 2 go to slot one. From 3 to 5,
                // slot one gets the first 2 and slot two the rest, so 4 results give slot one
                // items 0–1 and slot two items 2–3. More than 5 results set neither slot.
                if (result.size() <= 2) {
                    adSlotOneAdapter.setAds(result.subList(0, result.size()));
                } else if (result.size() <= 5) {
                    adSlotOneAdapter.setAds(result.subList(0, 2));
                    adSlotTwoAdapter.setAds(result.subList(2, result.size()));
                }
            }
        });
        // Listeners are attached before execute so they are in place when the ads arrive.
        adSlotOneAdapter.setClickListener(adClickListener);
        adSlotTwoAdapter.setClickListener(adClickListener);
        adTask.execute();
    }

    ItemClickListener<AdListResp.AdItem> adClickListener = new ItemClickListener<AdListResp.AdItem>() {
        @Override
        public void onItemClick(View view, int position, AdListResp.AdItem item, String detailText) {
            // For link_type 8 the url holds a numeric program label. A non-digit url does nothing.
            // A digit string too large for an int makes parseInt throw, and that is caught and
            // logged.
            if (item.link_type == 8) {
                if (!TextUtils.isEmpty(item.url) && TextUtils.isDigitsOnly(item.url)) {
                    try {
                        int plabel = Integer.parseInt(item.url);
                        NavigationHelper.startProgramList(getContext(), plabel, 0);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                return;
            }
            Logger.debug("link_type:" + item.link_type);
            // Link types 3, 4 and 5 need a logged-in user
            if ((item.link_type == 3
                    || item.link_type == 4
                    || item.link_type == 5)
                    && !isLoggedIn() ) {
                showLoginTip();
                return;
            }
            // Every other link type, including 3–5 once the user is logged in, is routed with its
            // url.
            AdLinkRouter.routeAdLink(getContext(), item.link_type, item.url);
        }
    };

    /**
     * Last page of the footer list that arrived with items, and the base for the next load-more
     * request.
     */
    private int page = 1;
    /**
     * True once loadData has run for the current view.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
