/*
 * Shows the home page tab for one program type. It looks up the type and its style, can fetch
 * banner programs plus promotion ads, and then builds a vertical list of delegate adapters for
 * category entries, titled sections, program rows, footers and ads. Control runs loadData,
 * loadPrograms, loadPromotions, then buildContent, or goes straight to buildContent when no banner
 * is styled; buildContent then starts one program request and one ad request for each styled
 * subtype, and each adapter fills when its answer arrives. The typeChildren field, set in
 * loadData, is read by buildContent and by all three click listeners, so they rely on loadData
 * having run. A missing type, a missing style, a failed banner request or an empty adapter list
 * replaces the list with an error page through showErrorState.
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
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.listener.api.ApiException;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.homepage.adapter.AdAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BannerAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseProgramAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BottomAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.FootSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.HorizontalPosterAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.HorizontalSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.NewsAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.PosterGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.RecycledPoolFactory;
import com.melsadex.join.homed.mobile.homepage.adapter.TitleSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.FoldEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.NormalEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.NextBatchListener;
import com.melsadex.join.homed.mobile.homepage.listener.ReadMoreListener;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NavigationHelper;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProgramFragment extends com.melsadex.join.homed.mobile.base.AbsBaseFragment {

    /**
     * Type id passed in through the newInstance arguments; it selects the type in loadData and is
     * also the channel key for the banner program request and the promotion ad request.
     */
    private int typeId;
    /**
     * Type entry looked up from typeId on each loadData and null until then; buildContent and
     * every listener call methods on it, so they rely on loadData having run first.
     */
    private TypeListObject.TypeChildren typeChildren;

    @BindView(R.id.pageStateLayout)
    PageStateLayout mPageStateLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ptrHTFrameLayout)
    PtrHTFrameLayout mPtrHTFrameLayout;

    /**
     * Rebuilt on every buildContent and also passed to the grid layout factory for poster
     * sections.
     */
    DelegateAdapter delegateAdapter;

    /**
     * 点击推荐频道一级类别监听
     */
    ItemClickListener<ProgramTypeItem> typeItemListener = new ItemClickListener<ProgramTypeItem>() {
        @Override
        public void onItemClick(View view, int position, ProgramTypeItem item, String label) {
            // Ids of zero or below are skipped, which covers the -1 expander item that
            // createDelegate inserts for the Folder layout, so tapping it never navigates from
            // here.
            if (item == null || item.id <= 0) {
                return;
            }
            // Types whose label position equals AppConfig.typeCode1 open the channel-type screen;
            // all others go to the song-list screen or to a program list.
            if (typeChildren.getLabelPosition() == AppConfig.typeCode1) {
                openChannelType(item.id);
            } else {
                // An exact name match on 歌单 launches the song list activity by its class name
                // instead of a program list.
                if (item.name.equals("歌单")) {//点击歌单跳转到歌单页面
                    ActivityLauncher.startActivityByName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
                } else {
                    // An entry with the parent type's own id, such as the 更多 cell built when there
                    // are more than eight children, opens the whole type's list with sub-id 0; any
                    // other entry opens that child within the parent type.
                    if (item.id == typeChildren.getId()) {
                        NavigationHelper.startProgramList(getContext(), typeChildren.getId(), 0);
                    } else {
                        NavigationHelper.startProgramList(getContext(), typeChildren.getId(), item.id);
                    }
                }
            }
        }
    };
    /**
     * 点击节目列表监听
     */
    ItemClickListener<ProgramListObject.ProgramListItem> programListener = new ItemClickListener<ProgramListObject.ProgramListItem>() {
        @Override
        public void onItemClick(View view, int position, ProgramListObject.ProgramListItem item, String label) {
            if (item == null) {
                return;
            }
            // Items built by loadPromotions carry id "0" and name "推广"; that pair marks a
            // promotion, which is routed through AdLinkRouter by its link type and source, and the
            // tap is dropped when the source is empty.
            if (TextUtils.equals(item.getId(), "0") && TextUtils.equals(item.getName(), "推广")) {
                int linktype = item.getLink_type();
                if (!TextUtils.isEmpty(item.getSource())) {
                    AdLinkRouter.routeAdLink(getActivity(), linktype, item.getSource());
                }
            } else {
                // Types at label position AppConfig.typeCode10 open the EPG screen for the item by
                // name and id instead of launching playback.
                if (typeChildren.getLabelPosition() == AppConfig.typeCode10) {
                    NavigationHelper.startEpgChannel(context, item.getName(), item.getId());
                } else {
                    // Every other item goes through the ProgramLauncher builder with its series
                    // id, anchor id, room status and a music item built from it; action param 13
                    // is passed as given.
                    ProgramLauncher.newBuilder(getContext(), item.getType(), item.getId())
                            .setActionParam(13L)
                            .setSeriesId(item.getSeries_id())
                            .setLabel(label)
                            .setAnchorId(item.creater_id + "")
                            .setRoomStatus(item.status)
                            .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                            .setListener(new ProgramLauncher.ActionCallback() {
                                @Override
                                public void onAction(int action, boolean support) {
                                    // The login tip is shown whenever the launcher reports support
                                    // as true, whatever the action value.
                                    if (support) {
                                        showLoginTip();
                                    }
                                }
                            }).build().launch();
                }
            }
        }
    };
    /**
     * 点击查看更多对应设置的label
     * 二级分类，点击跳转到频道或者点播二级分类
     */
    ReadMoreListener typeChildrenListener = new ReadMoreListener() {
        @Override
        public void onReadMore(TypeListObject.TypeChildren item) {
            if (item == null) {
                return;
            }
            // Same routing as typeItemListener without the song-list case: typeCode1 types open
            // the channel-type screen, otherwise the parent's own id maps to sub-id 0 and any
            // other child id is passed through.
            if (typeChildren.getLabelPosition() == AppConfig.typeCode1) {
                openChannelType(item.getId());
            } else {
                if (item.getId() == typeChildren.getId()) {
                    NavigationHelper.startProgramList(getContext(), typeChildren.getId(), 0);
                } else {
                    NavigationHelper.startProgramList(getContext(), typeChildren.getId(), item.getId());
                }
            }
        }
    };

    public static ProgramFragment newInstance(int typeId) {
        // Stores typeId under the "typeId" argument key, the same key initView reads back.
        ProgramFragment fragment = new ProgramFragment();
        Bundle args = new Bundle();
        args.putInt("typeId", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Without arguments typeId stays at its default of 0, which loadData then looks up like
        // any other id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.typeId = bundle.getInt("typeId");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The pull-to-refresh frame hosts the horizontally scrolling rows built in buildContent,
        // so horizontal scroll support is switched on here.
        mPtrHTFrameLayout.setSupportHorizontalScroll(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        //点击重新加载数据的监听
        mPageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry from the error page reruns the full load, which also makes the refresh
                // frame visible again after showErrorState hid it.
                loadData();
            }
        });
        //下拉刷新的监听
        mPtrHTFrameLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
                // The refresh indicator is closed after a fixed 300 ms rather than when the
                // requests finish, so sections may still be filling after it hides.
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
        // The type is looked up again on every load, so a pull-to-refresh picks up the current
        // type entry.
        typeChildren = MobileApplication.getTypeById(typeId);
        // The frame is made visible before the type check because an earlier error page may have
        // hidden it.
        mPtrHTFrameLayout.setVisibility(View.VISIBLE);
        if (typeChildren != null) {
            // The banner decision uses findStyleByName while buildContent uses
            // findStyleByNameOrId; when this lookup returns null the page is still built, only
            // without a banner.
            HomePageStyleBean typeStyleBean = AppStyleHelper.getInstance().findStyleByName(typeChildren.getName());
            if (typeStyleBean != null && typeStyleBean.isShowBanner()) {//获取头部轮播图数据
                // The style's banner count becomes the page size of the banner program request,
                // and loadPrograms then chains into loadPromotions and buildContent.
                loadPrograms(typeStyleBean.getBannerCount());
            } else {//获取不到类型对应样式，或者头部样式不显示，则直接不加载数据，根据样式构建
                buildContent(null);
            }
        } else {
            // An unknown typeId shows error code 2 on the state page.
            showErrorState(2);
        }
    }

    /**
     * Builds the one category-entry adapter for the filtered children, chosen by the style's entry
     * layout name compared case-insensitively: Icon gives a scrolling single row, Folder a
     * foldable grid, and any other name a normal grid capped at eight cells. Every layout reports
     * taps to typeItemListener.
     */
    private DelegateAdapter.Adapter createDelegate(HomePageStyleBean typeStyleBean, List<TypeListObject.TypeChildren> typeChildrenList) {
        DelegateAdapter.Adapter delegate = null;
        int count = typeChildrenList.size();
        if ("Icon".equalsIgnoreCase(typeStyleBean.getEntryLayout())) {
            List<ProgramTypeItem> typeItemList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TypeListObject.TypeChildren typeChildren = typeChildrenList.get(i);
                //图标使用本地资源
                typeItemList.add(new ProgramTypeItem(typeChildren.getId(), typeChildren.getName(), typeChildren.getLabelPosition(), R.drawable.ic_type_movie));
            }
            com.melsadex.join.homed.mobile.homepage.entry.ScrollSectionAdapter scrollSectionAdapter =
                    new com.melsadex.join.homed.mobile.homepage.entry.ScrollSectionAdapter(getContext(), HomepageLayouts.createSingleRowLayout(), typeItemList);
            scrollSectionAdapter.setClickListener(typeItemListener);
            delegate = scrollSectionAdapter;
        } else if ("Folder".equalsIgnoreCase(typeStyleBean.getEntryLayout())) {
            List<ProgramTypeItem> typeItemList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TypeListObject.TypeChildren typeChildren = typeChildrenList.get(i);
                //点击展开
                if (count > 4) {
                    // With more than four children an expander item with id -1 goes in before the
                    // fourth child; six children give child 0, 1, 2, expander, child 3, 4, 5,
                    // seven items in all.
                    if (i == 3) {
                        typeItemList.add(new ProgramTypeItem(-1, "扩展图标", -1));
                    }
                }
                typeItemList.add(new ProgramTypeItem(typeChildren.getId(), typeChildren.getName(), typeChildren.getLabelPosition()));
            }
            FoldEntryAdapter foldEntryAdapter = new FoldEntryAdapter(HomepageLayouts.createGridLayout(), typeItemList);
            foldEntryAdapter.setClickListener(typeItemListener);
            delegate = foldEntryAdapter;
        } else {
            List<ProgramTypeItem> typeItemList = new ArrayList<>();
            //超过8个时只显示前7个，最后一个为“更多”
            if (count > 8) {
                for (int i = 0; i < 7; i++) {
                    TypeListObject.TypeChildren typeChildren = typeChildrenList.get(i);
                    typeItemList.add(new ProgramTypeItem(typeChildren.getId(), typeChildren.getName(), typeChildren.getLabelPosition()));
                }
                // The loop variable is out of scope here, so typeChildren is the fragment field:
                // the 更多 cell carries the parent type's id and label position, which
                // typeItemListener turns into the full list with sub-id 0. Ten children give cells
                // for children 0 to 6 plus 更多, and children 7 to 9 are reached only through it.
                typeItemList.add(new ProgramTypeItem(typeChildren.getId(), "更多", typeChildren.getLabelPosition()));
            } else {
                for (int i = 0; i < count; i++) {
                    TypeListObject.TypeChildren typeChildren = typeChildrenList.get(i);
                    typeItemList.add(new ProgramTypeItem(typeChildren.getId(), typeChildren.getName(), typeChildren.getLabelPosition()));
                }
            }
            NormalEntryAdapter entryItemAdapter = new NormalEntryAdapter(HomepageLayouts.createGridLayout(), typeItemList);
            entryItemAdapter.setClickListener(typeItemListener);
            delegate = entryItemAdapter;
        }
        return delegate;
    }

    /**
     * Replaces the layout manager, view pool and adapter on each call, so every refresh rebuilds
     * the page from scratch. Adapters are appended in display order: banner, category entries,
     * then for each styled child its title, content, footer and ad rows, and a bottom row last.
     * mPromotionList is null when no banner is styled.
     */
    private void buildContent(List<ProgramListObject.ProgramListItem> mPromotionList) {
        // The loading view is closed before the style check, so a missing style goes straight from
        // loading to the no-data page.
        mPageStateLayout.loadingComplete();
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        //RecycledViewPool 必须在 setAdapter 之前配置
        final RecyclerView.RecycledViewPool viewPool = RecycledPoolFactory.createPool();
        recyclerView.setRecycledViewPool(viewPool);

        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
        HomePageStyleBean typeStyleBean = AppStyleHelper.getInstance().findStyleByNameOrId(typeChildren.getName(), typeChildren.getLabelPosition());

        // A null style ends the build with error 3 before a DelegateAdapter is created.
        if (typeStyleBean == null) {
            showErrorState(3);
            return;
        }

        // Passing true tells vlayout that equal item view types across sub-adapters are
        // consistent, so their views can be shared.
        delegateAdapter = new DelegateAdapter(layoutManager, true);

        // The banner appears only when the style enables it and at least one program or promotion
        // was fetched; its last argument is true only when the banner position is TOP, compared
        // case-insensitively.
        if (typeStyleBean.isShowBanner() && mPromotionList != null && mPromotionList.size() > 0) {
            //添加轮播图
            BannerAdapter bannerAdapter = new BannerAdapter(getContext(), HomepageLayouts.createSingleRowLayout(), mPromotionList, "TOP".equalsIgnoreCase(typeStyleBean.getBannerPosition()));
            bannerAdapter.setListener(programListener);
            adapters.add(bannerAdapter);
        }

        if (typeChildren.getChildren() != null) {
            //筛选出所有需要展示的分类
            List<TypeListObject.TypeChildren> typeChildrenList = new ArrayList<>();
            // Children whose names are in the style helper's secondary list are left out of both
            // the entry row and the sections below.
            for (TypeListObject.TypeChildren children : typeChildren.getChildren()) {
                if (!AppStyleHelper.getInstance().isInSecondaryList(children.getName())) {
                    typeChildrenList.add(children);
                }
            }
            int size = typeChildrenList.size();
            //添加分类入口
            if (typeStyleBean.isShowTypeEntry() && size > 0) {
                DelegateAdapter.Adapter delegate = createDelegate(typeStyleBean, typeChildrenList);
                if (delegate != null) {
                    adapters.add(delegate);
                }
            }
            // Counts only children that received a model style; children without one get no rows
            // at all and are not counted.
            int no = 0;
            for (int i = 0; i < size; i++) {
                TypeListObject.TypeChildren children = typeChildrenList.get(i);
                //根据标题，或者标识匹配一级分类对应样式
                HomePageModelStyleBean modelStyleBean = AppStyleHelper.getInstance().findModelStyle(typeChildren.getName(), typeChildren.getLabelPosition(), children.getName(), i);
                if (modelStyleBean != null) {
                    //展示分类标题
                    if (modelStyleBean.isShowTitle()) {//添加分割栏
                        TitleSectionAdapter sectionAdapter;
                        // Style version V1 builds the title with mode 1, and any other version
                        // with mode 2.
                        if ("V1".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
                            sectionAdapter = new TitleSectionAdapter(HomepageLayouts.createSingleRowLayout(), children, children.getName(), modelStyleBean.getTitleStyle(), 1);
                        } else {
                            sectionAdapter = new TitleSectionAdapter(HomepageLayouts.createSingleRowLayout(), children, children.getName(), modelStyleBean.getTitleStyle(), 2);
                        }
                        // Tapping the title opens the child's program list through
                        // typeChildrenListener.
                        sectionAdapter.setListener(typeChildrenListener);
                        adapters.add(sectionAdapter);
                    }
                    //展示分类栏目
                    FootSectionAdapter footSectionAdapter = null;
                    if (!modelStyleBean.isHorizontal()) {
                        //没有标题栏时设置底部效果
                        boolean hasBottom = !modelStyleBean.isShowTitle();
                        if ("List".equalsIgnoreCase(modelStyleBean.getLayout())) {
                            // A news page holds itemCount items plus newsOnlyTextNumber text-only
                            // items plus recommendCount recommended items; with 4, 2 and 1 a page
                            // is 7, and with pageCount 3 loadProgramList asks for 21 items in one
                            // call.
                            int pageItemTotalSize = modelStyleBean.getItemCount() + modelStyleBean.newsOnlyTextNumber;
                            final int pageSize = pageItemTotalSize + modelStyleBean.getRecommendCount();
                            final NewsAdapter newsAdapter = new NewsAdapter(HomepageLayouts.createPaddedLayout(),
                                    new ArrayList<ProgramListObject.ProgramListItem>(), modelStyleBean.getRecommendCount(), modelStyleBean.newsOnlyTextNumber, pageSize, modelStyleBean.getPageCount());
                            newsAdapter.setClickListener(programListener);
                            newsAdapter.setTag(children.getId() + "");
                            adapters.add(newsAdapter);
                            if (modelStyleBean.isShowMore()) {
                                // The 查看更多 footer exists only when the style shows more; its
                                // next-batch callback calls nextPage on the news adapter and makes
                                // no new request from this fragment.
                                footSectionAdapter = new FootSectionAdapter(HomepageLayouts.createSingleRowLayout(), children, "查看更多", modelStyleBean.getFootStyle(), modelStyleBean.getFootType());
                                footSectionAdapter.setNextBatchListener(new NextBatchListener() {
                                    @Override
                                    public void onNextBatch() {
                                        //加载更多数据时回调
                                        newsAdapter.nextPage();
                                    }
                                });
                            }
                            // The footer reference, possibly null, goes to the loader so the
                            // footer can be reset when the list comes back empty or the request
                            // fails.
                            loadProgramList(children.getId(), pageSize, modelStyleBean.getPageCount(), newsAdapter, footSectionAdapter);
                        } else {
                            // Any layout other than Vertical counts as a grid with 2 columns;
                            // Vertical uses 3 columns.
                            boolean isGrid = !"Vertical".equalsIgnoreCase(modelStyleBean.getLayout());
                            int columnCount = isGrid ? 2 : 3;
                            // This page size has no text-only part: recommendCount 2 plus
                            // itemCount 6 gives 8, and loadProgramList asks for 8 times pageCount
                            // items.
                            int pageSize = modelStyleBean.getRecommendCount() + modelStyleBean.getItemCount();
                            final PosterGridAdapter posterGridAdapter = new PosterGridAdapter(HomepageLayouts.createAdaptiveGridLayout(delegateAdapter, columnCount, hasBottom),
                                    modelStyleBean.getRecommendCount(), isGrid, pageSize, modelStyleBean.getPageCount(), new ArrayList<ProgramListObject.ProgramListItem>());
                            posterGridAdapter.setClickListener(programListener);
                            posterGridAdapter.setTag(children.getId() + "");
                            adapters.add(posterGridAdapter);
                            if (modelStyleBean.isShowMore()) {
                                footSectionAdapter = new FootSectionAdapter(HomepageLayouts.createSingleRowLayout(), children, "查看更多", modelStyleBean.getFootStyle(), modelStyleBean.getFootType());
                                footSectionAdapter.setNextBatchListener(new NextBatchListener() {
                                    @Override
                                    public void onNextBatch() {
                                        //加载更多数据时回调
                                        posterGridAdapter.nextPage();
                                    }
                                });
                            }
                            loadProgramList(children.getId(), pageSize, modelStyleBean.getPageCount(), posterGridAdapter, footSectionAdapter);
                        }
                    } else {
                        HorizontalPosterAdapter poHorizontalPosterAdapter = null;
                        // The recommend poster row exists only when the style shows
                        // recommendations; otherwise the adapter stays null and loadProgramSplit
                        // sends every item to the horizontal row.
                        if (modelStyleBean.isShowRecommend()) {
                            poHorizontalPosterAdapter = new HorizontalPosterAdapter(HomepageLayouts.createPaddedLayout(!modelStyleBean.isShowTitle()), new ArrayList<ProgramListObject.ProgramListItem>());
                            poHorizontalPosterAdapter.setClickListener(programListener);
                            poHorizontalPosterAdapter.setTag(children.getId() + "");
                            adapters.add(poHorizontalPosterAdapter);
                        }
                        //只显示单行，设为底部效果
                        boolean singleRow = poHorizontalPosterAdapter == null && !modelStyleBean.isShowTitle();
                        // Span size is 2 by default, 1 for Vertical and 3 for Circle; any other
                        // layout name keeps 2.
                        int spanSize = 2;
                        if ("Vertical".equalsIgnoreCase(modelStyleBean.getLayout())) {//纵向
                            spanSize = 1;
                        } else if ("Circle".equalsIgnoreCase(modelStyleBean.getLayout())) {
                            spanSize = 3;
                        }
                        // The horizontal row receives the same view pool that was set on the outer
                        // RecyclerView.
                        HorizontalSectionAdapter horizontalSectionAdapter = new HorizontalSectionAdapter(getContext(), HomepageLayouts.createSingleRowLayout(singleRow), viewPool, spanSize);
                        horizontalSectionAdapter.setItemListener(programListener);
                        horizontalSectionAdapter.setTitle(children.getId() + "");
                        adapters.add(horizontalSectionAdapter);
                        //处理公共类型,判断是否有推荐,如果有推荐,则推荐占用偏移数,否则不占用
                        loadProgramSplit(children.getId(), modelStyleBean.getItemCount(), modelStyleBean.getRecommendCount(), poHorizontalPosterAdapter, horizontalSectionAdapter);
                    }
                    // Footers exist only for non-horizontal sections whose style shows more; they
                    // also open the child's list through typeChildrenListener.
                    if (footSectionAdapter != null) {
                        footSectionAdapter.setReadMoreListener(typeChildrenListener);
                        adapters.add(footSectionAdapter);
                    }
                    //添加联播广告
                    AdAdapter adAdapter = new AdAdapter(HomepageLayouts.createSingleRowLayout());
                    adapters.add(adAdapter);
                    loadRecommendAd(children.getId(), adAdapter);
                    no++;
                }
            }
            //超过两个分类时添加底部
            if (no > 2)
                adapters.add(new BottomAdapter());
        }
        delegateAdapter.setAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);
        // The adapter list is set and attached even when empty, and only then is the empty case
        // turned into error 3, which hides the list.
        if (adapters.size() == 0) {
            showErrorState(3);
        }
    }

    /**
     * 跳转到媒体（频道）三级列表
     *
     * @param typeId
     */
    private void openChannelType(int typeId) {
        // The channel-type screen gets type 0 and the chosen id under the typeid key.
        Intent typechannel = new Intent(getActivity(), ChannelTypeActivity.class);
        typechannel.putExtra("type", 0);
        typechannel.putExtra("typeid", typeId);
        startActivity(typechannel);
    }

    private void loadProgramList(int channelId, int pageSize, int pageCount, final BaseProgramAdapter<ProgramListObject.ProgramListItem> adapter, final FootSectionAdapter footSectionAdapter) {
        // Fetches page 1 with pageSize * pageCount items for one section, so all pageCount pages
        // arrive in one request. An empty or failed result puts the adapter in its empty state and
        // resets the footer; a non-empty one replaces the adapter's items. Adapter and footer may
        // each be null.
        ApiClient.getInstance().getProgramList("" + channelId, 1, pageSize * pageCount, null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject t) {
                Logger.debug("GET DATA SUCCESS");
                List<ProgramListObject.ProgramListItem> list = t.getList();
                if (list == null || list.size() == 0) {
                    if (adapter != null)
                        adapter.showEmptyState();
                    if (footSectionAdapter != null)
                        footSectionAdapter.reset();
                    return;
                }
                Logger.debug("getProgramList totalList:" + list.size());
                // On success only the adapter is updated; the footer is left untouched.
                if (adapter != null)
                    adapter.setItems(list);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, int errorCode, String why) {
                if (adapter != null)
                    adapter.showEmptyState();
                if (footSectionAdapter != null)
                    footSectionAdapter.reset();
            }
        });
    }

    private void loadProgramSplit(int channelId, int offset, final int limit, final HorizontalPosterAdapter adapter, final HorizontalSectionAdapter sectionAdapter) {
        // Fetches limit + offset items and splits them: the first limit go to the recommend poster
        // row, the rest to the horizontal row. With offset 6 and limit 2, a full answer of 8 gives
        // 2 recommended and 6 horizontal. When limit is 0 or there is no poster adapter, the whole
        // list goes to the horizontal row. Failure or an empty list empties only the horizontal
        // row.
        ApiClient.getInstance().getProgramList("" + channelId, 1, limit + offset, null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject t) {
                Logger.debug("GET DATA SUCCESS");
                List<ProgramListObject.ProgramListItem> list = t.getList();
                if (list == null || list.size() == 0) {
                    if (sectionAdapter != null)
                        sectionAdapter.showEmptyState();
                    return;
                }
                Logger.debug("getProgramList totalList:" + list.size());
                //有推荐时，前 limit 项作为推荐，其余放入横向列表
                if (limit > 0 && adapter != null) {
                    // If the list holds no more than limit items, all of them go to the recommend
                    // row and the horizontal list shows its empty state.
                    if (limit >= list.size()) {
                        if (adapter != null)
                            adapter.setItems(list);
                        if (sectionAdapter != null)
                            sectionAdapter.showEmptyState();
                    } else {
                        //分割并且提取推荐项
                        List<ProgramListObject.ProgramListItem> recommendList = list.subList(0, limit);
                        if (adapter != null)
                            adapter.setItems(recommendList);
                        //其余项放入横向列表
                        if (sectionAdapter != null)
                            sectionAdapter.setItems(list.subList(limit, list.size()));
                    }
                } else {
                    if (sectionAdapter != null)
                        sectionAdapter.setItems(list);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (sectionAdapter != null)
                    sectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, int errorCode, String why) {
                if (sectionAdapter != null)
                    sectionAdapter.showEmptyState();
            }
        });
    }

    private void loadRecommendAd(int channelId, final AdAdapter adAdapter) {
        // Asks for ads for this child's channel under the fixed code "3042" and gives the whole
        // list to the ad row only when the first ad has a non-empty ad_url; later entries are not
        // checked. Failure is only logged, so the ad row stays empty.
        ApiClient.getInstance().getAdList("3042", channelId + "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp data) {
                if (success && data != null) {
                    if (data.list != null && data.list.size() > 0) {
                        if (!TextUtils.isEmpty(data.list.get(0).ad_url)) {
                            adAdapter.setAdItems(data.list);
                        }
                    }
                } else {
                    Logger.error("getRecommendAdByLabel  error");
                }
            }
        });
    }

    private void loadPromotions(final List<ProgramListObject.ProgramListItem> mPromotionList) {
        // Fetches promotion ads for the type under code "3044", turns each into a synthetic
        // program item and appends it after the banner programs already in the list. The success
        // flag is not checked, and buildContent runs whatever the response, so a failed ad request
        // still builds the page with the programs alone.
        ApiClient.getInstance().getAdList("3044", typeId + "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp data) {
                if (data != null && data.list != null && data.list.size() > 0) {
                    String adurl;
                    for (int i = 0; i < data.list.size(); i++) {
                        ProgramListObject.ProgramListItem promotion = new ProgramListObject.ProgramListItem();
                        // Id "0" with name "推广" is the pair programListener checks to treat a tap
                        // as a promotion.
                        promotion.setId("0");
                        promotion.setName("推广");
                        promotion.setIs_purchased(1);
                        // ad_url becomes the tag and url the source; missing values become empty
                        // strings, and an empty source makes programListener ignore the tap.
                        if (!TextUtils.isEmpty(data.list.get(i).ad_url)) {
                            adurl = data.list.get(i).ad_url;
                            promotion.setTag(adurl);
                        } else {
                            promotion.setTag("");
                        }

                        if (!TextUtils.isEmpty(data.list.get(i).url)) {
                            adurl = data.list.get(i).url;
                            promotion.setSource(adurl);
                        } else {
                            promotion.setSource("");
                        }
                        promotion.setLink_type(data.list.get(i).link_type);

                        if (mPromotionList != null)
                            mPromotionList.add(promotion);
                    }
                }
                buildContent(mPromotionList);
            }
        });
    }

    private void loadPrograms(int pageSize) {
        // Shows the loading view and fetches page 1 of the type's programs, pageSize items, for
        // the banner. A null list becomes an empty one so loadPromotions can append to it. Errors
        // end the chain: an ApiException maps to code 0, and any other failure passes its error
        // code to showErrorState.
        mPageStateLayout.showLoadingView();
        ApiClient.getInstance().getProgramList(typeId + "", 1, pageSize, null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject t) {
                List<ProgramListObject.ProgramListItem> mPromotionList = t.getList();
                if (mPromotionList == null) {
                    mPromotionList = new ArrayList<>();
                }
                //加载推广，根据推广数据构建
                loadPromotions(mPromotionList);
            }

            @Override
            public void onError(Throwable throwable, int errorCode, String why) {
                Logger.warn("error:" + why);
                if (throwable instanceof ApiException) {
                    showErrorState(0);
                } else {
                    showErrorState(errorCode);
                }
            }
        });
    }

    /**
     * 不显示数据时设为错误页面
     *
     * @param code
     */
    private void showErrorState(int code) {
        // Marks the page as not loaded and hides the refresh frame, which loadData shows again.
        // Code 3 is the only case passing false as the third argument; every other case passes
        // true.
        isLoaded = false;
        mPtrHTFrameLayout.setVisibility(View.GONE);
        switch (code) {
            case 0:
                mPageStateLayout.setResources(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).show();
                break;
            case 2:
                // Codes 2, 1 and any unmatched code show the service-exception text with the code
                // in brackets; error code 500 shows the text followed by 【500】.
                mPageStateLayout.setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception) + "【" + code + "】", true).show();
                break;
            case 3:
                mPageStateLayout.setResources(R.drawable.image_no_data, "暂无数据" + "【" + code + "】", false).show();
                break;
            case -10000:
            case -10001:
            case -10002:
                // For codes -10000 to -10002 the message depends on the device: a network type of
                // 0 gives the disconnection page, an available network gives the service exception
                // with the code, and otherwise the network-disabled page.
                if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                    mPageStateLayout.setResources(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable()) {
                        mPageStateLayout.setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception) + "【" + code + "】", true).show();
                    } else {
                        mPageStateLayout.setResources(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();
                    }
                }
                break;
            case 1:
            default:
                mPageStateLayout.setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception) + "【" + code + "】", true).show();
                break;
        }
    }
}
