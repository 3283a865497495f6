/*
 * Shows a paged program list for one category, headed by horizontal filter rows for sort order and
 * up to three category levels. initData reads the category ids and style from the intent, initView
 * takes the category from the application cache or fetches it, and setupContent picks the layout,
 * installs the filter header and calls initFilters, which builds the rows and makes the first
 * request. Filter clicks, pull-to-refresh and the error page's retry all go through
 * reloadFirstPage, while load-more continues from pageIndex; typeId, sortType and pageIndex are
 * the query state they share. A generation counter drops responses from superseded requests, and a
 * floating bar naming the chosen filters slides in when the user scrolls back up.
 */
package com.melsadex.join.homed.mobile.media;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsadex.android.widget.SpaceItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.bean.FilterBean;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NavigationHelper;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.mobile.media.adapter.FilterAdapter;
import com.melsadex.join.homed.mobile.media.adapter.ProgramListAdapter;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目节目列表页
 */

@Route(path = "/activity/programList")
public class ProgramListActivity extends BaseToolBarActivity {

    private final boolean supportsLoadMore = true;
    private final boolean supportsRefresh = true;
    private final boolean isFullscreen = false;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.ptrFrameLayout)
    PtrHTFrameLayout mPtrFrameLayout;
    @BindView(R.id.pageStateLayout)
    PageStateLayout mStateLayout;
    /**
     * Vertical container installed as the adapter header in setupContent; every filter row and its
     * divider is added here, and rows are found again later by their tags.
     */
    LinearLayout filterContainer;
    ProgramListAdapter programListAdapter;
    @BindView(R.id.tv_floatText)
    TextView mFloatText;
    @BindView(R.id.rl_floatView)
    RelativeLayout mFloatView;
    private int firstLevelId;
    private int secondLevelId;
    private TypeListObject.TypeChildren firstLevel;
    /**
     * Category id sent with every program request; initFilters sets it to the first-level id,
     * switches it to the preset second level when one matches, and any category filter click
     * replaces it.
     */
    private String typeId;
    /**
     * Cleared by showStateMessage while the empty or error page is shown and set again by
     * hideLoading once a page of data arrives; checkCanDoRefresh reads it.
     */
    private boolean pullToRefreshEnabled = true;
    /**
     * -1 means the intent gave no style, so resolveListType falls back to the category's label
     * position.
     */
    private int showStyle = -1;
    /**
     * Next page to request, 1-based; it only advances after a full page of 18 results, so a short
     * or failed page is never skipped.
     */
    private int pageIndex = 1;
    /**
     * Incremented for every request; each callback compares the value it captured with this field
     * and drops its response if a newer request has started since.
     */
    private int loadGeneration;
    /**
     * initFilters replaces this with 10000 before the first request is made, so this default is
     * overwritten in the normal flow.
     */
    private String sortType = "1";
    // 过滤器
    private String areaFilter;
    private String yearFilter;
    private String genreFilter;
    private String languageFilter;
    private String formatFilter;
    /**
     * Parallel to filterGroupTypes: entry i is the list shown in the filter row whose type is
     * filterGroupTypes.get(i). The level 2 and level 3 entries are the same list objects as
     * level2Filters and level3Filters, so those must be cleared and refilled in place rather than
     * reassigned.
     */
    private List<List<FilterBean>> filterGroups = new ArrayList<List<FilterBean>>();
    private List<Integer> filterGroupTypes = new ArrayList<Integer>();
    /**
     * initFilters assigns a fresh list here and stores the same object in filterGroups; after that
     * the click handler only mutates it, so updateFloatText keeps reading the current level 2
     * choices.
     */
    private List<FilterBean> level2Filters = new ArrayList<FilterBean>();
    private List<FilterBean> level3Filters = new ArrayList<FilterBean>();

    /**
     * Shared by every filter row, including the adapters rebuilt by refreshLevel2Filter and
     * refreshLevel3Filter; the adapter passed in identifies the row, and the clicked item's type
     * decides which query value changes.
     */
    BaseQuickAdapter.OnItemClickListener filterItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            FilterAdapter filterAdapter = (FilterAdapter) adapter;
            FilterBean filterInfo = filterAdapter.getItem(position);
            if (filterInfo == null) {
                return;
            }
            // 已选中的项不再处理
            if (filterInfo.select) {
                return;
            }
            Logger.debug("click filter info:" + filterInfo);
            // Selection changes before the switch runs, so it happens ahead of reloadFirstPage and
            // the updateFloatText call inside it.
            filterAdapter.selectItem(position);
            // Rows built in this class carry type 100 for sort and 101, 102, 103 for the three
            // category levels; types 1 to 6 set the separate area, year, genre, language and
            // format fields.
            switch (filterInfo.type) {
                case 1:
                    areaFilter = filterInfo.params;
                    reloadFirstPage();
                    break;
                case 2:
                    yearFilter = filterInfo.params;
                    reloadFirstPage();
                    break;
                case 3:
                    genreFilter = filterInfo.params;
                    reloadFirstPage();
                    break;
                case 4:
                    break;
                case 5:
                    languageFilter = filterInfo.params;
                    reloadFirstPage();
                    break;
                case 6:
                    formatFilter = filterInfo.params;
                    reloadFirstPage();
                    break;
                case 100:
                    sortType = filterInfo.params;
                    reloadFirstPage();
                    break;
                // Choosing a first-level entry makes it the query category and rebuilds level 2
                // from its children. E.g. an entry with children A and B gives 全部, A, B, where 全部
                // carries the chosen entry's own id; an entry without children leaves level 2
                // empty, which hides that row.
                case 101:
                    typeId = filterInfo.params;
                    List<FilterBean> nextLevelFilters = new ArrayList<FilterBean>();
                    if (filterInfo.nextLevelTypes != null && filterInfo.nextLevelTypes.size() > 0) {
                        // 添加全部选项
                        nextLevelFilters.add(new FilterBean("全部", true, true, filterInfo.params, 102));
                        for (TypeListObject.TypeChildren typeChildren : filterInfo.nextLevelTypes) {
                            FilterBean type2 = new FilterBean(typeChildren.getName(), false, false, "" + typeChildren.getId(), 102);
                            type2.nextLevelTypes = typeChildren.getChildren();
                            nextLevelFilters.add(type2);
                        }
                    }
                    // clear plus addAll keeps the list object shared with filterGroups; assigning
                    // a new list here would leave the float text reading the old one.
                    level2Filters.clear();
                    level2Filters.addAll(nextLevelFilters);
                    refreshLevel2Filter();
                    // Any level 3 entries belonged to the previous level 2 choice, so the row is
                    // emptied and hidden.
                    if (level3Filters != null) {
                        level3Filters.clear();
                        refreshLevel3Filter();
                    }
                    reloadFirstPage();
                    break;
                // Same pattern one level down: the chosen second-level id becomes typeId and level
                // 3 is rebuilt from its children, with a 全部 entry carrying that id. Level 3
                // entries get no nextLevelTypes, so the hierarchy stops at three rows.
                case 102:
                    typeId = filterInfo.params;
                    List<FilterBean> nextLevelFilters2 = new ArrayList<FilterBean>();
                    if (filterInfo.nextLevelTypes != null && filterInfo.nextLevelTypes.size() > 0) {
                        // 添加全部选项
                        nextLevelFilters2.add(new FilterBean("全部", true, true, filterInfo.params, 103));
                        for (TypeListObject.TypeChildren typeChildren : filterInfo.nextLevelTypes) {
                            nextLevelFilters2.add(new FilterBean(typeChildren.getName(), false, false, "" + typeChildren.getId(), 103));
                        }
                    }
                    level3Filters.clear();
                    level3Filters.addAll(nextLevelFilters2);
                    refreshLevel3Filter();
                    reloadFirstPage();
                    break;
                // Deepest level: only the query category changes.
                case 103:
                    typeId = filterInfo.params;
                    reloadFirstPage();
                    break;
            }
        }
    };

    /**
     * Builds an intent carrying the two category ids that initData reads back; no show style is
     * put, so resolveListType falls back to the category's label position.
     */
    public static Intent createIntent(Context context, int firstLevelTypeId, int secondLevelId) {
        Intent intent = new Intent(context, ProgramListActivity.class);
        intent.putExtra("extra_first_level_id", firstLevelTypeId);
        intent.putExtra("extra_second_level_id", secondLevelId);
        return intent;
    }

    @Override
    protected void initData() {
        super.initData();
        // Missing extras default to 0 for the ids and -1 for the style; a secondLevelId of 0
        // matches no child unless one has id 0.
        firstLevelId = getIntent().getIntExtra("extra_first_level_id", 0);
        secondLevelId = getIntent().getIntExtra("extra_second_level_id", 0);
        showStyle = getIntent().getIntExtra("extra_show_style", -1);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mTitleRightIcon.setImageResource(R.drawable.ic_search);
        mTitleRightIcon.setVisibility(View.VISIBLE);
        mPtrFrameLayout.setSupportHorizontalScroll(true);

        // The loading view stays up until the first program page arrives or a no-data or error
        // state replaces it.
        showLoading();
        // The category tree comes from the application's cache when present; otherwise it is
        // fetched and setupContent runs from that callback instead.
        firstLevel = MobileApplication.getTypeById(firstLevelId);
        if (firstLevel == null) {
            fetchFirstLevelType();
        } else {
            setupContent();
        }
    }

    /**
     * Builds the list for the resolved category in order: layout manager and spacing, adapter,
     * header, load-more and item click, then initFilters, which starts the first request. The null
     * guard covers a call before the category is known.
     */
    private void setupContent() {
        if (firstLevel == null) {
            return;
        }

        setTitleText(firstLevel.getName());

        // 针对不同的栏目布局，适配layoutManager、itemDecoration、adapter
        int itemType = resolveListType();
        // 101 is a three-column grid, 102 a single column, anything else a two-column grid; the
        // same code is passed to ProgramListAdapter.
        if (itemType == 101) {
            setupGridList3();
            programListAdapter = new ProgramListAdapter(101, new ArrayList<ProgramListObject.ProgramListItem>());
        } else if (itemType == 102) {
            setupLinearList();
            programListAdapter = new ProgramListAdapter(102, new ArrayList<ProgramListObject.ProgramListItem>());
        } else {
            setupGridList2();
            programListAdapter = new ProgramListAdapter(100, new ArrayList<ProgramListObject.ProgramListItem>());
        }

        // 分类筛选器容器View
        filterContainer = new LinearLayout(mContext);
        // RecyclerView.LayoutParams is needed because the container becomes a header item inside
        // the RecyclerView.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterContainer.setPadding(0, 0, 0, DensityUtil.dpToPx(5));
        filterContainer.setLayoutParams(params);
        filterContainer.setOrientation(LinearLayout.VERTICAL);
        // 最上面需要显示
        programListAdapter.setHeaderView(filterContainer);
        // Load-more requests whatever page pageIndex points at; handleProgramList advances it only
        // after a full page.
        programListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPrograms();
            }
        }, mRecyclerView);
        programListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProgramListObject.ProgramListItem item = programListAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Items of a category whose label position equals typeCode10 open the EPG channel
                // screen by name and id instead of going through the generic launcher.
                if (firstLevel.getLabelPosition() == AppConfig.typeCode10) {
                    NavigationHelper.startEpgChannel(mContext, item.getName(), item.getId());
                    return;
                }

                // Launch parameters are action 13, the first-level id as label, the series id and
                // a music item built from the list entry; when the callback reports handled as
                // true the login dialog is shown.
                ProgramLauncher.newBuilder(mContext, item.getType(), item.getId())
                        .setActionParam(13L)
                        .setLabel("" + firstLevelId)
                        .setSeriesId(item.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                        .setListener(new ProgramLauncher.ActionCallback() {
                            @Override
                            public void onAction(int type, boolean handled) {
                                if (handled) {
                                    showLoginDialog();
                                }
                            }
                        })
                        .build()
                        .launch();

            }
        });
        mRecyclerView.setAdapter(programListAdapter);

        initFilters();

    }

    /**
     * Picks the item layout code. An explicit style from the intent wins: 3 gives 102, 2 gives
     * 101, any other value 100. Without one, label positions typeCode2 and typeCode3 give 101,
     * typeCode8 gives 102 and the rest 100. E.g. showStyle -1 with label typeCode8 yields 102, the
     * single-column list.
     */
    private int resolveListType() {
        if (firstLevel == null) {
            Logger.error("mFirstLevel is null");
            return 100;
        }

        // 外部指定的显示风格
        if (showStyle != -1) {
            if (showStyle == 3) {
                return 102;
            } else if (showStyle == 2) {
                return 101;
            } else {
                return 100;
            }
        }

        int tag = firstLevel.getLabelPosition();
        if (tag == AppConfig.typeCode2 || tag == AppConfig.typeCode3) {
            return 101;
        } else if (tag == AppConfig.typeCode8) {
            return 102;
        } else {
            return 100;
        }
    }

    /**
     * Single-column list separated by 0.5-unit bottom lines in color_d; header, loading and empty
     * items get zero-width lines so the filter header and load-more footer sit flush.
     */
    private void setupLinearList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // 添加ItemDecoration
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext) {
            @Override
            public SpaceItemDecoration.Divider getDivider(RecyclerView parent, int position) {
                int itemType = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.color_d);
                if (isSpecialItemType(itemType)) {
                    return new SpaceItemDecoration.Builder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .build();
                }

                return new SpaceItemDecoration.Builder()
                        .setBottomSideLine(true, color, 0.5f, 0, 0)
                        .build();

            }
        });
    }

    /**
     * Two-column grid with white spacing; the header, loading and empty items span the grid and
     * get no spacing.
     */
    private void setupGridList2() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // 添加ItemDecoration
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext) {
            @Override
            public SpaceItemDecoration.Divider getDivider(RecyclerView parent, int position) {
                int itemType = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.white);
                if (isSpecialItemType(itemType)) {
                    return new SpaceItemDecoration.Builder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .build();
                }

                // grid 布局，按所在列设置左右间距
                SpaceItemDecoration.Divider dec;
                // Position 0 is the filter header, so subtracting 1 gives the item's index among
                // the programs and % 2 its column. Position 1 is the left column (10 outside, 5
                // inside), position 2 the right (5 inside, 10 outside), so the middle gap is 5 + 5
                // = 10, equal to each outer margin.
                switch ((position - 1) % 2) {
                    case 0:
                        dec = new SpaceItemDecoration.Builder()
                                .setLeftSideLine(true, color, 10, 0, 0)
                                .setRightSideLine(true, color, 5, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .build();
                        break;
                    case 1:
                        dec = new SpaceItemDecoration.Builder()
                                .setLeftSideLine(true, color, 5, 0, 0)
                                .setRightSideLine(true, color, 10, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .build();
                        break;
                    default:
                        dec = new SpaceItemDecoration.Builder().build();
                        break;
                }

                return dec;

            }
        });
    }

    private void setupGridList3() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // 添加ItemDecoration
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(mContext) {
            @Override
            public SpaceItemDecoration.Divider getDivider(RecyclerView parent, int position) {
                int itemType = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.white);
                if (isSpecialItemType(itemType)) {
                    return new SpaceItemDecoration.Builder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .build();
                }

                // grid 布局，按所在列设置左右间距
                SpaceItemDecoration.Divider dec;
                // As in the two-column grid, position 1 is the first program. Columns get 6/2, 4/4
                // and 2/6 left/right spacing: each gap between columns is 2 + 4 = 6, matching the
                // outer margins, and every column loses 8 in total, so all three keep the same
                // width.
                switch ((position - 1) % 3) {
                    case 0:
                        dec = new SpaceItemDecoration.Builder()
                                .setLeftSideLine(true, color, 6, 0, 0)
                                .setRightSideLine(true, color, 2, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .build();
                        break;
                    case 1:
                        dec = new SpaceItemDecoration.Builder()
                                .setLeftSideLine(true, color, 4, 0, 0)
                                .setRightSideLine(true, color, 4, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .build();
                        break;
                    case 2:
                        dec = new SpaceItemDecoration.Builder()
                                .setLeftSideLine(true, color, 2, 0, 0)
                                .setRightSideLine(true, color, 6, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .build();
                        break;
                    default:
                        dec = new SpaceItemDecoration.Builder().build();
                        break;
                }

                return dec;

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_program_list;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // GridLayoutManager extends LinearLayoutManager, so this check passes for all three
        // layouts; nothing scrolls while the first item is already the top one on screen.
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0) {
                        scrollToTop();
                    }
                }
            }
        });
        mTitleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity_2.class);
                startActivity(intent);
            }
        });
        // 下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return pullToRefreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadFirstPage();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    Logger.debug("onScrolledUp");
                    // 上移收起悬浮
                    mFloatView.setVisibility(View.GONE);
                } else if (dy < 0) {
                    Logger.debug("onScrolledDown");
                    // 第一项可见时不显示悬浮布局
                    RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int position = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        if (position == 0) {
                            mFloatView.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Returning here keeps repeated scroll events from restarting the slide while
                    // the bar is already showing.
                    if (mFloatView.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    mFloatView.setVisibility(View.VISIBLE);

                    // 下移弹出悬浮布局
                    AnimatorSet set = new AnimatorSet();
                    // The translationX animator runs from 0 to 0; only translationY moves, by 50
                    // dp over 500 ms.
                    set.playTogether(
                            ObjectAnimator.ofFloat(mFloatView, "translationX", 0, 0),
                            ObjectAnimator.ofFloat(mFloatView, "translationY", 0, DensityUtil.dpToPx(50))
                    );
                    set.setDuration(500).start();
                }
            }
        });
        // Tapping the float bar jumps back to the header, where the filters can be changed.
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Jumps without animation and hides the float bar, since the header is on screen afterwards.
     */
    private void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
        mFloatView.setVisibility(View.GONE);
    }

    private void showNoData() {
        mStateLayout.setResources(R.drawable.image_no_data, "暂无栏目数据", false).show();
    }

    /**
     * 初始化过滤器
     */
    private void initFilters() {
        // Starts the sort at 10000, the params of the 综合 entry below, so the first request matches
        // the first sort option.
        sortType = "10000";
        // 排序
        List<FilterBean> sort = new ArrayList<FilterBean>();
        sort.add(new FilterBean("综合", false, true, "10000", 100));
        sort.add(new FilterBean("最热", false, false, "1", 100));
        sort.add(new FilterBean("最新", false, false, "4", 100));
        sort.add(new FilterBean("好评", false, false, "3", 100));
        filterGroups.add(sort);
        filterGroupTypes.add(100);

        // 一级栏目
        List<FilterBean> maoLevel = new ArrayList<FilterBean>();
        // 添加全部选项
        maoLevel.add(new FilterBean("全部", true, true, "" + firstLevelId, 101));
        // Until a matching child is found, the query covers the whole first-level category.
        typeId = "" + firstLevelId;

        // 选中与secondLevelId相同的二级栏目
        TypeListObject.TypeChildren savedType = null;
        // parentLinked becomes true at the first child whose id equals secondLevelId; later
        // children with the same id stay unselected. savedType keeps that child for building level
        // 2.
        boolean parentLinked = false;
        if (!parentLinked && firstLevel.getChildren() != null && firstLevel.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren type : firstLevel.getChildren()) {
                FilterBean type3;
                if (!parentLinked && type.getId() == secondLevelId) {
                    type3 = new FilterBean(type.getName(), false, true, "" + type.getId(), 101);
                    parentLinked = true;
                    savedType = type;
                } else {
                    type3 = new FilterBean(type.getName(), false, false, "" + type.getId(), 101);
                }
                type3.nextLevelTypes = type.getChildren();
                maoLevel.add(type3);
            }
        }

        // 找到了指定的二级栏目，取消全部的选中
        if (parentLinked) {
            // With a match, 全部 is deselected and the query narrows to the preset second level.
            // E.g. children with ids 5 and 7 and secondLevelId 7 give the row 全部, 5, 7 with 7
            // selected and typeId "7".
            maoLevel.get(0).select = false;
            typeId = "" + secondLevelId;
        }
        filterGroups.add(maoLevel);
        filterGroupTypes.add(101);

        // 二级栏目
        level2Filters = new ArrayList<FilterBean>();
        if (parentLinked) {
            if (savedType.getChildren() != null && savedType.getChildren().size() > 0) {
                // 附加全部Filter
                level2Filters.add(new FilterBean("全部", true, true, "" + secondLevelId, 102));
                for (TypeListObject.TypeChildren type : savedType.getChildren()) {
                    FilterBean type2 = new FilterBean(type.getName(), false, false, "" + type.getId(), 102);
                    type2.nextLevelTypes = type.getChildren();
                    level2Filters.add(type2);
                }
            }
        }
        filterGroups.add(level2Filters);
        filterGroupTypes.add(102);

        // Level 3 always starts empty and hidden; it only fills after a level 2 click.
        level3Filters = new ArrayList<FilterBean>();
        filterGroups.add(level3Filters);
        filterGroupTypes.add(103);

        // 绘制界面
        buildFilterViews();
    }

    /**
     * Order matters: rows must exist before updateHeaderHeight measures them and before
     * scrollToSelectedSecondLevel looks one up by tag; the loadPrograms call here is the first
     * program request.
     */
    private void buildFilterViews() {
        // 添加Views
        for (int i = 0; i < filterGroups.size(); i++) {
            addFilterRecyclerView(filterGroupTypes.get(i), filterGroups.get(i));
        }

        // 调整header高度
        updateHeaderHeight();
        // 刷新悬浮中的筛选条件
        updateFloatText();
        // 加载本页栏目数据
        loadPrograms();
        // 一级栏目主动滚到选中位置
        scrollToSelectedSecondLevel();
    }

    /**
     * Measures the header with an unconstrained spec (0 is MeasureSpec.UNSPECIFIED) and pushes the
     * state layout down by that height, so loading and empty views appear below the filters rather
     * than over them. The cast holds only while the state layout's parent supplies
     * FrameLayout.LayoutParams.
     */
    private void updateHeaderHeight() {
        filterContainer.measure(0, 0);
        int headerHeight = filterContainer.getMeasuredHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStateLayout.getLayoutParams();
        lp.topMargin = headerHeight;
        mStateLayout.setLayoutParams(lp);
    }

    /**
     * Joins the names of every selected entry that is not a 全部 option, row by row in filterGroups
     * order, with " • " between them. E.g. selections 最热 and a level 1 entry A build "最热 • A • "
     * before the trailing separator is cut.
     */
    private void updateFloatText() {
        if (filterGroups == null) {
            return;
        }
        int size = filterGroups.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            List<FilterBean> group = filterGroups.get(i);
            if (group == null || group.size() == 0) {
                continue;
            }
            for (FilterBean info : group) {
                if (info.select) {
                    if (!info.all) {
                        sb.append(info.name);
                        sb.append(" • ");
                    }
                }
            }
        }
        String text = sb.toString();
        // Cuts only the last separator; when no name was appended lastIndexOf returns -1 and the
        // text stays empty.
        if (text.lastIndexOf(" • ") != -1) {
            text = text.substring(0, text.lastIndexOf(" • "));
        }
        if (mFloatText != null) {
            mFloatText.setText(text);
        }
    }

    /**
     * Finds the preset second level among the first-level children. Index 0 covers both not found
     * and first child, and neither needs a scroll. Because the level 1 row starts with 全部, child i
     * sits at adapter position i + 1, so putting position i at the left edge leaves one entry
     * visible before the selected one.
     */
    private void scrollToSelectedSecondLevel() {
        // 查找当前二级栏目的位置，未找到或位于第一个时不滚动
        int selectIndex = 0;
        if (firstLevel.getChildren() != null && firstLevel.getChildren().size() > 0) {
            for (int i = 0; i < firstLevel.getChildren().size(); i++) {
                if (firstLevel.getChildren().get(i).getId() == secondLevelId) {
                    selectIndex = i;
                    break;
                }
            }
        }
        if (selectIndex == 0) {
            return;
        }
        final int scrollIndex = selectIndex;
        // The 500 ms delay gives the newly added row time to be laid out before it is scrolled;
        // the row is found through the tag set in addFilterRecyclerView.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = (RecyclerView) filterContainer.findViewWithTag("tag_filter_recyclerView_101");
                if (recyclerView != null) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(scrollIndex, 0);
                    }
                }
            }
        }, 500);
    }

    /**
     * Attaches a new FilterAdapter over the same list with the shared click listener, shows the
     * row and its divider only when the list has entries, and re-measures the header since its
     * height may have changed. Nothing happens if the row was never created.
     */
    private void refreshLevel2Filter() {
        RecyclerView recyclerView = (RecyclerView) filterContainer.findViewWithTag("tag_filter_recyclerView_102");
        View bottomLine = filterContainer.findViewWithTag("tag_filter_bottomLine_102");
        if (recyclerView != null) {
            FilterAdapter adapter = new FilterAdapter(level2Filters);
            adapter.setOnItemClickListener(filterItemClickListener);
            recyclerView.setAdapter(adapter);
            if (level2Filters != null && level2Filters.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.GONE);
                }
            }
            updateHeaderHeight();
        }
    }

    /**
     * Same steps as refreshLevel2Filter, for the level 3 row.
     */
    private void refreshLevel3Filter() {
        RecyclerView recyclerView = (RecyclerView) filterContainer.findViewWithTag("tag_filter_recyclerView_103");
        View bottomLine = filterContainer.findViewWithTag("tag_filter_bottomLine_103");
        if (recyclerView != null) {
            FilterAdapter adapter = new FilterAdapter(level3Filters);
            adapter.setOnItemClickListener(filterItemClickListener);
            recyclerView.setAdapter(adapter);
            if (level3Filters != null && level3Filters.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.GONE);
                }
            }
            updateHeaderHeight();
        }
    }


    /**
     * 获取一级栏目数据
     */
    private void fetchFirstLevelType() {
        // Requests the category by firstLevelId; ret "0" with at least one type makes the first
        // returned type firstLevel and builds the page, while any other ret, an empty list or an
        // error leaves the no-data view.
        ApiClient.getInstance().getTypeList("" + firstLevelId, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject object) {
                if (object.getRet().equals("0")) {
                    if (object.getType_list() == null || object.getType_list().size() <= 0) {
                        showNoData();
                        return;
                    }
                    firstLevel = object.getType_list().get(0);
                    setupContent();
                } else {
                    Logger.error("获取栏目数据异常");
                    showNoData();
                }
            }

            @Override
            public void onError(Throwable e, int code, String message) {
                showNoData();
            }


        });
    }

    /**
     * 添加一行filter列表
     *
     * @param type    筛选器类型
     * @param objects 数据列表
     */
    private void addFilterRecyclerView(int type, List<FilterBean> objects) {
        // Each row is a horizontal RecyclerView with 5 dp vertical margins and 10 dp side padding,
        // followed by a 0.5 dp divider. Both are tagged with the row type, e.g.
        // tag_filter_recyclerView_102 and tag_filter_bottomLine_102, which is how the refresh
        // methods find them. Empty rows are still added but start GONE so they can be filled and
        // shown later.
        RecyclerView recyclerView = new RecyclerView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dpToPx(5);
        lp.bottomMargin = DensityUtil.dpToPx(5);
        recyclerView.setLayoutParams(lp);
        recyclerView.setPadding(DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10), 0);
        // 将LayoutManager设置为LinearLayoutManager，方向为横向
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        // 添加项目
        FilterAdapter filterAdapter = new FilterAdapter(objects);
        filterAdapter.setOnItemClickListener(filterItemClickListener);
        recyclerView.setAdapter(filterAdapter);
        // 添加tag
        recyclerView.setTag("tag_filter_recyclerView_" + type);
        // 添加到容器
        filterContainer.addView(recyclerView);
        // 底部分隔线
        View bottomLine = new View(mContext);
        bottomLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(0.5f)));
        bottomLine.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        bottomLine.setTag("tag_filter_bottomLine_" + type);
        if (objects != null && objects.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        filterContainer.addView(bottomLine);
    }

    /**
     * Shared entry for filter changes, pull-to-refresh and the error page's retry: resets paging
     * to page 1, requests it and refreshes the float text. The current items stay until the new
     * page replaces them.
     */
    private void reloadFirstPage() {
        pageIndex = 1;
        loadPrograms();
        updateFloatText();
    }

    private void loadPrograms() {
        // The full loading view only covers a first page that is not a pull refresh; a pull shows
        // the refresh header instead, and load-more shows the adapter's footer.
        if (pageIndex == 1 && !mPtrFrameLayout.isRefreshing()) {
            showLoading();
        }

        // E.g. a filter click while page 1 is loading: that request holds generation 1, the
        // click's request takes 2, and when the first response arrives it is dropped because 1 !=
        // 2.
        final int generation = ++loadGeneration;
        // Requests 18 programs per page for typeId in sortType order; 18 is also the full-page
        // threshold in handleProgramList.
        ApiClient.getInstance().getProgramList(typeId, pageIndex, 18,
                null, sortType, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
                    @Override
                    public void onSuccess(ProgramListObject data) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        handleProgramList(data);
                    }

                    @Override
                    public void onError(Throwable e, int code, String message) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        handleLoadError(e, code, message);

                    }
                });
    }

    private void handleProgramList(ProgramListObject data) {
        // 结束刷新头
        if (mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }

        hideLoading();

        List<ProgramListObject.ProgramListItem> programs = data.getList();
        if (programs == null) {
            programs = new ArrayList<ProgramListObject.ProgramListItem>();
        }
        int errorIdListSize = 0;
        if (data.errorIdList != null) {
            errorIdListSize = data.errorIdList.size();
        }
        Logger.debug("errorIdListSize:" + errorIdListSize);
        // pageSize counts returned items plus errorIdList entries, before filterHidden removes
        // anything, so hidden or failed items do not make a full page look short. E.g. 15 items
        // and 3 error ids give 18, so another page is requested.
        int pageSize = programs.size() + errorIdListSize;
        Logger.debug("pageSize:" + pageSize);
        // Page 1 replaces the data and scrolls to the top; 0 results shows the no-data state,
        // fewer than 18 ends load-more (or shows no-data when only error ids came back), and 18 or
        // more allows another page and moves pageIndex to 2.
        if (pageIndex == 1) {
            programListAdapter.setNewData(ProgramHelper.filterHidden(programs));
            mRecyclerView.smoothScrollToPosition(0);
            if (pageSize == 0) {
                Logger.debug("ProgramListActivity", "第一页都没有数据");
                showStateMessage(0, getResources().getString(R.string.channel_no_data));
            } else if (pageSize < 18) {
                Logger.debug("ProgramListActivity", "第一页加载完，没有更多了");
                if (programs.size() == 0) {
                    showStateMessage(0, getResources().getString(R.string.channel_no_data));
                } else {
                    programListAdapter.loadMoreEnd();
                }
            } else {
                Logger.debug("ProgramListActivity", "可以加载下一页");
                programListAdapter.loadMoreComplete();
                pageIndex++;
            }
        } else {
            // Later pages append; a short page ends load-more and a full one advances pageIndex.
            // E.g. page 2 with 10 items appends them and ends paging while pageIndex stays 2.
            programListAdapter.addData(ProgramHelper.filterHidden(programs));
            if (pageSize < 18) {
                Logger.debug("ProgramListActivity", "没有更多了");
                programListAdapter.loadMoreEnd();
            } else {
                Logger.debug("ProgramListActivity", "还可以加载下一页");
                programListAdapter.loadMoreComplete();
                pageIndex++;
            }
        }
    }

    /**
     * On page 1 the list is emptied and the state page shows the message; on later pages only the
     * load-more footer reports the failure, and since pageIndex was not advanced, any later
     * load-more asks for the same page again.
     */
    private void handleLoadError(Throwable e, int code, String message) {
        if (mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }
        if (pageIndex == 1) {
            programListAdapter.setNewData(new ArrayList<ProgramListObject.ProgramListItem>());
            showStateMessage(code, message);
        } else {
            showLoadMoreFail();
        }
    }

    private void showLoading() {
        mStateLayout.showLoadingView();
    }

    /**
     * Also re-enables pull-to-refresh, which showStateMessage turned off.
     */
    private void hideLoading() {
        mStateLayout.loadingComplete();
        pullToRefreshEnabled = true;
    }

    private void showLoadMoreFail() {
        programListAdapter.loadMoreFail();
    }

    /**
     * Code 0 means an empty result and shows the no-data image and text; any other code shows the
     * service-error image with the given message and a refresh listener that reloads page 1.
     * Pull-to-refresh stays off until data arrives again.
     */
    private void showStateMessage(int code, String message) {
        pullToRefreshEnabled = false;
        if (code == 0) {
            mStateLayout.setResources(R.drawable.image_no_data, "暂无相关数据", false).show();
        } else {
            mStateLayout.setResources(R.drawable.image_service_exception, message, true).show();
            mStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    reloadFirstPage();
                }
            });
        }
    }

    /**
     * Header, loading-footer and empty views get zero-width lines in every decoration, so only
     * program items receive spacing.
     */
    private boolean isSpecialItemType(int itemType) {
        return itemType == BaseQuickAdapter.HEADER_VIEW
                || itemType == BaseQuickAdapter.LOADING_VIEW
                || itemType == BaseQuickAdapter.EMPTY_VIEW;
    }
}
