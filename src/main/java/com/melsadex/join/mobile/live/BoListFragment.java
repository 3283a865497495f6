/*
 * Shows a paged, pull-to-refresh list of live rooms for a channel looked up from application
 * config, and sends taps to room viewing, broadcasting or poster setup, each only after a login
 * check. onResume resolves the channel and calls refreshList, which resets to page 1.
 * requestPrograms then fetches 20 items per page, and handleProgramList or handleLoadError use
 * pageNumber to decide whether to replace or append rows and whether more pages remain. pageNumber
 * is the shared state: it advances only after a full page arrives, so each load-more request asks
 * for the next unseen page. PageStateLayout covers the list with loading, empty and error states.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.widget.PageStateLayout;
import com.melsadex.join.mobile.live.anchor.SetPosterActivity;

import cn.melsadex.android.util.Logger;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BoListFragment extends BaseFragment {

    private TextView titleText;
    private TextView titleRightText;
    private RecyclerView recyclerView;
    private PtrHTFrameLayout pullRefreshLayout;
    private PageStateLayout pageStateLayout;
    private View startLiveView;

    /**
     * Stays 0 until onResume finds a channel; it is sent to the API as a string.
     */
    private int channelId = 0;
    /**
     * One-based page to request next; refreshList resets it to 1, and handleProgramList increments
     * it only after a full page.
     */
    private int pageNumber = 1;
    ProgramAdapter adapter;
    /**
     * Cleared when an empty or error state is shown, and set again when hideState removes the
     * overlay.
     */
    private boolean pageReady = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bo_fragment_live_program_list, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    /**
     * A null result means no channel is configured, which onResume turns into the empty-channel
     * state.
     */
    private TypeListObject.TypeChildren getSelectedChannel() {
        return BaseApplication.getTypeByLabelPosition(AppConfig.typeCode12);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment always reloads from page 1 and
        // scrolls to the top.
        TypeListObject.TypeChildren selectedTypeChildren = getSelectedChannel();
        if (selectedTypeChildren == null) {
            showEmptyChannel();
        } else {
            channelId = selectedTypeChildren.getId();
            // Restores the list because showEmptyChannel may have hidden it on an earlier resume.
            pullRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(0);
            refreshList();
        }
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.title_text);
        titleRightText = view.findViewById(R.id.title_right);

        pullRefreshLayout = view.findViewById(R.id.ptr_frameLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        pageStateLayout = view.findViewById(R.id.page_state_layout);
        startLiveView = view.findViewById(R.id.layout_start_live);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProgramAdapter(new ArrayList<ProgramListObject.ProgramListItem>());
        // Calls requestPrograms without resetting pageNumber, so it fetches the page that
        // handleProgramList advanced to.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestPrograms();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the fragment's adapter field because the listener parameter of the same
                // name hides it.
                ProgramListObject.ProgramListItem programItem = BoListFragment.this.adapter.getItem(position);
                if (programItem == null) return;
                // Only items of type 22 react to taps; all other types are ignored.
                if (programItem.getType() != 22) {
                    return;
                }

                if (isLoggedIn()) {
                    Intent intent = new Intent(getContext(), BoDispatchActivity.class);
                    intent.putExtra("EXTRA_ACTION_TYPE", 3);
                    // Appending an empty string turns creater_id into a String extra.
                    intent.putExtra("EXTRA_ANCHOR_ID", programItem.creater_id + "");
                    intent.putExtra("EXTRA_ROOM_ID", programItem.getId());
                    intent.putExtra("EXTRA_ROOM_STATUS", programItem.status);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title jumps back to the first row, but only when the list is already
                // scrolled past it.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstItemPosition > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    // When requirePassword is set, the broadcast screen opens only after the
                    // password dialog reports success.
                    if (LiveConstants.requirePassword) {
                        showPasswordDialog();
                    } else {
                        openBroadcastDispatch();
                    }
                } else {
                    showLoginDialog();
                }
            }
        });
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // The default check lets a pull start only when the content is already scrolled to
                // its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshList();
            }
        });
        startLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    Intent intent = new Intent(getContext(), SetPosterActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
            }
        });
    }

    private void showEmptyChannel() {
        // The list is hidden so that only the no-channel message shows until a later resume finds
        // a channel.
        pullRefreshLayout.setVisibility(View.GONE);
        pageStateLayout.configure(R.drawable.live_image_no_data, "无直播秀栏目", false).showErrorState();
    }

    private void showPasswordDialog() {
        ConfirmBoPasswordDialog promptPasswordDialog = new ConfirmBoPasswordDialog();
        promptPasswordDialog.setListener(new ConfirmBoPasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean success) {
                // A false result leaves the user on the list without navigating.
                if (success) {
                    openBroadcastDispatch();
                }
            }
        });
        promptPasswordDialog.show(getChildFragmentManager(), "ConfirmBoPasswordDialog");
    }

    private void openBroadcastDispatch() {
        Intent intent = new Intent(getContext(), BoDispatchActivity.class);
        intent.putExtra("EXTRA_ACTION_TYPE", 2);
        startActivity(intent);
    }

    private void refreshList() {
        // Resetting to page 1 makes handleProgramList replace the rows instead of appending to
        // them.
        pageNumber = 1;
        requestPrograms();
    }

    private void requestPrograms() {
        // The full-page loading overlay is only for a first page that the pull gesture did not
        // start, since a pull already shows its own header indicator.
        if (pageNumber == 1 && !pullRefreshLayout.isRefreshing()) {
            showLoadingState();
        }

        // The page size of 20 must match the threshold of 20 that handleProgramList uses to detect
        // a full page.
        ApiClient.getInstance().getProgramList(channelId + "", pageNumber, 20, null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject response) {
                handleProgramList(response);
            }

            @Override
            public void onError(Throwable throwable, int httpCode, String errorMessage) {
                handleLoadError(throwable, httpCode, errorMessage);
            }
        });
    }

    private void handleProgramList(ProgramListObject programListObject) {
        // The pull animation is ended on both success and error so the header never stays stuck.
        if (pullRefreshLayout.isRefreshing()) {
            pullRefreshLayout.refreshComplete();
        }
        hideState();

        List<ProgramListObject.ProgramListItem> items = programListObject.getList();
        // A null list is treated as an empty page.
        if (items == null) {
            items = new ArrayList<>();
        }

        int errorIdListSize = 0;
        if (programListObject.errorIdList != null) errorIdListSize = programListObject.errorIdList.size();
        Logger.log(new Object[]{"errorIdListSize:" + errorIdListSize});
        // Items that failed to load still count toward the page size
        int pageSize = items.size() + errorIdListSize;
        Logger.log(new Object[]{"pageSize:" + pageSize});
        // Example: page 1 with 15 items and 5 error ids gives pageSize 20, counted as full, so
        // pageNumber becomes 2. 12 items and no errors give loadMoreEnd. 0 items with 3 error ids
        // give pageSize 3, and since no items are shown the empty state appears.
        if (pageNumber == 1) {
            adapter.setNewData(items);
            recyclerView.smoothScrollToPosition(0);
            if (pageSize == 0) {
                Logger.logWithTag("BoListFragment", "第一页都没有数据");
                showErrorState(0, getResources().getString(R.string.empty_data));
            } else if (pageSize < 20) {
                Logger.logWithTag("BoListFragment", "第一页加载完，没有更多了");
                // Every entry on the page failed, so there is nothing to show even though pageSize
                // is not zero.
                if (items.size() == 0) {
                    showErrorState(0, getResources().getString(R.string.empty_data));
                } else {
                    adapter.loadMoreEnd();
                }
            } else {
                Logger.logWithTag("BoListFragment", "可以加载下一页");
                adapter.loadMoreComplete();
                pageNumber++;
            }
        } else {
            // Later pages are appended; a short page ends loading more, and a full one moves
            // pageNumber on.
            adapter.addData(items);
            if (pageSize < 20) {
                Logger.logWithTag("BoListFragment", "没有更多了");
                adapter.loadMoreEnd();
            } else {
                Logger.logWithTag("BoListFragment", "还可以加载下一页");
                adapter.loadMoreComplete();
                pageNumber++;
            }
        }
    }

    private void handleLoadError(Throwable t, int httpCode, String errorMessage) {
        if (pullRefreshLayout.isRefreshing()) {
            pullRefreshLayout.refreshComplete();
        }
        // A failed first page clears the rows and shows the error overlay. A failed later page
        // keeps the loaded rows and leaves pageNumber unchanged, so a retry asks for the same
        // page.
        if (pageNumber == 1) {
            adapter.setNewData(new ArrayList<ProgramListObject.ProgramListItem>());
            showErrorState(httpCode, errorMessage);
        } else {
            showLoadMoreFailed();
        }
    }

    private void showLoadingState() {
        pageStateLayout.showLoading();
    }

    private void hideState() {
        pageStateLayout.hide();
        pageReady = true;
    }

    private void showLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    private void showErrorState(int httpCode, String errorMessage) {
        pageReady = false;
        // handleProgramList passes httpCode 0 for empty results, which gives the no-data message
        // with no refresh listener. Any other code shows the server's message, and its refresh
        // listener reloads from page 1.
        if (httpCode == 0) {
            pageStateLayout.configure(R.drawable.live_image_no_data, "暂无相关数据", false).showErrorState();
        } else {
            pageStateLayout.configure(R.drawable.image_service_exception, errorMessage, true).showErrorState();
            pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                }
            });
        }
    }

    /**
     * Binds each program item to the big-poster row layout.
     */
    class ProgramAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem, BaseViewHolder> {

        public ProgramAdapter(List<ProgramListObject.ProgramListItem> data) {
            super(R.layout.bo_list_item_bigposter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProgramListObject.ProgramListItem item) {
            fillItemView(helper, item);
        }

        protected void fillItemView(BaseViewHolder holder, ProgramListObject.ProgramListItem item) {
            ImageView postImageView = (ImageView) holder.getView(R.id.poster);
            String posterUrl;
            // Assigns posterUrl inside the condition. The configured large-size poster is used
            // when it exists and is not empty; otherwise the bg_item drawable is loaded.
            if (item.getPoster_list() != null && !TextUtils.isEmpty(posterUrl = item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge))) {
                // Timestamp defeats caching so an updated poster is shown
                String url = posterUrl + "?time=" + System.currentTimeMillis();
                Glide.with(postImageView.getContext())
                        .load(url)
                        .into(postImageView);
            } else {
                Glide.with(postImageView.getContext())
                        .load(R.drawable.bg_item)
                        .into(postImageView);
            }

            // Status 1 is the only case that sets the dot flag to true and shows the online count.
            // Status 0 and any other value show the view count instead, each with its own status
            // label.
            if (item.status == 0) {
                holder.setGone(R.id.tv_dot, false);
                holder.setText(R.id.tv_status, "回看");
                holder.setText(R.id.tv_online_num, item.getShowTimes());
                holder.setText(R.id.tv_num_des, "人看过");
            } else if (item.status == 1) {
                holder.setGone(R.id.tv_dot, true);
                holder.setText(R.id.tv_status, "直播");
                // online_num is concatenated with an empty string so it becomes text for setText.
                holder.setText(R.id.tv_online_num, item.online_num + "");
                holder.setText(R.id.tv_num_des, "人在看");
            } else {
                holder.setGone(R.id.tv_dot, false);
                holder.setText(R.id.tv_status, "冻结");
                holder.setText(R.id.tv_online_num, item.getShowTimes());
                holder.setText(R.id.tv_num_des, "人看过");
            }

            // The room-name view shows the abstract introduction, while the title view shows the
            // program name.
            holder.setText(R.id.tv_room_name, item.getAbstract_Introduction());
            holder.setText(R.id.tv_title, item.getName());

            holder.setText(R.id.tv_roomid, "房间ID：" + item.getId());
        }
    }
}
