/*
 * Builds a home page list inside a pull-to-refresh frame: its headers are a paged grid of app
 * modules, a fixed four-item grid, an inline ad, a rotating news ticker, an ad carousel and a
 * section header, followed by a paged program list. Loading is a chain of callbacks: loadData or
 * loadTypeList calls loadAppModules, which calls loadRecommend, which calls showContent to rebuild
 * every header and start loadPrograms. Three main-thread Handlers advance the carousel, rotate the
 * ticker and push fetched programs into the adapter. The dataLoaded and needsRefresh flags decide
 * whether a response rebuilds the page or only refreshes data.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.adapter.AdViewPagerAdapter;
import com.melsadex.join.homed.mobile.adapter.AppModuleAdapter;
import com.melsadex.join.homed.mobile.adapter.ViewPagerAdapter;
import com.melsadex.join.homed.mobile.adapter.AppModelAdapter;
import com.melsadex.join.homed.mobile.adapter.ProgramListAdapter2;
import com.melsadex.join.homed.mobile.bean.AppModel;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.bean.AppModuleObj;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.CompliantGridView;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.mobile.widget.WrapContentHeightViewPager;
import com.melsadex.join.homed.format.NetworkUtil;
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
 * Marked deprecated; any failed load ends in showError, which hides the pull-to-refresh frame and
 * shows an error page in the page-state layout.
 */
@Deprecated
public class FragmentHomePage extends BaseHomePageFragment {
    public static final String TAG = "FragmentHomePage";
    /**
     * 顶部轮播
     */
    private ViewPager adPager;
    private LinearLayout dotLayout;
    TextView footerText;
    View loadingProgress;

    View adView;
    AdViewPagerAdapter adPagerAdapter;
    private List<AdListResp.AdItem> adList;

    /**
     * Starting offset for the ad carousel, so the pager begins far from position 0 and can also be
     * swiped backwards.
     */
    private final int loopBase = 10000;
    /**
     * Number of pages in the app-module pager, and so the number of indicator dots; set in
     * showContent.
     */
    private int dotCount;
    private LayoutInflater inflater;
    View newsView;
    TextSwitcher titleSwitcher;
    TextSwitcher timeSwitcher;
    TextSwitcher visitSwitcher;
    RecommendData.RecommendInfo currentRecommend;
    private TypeListObject.TypeChildren typeChildren;

    /**
     * True from initViews until the first successful recommend response has built the page.
     * onResume checks it to tell whether a first build is still pending.
     */
    boolean dataLoaded = false;
    /**
     * Copied from the activity's resumed flag in onResume; loadAppModules clears it so that the
     * recommend callback it starts always rebuilds the page.
     */
    boolean needsRefresh = false;
    MainActivity mainActivity;

    private PageStateLayout pageStateLayout;
    private PtrHTFrameLayout ptrFrame;
    private HFreeListView listView;
    private boolean isRefreshing = false;

    //数据部分
    RecommendData recommendData;
    String gridNames[];

    //资源图
    int homeIcons[] = new int[]{R.drawable.home_1, R.drawable.home_2, R.drawable.home_3, R.drawable.home_4};
    /**
     * App-module icons shown on each page of the top pager; also the divisor used to count pages.
     */
    private int itemsPerPage = 8;
    private int dotIndex = 0;
    /**
     * pageIndex is the page of the program request in flight; nextPage is the page the next scroll
     * load asks for; pageSize is the page length of every program request.
     */
    int pageIndex = 1, nextPage = 1, pageSize = 50;
    /**
     * programsLoading stops the scroll listener from starting a second request; noMorePrograms
     * stops scroll loads once an empty page has come back, until a clearing load succeeds.
     */
    private boolean programsLoading = false, noMorePrograms = false;
    /**
     * recommendIndex is the ticker item on screen, which a title click opens; nextRecommendIndex
     * is the item the next tick shows.
     */
    int recommendIndex = 0, nextRecommendIndex = 0;
    List<AppModuleItem> appModules = new ArrayList<>();
    List<AppModel> gridModels = new ArrayList<>();
    List<RecommendData.RecommendInfo> recommendList = new ArrayList<>();
    /**
     * Every program fetched so far; listHandler copies it into programAdapter.
     */
    ArrayList<ProgramListObject.ProgramListItem> programList = new ArrayList<>();

    RoundImageView userAvatar;

    private List<View> topAppPages;
    private WrapContentHeightViewPager topAppsPager;
    View topAppsView;
    /**
     * Each flag lets its error toast appear once per fragment instance, while the error page
     * itself is shown every time.
     */
    private boolean firstConnectionError = true, firstNetworkError = true;
    /**
     * Fixed entry that loadAppModules inserts into each module list it parses.
     */
    AppModuleItem allModuleItem;
    String appModulesJson;
    String recommendJson;
    ProgramListAdapter2 programAdapter;
    LinearLayout footerView2;
    HeaderListAdapter headerAdapter;
    //--数据部分

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        // initViews must run first, because initTopApps inflates through the inflater field that
        // initViews sets.
        initViews(view);
        initTopApps();
        return view;
    }

    /**
     * Finds and wires every view, builds the footer, news ticker and ad carousel views that
     * showContent later adds as headers, and ends by starting the first load.
     */
    private void initViews(View view) {
        userAvatar = (RoundImageView) view.findViewById(R.id.title_right);
        userAvatar.setOnClickListener(clickListener);
        pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        // Retry from the error page: show loading and run the whole chain again from the module
        // config.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                refreshData();
                loadAppModules();
            }
        });
        ptrFrame = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        listView = (HFreeListView) view.findViewById(R.id.listView);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload starts after 300 ms; refreshComplete is called right after the
                // request is sent, so the pull indicator closes before any response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Drops pending program-list updates so a message queued for the list
                        // being replaced does not refresh the adapter.
                        listHandler.removeMessages(0);
                        listHandler.removeMessages(1);
                        loadAppModules();
                        ptrFrame.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only while the list content is at its top, so a pull in
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        inflater = LayoutInflater.from(MobileApplication.instance);
        gridNames = getResources().getStringArray(R.array.grid2);

        // Builds one model per name with a matching icon, so the string array can have at most as
        // many entries as homeIcons, which has 4. The first two models get false for the third
        // argument and the rest get true.
        for (int i = 0; i < gridNames.length; i++) {
            AppModel model;
            if (i == 0 || i == 1) {
                model = new AppModel(gridNames[i], homeIcons[i], false);
            } else {
                model = new AppModel(gridNames[i], homeIcons[i], true);
            }
            gridModels.add(model);
        }
        footerView2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
        footerView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText = (TextView) footerView2.findViewById(R.id.text);
        loadingProgress = footerView2.findViewById(R.id.loading_progress);
        // The footer is added before any adapter is set on the list.
        listView.addFooterView(footerView2);

        // Starts empty; listHandler fills it from programList once programs arrive.
        programAdapter = new ProgramListAdapter2(MobileApplication.instance, 0, new ArrayList<ProgramListObject.ProgramListItem>());

        newsView = inflater.inflate(R.layout.fragment_homepage_news, listView, false);
        titleSwitcher = (TextSwitcher) newsView.findViewById(R.id.title);
        timeSwitcher = (TextSwitcher) newsView.findViewById(R.id.time);
        visitSwitcher = (TextSwitcher) newsView.findViewById(R.id.visit_times);
        // The same two animation objects are shared by all three switchers, so their text changes
        // slide in together.
        Animation in = AnimationUtils.loadAnimation(MobileApplication.instance, R.anim.slide_in_down);
        Animation out = AnimationUtils.loadAnimation(MobileApplication.instance, R.anim.slide_out_up);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView textView = new TextView(MobileApplication.instance);
                textView.setTextSize(15);
                textView.setTextColor(Color.BLACK);
                return textView;
            }
        });
        timeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView textView = new TextView(MobileApplication.instance);
                textView.setTextSize(10);
                textView.setTextColor(Color.LTGRAY);
                return textView;
            }
        });
        visitSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView textView = new TextView(MobileApplication.instance);
                textView.setTextSize(10);
                textView.setTextColor(Color.LTGRAY);
                return textView;
            }
        });
        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);
        timeSwitcher.setInAnimation(in);
        timeSwitcher.setOutAnimation(out);
        visitSwitcher.setInAnimation(in);
        visitSwitcher.setOutAnimation(out);
        ViewStyler.setIconFont((TextView) newsView.findViewById(R.id.visit_icon));
        // Opens the item at recommendIndex, which the ticker sets to the item it showed last, so
        // the click matches the title on screen.
        titleSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecommendData.RecommendInfo item = recommendList.get(recommendIndex);
                Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
                intent.putExtra("news_id", item.getId());
                getActivity().startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last list row, the
                    // footer, visible. The two flags keep a request from starting while one is
                    // running or after the end is reached; the new page is appended.
                    if (view.getLastVisiblePosition() == (listView.getCount() - 1) && !programsLoading && !noMorePrograms) {
                        loadPrograms(nextPage, pageSize, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adView = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.home_viewpager_with_circle_indicator, listView, false);
        adPager = (ViewPager) adView.findViewById(R.id.pager);
        // The adapter gets an empty list that adList also points to; loadAdBanner later swaps in
        // the list it fetches.
        adPagerAdapter = new AdViewPagerAdapter(adList = new ArrayList<AdListResp.AdItem>());
        adPager.setAdapter(adPagerAdapter);
        adPagerAdapter.setOnAdClickListener(new AdViewPagerAdapter.OnAdClickListener() {
            @Override
            public void onAdClick(AdListResp.AdItem item) {
                // Routes the ad by its link type and URL, so the two fields decide where a tap
                // leads.
                int link_type = item.link_type;
                String url = item.url;
                AdLinkRouter.routeAdLink(getContext(), link_type, url);
            }
        });

        mainActivity = (MainActivity) getActivity();
        // Set before loadData so that loadRecommend's first response builds the page; showContent
        // then runs and the flag goes back to false.
        dataLoaded = true;
        loadData();
    }

    /**
     * Builds the fixed module entry and the top-app pager views. Pages and dots are filled later
     * by showContent, since the module list comes from the network.
     */
    public void initTopApps() {
        //创建全部图标信息
        allModuleItem = new AppModuleItem();
        allModuleItem.setAppModuleIconColor("FF8A01");
        allModuleItem.setAppModuleIconFont("\u4e77");
        allModuleItem.setAppModuleName("全部");
        // The name, icon glyph, color and status here are fixed values carried into the module
        // adapter like entries from the config.
        allModuleItem.setAppModuleStatus(2);
        topAppPages = new ArrayList<>();
        topAppsView = inflater.inflate(R.layout.fragment_homepage_topapps, listView, false);
        topAppsPager = (WrapContentHeightViewPager) topAppsView.findViewById(R.id.viewpager);
        dotLayout = (LinearLayout) topAppsView.findViewById(R.id.ll_dot);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // With no current type the page can't load, so the type list is fetched first and its
        // callback restarts loadData.
        if (MobileApplication.instance.currentType == null) {
            loadTypeList();
        }
        // A login state of zero or less shows the default avatar. A logged-in user with no icon
        // URL keeps whatever image is already set.
        if (AppConfig.loginState <= 0) {
            userAvatar.setImageResource(R.drawable.user_default_img);
        } else {
            if (!TextUtils.isEmpty(AppConfig.iconUrl)) {
                ImageLoader.getInstance(getActivity()).displayImage(AppConfig.iconUrl, userAvatar);
            }
        }

        // needsRefresh with dataLoaded false means the page has been built once and the activity
        // reports a return. The recommend list and the first program page are then refreshed in
        // place without rebuilding the headers.
        needsRefresh = mainActivity.resumed;
        if (needsRefresh && !dataLoaded) {
            loadRecommend();
            // Restarts the ticker at once with the list held now; loadRecommend's response
            // replaces that list later and the next tick reads it.
            if (recommendList != null) {
                recommendHandler.removeMessages(0);
                recommendHandler.sendEmptyMessage(0);
            }
            loadPrograms(1, pageSize, true);
            headerAdapter.notifyDataSetChanged();

            // Clears the activity's flag so the next onResume refreshes only if the activity sets
            // it again.
            mainActivity.resumed = false;
        }
    }

    /**
     * Fetches the module config without a cache. A successful response continues to loadRecommend,
     * and a null response shows the error page.
     */
    private void loadAppModules() {
        String url = AppConfig.webBaseUrl + "app/mobile/shouye/AppModulesConfig.json";
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i(TAG, response);
                    Gson gson = new GsonBuilder().create();
                    AppModuleObj obj = gson.fromJson(response, AppModuleObj.class);
                    if (obj != null && obj.getAppModuleList() != null) {
                        Log.i(TAG, "list size==" + obj.getAppModuleList().toString());
                        appModules = obj.getAppModuleList();
                        // Inserts the fixed entry at index 7, the eighth slot; with 8 icons per
                        // page it becomes the last icon of the first page. The list must hold at
                        // least 7 entries for this insert.
                        appModules.add(7, allModuleItem);
                    }
                    Log.i(TAG, "list size==" + appModules.size());
                    appModulesJson = response;
                    // Calls the no-argument initViews, which only ends the loading state; it does
                    // not rebuild the views.
                    initViews();
                    showPtrFrame();
                    // Cleared before loadRecommend so its callback always goes on to showContent
                    // instead of taking the refresh-only return.
                    needsRefresh = false;
                    loadRecommend();
                } else {
                    showError(2);
                }
            }
        });
    }

    /**
     * Asks for the first page of three recommended items under the label of the type found by
     * AppConfig.typeCode8. With no such type nothing is requested and the page is not built.
     */
    public void loadRecommend() {
        TypeListObject.TypeChildren child = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        if (child == null) return;
        String typeId = "" + child.getId();
        int page = 1, pageNum = 3;
        requestRecommendByLabel(typeId, page, pageNum, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i(TAG, "getContentRecommendByLabel===" + response);
                    Gson gson = new GsonBuilder().create();
                    recommendData = gson.fromJson(response, RecommendData.class);
                    if (recommendData.getRecommendList() != null) {
                        // Keeps only the list at index 0 of the response.
                        recommendList = recommendData.getListByIndex(0);
                        // In a refresh from onResume the page is already built, so only
                        // recommendList is replaced and the ticker picks it up on its next tick.
                        if (needsRefresh && !dataLoaded) return;
                        showContent();
                        dataLoaded = false;
                    }
                } else {
                    showError(2);
                }
            }
        });
    }

    /**
     * Rebuilds the whole header adapter from the current data and sets it on the list, so each
     * call replaces the previous headers. Header order is module pager, fixed grid, inline ad,
     * news ticker, carousel, section header, then the program rows.
     */
    public void showContent() {
        recommendJson = appModulesJson;
        headerAdapter = new HeaderListAdapter();
        // Old pages and dots are removed first, or each rebuild would add a second set.
        topAppPages.clear();
        topAppsPager.removeAllViews();
        dotLayout.removeAllViews();
        if (appModules != null && appModules.size() > 0) {
            Log.i(TAG, "showdata");
            // Page count rounds up; for example 12 modules give ceil(12 / 8.0) = 2 pages, the
            // second holding 4 icons.
            dotCount = (int) Math.ceil(appModules.size() * 1.0 / itemsPerPage);
            for (int i = 0; i < dotCount; i++) {
                CompliantGridView view = (CompliantGridView) inflater.inflate(R.layout.compliant_gridview, topAppsPager, false);
                // Every page gets the full module list plus its page index and page size, so each
                // adapter shows only its own slice.
                AppModuleAdapter adapter = new AppModuleAdapter(getActivity(), appModules, i, itemsPerPage);
                view.setAdapter(adapter);
                topAppPages.add(view);
            }
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(topAppPages);
            topAppsPager.setAdapter(viewPagerAdapter);
            setupDots();
            headerAdapter.addView(topAppsView);
            ptrFrame.setViewPager(topAppsPager);
        }
        GridView gridView = (GridView) inflater.inflate(R.layout.gridview, listView, false);
        // The fixed grid gets the locally built models with page index 0 and page size 4.
        AppModelAdapter gridAdapter = new AppModelAdapter(getActivity(), gridModels, 0, 4);
        gridView.setAdapter(gridAdapter);
        gridView.setHorizontalSpacing(2);
        headerAdapter.addView(gridView);
        createAdView(headerAdapter, listView, "3501");
        TypeListObject.TypeChildren child = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        headerAdapter.addView(newsView);
        if (recommendList != null) {
            // Starts the ticker once the news header is in place, using the list loaded by
            // loadRecommend.
            recommendHandler.sendEmptyMessage(0);
        }
        // Null views select the carousel branch of loadAdBanner, which fills adView instead of an
        // inline ad.
        loadAdBanner(null, null, null, "3502");
        headerAdapter.addView(adView);
        ptrFrame.setViewPager(adPager);
        // The section header and program rows are added only when the type for AppConfig.typeCode8
        // exists, since loadPrograms needs that type's id.
        if (child != null) {
            createHeaderView("头条推荐", headerAdapter, AppConfig.typeCode8, child.getId(), listView);
            headerAdapter.addAdapter(programAdapter);
            loadPrograms(1, pageSize, true);
        }
        listView.setAdapter(headerAdapter);
    }

    /**
     * Adds a section header row and returns it, or returns null without adding anything when the
     * fragment has no activity. A tap opens the program screen with type 2 and the given label; a
     * position of -1 removes the top spacing.
     */
    private View createHeaderView(String text, HeaderListAdapter adapter, final int position, final int label, HFreeListView parent) {
        // 添加分割栏，如：节目单、最近播出等
        if (getActivity() == null) return null;
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_new, parent, false);
        ((TextView) v.findViewById(R.id.name)).setText(text);
        TextView more = (TextView) v.findViewById(R.id.more);
        // The "more" text and icon stay invisible rather than gone, so the row keeps its layout
        // space.
        more.setVisibility(View.INVISIBLE);
        v.findViewById(R.id.icon_more).setVisibility(View.INVISIBLE);
        ViewStyler.setIconFont((TextView) v.findViewById(R.id.icon_more));
        v.findViewById(R.id.line).setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
        if (position == -1) {
            v.findViewById(R.id.top_space).setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ProgramActivity.class);
                i.putExtra("type", 2);
                i.putExtra("label", label);
                startActivity(i);
            }
        });
        adapter.addView(v);
        adapter.notifyDataSetChanged();
        return v;
    }

    /**
     * Needs dotCount of at least 1 because the first dot is marked selected at once; showContent
     * only calls this when the module list is not empty.
     */
    public void setupDots() {
        for (int i = 0; i < dotCount; i++) {
            View dot = inflater.inflate(R.layout.dot, null);
            dotLayout.addView(dot);
        }
        View dot0 = dotLayout.getChildAt(0).findViewById(R.id.v_dot);
        dot0.setBackgroundResource(R.drawable.dot_selected);
        dotIndex = 0;
        topAppsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets the dot recorded in dotIndex and then marks the new one, so exactly one
                // dot shows as selected.
                dotLayout.getChildAt(dotIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                dotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                dotIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates an inline ad block, adds it to the header adapter before the ad request returns,
     * and leaves loadAdBanner to show or hide its parts.
     */
    private View createAdView(HeaderListAdapter adapter, HFreeListView parent, String slot) {
        if (getActivity() == null) return null;
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, parent, false);
        View ad_linear = v.findViewById(R.id.ad_linear);
        RatioImageView img_below = (RatioImageView) v.findViewById(R.id.ad_img);
        AdImageSwitcher ad_switcher = (AdImageSwitcher) v.findViewById(R.id.ad_switcher);
        ImageView angle = (ImageView) v.findViewById(R.id.angle);
        loadAdBanner(ad_linear, ad_switcher, angle, slot);
        adapter.addView(v);
        adapter.notifyDataSetChanged();
        return v;
    }

    /**
     * Requests one page of programs for the type found by AppConfig.typeCode8. needClear replaces
     * the list and resets paging; otherwise the page is appended. The footer shows a loading state
     * until the response arrives.
     */
    public void loadPrograms(final int pageIdx, int pageNum, final boolean needClear) {
        TypeListObject.TypeChildren child = MobileApplication.getTypeByLabelPosition(AppConfig.typeCode8);
        String label = "" + child.getId();
        String flag = "5";
        footerText.setText(getResources().getString(R.string.loading_data));
        loadingProgress.setVisibility(View.VISIBLE);
        pageIndex = pageIdx;
        programsLoading = true;
        ApiClient.getInstance().getProgramList(label, pageIdx, pageNum, null, flag, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "content:" + s);
                // Cleared for every response, including a null one, so the scroll listener can ask
                // again.
                programsLoading = false;
                if (s != null) {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject obj = gson.fromJson(s, ProgramListObject.class);
                    ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList<ProgramListObject.ProgramListItem>) obj.getList();
                    // An empty page ends paging. On page 1 the adapter is also emptied and the
                    // footer text becomes a tap-to-retry control; on later pages the footer gets
                    // no click handler.
                    if (list == null || list.size() == 0) {
                        noMorePrograms = true;
                        footerText.setText("没有更多了!");
                        loadingProgress.setVisibility(View.GONE);
                        if (pageIndex == 1) {
                            listHandler.sendEmptyMessage(1);
                            footerText.setOnClickListener(clickListener);
                        } else
                            footerText.setOnClickListener(null);
                        return;
                    }

                    // After a clearing load of page 1 the next scroll asks for page 2; each
                    // appended page then adds one, so page 2 leads to 3, and so on.
                    if (needClear) {
                        nextPage = 2;
                        noMorePrograms = false;
                        programList.clear();
                        programList.addAll(list);
                        listHandler.sendEmptyMessage(0);
                    } else {
                        nextPage++;
                        programList.addAll(list);
                        listHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Two modes chosen by ad_linear: null fills the top carousel from the response, non-null shows
     * or hides one inline ad block. In the inline mode a failed request, an unparsed response, an
     * empty list or a first ad with no image URL all hide the block.
     */
    private void loadAdBanner(final View ad_linear, final AdImageSwitcher ad_switcher, final ImageView angle, final String slot) {
        ApiClient.getInstance().getAdList(slot, "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp resp) {
                if (ad_linear == null) {
                    if (resp == null) return;
                    adList = resp.list;
                    if (adList == null || adList.size() == 0) return;
                    adPagerAdapter.setAdList(adList);
                    // Starts the pager at loopBase minus its remainder by the list size; with 3
                    // ads, 10000 - 10000 % 3 = 9999, a multiple of 3, leaving thousands of pages
                    // to swipe either way.
                    adPager.setCurrentItem(loopBase - loopBase % adList.size());

                    CirclePageIndicator circleIndicator = (CirclePageIndicator) adView.findViewById(R.id.indicator);
                    circleIndicator.setViewPager(adPager);
                    circleIndicator.setOnPageChangeListener(pageChangeListener);
                    // The first automatic advance comes 10 seconds after the ads load.
                    if (autoScrollHandler != null) {
                        autoScrollHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                    }
                    return;
                }
                if (!success) {
                    Log.i(TAG, "request failed");
                    ad_linear.setVisibility(View.GONE);
                    ad_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (resp == null) {
                    Log.i(TAG, "parse error");
                    ad_linear.setVisibility(View.GONE);
                    ad_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (resp.list != null && resp.list.size() > 0 && !TextUtils.isEmpty(resp.list.get(0).ad_url)) {
                    ad_linear.setVisibility(View.VISIBLE);
                    ad_switcher.setVisibility(View.VISIBLE);
                    // The slot string decides the second argument passed to the switcher, 4 for
                    // this slot and 1 otherwise.
                    if (slot.equals("3502")) {
                        ad_switcher.setImageUrls(resp.list, 4);
                    } else {
                        ad_switcher.setImageUrls(resp.list, 1);
                    }
                } else {
                    ad_linear.setVisibility(View.GONE);
                    ad_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the recommend request with paging, label, token and one image-size string per content
     * kind, each size joined with a pipe. ForceUpdate is the callback type passed to the JSON
     * helper.
     */
    public void requestRecommendByLabel(String label, int pageidx, int pageNum, JSONApiHelper.StringResponseListener listener) {
        String url = AppConfig.slaveServerUrl + "recommend/get_recommend_by_label";
        RequestParams p = new RequestParams();
        p.put("accesstoken", AppConfig.accessToken);
        p.put("pageidx", "" + pageidx);
        p.put("pagenum", "" + pageNum);
        p.put("label", label);
        p.put("accesstoken", AppConfig.accessToken);
        String sdsize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        String hdsize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        String vodsize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        // Unlike the other size strings, this one starts with the avatar size ahead of the fixed
        // size.
        String chnlsize = AppConfig.avatarSize + "|" + "246x138" + "|"
                + AppConfig.posterSizeLarge + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        String appsize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        String livesize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        String musicsize = "246x138" + "|" + AppConfig.posterSizeLarge + "|"
                + AppConfig.iconSizeSmall + "|" + AppConfig.bannerSize + "|"
                + AppConfig.portraitSize;
        p.put("sdsize", sdsize);
        p.put("hdsize", hdsize);
        p.put("vodsize", vodsize);
        p.put("chnlsize", chnlsize);
        p.put("appsize", appsize);
        p.put("livesize", livesize);
        p.put("musicsize", musicsize);
        p.put("datatype", "2");
        JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, p, listener);
    }

    /**
     * 顶部轮播Pager
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Any page change, manual or automatic, restarts the 10-second countdown, so a swipe by
        // the user delays the next automatic advance.
        @Override
        public void onPageSelected(int position) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Each message moves the carousel one page forward with animation and schedules the next
     * message 10 seconds later, so the loop runs until onDestroyView removes its messages.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                if (adPager != null) {
                    int fromItem = adPager.getCurrentItem();
                    int toItem = fromItem + 1;
                    Log.i(TAG, "fromItem:" + fromItem + "-toItem:" + toItem);
                    adPager.setCurrentItem(toItem, true);
                }
                autoScrollHandler.sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }
    };
    /**
     * Ticker step: shows the item at nextRecommendIndex, records it as the current item and
     * schedules the next step 5 seconds later. Pending steps are removed first, so repeated
     * triggers still leave only one step queued.
     */
    Handler recommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                recommendHandler.removeMessages(0);
                if (recommendList == null || recommendList.isEmpty()) return;
                currentRecommend = recommendList.get(nextRecommendIndex);
                titleSwitcher.setText("重点报道：" + currentRecommend.getName());
                // Keeps the first 10 characters of the release time, so that field must hold at
                // least 10 characters.
                timeSwitcher.setText(currentRecommend.getRelease_time().substring(0, 10));
                visitSwitcher.setText(currentRecommend.getTimes() + "");
                recommendIndex = nextRecommendIndex;
                // Wraps around the list; with 3 items the indexes go 0, 1, 2, 0.
                nextRecommendIndex = (recommendIndex + 1 + recommendList.size()) % recommendList.size();
                recommendHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
    /**
     * Message 0 copies programList into the adapter; message 1 empties the adapter, but only if
     * the request in flight was for page 1.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    programAdapter.refreshItems(programList);
                    programAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (pageIndex == 1) {
                        programAdapter.clear();
                        programAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The footer, retry button or footer text reload starting at nextPage with needClear
            // set, so the list is replaced and paging reset.
            if (id == R.id.footer || id == R.id.refresh_again || v == footerText) {
                loadPrograms(nextPage, pageSize, true);
            } else if (id == R.id.title_right) {
                // The avatar opens the login screen when the login state is zero or less, and the
                // user info screen otherwise.
                if (AppConfig.loginState <= 0) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(i);
                }
            }
        }
    };

    private void showPtrFrame() {
        ptrFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending carousel and ticker messages so neither loop keeps running for a
        // destroyed view.
        autoScrollHandler.removeCallbacksAndMessages(null);
        recommendHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void refreshData() {
        pageStateLayout.showLoadingView();
    }

    /**
     * Only ends the loading state of the page-state layout; loadAppModules and loadTypeList call
     * it after a response.
     */
    @Override
    protected void initViews() {
        pageStateLayout.loadingComplete();
    }

    /**
     * Needs a current type with children before loading; otherwise it shows the network error
     * page. With one, it shows loading and starts the module request.
     */
    @Override
    public void loadData() {
        typeChildren = MobileApplication.instance.currentType;
        if (typeChildren == null || typeChildren.getChildren() == null) {
            showError(2);
        } else {
            refreshData();
            loadAppModules();
        }
    }

    @Override
    protected void initListeners() {
        pageStateLayout.loadingComplete();
    }

    /**
     * Shows loading and requests the type list for id "0". A successful reply with at least one
     * entry makes the first entry the current type and restarts loadData; any other reply shows an
     * error page.
     */
    private void loadTypeList() {
        refreshData();
        String typeId = "0";
        ApiClient.getInstance().getTypeList(typeId, JSONApiHelper.CallbackType.ForceUpdate, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject obj = gson.fromJson(s, TypeListObject.class);
                    // A parsed reply counts as successful only when its return code is the string
                    // "0" and its type list is not empty.
                    if (obj != null && obj.getRet().equals("0")) {
                        if (obj.getType_list() != null && obj.getType_list().size() > 0) {
                            TypeListObject.TypeChildren child = obj.getType_list().get(0);
                            MobileApplication.setCurrentType(child);
                            typeChildren = child;
                            initViews();
                            loadData();
                            showPtrFrame();
                        } else {
                            initViews();
                            showError(0);
                        }
                    } else {
                        initViews();
                        showError(0);
                    }

                } else {
                    initViews();
                    showError(2);
                }

            }
        });
    }

    /**
     * Resets the inherited loaded flag, ends loading, hides the list frame and fills the state
     * page. Code 0 shows the server-failure page, code 1 only runs these common steps, and any
     * other code checks the network.
     */
    private void showError(int code) {
        loaded = false;
        initListeners();
        ptrFrame.setVisibility(View.GONE);
        switch (code) {
            case 0:
                pageStateLayout
                        .setResources(R.drawable.image_server_return_false,
                                getResources().getString(R.string.server_retrun_false), true)
                        .show();
                break;
            case 1:
                break;
            default:
                // A network type of 0 gives the disconnected page. Otherwise a separate
                // availability check chooses between the service-exception page, when the network
                // is reachable, and the network-disabled page.
                if (NetworkUtil.getNetworkType(getActivity()) == 0) { // 断网
                    pageStateLayout
                            .setResources(R.drawable.image_network_not_connection,
                                    getResources().getString(R.string.network_disconnection), true)
                            .show();
                    if (firstConnectionError) {
                        showToast(getResources().getString(R.string.network_disconnection));
                        firstConnectionError = false;
                    }
                } else {
                    boolean isNetworkConnected = NetworkUtils.isNetworkAvailable();
                    if (isNetworkConnected) {
                        Log.d(TAG, "connect baidu.com success,but unable connect homed server");
                        pageStateLayout
                                .setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true)
                                .show();
                    } else {
                        pageStateLayout.setResources(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();
                        if (firstNetworkError) {
                            showToast(getResources().getString(R.string.network_disable));
                            firstNetworkError = false;
                        }
                    }
                }
        }
    }
}
