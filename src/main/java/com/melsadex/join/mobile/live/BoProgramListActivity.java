/*
 * Shows a two-column grid of programs for one category, with a header of horizontally scrolling
 * filter rows (a sort row and a sub-category row) above it. initViews finds the category and
 * builds the grid and the header. It then calls buildFilters, which fills the rows and sends the
 * first requestPrograms. Filter taps, pull-to-refresh, the error retry and later resumes all go
 * through reloadPrograms, which resets pageNum to 1. The adapter's load-more callback calls
 * requestPrograms with the pageNum that handleProgramList has already moved on. requestSeq makes
 * sure only the newest request's response is applied, and refreshEnabled turns pull-to-refresh off
 * while an empty or error state is showing.
 */
package com.melsadex.join.mobile.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.widget.SpaceItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.homed.widget.PageStateLayout;
import com.melsadex.join.mobile.live.adapter.BoProgramAdapter;
import com.melsadex.join.mobile.live.adapter.FilterAdapter;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BoProgramListActivity extends BaseActivity {

    NormalToolBar toolBar;
    PageStateLayout pageStateLayout;
    PtrHTFrameLayout ptrFrameLayout;
    RecyclerView recyclerView;

    RelativeLayout floatLayout;
    TextView floatText;


    /**
     * Id of the sub-category to preselect, read from the intent extra. It stays 0 when the extra
     * is missing, and then it only matches a child whose id is 0.
     */
    private int secondLevelId;
    private TypeListObject.TypeChildren typeChildren;

    private int typeId;
    LinearLayout headerLayout;
    BoProgramAdapter programAdapter;

    /**
     * Category id sent with every request. It is the parent typeId when 全部 is chosen, otherwise
     * the chosen child's id, kept as a string because it is copied from a filter's params.
     */
    private String selectedChildId;
    /**
     * Cleared while an empty or error state is shown and set again by hideLoading once a response
     * arrives. checkCanDoRefresh refuses the pull gesture while it is false.
     */
    private boolean refreshEnabled = true;
    /**
     * Page to ask for next. handleProgramList increments it only after a full page arrives.
     */
    private int pageNum = 1;
    /**
     * Incremented for every request. Each callback compares its captured id with the current value
     * and drops its result when a newer request has been sent since.
     */
    private int requestSeq = 0;
    private String sortValue = "1"; //1:最热  4:最新  3:好评

    //初始化过滤条件参数
    private List<List<FilterBean>> filterGroups = new ArrayList<>();
    /**
     * filterGroups and filterTypes are parallel lists. Index i of filterTypes holds the type code
     * (100 or 101) of the row whose entries are at index i of filterGroups, and setupFilterViews
     * walks both with the same index.
     */
    private List<Integer> filterTypes = new ArrayList<>();

    /**
     * Lets onResume skip the first call, which follows onCreate where the first request is already
     * sent, and refresh on each later return to the screen.
     */
    boolean firstResume = true;

    /**
     * Only the sub-category to preselect travels in the intent; the parent category is looked up
     * later by loadTypeChildren.
     */
    public static Intent createIntent(Context context, int secondLevelId) {
        Intent intent = new Intent(context, BoProgramListActivity.class);
        intent.putExtra("extra_second_level_id", secondLevelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_activity_program_list);
        secondLevelId = getIntent().getIntExtra("extra_second_level_id", 0);
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            // Each resume after the first reloads the list through the pull-to-refresh header.
            // When no category was found there is no list to reload, so the check on typeChildren
            // is needed.
            if (typeChildren != null && ptrFrameLayout != null) {
                ptrFrameLayout.autoRefresh();
            }
        }
        firstResume = false;
    }

    /**
     * The category is looked up by the AppConfig.typeCode12 position, not taken from the intent;
     * the result may be null.
     */
    private TypeListObject.TypeChildren loadTypeChildren() {
        int position = AppConfig.typeCode12;
        return BaseApplication.getTypeByLabelPosition(position);
    }

    protected void initViews() {
        toolBar = (NormalToolBar) findViewById(R.id.toolbar);
        pageStateLayout = (PageStateLayout) findViewById(R.id.pageStateLayout);
        ptrFrameLayout = (PtrHTFrameLayout) findViewById(R.id.ptrFrameLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        floatLayout = (RelativeLayout) findViewById(R.id.rl_floatView);
        floatText = (TextView) findViewById(R.id.tv_floatText);

        toolBar.setBackText("");

        ptrFrameLayout.setSupportHorizontalScroll(true);

        typeChildren = loadTypeChildren();
        // Without a category there is nothing to list. The empty state is shown, pull-to-refresh
        // stays off, and the adapter, header and filters are never created, so code that touches
        // them must not run on this path.
        if(typeChildren == null) {
            refreshEnabled = false;
            showEmptyState();
            return;
        }
        typeId = typeChildren.getId();

        toolBar.setTitleText(typeChildren.getName());

        initRecyclerView();

        programAdapter = new BoProgramAdapter(new ArrayList<ProgramListItem>());
        // The header is a vertical LinearLayout that addFilterRow later fills with one
        // RecyclerView and one divider per filter row. As the adapter's header it takes grid
        // position 0, which the item decoration and the scroll listener both allow for.
        headerLayout = new LinearLayout(this);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(5));
        headerLayout.setLayoutParams(params);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        programAdapter.setHeaderView(headerLayout);
        // The load-more callback reuses requestPrograms with the current pageNum, which
        // handleProgramList has already moved to the next page.
        programAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestPrograms();
            }
        }, recyclerView);

        programAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProgramListItem programInfo = programAdapter.getItem(position);
                if (programInfo == null) {
                    return;
                }
                // Only items whose type is 22 react to a tap. A logged-in user is sent to
                // BoDispatchActivity with the item's creator id, room id and status; anyone else
                // gets the login dialog. Other types do nothing.
                switch (programInfo.getType()) {
                    case 22:
                        if (isLoggedIn()) {
                            Intent intent = new Intent(BoProgramListActivity.this, BoDispatchActivity.class);
                            intent.putExtra("EXTRA_ACTION_TYPE", 3);
                            intent.putExtra("EXTRA_ANCHOR_ID", programInfo.creater_id+"");
                            intent.putExtra("EXTRA_ROOM_ID", programInfo.getId());
                            intent.putExtra("EXTRA_ROOM_STATUS", programInfo.status);
                            BoProgramListActivity.this.startActivity(intent);
                        }else{
                            showLoginDialog();
                        }
                        break;
                }
            }
        });

        recyclerView.setAdapter(programAdapter);

        // buildFilters must run after headerLayout and programAdapter exist, because it adds rows
        // to the header and ends by sending the first request.
        buildFilters();
    }

    private void initRecyclerView() {
        // Two columns per row. The decoration gives each outer edge 10 and each side of the shared
        // middle edge 5, so both columns get the same gaps.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this) {
            @Override
            public SpaceItemDecoration.Divider getDivider(RecyclerView parent, int position) {
                int viewType = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.white);
                // Header, load-more and empty views span the row, so they get only zero-width
                // lines instead of column spacing.
                if (isSpecialViewType(viewType)) {
                    return new SpaceItemDecoration.Builder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .build();
                } else {
                    // The header sits at position 0, so shifting by one makes the first program
                    // index 0. Example: position 1 gives 0 and gets the left-column spacing,
                    // position 2 gives 1 and gets the right-column spacing, and position 3 gives 0
                    // again. Position 0 would give -1 and fall to the default, empty divider.
                    int index = (position - 1) % 2;//有header view,index+1
                    switch (index) {
                        case 0://left
                            return new SpaceItemDecoration.Builder()
                                    .setLeftSideLine(true, color, 10, 0, 0)
                                    .setRightSideLine(true, color, 5, 0, 0)
                                    .setBottomSideLine(true, color, 10, 0, 0)
                                    .build();
                        case 1://right
                            return new SpaceItemDecoration.Builder()
                                    .setLeftSideLine(true, color, 5, 0, 0)
                                    .setRightSideLine(true, color, 10, 0, 0)
                                    .setBottomSideLine(true, color, 10, 0, 0)
                                    .build();
                        default:
                            return new SpaceItemDecoration.Builder()
                                    .build();
                    }

                }
            }
        });
    }

    protected void initListeners() {
        toolBar.setOnTilteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回recyclerView页面顶部,点击title栏调用
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // The grid manager passes this check because GridLayoutManager extends
                    // LinearLayoutManager. Tapping the title jumps to the top only when the first
                    // visible item is past the header.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition > 0) {
                        hideFloatView();
                    }
                }
            }
        });
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions must hold: refreshEnabled is off while an empty or error page is
                // shown, and the default check allows the pull only when the list is scrolled to
                // its top.
                return refreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadPrograms();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling toward later items hides the floating summary bar. Scrolling back
                // shows it, unless the header at position 0 is already visible, since the filters
                // themselves are then on screen.
                if (dy > 0) {
                    Logger.debug("onScrolledUp");
                    floatLayout.setVisibility(View.GONE);
                } else if (dy < 0) {
                    Logger.debug("onScrolledDown");
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (firstVisiblePosition == 0) {
                            floatLayout.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Returning early when the bar is already visible keeps the slide-in animation
                    // from restarting on every scroll event of one drag.
                    if (floatLayout.getVisibility() == View.VISIBLE)
                        return;
                    floatLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator ob1 = ObjectAnimator.ofFloat(floatLayout, "translationX", 0, 0);
                    // The bar slides 50 dp down from its laid-out position over 500 ms; ob1
                    // animates translationX from 0 to 0.
                    ObjectAnimator ob2 = ObjectAnimator.ofFloat(floatLayout, "translationY", 0, DensityUtil.dpToPx(50));
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ob1, ob2);
                    set.setDuration(500).start();
                }

            }
        });

        floatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatView();
            }
        });
    }

    /**
     * Used by both the title tap and a tap on the floating bar. Jumping to position 0 brings the
     * filter header back into view, so the summary bar is hidden.
     */
    private void hideFloatView() {
        recyclerView.scrollToPosition(0);
        floatLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        pageStateLayout.configure(R.drawable.live_image_no_data, "暂无栏目数据", false).showErrorState();
    }

    BaseQuickAdapter.OnItemClickListener filterClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            FilterAdapter filterAdapter = (FilterAdapter)adapter;
            FilterBean filterInfo = filterAdapter.getItem(position);
            // A tap on the entry that is already selected is ignored, so repeating a choice sends
            // no request. Otherwise the adapter marks the new entry, and the row's type code
            // decides which request parameter changes before the list reloads from page 1.
            if (filterInfo != null && !filterInfo.selected) {
                Logger.debug("click filter info:" + filterInfo);
                filterAdapter.selectItem(position);

                switch (filterInfo.type) {
                    case 100://sort
                        sortValue = filterInfo.params;
                        reloadPrograms();
                        break;
                    case 101://filter
                        selectedChildId = filterInfo.params;
                        reloadPrograms();
                        break;
                }
            }
        }
    };

    /**
     * Called once from initViews. It appends to filterGroups and filterTypes, so a second call
     * would add duplicate rows to the header.
     */
    private void buildFilters() {
        // Resetting here keeps sortValue in step with the sort row, which starts with the 最热 entry
        // ("1") marked.
        sortValue = "1";
        List<FilterBean> sortFilters = new ArrayList<>();
        sortFilters.add(new FilterBean("最热", false, true, "1", 100));
        sortFilters.add(new FilterBean("最新", false, false, "4", 100));
        sortFilters.add(new FilterBean("好评", false, false, "3", 100));
        filterGroups.add(sortFilters);
        filterTypes.add(100);

        List<FilterBean> typeFilters = new ArrayList<>();
        // The 全部 entry sends the parent typeId as its params, so choosing it requests the whole
        // category. It starts marked, as the later reset of its selected flag relies on.
        typeFilters.add(new FilterBean("全部", true, true, "" + typeId, 101));
        selectedChildId = ""+typeId;
        boolean hasSelected = false;
        if (typeChildren.getChildren() != null && typeChildren.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren type : typeChildren.getChildren()) {
                FilterBean filter;
                // Only the first child whose id equals secondLevelId is marked, even if ids
                // repeat. Each child's own children are carried on its filter entry.
                if (!hasSelected && type.getId() == secondLevelId) {
                    hasSelected = true;
                    filter = new FilterBean(type.getName(), false, true, ""+type.getId(), 101);
                } else {
                    filter = new FilterBean(type.getName(), false, false, ""+type.getId(), 101);
                }
                filter.children = type.getChildren();
                typeFilters.add(filter);
            }
        }
        // When a child was matched, 全部 is unmarked so the row has one selected entry, and the
        // request uses that child. Example: children with ids 7 and 9 and secondLevelId 9 give
        // selectedChildId "9". A secondLevelId of 5 matches neither and leaves it at the parent
        // typeId.
        if (hasSelected) {
            typeFilters.get(0).selected = false;
            selectedChildId = "" + secondLevelId;
        }
        filterGroups.add(typeFilters);
        filterTypes.add(101);

        setupFilterViews();
    }

    private void setupFilterViews() {
        //添加过滤条件
        for (int i =0; i < filterGroups.size(); i++) {
            int type = filterTypes.get(i);
            List<FilterBean> filters = filterGroups.get(i);
            addFilterRow(type, filters);
        }

        adjustHeaderMargin();
        updateFloatText();
        requestPrograms();


        scrollToSelectedFilter();
    }

    /**
     * 调整加载框margin_top,防止覆盖header
     */
    private void adjustHeaderMargin() {
        // measure(0, 0) passes unspecified size specs, so the header reports the height its rows
        // want before any layout pass. The cast needs pageStateLayout's layout params to be
        // FrameLayout.LayoutParams.
        headerLayout.measure(0, 0);
        int height = headerLayout.getMeasuredHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageStateLayout.getLayoutParams();
        params.topMargin = height;
        pageStateLayout.setLayoutParams(params);
    }

    /**
     * 初始化filter标签（滚动时悬浮text）
     */
    private void updateFloatText() {
        if (filterGroups == null) {
            return;
        }
        //遍历更新filter标签：
        int filterTypeSize = filterGroups.size();

        // Joins the names of selected entries that are not flagged all, putting " • " after each
        // one. Example: selected entries named X and Y build "X • Y • ", and the cut below gives
        // "X • Y"; with nothing to show the text stays empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < filterTypeSize; i++) {
            List<FilterBean> filters = filterGroups.get(i);
            if (filters == null || filters.size() == 0) {
                continue;
            }
            for (FilterBean filterInfo :
                    filters) {
                if (filterInfo.selected && !filterInfo.all) {
                    sb.append(filterInfo.name).append(" • ");
                }
            }
        }
        String text = sb.toString();
        // Cutting at the last separator removes only the trailing " • " left by the loop.
        if (text.lastIndexOf(" • ") != -1) {
            text = text.substring(0, text.lastIndexOf(" • "));
        }
        if (floatText != null) {
            floatText.setText(text);
        }
    }

    /**
     * 滚动至二级栏目ID对应的filterInfo
     */
    private void scrollToSelectedFilter() {
        // The index of the matching child within typeChildren's children is used as the row
        // position. Index 0 and no match both leave 0, and then the method returns without
        // scrolling.
        int selectVisiblePosition = 0;
        if (typeChildren.getChildren() != null && typeChildren.getChildren().size() > 0) {
            for (int i = 0; i < typeChildren.getChildren().size(); i++) {
                if(typeChildren.getChildren().get(i).getId() == secondLevelId){
                    selectVisiblePosition = i;
                    break;
                }
            }
        }
        if (selectVisiblePosition == 0) {
            return;
        }
        final int position = selectVisiblePosition;
        // The scroll waits 500 ms after the header rows are attached. It then finds the type row
        // by the tag addFilterRow gave it, "tag_filter_recyclerView_" plus 101.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = headerLayout.findViewWithTag("tag_filter_recyclerView_101");
                if (view != null) {
                    RecyclerView filterRecyclerView = (RecyclerView) view;
                    RecyclerView.LayoutManager layoutManager = filterRecyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        }, 500);
    }

    /**
     * Each row is a horizontal RecyclerView followed by a half-dp divider, both tagged with the
     * row's type code. A null or empty list still adds both views, only hidden, so lookups by tag
     * still find them.
     */
    private void addFilterRow(int type, List<FilterBean> filters) {
        //创建RecyclerView
        RecyclerView recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(5);
        params.bottomMargin = DensityUtil.dpToPx(5);
        recyclerView.setLayoutParams(params);
        recyclerView.setPadding(DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        FilterAdapter filterAdapter = new FilterAdapter(filters);
        filterAdapter.setOnItemClickListener(filterClickListener);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setTag("tag_filter_recyclerView_" + type);
        headerLayout.addView(recyclerView);

        //添加分隔横线
        View filterBottomLine = new View(this);
        filterBottomLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(0.5f)));
        filterBottomLine.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        filterBottomLine.setTag("tag_filter_bottomLine_" + type);
        if (filters != null && filters.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            filterBottomLine.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            filterBottomLine.setVisibility(View.GONE);
        }
        headerLayout.addView(filterBottomLine);
    }

    /**
     * Shared by filter taps, pull-to-refresh, the resume refresh and the error retry. The float
     * text is updated too, because a filter choice may have changed.
     */
    private void reloadPrograms() {
        pageNum = 1;
        requestPrograms();
        updateFloatText();
    }

    private void requestPrograms() {
        // The full-page loading view is shown only for a first page that is not already showing
        // the pull-to-refresh header. Load-more pages show no loading view here.
        if (pageNum == 1) {
            if (!ptrFrameLayout.isRefreshing()) {
                showLoading();
            }
        }
        // Example: request 3 is in flight when the user picks a new sort, so request 4 is sent and
        // requestSeq becomes 4. When request 3 answers, its id no longer matches, and its result
        // or error is dropped.
        final int requestId = ++requestSeq;
        //数据请求
        ApiClient.getInstance().getProgramList(selectedChildId, pageNum, 18, null, sortValue, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject result) {
                if (requestId != requestSeq) {
                    return;
                }
                handleProgramList(result);
            }

            @Override
            public void onError(Throwable e, int code, String msg) {
                if (requestId != requestSeq) {
                    return;
                }
                handleRequestError(e, code, msg);
            }
        });
    }

    private void handleProgramList(ProgramListObject res) {
        // The refresh header is closed only when this response came from a pull; hideLoading then
        // removes the page-level loading view and turns pull-to-refresh back on.
        if (ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
        }
        hideLoading();

        List<ProgramListItem> list = res.getList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // Ids in errorIdList count toward the page size. So a page of 15 items plus 3 error ids
        // counts as 18, is treated as full, and another page is requested.
        int errorIdListSize = (res.errorIdList != null) ? res.errorIdList.size() : 0;

        Logger.debug("errorIdListSize:" + errorIdListSize);

        int pageSize = list.size() + errorIdListSize;
        Logger.debug("pageSize:" + pageSize);

        // A first page replaces the adapter's data and scrolls to the top; later pages are
        // appended.
        if (pageNum == 1) {
            programAdapter.setNewData(list);
            //初始化时置顶
            recyclerView.smoothScrollToPosition(0);
            if (pageSize == 0) {
                Logger.debug("BoProgramListActivity", "第一页都没有数据");
                showStatus(0, getResources().getString(R.string.empty_data));
            } else if (pageSize < 18) {
                Logger.debug("BoProgramListActivity", "第一页加载完，没有更多了");
                // A short first page ends paging. If every entry was an error id, so no item came
                // back, the empty state is shown instead.
                if(list.size() == 0){//接口返回错误的频道，列表条目为0，显示空视图
                    showStatus(0, getResources().getString(R.string.empty_data));
                }else{
                    programAdapter.loadMoreEnd();
                }
            } else {
                Logger.debug("BoProgramListActivity", "可以加载下一页");
                programAdapter.loadMoreComplete();
                // pageNum advances only here and in the matching branch below, so the next
                // load-more asks for the following page. Example: page 1 with 18 entries moves
                // pageNum to 2; a page 2 with 10 entries then ends paging and leaves pageNum at 2.
                pageNum++;
            }
        } else {
            programAdapter.addData(list);
            if (pageSize < 18) {
                Logger.debug("BoProgramListActivity", "没有更多了");
                programAdapter.loadMoreEnd();
            } else {
                Logger.debug("BoProgramListActivity", "还可以加载下一页");
                programAdapter.loadMoreComplete();
                pageNum++;
            }

        }
    }

    private void handleRequestError(Throwable error, int errorCode, String message) {
        //加载网络失败时或接口报错时跳转error页面
        if (ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
        }
        // A failed first page clears the list and shows the status page. A failed later page keeps
        // the loaded items and only marks the load-more as failed; pageNum is unchanged, so a
        // retry asks for the same page.
        if (pageNum == 1) {
            programAdapter.setNewData(new ArrayList<ProgramListItem>());
            showStatus(errorCode, message);
        } else {
            showLoadMoreFailed();
        }
    }

    //header、加载更多、空视图类型
    private boolean isSpecialViewType(int viewType) {
        return viewType == 273 || viewType == 546 || viewType == 1365;
    }

    private void showLoading() {
        pageStateLayout.showLoading();
    }

    /**
     * A response that clears the loading view also turns pull-to-refresh back on, undoing
     * showStatus.
     */
    private void hideLoading() {
        pageStateLayout.hide();
        refreshEnabled = true;
    }

    private void showLoadMoreFailed() {
        programAdapter.loadMoreFail();
    }

    private void showStatus(int errorCode, String message) {
        refreshEnabled = false;
        // Code 0 means no data and shows a no-data page with no retry listener. Any other code
        // shows the given message with a retry that calls reloadPrograms. Both cases turn off
        // pull-to-refresh until a later response reaches hideLoading.
        if (errorCode == 0) {
            pageStateLayout.configure(R.drawable.live_image_no_data, "暂无相关数据", false).showErrorState();
        } else {
            pageStateLayout.configure(R.drawable.image_service_exception, message, true).showErrorState();
            pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    reloadPrograms();
                }
            });
        }
    }
}
