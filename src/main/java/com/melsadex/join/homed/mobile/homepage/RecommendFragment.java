/*
 * Builds the recommendation home page as one RecyclerView whose rows come from a vlayout
 * DelegateAdapter that holds many child adapters. loadData starts the chain. When the style shows
 * a top banner, it fetches recommended items, then appends promotion items from an ad request, and
 * only after that calls showPrograms; otherwise showPrograms runs at once with no banner items.
 * showPrograms lays out a banner, an entry grid, a news block and one module per child of the
 * current category. Each child adapter is added empty and filled later by its own asynchronous
 * request. Click listeners route rows to screens, tabs or the program launcher, and showPageState
 * hides the list to show an error or empty state.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendResponse;
import com.melsadex.join.homed.entity.RecommendWithOutContentTypeResp;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.listener.api.ApiException;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.TypeSortActivity;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.homepage.adapter.AdAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BannerAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseProgramAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BottomAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.FootSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.HorizontalPosterAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.HorizontalPosterAdapter2;
import com.melsadex.join.homed.mobile.homepage.adapter.HorizontalSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.NewsAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.NewsOnlyTextAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.PosterGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.RecycledPoolFactory;
import com.melsadex.join.homed.mobile.homepage.adapter.TitleSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.FoldEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.ImageEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.NormalEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.NextBatchListener;
import com.melsadex.join.homed.mobile.homepage.listener.ReadMoreListener;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NavigationHelper;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.homed.util.ActivityNavigator;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.homed.util.PackageDateChecker;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecommendFragment extends AbsBaseFragment {

    /**
     * Category whose children drive the entry grid and the module list; it is read from the
     * application in initView and read again on every loadData, so a changed current type takes
     * effect on the next refresh.
     */
    private TypeListObject.TypeChildren homeCategory;
    private MainActivity.TitleBarListener parentCallback;

    public void setParentCallback(MainActivity.TitleBarListener callback) {
        parentCallback = callback;
    }

    @Override
    protected void initView() {
        super.initView();
        this.homeCategory = MobileApplication.instance.currentType;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Turned on because the page contains horizontally scrolling sections inside the
        // pull-to-refresh frame.
        mPtrHTFrameLayout.setSupportHorizontalScroll(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Retry from the error or empty-state view runs the same full reload as a pull-to-refresh.
        mPageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mPtrHTFrameLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
                // The loads started by loadData are asynchronous and report nothing back here, so
                // the refresh header is closed after a fixed 300 ms delay rather than when the
                // data arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrHTFrameLayout.refreshComplete();
                    }
                }, 300);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_fragment_recommend;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Re-read on every load, not only in initView, so a later change to the application's
        // current type is picked up.
        homeCategory = MobileApplication.instance.currentType;
        mPtrHTFrameLayout.setVisibility(View.VISIBLE);
        if (homeCategory != null) {
            HomePageStyleBean recommendStyle = AppStyleHelper.getInstance().getRecommendStyle();
            if (recommendStyle != null && recommendStyle.isShowTop()) {
                // With a top banner the page is built only after both the recommendation request
                // and the ad request finish, because loadAdItems is what finally calls
                // showPrograms.
                loadRecommendInfo(recommendStyle.getTopLabel());
            } else {
                // The cast picks the List overload of showPrograms with a null list, which builds
                // the page with no banner rows.
                showPrograms((List<ProgramListObject.ProgramListItem>) null);
            }
        } else {
            // Without a current category nothing can be laid out; code 2 falls through to the
            // default branch of showPageState and shows the service-exception view tagged with 2.
            showPageState(2);
        }
    }

    @BindView(R.id.pageStateLayout)
    PageStateLayout mPageStateLayout;
    @BindView(R.id.ptrHTFrameLayout)
    PtrHTFrameLayout mPtrHTFrameLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    DelegateAdapter delegateAdapter;

    /**
     * Handles taps on entry-grid items. Ids of zero or below are ignored, which covers the -1
     * placeholder that the Folder layout inserts. The "more" item carries the home category's own
     * id, so it opens TypeSortActivity.
     */
    ItemClickListener<ProgramTypeItem> entryClickListener = new ItemClickListener<ProgramTypeItem>() {
        @Override
        public void onItemClick(View view, int position, ProgramTypeItem data, String tag) {
            // A placeholder item built with id -1 stops here, so tapping it does nothing in this
            // listener.
            if (data == null || data.id <= 0) return;
            if (homeCategory != null && data.id == homeCategory.getId()) {
                Intent intent = new Intent(getActivity(), TypeSortActivity.class);
                startActivity(intent);
            } else if (data.labelPosition == AppConfig.typeCode12) {
                ActivityNavigator.openBoDispatchAlt(getContext());
            } else if (getParentFragment() instanceof MainFragment) {
                ((MainFragment) getParentFragment()).selectTabById(data.id);
            } else {
                NavigationHelper.startProgramList(getContext(), data.id, 0);
            }
        }
    };

    /**
     * Handles taps on every program row: banner, news, posters and horizontal sections. Promotion
     * items, EPG channels and ordinary programs each take a different path.
     */
    ItemClickListener<ProgramListObject.ProgramListItem> programClickListener = new ItemClickListener<ProgramListObject.ProgramListItem>() {
        @Override
        public void onItemClick(View view, int position, ProgramListObject.ProgramListItem data, String tag) {
            if (data == null) return;
            // Matches the id "0" and the fixed name that loadAdItems gives every promotion item,
            // so ad entries mixed into the banner list are routed as links and never launched as
            // programs. A promotion item with an empty source is swallowed without any action.
            if (TextUtils.equals(data.getId(), "0") &&
                    TextUtils.equals(data.getName(), "推广")) {
                int linkType = data.getLink_type();
                if (!TextUtils.isEmpty(data.getSource())) {
                    AdLinkRouter.routeAdLink(getActivity(), linkType, data.getSource());
                }
                return;
            }
            // Section adapters pass the category id as their tag. When that id equals the id of
            // the typeCode10 category, the item is opened as an EPG channel instead of a program.
            if (!TextUtils.isEmpty(tag) && TextUtils.isDigitsOnly(tag)) {
                TypeListObject.TypeChildren type = MobileApplication.getTypeByLabelPosition(
                        AppConfig.typeCode10
                );
                if (type != null && TextUtils.equals("" + type.getId(), tag)) {
                    NavigationHelper.startEpgChannel(context, data.getName(), data.getId());
                    return;
                }
            }
            // Ordinary items go through the launcher with the item's type, id, series, section
            // tag, creator id, status and a music item built from the row, so one builder serves
            // every content type.
            ProgramLauncher.newBuilder(getContext(), data.getType(), data.getId())
                    .setActionParam(13L)
                    .setSeriesId(data.getSeries_id())
                    .setLabel(tag)
                    .setAnchorId("" + data.creater_id)
                    .setRoomStatus(data.status)
                    .setMusicItem(new MusicPlayObject.MusicPlayItem(data))
                    .setListener(new ProgramLauncher.ActionCallback() {
                        @Override
                        public void onAction(int action, boolean proceed) {
                            // When the launcher reports proceed as true, a login tip is shown;
                            // when it is false, nothing more happens here.
                            if (proceed) {
                                showLoginTip(new String[0]);
                            }
                        }
                    })
                    .build().launch();
        }
    };

    /**
     * 根据样式得到模块布局
     */
    private DelegateAdapter.Adapter buildStyleSection(HomePageStyleBean homePageStyle) {
        // Only children whose names are not in the primary list become entries; a category whose
        // children are all primary yields a null section.
        List<TypeListObject.TypeChildren> subTypes = new ArrayList<>();
        //滤掉一级标签
        for (TypeListObject.TypeChildren typeChildren : homeCategory.getChildren()) {
            if (!AppStyleHelper.getInstance().isInPrimaryList(typeChildren.getName())) {
                subTypes.add(typeChildren);
            }
        }
        List<ProgramTypeItem> subTypeItems = new ArrayList<>();
        int count = subTypes.size();
        if (count > 0) {
            Logger.info("entryModel:" + homePageStyle.getEntryModel());
            // The mode is compared without case. Any value other than Icon or Folder, including
            // null, takes the Normal branch.
            if ("Icon".equalsIgnoreCase(homePageStyle.getEntryModel())) {
                // More than eight children means the first seven are shown plus a "more" item,
                // which keeps the grid at eight cells. For example, 11 children give 7 real items
                // plus one that points back at the home category. Exactly 8 or fewer children are
                // all shown.
                if (count > 8) {
                    for (int i = 0; i < 7; i++) {
                        TypeListObject.TypeChildren tc = subTypes.get(i);
                        subTypeItems.add(new ProgramTypeItem(tc.getId(), tc.getName(),
                                tc.getLabelPosition(), tc.getPosterUrl(AppConfig.thumbnailSize)));
                    }
                    subTypeItems.add(new ProgramTypeItem(
                            homeCategory.getId(), "更多",
                            homeCategory.getLabelPosition()));
                } else {
                    for (int i = 0; i < count; i++) {
                        TypeListObject.TypeChildren tc = subTypes.get(i);
                        subTypeItems.add(new ProgramTypeItem(tc.getId(), tc.getName(),
                                tc.getLabelPosition(), tc.getPosterUrl(AppConfig.thumbnailSize)));
                    }
                }
                if (subTypeItems.size() > 0) {
                    // A four-column grid, so the most Icon items it can hold (eight) fill two full
                    // rows; auto-expand is off, so a short last row is not stretched.
                    com.alibaba.android.vlayout.layout.GridLayoutHelper gridLayoutHelper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(4);
                    gridLayoutHelper.setMarginTop(DensityUtil.dpToPx(15.0F));
                    gridLayoutHelper.setAutoExpand(false);

                    ImageEntryAdapter adapter = new ImageEntryAdapter(gridLayoutHelper, subTypeItems);
                    adapter.setClickListener(entryClickListener);
                    return adapter;
                }
            } else if ("Folder".equalsIgnoreCase(homePageStyle.getEntryModel())) {
                // Folder mode keeps every child. When there are more than four, a placeholder with
                // id -1 is inserted just before the fourth child. For example, 6 children produce
                // a, b, c, placeholder, d, e, f, which is 7 items.
                for (int i = 0; i < count; i++) {
                    TypeListObject.TypeChildren tc = subTypes.get(i);
                    //如果超过4个标签则需要显示一个扩展图标
                    if (count > 4 && i == 3) {
                        subTypeItems.add(new ProgramTypeItem(-1, "扩展图标", -1));
                    }
                    subTypeItems.add(new ProgramTypeItem(tc.getId(), tc.getName(),
                            tc.getLabelPosition()));
                }
                FoldEntryAdapter adapter = new FoldEntryAdapter(HomepageLayouts.createGridLayout(), subTypeItems);
                adapter.setClickListener(entryClickListener);
                return adapter;
            } else {
                // Same cap as Icon mode: more than eight children give seven plus a "more" item.
                // These items carry no poster URL.
                if (count > 8) {
                    for (int i = 0; i < 7; i++) {
                        TypeListObject.TypeChildren tc = subTypes.get(i);
                        subTypeItems.add(new ProgramTypeItem(tc.getId(), tc.getName(), tc.getLabelPosition()));
                    }
                    subTypeItems.add(new ProgramTypeItem(
                            homeCategory.getId(), "更多",
                            homeCategory.getLabelPosition()));
                } else {
                    for (int i = 0; i < count; i++) {
                        TypeListObject.TypeChildren tc = subTypes.get(i);
                        subTypeItems.add(new ProgramTypeItem(tc.getId(), tc.getName(), tc.getLabelPosition()));
                    }
                }
                NormalEntryAdapter adapter = new NormalEntryAdapter(HomepageLayouts.createGridLayout(), subTypeItems);
                adapter.setClickListener(entryClickListener);
                return adapter;
            }
        }
        // Reached only when no non-primary children remain, and the caller then skips the entry
        // section.
        return null;
    }

    /**
     * Rebuilds the whole list from scratch on every call. A new layout manager, view pool and
     * DelegateAdapter are created each time, and every section adapter is recreated, so no rows
     * survive from an earlier load.
     */
    private void showPrograms(final List<ProgramListObject.ProgramListItem> topList) {
        mPageStateLayout.loadingComplete();
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(virtualLayoutManager);
        // The shared pool is also handed to each HorizontalSectionAdapter below, so nested
        // horizontal rows can reuse views with the outer list.
        RecyclerView.RecycledViewPool viewPool = RecycledPoolFactory.createPool();
        recyclerView.setRecycledViewPool(viewPool);

        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();

        HomePageStyleBean topStyle = AppStyleHelper.getInstance().getRecommendStyle();
        if (topStyle == null) {
            // Without a recommend style no section can be configured, so the page shows the
            // no-data state instead of an empty list.
            showPageState(3);
            return;
        }

        // The DelegateAdapter must exist before the adaptive grid layouts below are created,
        // because createAdaptiveGridLayout takes it as an argument. The child list is only handed
        // over at the end, through setAdapters(adapters).
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, true);
        // The banner is added only when the style shows it and the fetched list, including any
        // appended promotions, is non-empty. The last argument selects the TOP display mode,
        // compared without case.
        if (topStyle.isShowTop() && topList != null && topList.size() > 0) {
            BannerAdapter topAdapter = new BannerAdapter(getContext(),
                    HomepageLayouts.createSingleRowLayout(),
                    topList,
                    "TOP".equalsIgnoreCase(topStyle.getTopMode()));
            topAdapter.setListener(programClickListener);
            adapters.add(topAdapter);
        }

        // Callers must already have checked homeCategory for null; here only its children list is
        // checked, since buildStyleSection iterates it.
        if (topStyle.isShowEntry() && homeCategory.getChildren() != null) {
            DelegateAdapter.Adapter items = buildStyleSection(topStyle);
            if (items != null) {
                adapters.add(items);
            }
        }

        // The news block uses the category found at label position typeCode8. The module loop
        // below skips that same label when news is shown, so it never appears twice.
        TypeListObject.TypeChildren vodOneTabType = MobileApplication.getTypeByLabelPosition(
                AppConfig.typeCode8
        );
        if (topStyle.isShowNews() && vodOneTabType != null) {
            TitleSectionAdapter vodTitleAdapter = new TitleSectionAdapter(
                    HomepageLayouts.createSingleRowLayout(),
                    vodOneTabType,
                    vodOneTabType.getName(),
                    true,
                    "V1".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? 1 : 2
            );
            vodTitleAdapter.setListener(labelClickListener);
            adapters.add(vodTitleAdapter);
            // A text list and a two-column poster grid are added empty; loadProgramPage then fills
            // the text list with the first newsTextNumber items and the grid with the rest.
            NewsOnlyTextAdapter vodNewsTextAdapter = new NewsOnlyTextAdapter(
                    HomepageLayouts.createSingleRowLayout(),
                    new ArrayList<ProgramListObject.ProgramListItem>()
            );
            vodNewsTextAdapter.setClickListener(programClickListener);
            adapters.add(vodNewsTextAdapter);
            HorizontalPosterAdapter2 vodNewsAdapter = new HorizontalPosterAdapter2(
                    HomepageLayouts.createAdaptiveGridLayout(delegateAdapter, 2, false),
                    new ArrayList<ProgramListObject.ProgramListItem>()
            );
            vodNewsAdapter.setClickListener(programClickListener);
            adapters.add(vodNewsAdapter);
            loadProgramPage(vodOneTabType.getId(), topStyle.getNewsTextNumber(), topStyle.getNewsPosterNumber(),
                    vodNewsTextAdapter, vodNewsAdapter);
        }

        // Each child that passes the filters below becomes one module made of an optional title, a
        // body, an optional footer and an ad row, added in that order.
        if (homeCategory.getChildren() != null) {
            int typesCount = homeCategory.getChildren().size();
            int showModuleCount = 0;
            for (int i = 0; i < typesCount; i++) {
                TypeListObject.TypeChildren tc = homeCategory.getChildren().get(i);
                if (topStyle.isShowNews() && tc.getLabelPosition() == AppConfig.typeCode8) {
                    continue;
                }
                // Children named in the secondary list are left out of the module list.
                if (AppStyleHelper.getInstance().isInSecondaryList(tc.getName())) {
                    continue;
                }
                // Children whose label position lies between 1990 and 2000, both ends included,
                // are skipped.
                if (tc.getLabelPosition() >= 1990 &&
                        tc.getLabelPosition() <= 2000) {
                    continue;
                }
                HomePageModelStyleBean styleBean = AppStyleHelper.getInstance()
                        .findHomeModelStyle(tc.getName(), tc.getLabelPosition());
                // A child with no matching module style gets no module and does not count toward
                // showModuleCount.
                if (styleBean == null) {
                    continue;
                }
                if (styleBean.isShowTitle()) {
                    TitleSectionAdapter titleAdapter = new TitleSectionAdapter(
                            HomepageLayouts.createSingleRowLayout(),
                            tc,
                            tc.getName(),
                            styleBean.isShowMore(),
                            "V1".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? 1 : 2);
                    titleAdapter.setListener(labelClickListener);
                    adapters.add(titleAdapter);
                }
                FootSectionAdapter footAdapter = null;
                // Horizontal modules split one request between an optional first-row poster
                // adapter and a horizontal section that takes the remaining items.
                if (styleBean.isHorizontal()) {
                    HorizontalPosterAdapter filmAdapter = null;
                    if (styleBean.isShowFirstRow()) {
                        boolean filmTitleHidden = !styleBean.isShowTitle();
                        filmAdapter = new HorizontalPosterAdapter(
                                HomepageLayouts.createPaddedLayout(filmTitleHidden),
                                new ArrayList<ProgramListObject.ProgramListItem>()
                        );
                        filmAdapter.setClickListener(programClickListener);
                        filmAdapter.setTag("" + tc.getId());
                        adapters.add(filmAdapter);
                    }
                    int spanSize;
                    boolean isEmptyFirst = false;
                    // isEmptyFirst is true only when there is no first-row adapter and the title
                    // is hidden, so the section itself opens the module and its layout is built
                    // for that case.
                    if (filmAdapter == null) {
                        isEmptyFirst = !styleBean.isShowTitle();
                    }
                    // Span size per show style: Vertical gives 1, Circle gives 3, anything else
                    // gives 2. The value is passed to the horizontal section.
                    if ("Vertical".equalsIgnoreCase(styleBean.getShowStyle())) {
                        spanSize = 1;
                    } else if ("Circle".equalsIgnoreCase(styleBean.getShowStyle())) {
                        spanSize = 3;
                    } else {
                        spanSize = 2;
                    }
                    final HorizontalSectionAdapter latestAdapter = new HorizontalSectionAdapter(getContext(),
                            HomepageLayouts.createSingleRowLayout(isEmptyFirst),
                            viewPool, spanSize);
                    latestAdapter.setItemListener(programClickListener);
                    latestAdapter.setTitle("" + tc.getId());
                    adapters.add(latestAdapter);
                    // Here itemNumber is the request's second argument and topNumber is the split
                    // size. For example, topNumber 1 and 6 returned items give 1 item to the first
                    // row and 5 to the section.
                    loadTotalRecommend(tc.getId(),
                            styleBean.getItemNumber(),
                            styleBean.getTopNumber(),
                            filmAdapter, latestAdapter);
                } else {
                    boolean titleHidden = !styleBean.isShowTitle();
                    if ("List".equalsIgnoreCase(styleBean.getShowStyle())) {
                        // The end position is itemNumber plus text-only count plus topNumber. For
                        // example, 4 + 2 + 1 gives 7, and that value is passed both to the adapter
                        // and to loadTopRecommend.
                        int startCinemasPosition = styleBean.getItemNumber() + styleBean.newsOnlyTextNumber;
                        int endCinemasPosition = startCinemasPosition + styleBean.getTopNumber();
                        final NewsAdapter cinemasAdapter = new NewsAdapter(
                                HomepageLayouts.createPaddedLayout(),
                                new ArrayList<ProgramListObject.ProgramListItem>(),
                                styleBean.getTopNumber(), styleBean.newsOnlyTextNumber, endCinemasPosition,
                                styleBean.getPageCount());
                        cinemasAdapter.setClickListener(programClickListener);
                        cinemasAdapter.setTag("" + tc.getId());
                        adapters.add(cinemasAdapter);
                        if (styleBean.isShowFoot()) {
                            footAdapter = new FootSectionAdapter(
                                    HomepageLayouts.createSingleRowLayout(),
                                    tc,
                                    "查看更多",
                                    styleBean.getFootMode(), styleBean.getFootAction());
                            // The footer's next-batch action pages the news adapter locally; no
                            // new request is made here.
                            footAdapter.setNextBatchListener(new NextBatchListener() {
                                @Override
                                public void onNextBatch() {
                                    cinemasAdapter.nextPage();
                                }
                            });
                        }
                        // endCinemasPosition and the page count are multiplied inside
                        // loadTopRecommend. For example, 7 and 3 send "21".
                        loadTopRecommend(tc.getId(), endCinemasPosition, styleBean.getPageCount(),
                                cinemasAdapter,
                                footAdapter);
                    } else {
                        // isVertical is true for every show style except Vertical, which gives 2
                        // posters per row; the Vertical style itself gives 3 per row.
                        boolean isVertical = !"Vertical".equalsIgnoreCase(styleBean.getShowStyle());//如果竖版则一行3个
                        int perRow = isVertical ? 2 : 3;
                        // For grids, the end position is topNumber plus itemNumber. For example, 2
                        // + 4 gives 6, and with page count 3 the request asks for "18".
                        int endCinemasPosition = styleBean.getTopNumber() + styleBean.getItemNumber();
                        final PosterGridAdapter cinemasAdapter = new PosterGridAdapter(
                                HomepageLayouts.createAdaptiveGridLayout(delegateAdapter, perRow, titleHidden),
                                styleBean.getTopNumber(), isVertical, endCinemasPosition, styleBean.getPageCount(),
                                new ArrayList<ProgramListObject.ProgramListItem>());
                        cinemasAdapter.setClickListener(programClickListener);
                        cinemasAdapter.setTag("" + tc.getId());
                        adapters.add(cinemasAdapter);
                        if (styleBean.isShowFoot()) {
                            footAdapter = new FootSectionAdapter(
                                    HomepageLayouts.createSingleRowLayout(),
                                    tc,
                                    "查看更多",
                                    styleBean.getFootMode(), styleBean.getFootAction());
                            footAdapter.setNextBatchListener(new NextBatchListener() {
                                @Override
                                public void onNextBatch() {
                                    cinemasAdapter.nextPage();
                                }
                            });
                        }
                        loadTopRecommend(tc.getId(), endCinemasPosition, styleBean.getPageCount(),
                                cinemasAdapter,
                                footAdapter);
                    }
                }

                // The same label listener used by titles handles the footer's read-more action, so
                // both open the same destination.
                if (footAdapter != null) {
                    footAdapter.setReadMoreListener(labelClickListener);
                    adapters.add(footAdapter);
                }
                // Every shown module gets an ad row. It stays empty unless loadRecommendAd returns
                // a list whose first entry has an ad URL.
                AdAdapter adAdapter = new AdAdapter(
                        HomepageLayouts.createSingleRowLayout()
                );
                adapters.add(adAdapter);
                loadRecommendAd(tc.getId(), adAdapter);
                showModuleCount++;
            }
            // The bottom row is appended only when more than two modules were shown; with two or
            // fewer it is left out.
            if (showModuleCount > 2) {
                adapters.add(new BottomAdapter());
            }
        }
        // Child adapters are handed over only now, after every section has been decided, in the
        // order they were added to the list.
        delegateAdapter.setAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);
        // An empty list means no banner, entries, news or modules qualified, so the no-data state
        // replaces the blank list.
        if (adapters.size() == 0) {
            showPageState(3);
        }
    }

    /**
     * Shared by title rows, the news title and module footers; the type passed in is the category
     * that the row was built for.
     */
    ReadMoreListener labelClickListener = new ReadMoreListener() {
        @Override
        public void onReadMore(TypeListObject.TypeChildren type) {
            if (type == null) return;
            // typeCode1 opens the channel type screen with type 0. typeCode12 opens the same page
            // as the matching entry click. Every other type opens its program list.
            if (type.getLabelPosition() == AppConfig.typeCode1) {
                Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            } else if (type.getLabelPosition() == AppConfig.typeCode12) {
                ActivityNavigator.openBoDispatchAlt(getContext());
            } else {
                NavigationHelper.startProgramList(getContext(), type.getId(), 0);
            }
        }
    };

    /**
     * Fills a news or grid module. The second request argument is position times itemSize. On an
     * empty list or an error, the adapter shows its empty state and the footer is reset.
     */
    private void loadTopRecommend(int contentType, int position, int itemSize,
                                  final BaseProgramAdapter<ProgramListObject.ProgramListItem> firstAdapter,
                                  final FootSectionAdapter footerAdapter) {
        ApiClient.getInstance().getRecommendByLabel("" + contentType, "" + (position * itemSize),
                new ApiCallback<RecommendResponse>(RecommendResponse.class) {
                    @Override
                    public void onSuccess(RecommendResponse object) {
                        Logger.info("GET DATA SUCCESS");
                        List<ProgramListObject.ProgramListItem> totalList = object.getTotalList();
                        // A non-empty list replaces the adapter's items in full; the adapter's own
                        // paging decides how much of it is visible at a time.
                        if (totalList != null && totalList.size() > 0) {
                            Logger.info("getTopRecommend totalList:" + totalList.size());
                            if (firstAdapter != null) {
                                firstAdapter.setItems(totalList);
                            }
                        } else {
                            if (firstAdapter != null) {
                                firstAdapter.showEmptyState();
                            }
                            if (footerAdapter != null) {
                                footerAdapter.reset();
                            }
                        }
                        // Called after both the success and the empty branch, so the empty state
                        // is also redrawn.
                        if (firstAdapter != null) {
                            firstAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable error, int errorCode, String message) {
                        if (firstAdapter != null) {
                            firstAdapter.showEmptyState();
                        }
                        if (footerAdapter != null) {
                            footerAdapter.reset();
                        }
                    }
                });
    }

    /**
     * Fetches page 1 with firstSize plus restSize items and splits them. For example, 3 text items
     * and 4 posters ask for 7; if 7 come back, the text list gets indexes 0 to 2 and the poster
     * grid gets 3 to 6.
     */
    private void loadProgramPage(int contentType, int firstSize, int restSize,
                                 BaseProgramAdapter<ProgramListObject.ProgramListItem> firstAdapter,
                                 BaseProgramAdapter<ProgramListObject.ProgramListItem> restAdapter) {
        ApiClient.getInstance().getProgramList("" + contentType, 1, firstSize + restSize,
                "0", null,
                new ApiCallback<ProgramListObject>(ProgramListObject.class) {
                    @Override
                    public void onSuccess(ProgramListObject res) {
                        Logger.info("GET DATA SUCCESS");
                        List<ProgramListObject.ProgramListItem> totalList = res.getList();
                        // An empty or missing list leaves both adapters as they were, so the news
                        // block keeps its empty rows.
                        if (totalList == null || totalList.size() == 0) return;
                        Logger.info("getTopRecommend totalList:" + totalList.size());
                        if (firstSize > 0) {
                            // When fewer items arrive than firstSize, all of them go to the first
                            // adapter.
                            if (firstSize > totalList.size()) {
                                firstAdapter.setItems(totalList);
                            } else {
                                firstAdapter.setItems(totalList.subList(0, firstSize));
                                restAdapter.setItems(totalList.subList(firstSize, totalList.size()));
                            }
                        } else {
                            restAdapter.setItems(totalList);
                        }
                        if (firstAdapter != null) {
                            firstAdapter.notifyDataSetChanged();
                        }
                        restAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error, int errorCode, String message) {
                    }
                });
    }

    /**
     * Fills a horizontal module. position is sent as the request size and itemSize is the number
     * of leading items given to the first-row adapter.
     */
    private void loadTotalRecommend(int contentType, int position, int itemSize,
                                    final HorizontalPosterAdapter firstAdapter,
                                    final HorizontalSectionAdapter sectionAdapter) {
        ApiClient.getInstance().getRecommendByLabel("" + contentType, "" + position,
                new ApiCallback<RecommendResponse>(RecommendResponse.class) {
                    @Override
                    public void onError(Throwable error, int errorCode, String message) {
                        if (sectionAdapter != null) {
                            sectionAdapter.showEmptyState();
                        }
                    }

                    @Override
                    public void onSuccess(RecommendResponse response) {
                        Logger.info("GET DATA SUCCESS");
                        List<ProgramListObject.ProgramListItem> totalList = response.getTotalList();
                        if (totalList != null && totalList.size() > 0) {
                            Logger.info("getTopRecommend totalList:" + totalList.size());
                            // Without a first-row adapter, or with itemSize zero, the whole list
                            // goes to the section.
                            if (itemSize > 0 && firstAdapter != null) {
                                // When itemSize is equal to or larger than the list, every item
                                // goes to the first row.
                                if (itemSize >= totalList.size()) {
                                    firstAdapter.setItems(totalList);
                                } else {
                                    firstAdapter.setItems(totalList.subList(0, itemSize));
                                    sectionAdapter.setItems(totalList.subList(itemSize, totalList.size()));
                                }
                            } else {
                                sectionAdapter.setItems(totalList);
                            }
                            if (firstAdapter != null) {
                                firstAdapter.notifyDataSetChanged();
                            }
                            sectionAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result shows the section's empty state, in the same way as
                            // an error.
                            if (sectionAdapter != null) {
                                sectionAdapter.showEmptyState();
                            }
                        }
                    }
                });
    }

    /**
     * The ad request uses a fixed position code together with the module's category id. Items are
     * applied only when the first entry has a non-empty ad URL.
     */
    private void loadRecommendAd(int contentType, final AdAdapter adapter) {
        ApiClient.getInstance().getAdList("3042", "" + contentType, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
                    @Override
                    public void onResponse(boolean isOk, AdListResp response) {
                        if (isOk && response != null) {
                            if (response.list != null && response.list.size() > 0) {
                                if (!TextUtils.isEmpty(response.list.get(0).ad_url)) {
                                    adapter.setAdItems(response.list);
                                }
                            }
                        } else {
                            Logger.warn("getRecommendAdByLabel  error");
                        }
                    }
                });
    }

    /**
     * Runs after loadRecommendInfo. Each returned ad becomes a promotion item that is appended
     * after the recommended items, and showPrograms is called whether or not ads arrived.
     */
    private void loadAdItems(final List<ProgramListObject.ProgramListItem> originItems) {
        ApiClient.getInstance().getAdList("3041", null, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
                    @Override
                    public void onResponse(boolean isOk, AdListResp response) {
                        // Only a non-null response is checked here, not isOk; with a null response
                        // the list is passed on unchanged.
                        if (response != null) {
                            if (response.list != null && response.list.size() > 0) {
                                for (int i = 0; i < response.list.size(); i++) {
                                    ProgramListObject.ProgramListItem object =
                                            new ProgramListObject.ProgramListItem();
                                    // Id "0" and this name are the markers that
                                    // programClickListener uses to recognise a promotion item and
                                    // route it by link type.
                                    object.setId("0");
                                    object.setName("推广");
                                    object.setIs_purchased(1);
                                    if (!TextUtils.isEmpty(response.list.get(i).ad_url)) {
                                        // The ad image URL goes into the tag, with an empty string
                                        // when missing; the link target goes into the source
                                        // field.
                                        object.setTag(response.list.get(i).ad_url);
                                    } else {
                                        object.setTag("");
                                    }
                                    if (!TextUtils.isEmpty(response.list.get(i).url)) {
                                        object.setSource(response.list.get(i).url);
                                    } else {
                                        object.setSource("");
                                    }
                                    object.setLink_type(response.list.get(i).link_type);
                                    if (originItems != null) {
                                        originItems.add(object);
                                    }
                                }
                            }
                        }
                        showPrograms(originItems);
                    }
                });
    }


    /**
     * Shows the loading view, fetches the banner items for the given label position, then hands
     * them on to loadAdItems, which builds the page.
     */
    private void loadRecommendInfo(int labelPosition) {
        mPageStateLayout.showLoadingView();
        ApiClient.getInstance().getRecommendInfo(null, "" + labelPosition, new ApiCallback<RecommendWithOutContentTypeResp>() {
            @Override
            public void onSuccess(RecommendWithOutContentTypeResp response) {
                Logger.info("onSuccess");
                List<ProgramListObject.ProgramListItem> originItems = response.getRecommendInfoList();
                // A missing list becomes an empty one so that special and ad items can still be
                // added to it.
                if (originItems == null) {
                    originItems = new ArrayList<>();
                }
                // On a special date and with login state 1, an extra fixed item is placed first in
                // the banner; its image comes from the configured web base URL.
                if (PackageDateChecker.isSpecialDate() && AppConfig.loginState == 1) {
                    ProgramListObject.ProgramListItem annual = new ProgramListObject.ProgramListItem();
                    annual.setId("0");
                    annual.setName("2018 Nordvik年会现场直播");
                    annual.setTag(AppConfig.webBaseUrl + "android/annual/poster.jpg");
                    originItems.add(0, annual);
                }
                loadAdItems(originItems);
            }

            @Override
            public void onError(Throwable error, int errorCode, String message) {
                Logger.error("onError error:" + message);
                // API-level failures map to code 0, which shows the server-returned-false view;
                // other errors pass their own code on to showPageState.
                if (error instanceof ApiException) {
                    showPageState(0);
                } else {
                    showPageState(errorCode);
                }
            }
        });
    }

    /**
     * @param code 状态码 0=>服务返回错误，其它错误码
     */
    private void showPageState(int code) {
        // isLoaded is cleared here, and the list frame is hidden so that only the state view is
        // visible.
        isLoaded = false;
        mPtrHTFrameLayout.setVisibility(View.GONE);
        if (code != 0) {
            switch (code) {
                case -10002:
                case -10001:
                case -10000:
                    // For the three connection error codes, the view depends on the device:
                    // network type 0 shows the disconnection view, an available network shows the
                    // service-exception view with the code, and anything else shows the
                    // network-disabled view.
                    if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                        //网络无连接
                        mPageStateLayout
                                .setResources(R.drawable.image_network_not_connection,
                                        getResources().getString(R.string.network_disconnection), true).show();
                    } else if (NetworkUtils.isNetworkAvailable()) {
                        //网络可用，服务异常
                        mPageStateLayout
                                .setResources(R.drawable.image_service_exception,
                                        getResources().getString(R.string.service_exception) + "【" + code + "】", true).show();
                    } else {
                        mPageStateLayout
                                .setResources(R.drawable.image_network_disable,
                                        getResources().getString(R.string.network_disable), true).show();
                    }
                    break;
                // Code 3 means nothing to show. It is the only branch that passes false as the
                // third argument to setResources.
                case 3:
                    mPageStateLayout
                            .setResources(R.drawable.image_no_data,
                                    "暂无数据【" + code + "】", false).show();
                    break;
                // Any other code, including the 2 from a missing category, shows the
                // service-exception view with that code appended.
                default:
                    mPageStateLayout
                            .setResources(R.drawable.image_service_exception,
                                    getResources().getString(R.string.service_exception) + "【" + code + "】", true).show();
                    break;
            }
        } else {
            mPageStateLayout
                    .setResources(R.drawable.image_server_return_false,
                            getResources().getString(R.string.server_retrun_false), true).show();
        }
    }
}
