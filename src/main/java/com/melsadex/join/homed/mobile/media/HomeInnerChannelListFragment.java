/*
 * Shows one channel category as a paged, pull-to-refresh list, or the user's favourite channels
 * when the type id is "0". loadData resets to page 1 and calls requestChannelList or
 * requestFavoriteList. Both replies go through programListener to onProgramsLoaded or onLoadError,
 * which fill the adapter, advance pageIndex and switch the MultiStatusFrameLayout between loading,
 * content, empty and error views. Load-more requests the next page from the same pageIndex. After
 * each successful load, and while the fragment is visible and resumed, a main-thread Handler
 * rebinds the rows every five minutes without fetching again.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.melsadex.android.widget.GridDividerDecoration;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.NetworkUtils;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.log.ProgramLauncher;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeInnerChannelListFragment extends AbsBaseFragment {


    @BindView(R.id.ptrFrameLayout)
    PtrClassicFrameLayout mPtrClassicFrameLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mWrapChannelListMultiStatusFrameLayout;

    /**
     * Read from the "channelTypeId" argument in initView. It is sent to getProgramList and used as
     * the launch label, and the value "0" selects favourites mode.
     */
    private String channelTypeId;
    private ChannelAdapter channelAdapter;

    /**
     * One-based page to request next. loadData resets it to 1, and it rises only after a full page
     * arrives, so a failed page is requested again on the next load-more.
     */
    private int pageIndex = 1;

    /**
     * View ids handed to showLoading by both loadData and the retry button; initData fills it with
     * the pull-to-refresh frame id.
     */
    private ArrayList<Integer> idList;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rebinds every row and then schedules itself again, so once started it repeats every five
     * minutes until cancelUpdate removes it. Before the adapter exists it does nothing and does
     * not repeat.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
                scheduleUpdate();
            }
        }
    };

    public static HomeInnerChannelListFragment newInstance(String typeId) {
        HomeInnerChannelListFragment fragment = new HomeInnerChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelTypeId", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the rebind loop. Showing again restarts it with the full five-minute delay,
        // not an immediate rebind.
        if (hidden) {
            cancelUpdate();
        } else {
            scheduleUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts an immediate rebind, and that run arms the next five-minute one, so rows refresh
        // as soon as the screen returns.
        postRefresh();
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelTypeId = bundle.getString("channelTypeId");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new GridDividerDecoration(getResources().getColor(R.color.app_line_color), 0, 2, 546));

        idList = new ArrayList<>();
        idList.add(R.id.ptrFrameLayout);

        channelAdapter = new ChannelAdapter(new ArrayList<ProgramListObject.ProgramListItem>());
        // Rows with is_effective equal to 1 only show the not-supported message and are never
        // launched. Other rows launch with the category id as label and action parameter 5, and a
        // reported play error shows the inherited login tip.
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProgramListObject.ProgramListItem current = channelAdapter.getItem(position);
                if (current == null) {
                    return;
                }
                if (current.is_effective == 1) {
                    showMessage(getResources().getString(R.string.app_non_support_play));
                    return;
                }

                ProgramLauncher.newBuilder(getContext(), current.getType(), current.getId())
                        .setLabel("" + channelTypeId)
                        .setActionParam(5L)
                        .setListener(new ProgramLauncher.ActionCallback() {
                            @Override
                            public void onAction(int itemId, boolean playError) {
                                if (playError) {
                                    showLoginTip();
                                }
                            }
                        })
                        .build().launch();
            }
        });
        // Uses the current pageIndex without resetting it, so it fetches the page after the last
        // full one or retries a page that failed.
        channelAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isFavoriteChannel()) {
                    requestFavoriteList();
                } else {
                    requestChannelList();
                }
            }
        }, mRecyclerView);

        mRecyclerView.setAdapter(channelAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The frame is already refreshing here, so loadData skips the full-screen loading
                // view.
                loadData();
            }
        });
    }

    private void postRefresh(){
        if (handler != null) {
            handler.post(updateRunnable);
        }
    }

    private void scheduleUpdate() {
        // removeCallbacks drops every pending copy, including one queued by postRefresh, so right
        // after this call exactly one delayed run is pending; 5 * 60 * 1000 is 300000 ms.
        cancelUpdate();
        if (handler != null) {
            Logger.log("setUpdateTimer");
            handler.postDelayed(updateRunnable, 5 * 60 * 1000);
        }
    }

    private void cancelUpdate(){
        if (handler != null) {
            Logger.log("cancelUpdateTimer");
            handler.removeCallbacks(updateRunnable);
        }
    }

    private boolean isFavoriteChannel(){
        return "0".equals(channelTypeId);
    }

    @Override
    protected void lazyLoad(boolean isViewCreated) {
        // Favourites always pass true to the base lazy-load logic and other categories pass false,
        // whatever isViewCreated says; lazyLoadOnResume follows the same rule.
        if (isFavoriteChannel()) {
            super.lazyLoad(true);
        } else {
            super.lazyLoad(false);
        }
    }

    @Override
    protected void lazyLoadOnResume(boolean isViewCreated) {
        if (isFavoriteChannel()) {
            super.lazyLoadOnResume(true);
        } else {
            super.lazyLoadOnResume(false);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (!mPtrClassicFrameLayout.isRefreshing()) {
            mWrapChannelListMultiStatusFrameLayout.showLoading(idList);
        }
        // Reset before the request so the reply is handled as a first page.
        pageIndex = 1;
        if (isFavoriteChannel()) {
            requestFavoriteList();
        } else {
            requestChannelList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_home_fragment_inner_list;
    }

    class ChannelAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem, BaseViewHolder> {

        public ChannelAdapter(List<ProgramListObject.ProgramListItem> data) {
            super(R.layout.list_item_channel, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProgramListObject.ProgramListItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, ProgramListObject.ProgramListItem item) {
            ImageView playBtn = (ImageView) holder.getView(R.id.channel_play_icon);
            playBtn.setColorFilter(ContextCompat.getColor(HomeInnerChannelListFragment.this.getContext(), AppConfig.themeColorRes));
            holder.setVisible(R.id.vip_text, item.getIs_purchased() == 0);
            holder.setText(R.id.channel_name, item.getName());
            holder.setProgress(R.id.progress, ProgramHelper.getProgressPercent(item));
            ImageView image = (ImageView) holder.getView(R.id.img);
            if (item.getPoster_list() != null) {
                String poster;
                // Logo-less styles use the real-time poster URL passed through appendJackTime;
                // other styles take the poster for AppConfig.posterSize. A null poster list or an
                // empty URL falls back to the default horizontal poster.
                if (AppStyleHelper.getInstance().isNotLogoStyle()) {
                    poster = ProgramHelper.appendJackTime(item.getPoster_list().getRealtimePostUrl());
                } else {
                    poster = item.getPoster_list().getPostUrlBySize(AppConfig.posterSize);
                }
                if (!TextUtils.isEmpty(poster)) {
                    ImageLoader.loadImageWithPlaceholderAndError(image.getContext(), poster, R.drawable.app_default_horizontal_poster, R.drawable.app_default_horizontal_poster, image);
                } else {
                    image.setImageResource(R.drawable.app_default_horizontal_poster);
                }
            } else {
                image.setImageResource(R.drawable.app_default_horizontal_poster);
            }
            // The first pf_info entry gives the programme title; with no entries a fixed
            // no-programme text is shown.
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                holder.setText(R.id.channel_play, item.getPf_info().get(0).getName());
            } else {
                holder.setText(R.id.channel_play, "无节目信息");
            }
        }
    }


    ApiCallback<ProgramListObject> programListener = new ApiCallback<ProgramListObject>(ProgramListObject.class){
        @Override
        public void onSuccess(ProgramListObject model) {
            onProgramsLoaded(model);
        }

        @Override
        public void onError(Throwable e, int code, String result) {
            onLoadError(e, code, result);
        }
    };

    private void requestChannelList() {
        // Asks for 20 items per page. onProgramsLoaded tests against the same 20 to decide whether
        // another page exists, so both must change together.
        ApiClient.getInstance().getProgramList(channelTypeId, pageIndex, 20, null, null, programListener);
    }

    private void requestFavoriteList() {
        // 请求喜爱列表
        if (!isLoggedIn()) {
            mWrapChannelListMultiStatusFrameLayout.showError(R.drawable.image_no_data, "", "暂无喜爱频道", "立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            ApiClient.getInstance().getFavoriteList(pageIndex, 20, "1", "1", "1", programListener);
        }
    }

    /**
     * Judges paging by the raw reply size, items plus errorIdList entries, before filterHidden
     * removes rows. For example, 18 items and 2 error ids make 20, so the page counts as full and
     * pageIndex advances even if some rows are hidden. 15 items and no errors make 15, which ends
     * load-more.
     */
    private void onProgramsLoaded(ProgramListObject result) {
        if (mPtrClassicFrameLayout.isRefreshing()) {
            mPtrClassicFrameLayout.refreshComplete();
        }
        mWrapChannelListMultiStatusFrameLayout.showContent();
        List<ProgramListObject.ProgramListItem> programs = result.getList();
        if (programs == null) {
            programs = new ArrayList<>();
        }
        int errorListSize = 0;
        if (result.errorIdList != null) {
            errorListSize = result.errorIdList.size();
        }
        Logger.log("errorIdListSize:" + errorListSize);
        int pageSize = programs.size() + errorListSize;
        Logger.log("pageSize:" + pageSize); // 成功 + 失败列表总数 >= 20，表示可以加载下一页
        // Page 1 replaces the whole list and scrolls to the top. A short reply holding only error
        // ids, say 0 items and 3 errors, shows the empty view just as an empty reply does, while a
        // short reply that has items ends load-more.
        if (pageIndex == 1) {//说明是刷新
            channelAdapter.setNewData(ProgramHelper.filterHidden(programs));
            mRecyclerView.smoothScrollToPosition(0);
            if (pageSize == 0) {
                Logger.log("HomeInnerChannelListFragment", "第一页都没有数据");
                showErrorState(0, getResources().getString(R.string.channel_no_data));
            } else if (pageSize < 20) {
                Logger.log("HomeInnerChannelListFragment", "第一页加载完，没有更多了");
                if (programs.size() == 0) {
                    showErrorState(0, getResources().getString(R.string.channel_no_data));
                } else {
                    channelAdapter.loadMoreEnd();
                }
            } else {
                Logger.log("HomeInnerChannelListFragment", "可以加载下一页");
                channelAdapter.loadMoreComplete();
                pageIndex++;
            }
        } else {
            channelAdapter.addData(ProgramHelper.filterHidden(programs));
            if (pageSize < 20) {
                Logger.log("HomeInnerChannelListFragment", "没有更多了");
                channelAdapter.loadMoreEnd();
            } else {
                Logger.log("HomeInnerChannelListFragment", "还可以加载下一页");
                channelAdapter.loadMoreComplete();
                pageIndex++;
            }
        }
        scheduleUpdate();
    }

    private void onLoadError(Throwable e, int code, String msg) {
        if (mPtrClassicFrameLayout.isRefreshing()) {
            mPtrClassicFrameLayout.refreshComplete();
        }
        // On page 1 the list is cleared and an error view shown. On later pages only the load-more
        // footer reports failure, and pageIndex stays as it is, so the next load-more requests the
        // same page.
        if (pageIndex == 1) {
            channelAdapter.setNewData(new ArrayList<ProgramListObject.ProgramListItem>());
            showErrorState(code, msg);
        } else {
            onLoadMoreFailed();
        }
    }

    private void onLoadMoreFailed() {
        channelAdapter.loadMoreFail();
    }

    /**
     * Does not reset pageIndex. It still fetches page 1, because the error views that carry this
     * listener are shown only while pageIndex is 1.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWrapChannelListMultiStatusFrameLayout.showLoading(idList);
            if (isFavoriteChannel()) {
                requestFavoriteList();
            } else {
                // 普通列表加载
                requestChannelList();
            }
        }
    };

    private void showErrorState(int code, String msg) {
        // Code 0, passed for an empty first page, shows the empty view with no retry. For the
        // three negative codes: no network type shows the disconnection view, an available network
        // shows the service-exception view with the code in brackets, and anything else shows the
        // network-disabled view. Any other code shows the service-exception view. Every error case
        // clears the inherited isLoaded flag and offers retryClickListener.
        switch (code) {
            case 0:
                mWrapChannelListMultiStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", msg);
                break;
            case -10000:
            case -10001:
            case -10002:
                isLoaded = false;
                if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                    mWrapChannelListMultiStatusFrameLayout.showError(R.drawable.image_network_not_connection, "", getResources().getString(R.string.network_disconnection), getResources().getString(R.string.app_error_text_try_again), retryClickListener);
                } else {
                    if (NetworkUtils.isNetworkAvailable()) {
                        mWrapChannelListMultiStatusFrameLayout.showError(R.drawable.image_service_exception, "", getResources().getString(R.string.service_exception) + "【" + code + "】", getResources().getString(R.string.app_error_text_try_again), retryClickListener);
                    } else {
                        mWrapChannelListMultiStatusFrameLayout.showError(R.drawable.image_network_disable, "", getResources().getString(R.string.network_disable), getResources().getString(R.string.app_error_text_try_again), retryClickListener);
                    }
                }
                break;
            default:
                isLoaded = false;
                mWrapChannelListMultiStatusFrameLayout.showError(R.drawable.image_service_exception, "", getResources().getString(R.string.service_exception) + "【" + code + "】", getResources().getString(R.string.app_error_text_try_again), retryClickListener);
                break;
        }
    }
}
