/*
 * Builds a home-page list for one label: a looping banner of programs and ads, a grid of the
 * label's child categories, one section per child laid out by the label's position code, and ad
 * slots between sections. Loading runs as a chain of callbacks. loadData looks up the label's
 * type, then loadPrograms fetches five programs, loadAdBanner appends ad entries to that list, and
 * setupProgramList rebuilds the whole HeaderListAdapter from it. Each section then fetches its own
 * rows through loadProgramRow. scrollHandler moves the banner on every ten seconds; the lifecycle
 * methods stop and restart it. Failures go through showErrorState, and two flags limit each
 * network toast to one showing per fragment.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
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
import com.melsadex.join.homed.mobile.widget.badge.GridSection;
import com.melsadex.join.homed.mobile.widget.badge.NewsSection;
import com.melsadex.join.homed.mobile.widget.badge.ProgramClickListener;
import com.melsadex.join.homed.mobile.widget.badge.ProgramSection;
import com.melsadex.join.homed.mobile.widget.badge.ProgramSectionView;
import com.melsadex.join.homed.mobile.widget.badge.RecommendSection2;
import com.melsadex.join.homed.mobile.widget.badge.Section;
import com.melsadex.join.homed.util.ApiClient;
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
 * 首页节目列表
 */
@Deprecated
public class ProgramPageFragment extends BaseHomePageFragment {

    //标签id
    private int label;
    //标签对象
    private TypeListObject.TypeChildren currentType;
    //页面状态控件
    private PageStateLayout stateLayout;
    //页面下拉刷新控件
    private PtrHTFrameLayout ptrLayout;
    //页面内容控件
    private HFreeListView listView;
    //分页器
    private ViewPager viewPager;

    //滚动间隔
    private final int PAGE_INTERVAL = 10 * 1000;
    //页面改变监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // A page change cancels the pending tick and posts a new one, so a page the user swiped to
        // is shown for a full interval. Removing first keeps at most one tick queued from this
        // path.
        @Override
        public void onPageSelected(int position) {
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, PAGE_INTERVAL);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    //滚动刷新handler
    private Handler scrollHandler = new Handler() {
        // Message 0 is the only one handled. Each tick moves the banner one page forward and posts
        // the next tick, so the loop runs until onPause or onHiddenChanged removes the message.
        // BannerPagerAdapter reports Integer.MAX_VALUE pages, so stepping forward from the start
        // item near 10000 keeps going.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (viewPager != null) {
                    int fromItem = viewPager.getCurrentItem();
                    int toItem = fromItem + 1;
                    Log.i("ProgramPageFragment", "fromItem:" + fromItem + "-toItem:" + toItem);
                    viewPager.setCurrentItem(toItem, true);
                }
                // The tick is posted again even while viewPager is still null, so automatic
                // scrolling starts by itself once setupProgramList creates the banner.
                sendEmptyMessageDelayed(0, PAGE_INTERVAL);
            }
        }
    };
    //是否还需显示断网提示
    private boolean showDisconnectToast = true;
    //是否还需显示网络不可用提示
    private boolean showDisabledToast = true;

    //item点击监听
    private ProgramClickListener itemClickListener = new ProgramClickListener() {
        @Override
        public void onItemClick(TypeListObject.TypeChildren typeChildren, ProgramListObject.ProgramListItem item) {
            // An id of "0" together with the name "推广" are the exact values loadAdBanner gives to
            // ad entries. That pair is what tells a promoted entry apart from a real program.
            if (item.getId().equals("0") && item.getName().equals("推广")) {
                // 点击广告
                if (!TextUtils.isEmpty(item.getSource())) {
                    // An ad with an empty source does nothing when clicked.
                    AdWebViewActivity.start(getContext(), item.getSource(), "", false, true);
                }
            } else {
                ProgramLauncher.LaunchBuilder builder = new ProgramLauncher.LaunchBuilder(
                        getContext(),
                        item.getType(),
                        item.getId());
                // Section clicks send action code 13, while banner clicks in BannerPagerAdapter
                // send 10. The label is the id of the section's own child type, not of the page's
                // label.
                builder.setActionParam(13L)
                        .setLabel(typeChildren.getId() + "")
                        .setSeriesId(item.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(item));
                builder.setListener(new ProgramLauncher.ActionCallback() {
                    @Override
                    public void onAction(int action, boolean isVip) {
                        // When the launcher reports that the content needs VIP, a login tip is
                        // shown instead.
                        if (isVip) {
                            showLoginTip(new String[0]);
                        }
                    }
                });
                builder.build().launch();
            }
        }

        // Children with content type 1001 open ChannelTypeActivity with their id as "typeid". All
        // other children open the program list of the current label with that child selected. If
        // currentType is null nothing happens.
        @Override
        public void onHeaderClick(TypeListObject.TypeChildren types) {
            if (types.getContentType() == 1001) {
                Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("typeid", types.getId());
                startActivity(intent);
            } else {
                if (currentType != null) {
                    NavigationHelper.startProgramList(getContext(), currentType.getId(), types.getId());

                }
            }
        }
    };
    //适配器
    HeaderListAdapter adapter;

    public ProgramPageFragment() {
    }

    /**
     * The label is stored as a Serializable; loadData casts it back to Integer. A fragment created
     * without this argument would fail in loadData.
     */
    public static ProgramPageFragment newInstance(int label) {
        ProgramPageFragment instance = new ProgramPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("label", label);
        instance.setArguments(args);
        return instance;
    }

    /**
     * initViews must run here because loadData, refreshData and showErrorState all use stateLayout
     * and ptrLayout.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_recommend_page, null);
        initViews(view);
        return view;
    }

    /**
     * Resolves the type from the label argument on every call. If the type or its children are
     * missing, state 2 is shown, which picks an error page from the network state. Otherwise the
     * loading view is shown and loadPrograms starts the request chain that ends in
     * setupProgramList.
     */
    @Override
    public void loadData() {
        label = (Integer) getArguments().getSerializable("label");
        currentType = MobileApplication.getTypeById(label);
        if (currentType == null || currentType.getChildren() == null){
            showErrorState(2);
            return;
        }
        refreshData();
        showListView();
        loadPrograms();
    }

    /**
     * Removes every pending message and callback, so the banner stops moving while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When the application has no current type yet, the type list is fetched first, and
     * loadTypeList then calls loadData. The banner tick is posted again here without removing
     * earlier ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("ProgramPageFragment", "onResume");
        if (MobileApplication.instance.currentType == null) {
            loadTypeList();
        }
        if (scrollHandler != null) {
            scrollHandler.sendEmptyMessageDelayed(0, PAGE_INTERVAL);
        }
    }

    /**
     * Wires the two refresh paths. The retry action on the state page repeats loadData's steps but
     * does not read the label again. Pull-to-refresh only calls loadPrograms.
     */
    private void initViews(View view) {
        stateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        stateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                showListView();
                loadPrograms();
            }
        });
        ptrLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        listView = (HFreeListView) view.findViewById(R.id.listView);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout pager) {
                // refreshComplete runs right after the request is issued, so the pull header
                // closes without waiting for the response. The list is rebuilt later, when
                // setupProgramList runs.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPrograms();
                        ptrLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout pager, View content, View header) {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(pager, content, header);
            }
        });
    }

    /**
     * Showing or hiding through a fragment transaction does not call onPause or onResume. This
     * method therefore stops the tick on hide and restarts a single tick on show.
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
                scrollHandler.sendEmptyMessageDelayed(0, PAGE_INTERVAL);
            }
        }
        super.onHiddenChanged(hidden);
    }

    /*设置首页列表*/
    private void setupProgramList(List<ProgramListObject.ProgramListItem> items) {
        if (currentType == null)
            return;
        adapter = new HeaderListAdapter();
        if (items != null && items.size() > 0) {
            View header = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.home_viewpager_with_circle_indicator,
                    listView, false);
            viewPager = ((ViewPager) header.findViewById(R.id.pager));
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(items);
            viewPager.setAdapter(pagerAdapter);
            // The start page is a multiple of the list size near 10000, so position % size is 0
            // and the first item shows, with room to swipe back. For example, size 7: 10000 % 7 =
            // 4, so the start is 9996 and 9996 % 7 = 0.
            viewPager.setCurrentItem(10000 - 10000 % items.size());
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
            circlePageIndicator.setViewPager(viewPager);
            circlePageIndicator.setOnPageChangeListener(pageChangeListener);
            adapter.addView(header);
            adapter.notifyDataSetChanged();
            ptrLayout.setViewPager(viewPager);
        }
        addTypeGrid();
        // Picks the section layout from the type's label position code. Codes 2 and 3 use posters;
        // 11 and 7 use the four-column layout; 5 uses seven columns; 4 uses five columns; 8 and
        // 1001 use the mixed layout; any other code uses the default.
        if (currentType.getLabelPosition() == AppConfig.typeCode2 || currentType.getLabelPosition() == AppConfig.typeCode3) {
            addPosterLayout();
        } else if (currentType.getLabelPosition() == AppConfig.typeCode11 || currentType.getLabelPosition() == AppConfig.typeCode7) {
            addFourColumnLayout();
        } else if (currentType.getLabelPosition() == AppConfig.typeCode5) {
            addSevenColumnLayout();
        } else if (currentType.getLabelPosition() == AppConfig.typeCode4) {
            addFiveColumnLayout();
        }
        else if (currentType.getLabelPosition() == AppConfig.typeCode8 || currentType.getLabelPosition() == AppConfig.typeCode1001){
            addMixedLayout();
        }
        else {
            addDefaultLayout();
        }
        createAdView(adapter, listView, 0);
        listView.setAdapter(adapter);
    }

/*******************************************添加栏目**********************************************************/

    /*添加第一个栏目*/
    private void addTypeGrid() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        List<TypeListObject.TypeChildren> child = currentType.getChildren();
        List<TypeListObject.TypeChildren> adapterChild = new ArrayList<>();
        if (child == null) {
            return;
        }
        if (child.size() > 8) {
            for (int i = 0; i < 7; i++) {
                adapterChild.add(child.get(i));
            }
            TypeListObject.TypeChildren t = new TypeListObject.TypeChildren();
            t.setName("更多");
            t.setId(currentType.getId());
            adapterChild.add(t);
        } else {
            adapterChild.addAll(child);
        }
        TypeGridAdapter gridAdapter = new TypeGridAdapter(getActivity(), adapterChild);
        adapter.addAdapter(gridAdapter);
    }

    /**
     * Sections are chosen by position, and the checks run top to bottom. The last two children
     * request 4 rows and show 4. Index 1 uses a big header, requests 7 and shows 6. All others
     * request and show 6. With 3 children, index 1 is also second-to-last, so it takes the first
     * branch.
     */
    private void addSevenColumnLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            if (index == typeSize - 1 || index == typeSize - 2) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(4);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 4, item.getId());
            } else if (index == 1) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(true);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 7, item.getId());
            } else {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 6, item.getId());
            }
            //加载广告item
            createAdView(adapter, listView, item.getId());
        }
    }

    /**
     * Children at indexes 0, 3 and 4 get a small header and request and show 6. Indexes 1 and 2
     * get a big header, request 5 and show 4. Children from index 5 on get a big header and
     * request and show 4. An ad slot follows every section.
     */
    private void addFiveColumnLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            if (index == 0 || index == 3 || index == 4) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 6, item.getId());
            } else if (index == 1 || index == 2) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(true);
                section.setDisplayCount(4);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 5, item.getId());
            } else {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(true);
                section.setDisplayCount(4);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 4, item.getId());
            }
            //加载广告item
            createAdView(adapter, listView, item.getId());
        }
    }

    /**
     * Uses the same section setup as addDefaultLayout. Indexes 0, 3 and 4 are small, requesting
     * and showing 6. Indexes 1 and 2 use a big header, request 7 and show 6. Later children
     * request and show 4. Each section is followed by an ad slot.
     */
    private void addFourColumnLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            if (index == 0 || index == 3 || index == 4) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 6, item.getId());
            } else if (index == 1 || index == 2) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(true);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 7, item.getId());
            } else {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(4);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 4, item.getId());
            }
            //加载广告item
            createAdView(adapter, listView, item.getId());
        }
    }

    /**
     * Uses ProgramSectionView, and the column count matches the request size for indexes 0, 3 and
     * 4, which use 9 each. Indexes 1 and 2 show single style with 6 columns and request 7. Later
     * children use 6 columns and request 6. Each section is followed by an ad slot.
     */
    private void addPosterLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            if (index == 0 || index == 3 || index == 4) {
                ProgramSectionView section = new ProgramSectionView(activity, listView, item, null);
                section.setShowSingle(false);
                section.setColumns(9);
                section.setListener(itemClickListener);
                section.bindTo(adapter);
                loadProgramRow(section, 9, item.getId());
            } else if (index == 1 || index == 2) {
                ProgramSectionView section = new ProgramSectionView(activity, listView, item, null);
                section.setColumns(6);
                section.setShowSingle(true);
                section.setListener(itemClickListener);
                section.bindTo(adapter);
                loadProgramRow(section, 7, item.getId());
            } else {
                ProgramSectionView section = new ProgramSectionView(activity, listView, item, null);
                section.setShowSingle(false);
                section.setColumns(6);
                section.setListener(itemClickListener);
                section.bindTo(adapter);
                loadProgramRow(section, 6, item.getId());
            }
            createAdView(adapter, listView, item.getId());
        }
    }

    /**
     * Each section starts with its own empty list and is filled later by loadProgramRow. The first
     * child is a grid requesting 6, the next two are program sections requesting 5, and the rest
     * are news sections requesting 3. This layout adds no ad slots between sections.
     */
    private void addMixedLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            List<ProgramListObject.ProgramListItem> items = new ArrayList<>();
            if(index == 0){
                GridSection gridSection = new GridSection(activity, listView, item, items);
                gridSection.setListener(itemClickListener);
                gridSection.attach(adapter);
                loadProgramRow(gridSection, 6, item.getId());
            }else if(index == 1 || index == 2){
                ProgramSection programSection = new ProgramSection(activity, listView, item, items);
                programSection.setListener(itemClickListener);
                programSection.attachTo(adapter);
                loadProgramRow(programSection, 5, item.getId());
            }else {
                NewsSection newsSection = new NewsSection(activity, listView, item, items);
                newsSection.setListener(itemClickListener);
                newsSection.attach(adapter);
                loadProgramRow(newsSection, 3, item.getId());
            }
        }
    }

    /**
     * Fallback layout for any label position code not matched in setupProgramList. Its section
     * sizes are the same as addFourColumnLayout, and an ad slot follows each section.
     */
    private void addDefaultLayout() {
        if (currentType == null || currentType.getChildren() == null) {
            return;
        }
        int typeSize = currentType.getChildren().size();
        for (int index = 0; index < typeSize; index++) {
            TypeListObject.TypeChildren item = currentType.getChildren().get(index);
            if (index == 0 || index == 3 || index == 4) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 6, item.getId());
            } else if (index == 1 || index == 2) {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(true);
                section.setDisplayCount(6);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 7, item.getId());
            } else {
                RecommendSection2 section = new RecommendSection2(activity, listView, item, null);
                section.setUseBigHeader(false);
                section.setDisplayCount(4);
                section.setListener(itemClickListener);
                section.attachTo(adapter);
                loadProgramRow(section, 4, item.getId());
            }
            createAdView(adapter, listView, item.getId());
        }
    }
/****************************************end**********************************************************/

    /*栏目网格适配器*/
    class TypeGridAdapter extends BucketAdapter<TypeListObject.TypeChildren> {

        public TypeGridAdapter(Activity activity, List<TypeListObject.TypeChildren> items) {
            super(activity);
            setColumns(4);
            setItems(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup tile = (ViewGroup) convertView;
            boolean useTile = true;

            final int count = columns;

            // A recycled row is reused only if it is a LinearLayout tagged "bucket-layout" with
            // exactly `columns` children. Anything else is rebuilt. With a single column, no
            // wrapper is made and the item view is returned directly.
            if (tile == null || tile.getChildCount() != count || !"bucket-layout".equals(tile.getTag())) {
                if (count != 1) {
                    tile = new LinearLayout(activity);
                    tile.setTag("bucket-layout");
                } else {
                    tile = null;
                }
            } else {
                useTile = false;
            }

            if (count == 1) {
                return createItemView(tile, position, items.get(position), tile);
            }

            for (int column = 0; column < count; column++) {
                FrameLayout frame;
                boolean refreshOnly = true;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                // Margins are set only on newly built frames; reused frames keep their earlier
                // params. Every cell gets 10dp on the left and top, the fourth column also gets
                // 10dp on the right, and the cell holding the last item also gets 10dp at the
                // bottom.
                if (useTile) {
                    frame = new FrameLayout(activity);
                    refreshOnly = false;
                    int col = column % 4;
                    if (col == 0) {
                        params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
                    } else if (col == 1) {
                        params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
                    } else if (col == 2) {
                        params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
                    } else {
                        params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0);
                    }
                    // Worked case with 6 items: row 1 covers offsets 4 to 7. Offset 5 is the last
                    // item and gets the bottom margin, and offsets 6 and 7 stay as empty frames.
                    if (position * columns + column == items.size() - 1) {
                        if (col == 0) {
                            params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
                        } else if (col == 1) {
                            params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
                        } else if (col == 2) {
                            params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
                        } else {
                            params.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10));
                        }
                    }
                    frame.setLayoutParams(params);
                } else {
                    frame = ((FrameLayout) tile.getChildAt(column));
                }

                View previous;
                int offset = position * count + column;

                // Cells past the end of the items are emptied rather than removed, so the
                // remaining tiles keep their four-column widths.
                if (offset < items.size()) {
                    previous = frame.getChildAt(0);
                    View view = createItemView(previous, offset,
                            items.get(offset), frame);

                    // createItemView may return the same view it was given. Removing it from the
                    // frame first lets addView attach it again without it already having a parent.
                    if (previous != null) {
                        frame.removeAllViews();
                    }

                    frame.addView(view);
                } else {
                    frame.removeAllViews();
                }

                // Only new frames are added to the row; a reused row already contains its four
                // frames.
                if (!refreshOnly) {
                    tile.addView(frame);
                }
            }

            return tile;
        }

        /**
         * Reuses the given view when possible and shows at most the first four characters of the
         * name. On click, content type 1001 opens ChannelTypeActivity. Otherwise the program list
         * opens with child 0 for the "更多" tile (its id equals the parent's) or with the tapped
         * child.
         */
        @Override
        protected View createItemView(View newView, int position, final TypeListObject.TypeChildren item, ViewGroup parent) {
            if (newView == null) {
                newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_typechild, parent, false);
            }
            newView.setPadding(0, 0, 0, 0);
            TextView columnView = (TextView) newView.findViewById(R.id.columnName);
            String name = item.getName();
            if (name != null && name.length() > 4) {
                columnView.setText(name.substring(0, 4));
            } else {
                columnView.setText(item.getName());
            }
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentType != null) {
                        if (currentType.getContentType() == 1001) {
                            Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("typeid", item.getId());
                            startActivity(intent);
                        } else {
                            if (item.getId() == currentType.getId()) {
                                NavigationHelper.startProgramList(getContext(), currentType.getId(), 0);
                            } else {
                                NavigationHelper.startProgramList(getContext(), currentType.getId(), item.getId());
                            }
                        }
                    }
                }
            });
            return newView;
        }

    }

    /**
     * Gives an endless banner: getCount is Integer.MAX_VALUE and each position maps to
     * items[position % size]. The constructor keeps the caller's list itself, not a copy.
     */
    class BannerPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {
        private List<ProgramListObject.ProgramListItem> items = new ArrayList<>();

        public BannerPagerAdapter(List<ProgramListObject.ProgramListItem> items) {
            this.items.clear();
            this.items = items;
        }

        @Override
        public int getRealCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates a new page on every call without recycling. Entries with id "0" load the image
         * URL kept in their tag with no cache. Live items (type 1) load the realtime poster with
         * no disk cache. Other items load the large poster, falling back to the default poster,
         * with the source cached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View itemView = layoutInflater.inflate(R.layout.list_item_viewpager, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
            TextView textView = (TextView) itemView.findViewById(R.id.name);
            ImageView subject_flag = (ImageView) itemView.findViewById(R.id.subject_flag);

            if (items != null && items.size() > 0) {
                ProgramListObject.ProgramListItem item = items.get(position % items.size());
                if (item.getId().equals("0")) {
                    //广告
                    if (item.getTag() != null && !TextUtils.isEmpty(item.getTag().toString())) {
                        ImageRequestBuilder builder = ImageLoader.with(getActivity());
                        ImageRequest request = builder.createRequest(item.getTag().toString());
                        request.setCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
                        builder.loadImage(request, imageView);
                    }
                } else {
                    if (item.getType() == 1){ //直播
                        if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSizeLarge))){
                            Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                        }else if (item.getPoster_list() != null) {
                            Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                        }
                    }else if (item.getPoster_list() != null) {
                        if (!TextUtils.isEmpty(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge))){
                            Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                        }else {
                            Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                        }
                    }
                }
                // Type 21 items show the subject flag; all other types hide it.
                if (item.getType() == 21){
                    subject_flag.setVisibility(View.VISIBLE);
                }else {
                    subject_flag.setVisibility(View.GONE);
                }
                textView.setText(item.getName());
                itemView.setTag(item);
                itemView.setOnClickListener(this);
                container.addView(itemView, 0);
                return itemView;
            }
            // With an empty list, the page only shows the loading text and has no click listener.
            textView.setText("正在加载");
            container.addView(itemView, 0);
            return itemView;
        }

        /**
         * The clicked item comes from the page's tag, which instantiateItem sets. Ads are routed
         * by their link type, and only when the source is non-empty. Other items launch with
         * action code 10, using the page's own label.
         */
        @Override
        public void onClick(View v) {
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
            if (item.getId().equals("0") && item.getName().equals("推广")) {
                //点击广告
                int linkType = item.getLink_type();
                if (!TextUtils.isEmpty(item.getSource())) {
                    AdLinkRouter.routeAdLink(getActivity(), linkType, item.getSource());
                }
            } else {
                // 点击广告以外的图片
                ProgramLauncher.LaunchBuilder builder = new ProgramLauncher.LaunchBuilder(
                        getContext(), item.getType(), item.getId());
                builder.setActionParam(10L)
                        .setLabel(currentType.getId() + "")
                        .setSeriesId(item.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(item));
                builder.setListener(new ProgramLauncher.ActionCallback() {
                    @Override
                    public void onAction(int action, boolean isVip) {
                        if (isVip) {
                            showLoginTip(new String[0]);
                        }
                    }
                });
                builder.build().launch();
            }
        }
    }

    /**
     * Requests the first page with `rows` entries for one child label and hands a non-empty result
     * to the section. A null response or an empty list leaves the section unchanged. Because the
     * callback holds the section, a late response still fills a section from an adapter that has
     * since been replaced.
     */
    private void loadProgramRow(final Section section, int rows, int label) {
        ApiClient.getInstance().getProgramList("" + label, 1, rows, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject programListObject = gson.fromJson(response, ProgramListObject.class);
                    List<ProgramListObject.ProgramListItem> programList = programListObject.getList();
                    if (programList != null && programList.size() > 0) {
                        section.setItems(programList);
                    }
                }
            }
        });
    }

    /**
     * Fetches top-level types with a forced update. On ret "0" with at least one type, the first
     * type becomes the application's current type and loadData runs again. loadData then looks the
     * type up by label, replacing the value set here. An empty type list or a ret other than "0"
     * shows state 0, and a null response shows state 2.
     */
    private void loadTypeList() {
        refreshData();
        ApiClient client = ApiClient.getInstance();
        client.getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject typeListObject = gson.fromJson(response, TypeListObject.class);
                    if (typeListObject != null && typeListObject.getRet().equals("0")) {
                        if (typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
                            TypeListObject.TypeChildren item = typeListObject.getType_list().get(0);
                            MobileApplication.setCurrentType(item);
                            currentType = item;
                            initViews();
                            loadData();
                            showListView();
                        } else {
                            initViews();
                            showErrorState(0);
                        }
                    } else {
                        showErrorState(0);
                    }
                } else {
                    showErrorState(2);
                }
            }
        });
    }

    /**
     * Asks for ads for this label and appends each ad to the given program list as a fake entry.
     * Its id "0" and name "推广" mark it as an ad, its tag holds the image URL, and its source holds
     * the link target. Missing values become empty strings. The list is built whether or not the
     * ad request succeeds.
     */
    private void loadAdBanner(final List<ProgramListObject.ProgramListItem> items) {
        ApiClient.getInstance().getAdList("3044", label + "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                if (result != null && result.list != null && result.list.size() > 0) {
                    for (int i = 0; i < result.list.size(); i++) {
                        ProgramListObject.ProgramListItem item = new ProgramListObject.ProgramListItem();
                        item.setId("0");
                        item.setName("推广");
                        if (!TextUtils.isEmpty(result.list.get(i).ad_url)) {
                            item.setTag(result.list.get(i).ad_url);
                        } else {
                            item.setTag("");
                        }
                        if (!TextUtils.isEmpty(result.list.get(i).url)) {
                            item.setSource(result.list.get(i).url);
                        } else {
                            item.setSource("");
                        }
                        item.setLink_type(result.list.get(i).link_type);
                        System.out.println("big imageurl:" + result.list.get(i).ad_url);
                        if (items != null) {
                            items.add(item);
                        }
                    }
                }
                initViews();
                setupProgramList(items);
            }
        });
    }

    /**
     * First step of the load chain: page 1 with 5 programs for the label. A null list becomes an
     * empty one so ads can still be appended. On a ret other than 0 the error page replaces the
     * list.
     */
    private void loadPrograms() {
        int label = this.label;
        ApiClient.getInstance().getProgramList(label + "", 1, 5, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    checkNetworkHint();
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject programListObject = gson.fromJson(response, ProgramListObject.class);
                    if (programListObject.getRet() == 0) {
                        List<ProgramListObject.ProgramListItem> programList = programListObject.getList();
                        if (programList == null) {
                            programList = new ArrayList<>();
                        }

                        // 指定日期在首位插入直播条目
                        String date = TimeUtil.formatDate(System.currentTimeMillis() / 1000);
                        if (!TextUtils.isEmpty(date) && date.equals("2016-01-29")) {
                            ProgramListObject.ProgramListItem homeAd = new ProgramListObject.ProgramListItem();
                            homeAd.setId("0");
                            homeAd.setName("2016 Acme年会现场直播");
                            homeAd.setTag(AppConfig.webBaseUrl + "android/annual%20meeting/poster_test.jpg");
                            programList.add(0, homeAd);
                        }
                        //广告轮播
                        loadAdBanner(programList);
                    } else {
                        showErrorState(0);
                    }
                } else {
                    showErrorState(2);
                }
            }
        });
    }

    /*广告*/
    private void loadAdIntoViews(final View ad_linear, final AdImageSwitcher adImageSwitcher, int columnId, final ImageView angle) {
        ApiClient.getInstance().getAdList("3042", "" + columnId, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                if (!success) {
                    Log.i("ProgramPageFragment", "request failed");
                    ad_linear.setVisibility(View.GONE);
                    adImageSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                } else if (result == null) {
                    Log.i("ProgramPageFragment", "parse error");
                    ad_linear.setVisibility(View.GONE);
                    adImageSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                } else {
                    if (result.list == null || result.list.size() <= 0 || TextUtils.isEmpty(result.list.get(0).ad_url)) {
                        ad_linear.setVisibility(View.GONE);
                        adImageSwitcher.setVisibility(View.GONE);
                        angle.setVisibility(View.GONE);
                    } else {
                        ad_linear.setVisibility(View.VISIBLE);
                        adImageSwitcher.setVisibility(View.VISIBLE);
                        angle.setVisibility(View.VISIBLE);
                        adImageSwitcher.setImageUrls(result.list, 1);
                    }
                }
            }
        });
    }


    /**
     * Adds an ad row to the adapter right away and fills it when loadAdIntoViews gets its
     * response. If the fragment is detached (no activity), it returns null and adds nothing. The
     * list view is only used as the parent for layout params; the row is not attached to it.
     */
    private View createAdView(final HeaderListAdapter adapter, HFreeListView listView, int columnId) {
        if (getActivity() == null) {
            return null;
        }
        View ad_item = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, listView, false);

        View ad_linear = ad_item.findViewById(R.id.ad_linear);
        RatioImageView ad_img = (RatioImageView) ad_item.findViewById(R.id.ad_img);
        AdImageSwitcher adImageSwitcher = (AdImageSwitcher) ad_item.findViewById(R.id.ad_switcher);
        ImageView angle = (ImageView) ad_item.findViewById(R.id.angle);
        loadAdIntoViews(ad_linear, adImageSwitcher, columnId, angle);
        adapter.addView(ad_item);
        adapter.notifyDataSetChanged();
        return ad_item;
    }

    private void showListView() {
        ptrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * State 0 shows the "server returned failure" page. State 1 only hides the list. Any other
     * value picks a page from the network: type 0 means disconnected, then available means service
     * exception, and otherwise network disabled. The disconnected and disabled cases also show a
     * toast, once each. The loaded flag is cleared and loading is marked complete first.
     */
    private void showErrorState(int state) {
        loaded = false;
        initListeners();
        ptrLayout.setVisibility(View.GONE);
        if (state == 0) {
            stateLayout.setResources(R.drawable.image_server_return_false,
                    getResources().getString(R.string.server_retrun_false), true).show();
        } else if (state != 1) {
            if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                stateLayout.setResources(R.drawable.image_network_not_connection,
                        getResources().getString(R.string.network_disconnection), true).show();
                if (showDisconnectToast) {
                    showToast(getResources().getString(R.string.network_disconnection));
                    showDisconnectToast = false;
                }
            } else if (NetworkUtils.isNetworkAvailable()) {
                stateLayout.setResources(R.drawable.image_service_exception,
                        getResources().getString(R.string.service_exception), true).show();
            } else {
                stateLayout.setResources(R.drawable.image_network_disable,
                        getResources().getString(R.string.network_disable), true).show();
                if (showDisabledToast) {
                    showToast(getResources().getString(R.string.network_disable));
                    showDisabledToast = false;
                }
            }
        }
    }

    /**
     * Runs when a response did arrive. It still warns once when the network type reads 0, and
     * shares its flag with showErrorState, so the disconnected toast appears at most once across
     * both.
     */
    private void checkNetworkHint() {
        if (NetworkUtil.getNetworkType(getActivity()) == 0 && showDisconnectToast) {
            showToast(getResources().getString(R.string.network_disconnection));
            showDisconnectToast = false;
        }
    }

    /**
     * Shows the loading view. loadData, the retry action and loadTypeList each call this before
     * starting a request.
     */
    @Override
    protected void refreshData() {
        stateLayout.showLoadingView();
    }

    /**
     * Ends the loading view; this no-argument overload is separate from initViews(View), which
     * wires the layout. Both callbacks that finish loading call it before the list is shown.
     */
    @Override
    protected void initViews() {
        stateLayout.loadingComplete();
    }

    /**
     * Also only ends the loading view. showErrorState calls it before showing an error page.
     */
    @Override
    protected void initListeners() {
        stateLayout.loadingComplete();
    }
}
