/*
 * Shows a paged, pull-to-refresh list of alarms for one list type and plays the selected alarm's
 * monitor video above it, with actions to call, report, submit, relieve or open details for the
 * selected row. Data flows from list to selection to video: loadAlarmList fills the adapter and
 * selects the first row, refreshVideoView reads that selection, and loadPlayUrl fetches channel
 * info to build playUrl, which the center play button then plays. A Handler message loop started
 * by lazyLoad calls autoRefresh every two minutes until onPause removes it. The callInProgress
 * flag, set when a call is confirmed and cleared in onResume, keeps that loop and the player from
 * resetting while the user is dialing. listType, pageIndex, pickedTime and playUrl are shared
 * fields that these steps read and write in turn.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsadex.android.widget.GridDividerDecoration;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.GsonBuilder;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.api.ContentApi;
import com.melsadex.alarm.base.BackPressHandler;
import com.melsadex.alarm.base.BaseLazyFragment;
import com.melsadex.alarm.call.AlarmActionHandler;
import com.melsadex.alarm.data.alarm.BaseAlarmResponse;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.data.alarm.TreatedListResponse;
import com.melsadex.alarm.database.AlarmDatabase;
import com.melsadex.alarm.util.DateUtil;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.weight.DialogButtonListener;
import com.melsadex.alarm.weight.MediaControllerB;
import com.melsadex.alarm.weight.VideoTextureSurface;
import com.melsadex.alarm.weight.dialog.AlertDialogBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.homed.util.UrlUtil;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements BackPressHandler so a back press first leaves full-screen video before the host
 * handles it.
 */
public class AlarmListFragment extends BaseLazyFragment implements BackPressHandler {

    private static final String LOG_TAG = AlarmListFragment.class.getSimpleName();

    /**
     * Host listener that receives onExpand, onCollapse and onCountChanged; loadAlarmList checks it
     * for null, but the full-screen and back handlers of the media controller call it directly, so
     * it must be set before those controls are used.
     */
    SituationFragment.SituationListener situationCallback;

    /**
     * Created in initActionHandler during afterInflate; the call and relieve dialogs use it to
     * dial the selected alarm's phone number.
     */
    AlarmActionHandler actionHandler;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.pull_to_refresh)
    PtrClassicFrameLayout mPtrFrameLayout;

    @BindView(R.id.empty_layout)
    MultiStatusFrameLayout mEmptyView;

    @BindView(R.id.media_controller)
    MediaControllerB mMediaController;

    @BindView(R.id.surface_view)
    VideoTextureSurface mVideoView;

    @BindView(R.id.video_wrapper)
    View wrapVideoView;

    @BindView(R.id.operation_layout)
    View mOperationLayout;

    @BindView(R.id.relieve_operation)
    View mRelieveOperation;

    @BindView(R.id.call_operation)
    View mCallOperation;

    @BindView(R.id.report_operation)
    View mReportOperation;

    @BindView(R.id.submit_operation)
    View mSubmitOperation;

    @BindView(R.id.detail_operation)
    View mDetailOperation;

    @BindView(R.id.handler_button)
    Button mHandlerButton;

    /**
     * Set to true only when the user confirms a call in callOperation; while true, the refresh
     * loop skips autoRefresh and refreshVideoView returns early, so the list and player stay as
     * they were when the call started.
     */
    private boolean callInProgress = false;

    public void setSituationCallback(SituationFragment.SituationListener situationCallback) {
        this.situationCallback = situationCallback;
    }

    /**
     * Read from the "type" argument in initViews; 0 turns on the operation buttons, the handle
     * button, the handleAlarm call on play and look-back playback, and listType == 1 is the flag
     * passed to getAlarmList.
     */
    int listType = 0;
    AlarmListAdapter alarmAdapter;

    /**
     * Poster URL of the current channel, cleared to empty whenever the selected alarm has no
     * playable monitor.
     */
    String posterAddress = "";
    /**
     * Built by loadPlayUrl and read by the center play button when it starts playback from
     * scratch; empty when no monitor is available.
     */
    String playUrl = "";

    /**
     * Stores the list type under the "type" key, which initViews reads back; creating the fragment
     * any other way leaves getArguments null there.
     */
    public static AlarmListFragment newInstance(int type) {
        AlarmListFragment fragment = new AlarmListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return com.melsadex.alarm.R.layout.snow_fragment_alarm_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listType = getArguments().getInt("type");
    }

    @Override
    protected void tryLazyLoad(boolean sync) {
        // Always passes true to the base implementation, whatever value the caller gave for sync.
        super.tryLazyLoad(true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Posting message 100 starts the refresh loop in messageHandler, which refreshes now and
        // then every 120000 ms.
        messageHandler.sendEmptyMessage(100);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(LOG_TAG, "onPause");
        // Removing the pending message stops the two-minute loop while paused; onResume restarts
        // it through lazyLoad.
        messageHandler.removeMessages(100);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // Reloads the selected alarm's channel info so the controller returns to its cover
            // state; this does nothing while callInProgress is true.
            refreshVideoView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(LOG_TAG, "onResume");
        // Reloads only once the view exists; lazyLoad posts message 100 rather than handling it
        // inline, so it is handled after this method has already cleared callInProgress and the
        // refresh goes ahead.
        if (isViewCreated) {
            lazyLoad();
            isDataLoaded = true;
            isPaused = false;
        }
        callInProgress = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(LOG_TAG, "onHiddenChanged hidden:" + hidden);
        // Playback stops only when the fragment becomes hidden, not when it is shown again.
        if (hidden && mVideoView != null) {
            mVideoView.stopPlayback();
            refreshVideoView();
        }
    }

    @Override
    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only in full screen, so the host's own back handling runs
        // otherwise.
        if (mMediaController.isFullScreen) {
            mMediaController.exitFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Drives the periodic refresh: each message 100 triggers autoRefresh, which starts
     * onRefreshBegin and reloads page 1. Removing any pending 100 before re-posting keeps at most
     * one delayed message queued, even when lazyLoad has posted extra ones, for example after a
     * report and a resume close together.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Logger.debug(LOG_TAG, "打电话回来：" + callInProgress);
                // During a call only the refresh is skipped; the message below is still re-posted,
                // so the loop keeps running and resumes refreshing two minutes later.
                if (!callInProgress) {
                    if (mPtrFrameLayout != null) {
                        mPtrFrameLayout.autoRefresh();
                    }
                }
                removeMessages(100);
                // 120000 ms is two minutes between automatic refreshes.
                sendEmptyMessageDelayed(100, 120000L);
            }
        }
    };

    @Override
    protected void afterInflate(LayoutInflater inflater) {
        // The controller is attached to the video view before any callbacks are set; the operation
        // layout stays hidden until handleAlarm reports code 0 for the selected alarm.
        mVideoView.setMediaController(mMediaController);
        mMediaController.showCover();
        mOperationLayout.setVisibility(View.GONE);
        mMediaController.showNoMonitor();
        initVideoCallbacks();
        initRecyclerView();
        initActionHandler();
    }

    private void initVideoCallbacks() {

        // Only list type 0 shows the controller's operation buttons; INVISIBLE keeps their space
        // in the layout.
        mMediaController.setOperationButtonVisibility(listType == 0 ? View.VISIBLE : View.INVISIBLE);

        mVideoView.setOpenVideoInIdle(false);//是否在其他状态下都播放
        // Playback starts as soon as the source is prepared, so a single tap on the center button
        // both loads and plays the video.
        mVideoView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mp) {
                mVideoView.start();
                mMediaController.setPlayState(true);
                mMediaController.showPlayerControls();
            }
        });
        mVideoView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer mp, int what, int extra) {
                // The player's extra code picks the toast: 404 and 401 have their own messages,
                // and any other value is shown as a number; in every case playback stops and the
                // controller shows the what:extra pair.
                if (extra == 404) {
                    Toast.makeText(getContext(), "资源已被删除", Toast.LENGTH_SHORT).show();
                } else if (extra == 401) {
                    Toast.makeText(getContext(), "鉴权失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "播放异常：" + extra, Toast.LENGTH_SHORT).show();
                }
                mVideoView.stopPlayback();
                mMediaController.setPlayState(false);
                mMediaController.showMessageWithIcon(com.melsadex.alarm.R.drawable.image_status_service_exception, "播放异常：【" + what + ":" + extra + "】");
                return true;
            }
        });

        // Completion resets the controller to its cover, so the next tap on the center button
        // takes the replay branch and reloads playUrl.
        mVideoView.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mp) {
                showMessageDialog("播放完成");
                mVideoView.stopPlayback();
                mMediaController.setPlayState(false);
                mMediaController.showCover();
            }
        });

    }

    @Override
    protected void initData() {

        // The center button has three states: playing pauses, paused resumes, and anything else,
        // such as idle after stop or completion, loads playUrl from the beginning. Only that last
        // branch calls handleAlarm, so resuming from pause never re-sends it.
        mMediaController.getCenterImagePlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {//播放中
                    Logger.debug(LOG_TAG, "isPlaying");
                    mVideoView.pause();
                    mMediaController.getCenterImagePlayView().setImageResource(com.melsadex.alarm.R.drawable.ic_player_normal);
                } else if (mVideoView.isPaused()) {//暂停了
                    Logger.debug(LOG_TAG, "isPauseState");
                    mVideoView.start();
                    mMediaController.getCenterImagePlayView().setImageResource(com.melsadex.alarm.R.drawable.ic_pause_normal);
                } else {//重新播放
                    Logger.debug(LOG_TAG, "other");
                    // The keep-screen-on flag is added only when a video is started from scratch.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mMediaController.getCenterImagePlayView().setVisibility(View.GONE);
                    mVideoView.setVideoPath(playUrl);
                    mMediaController.getCenterImagePlayView().setImageResource(com.melsadex.alarm.R.drawable.ic_pause_normal);

                    // For list type 0, starting playback also claims the selected alarm through
                    // handleAlarm; with no selection the video still starts but nothing is sent.
                    if (listType == 0) {
                        TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
                        if (info == null) {
                            return;
                        }
                        AlarmApi.getInstance().handleAlarm(getContext(), AlarmConstants.userId, "" + info.getId(), new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (TextUtils.isEmpty(response.body())) {
                                    return;
                                }
                                // Code 0 reveals the operation layout; code 1 with msg "treated"
                                // means the alarm was already handled and the list is reloaded;
                                // any other code shows the server's msg if there is one.
                                TResponse<Boolean> t = JsonUtil.fromJsonTResponse(response.body(), Boolean.class);
                                if (t.code == 0) {
                                    mOperationLayout.setVisibility(View.VISIBLE);
                                } else if (t.code == 1 && "treated".equals(t.msg)) {//已被处理
                                    ToastUtils.show(getContext(), "该报警已处理");
                                    // lazyLoad posts message 100, which autoRefreshes and reloads
                                    // page 1.
                                    lazyLoad();//刷新列表
                                } else {
                                    if (!TextUtils.isEmpty(t.msg)) {
                                        ToastUtils.show(getContext(), t.msg);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                            }
                        });
                    }
                }
            }
        });

        mMediaController.setClickListener(new MediaControllerB.ControllerListener() {
            @Override
            public void onBackClick() {
                // Leaving full screen restores portrait orientation, tells the host to expand, and
                // sets the video wrapper back to full width and 210 dp high.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                situationCallback.onExpand();
                ViewGroup.LayoutParams params = wrapVideoView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dpToPx(210);
                wrapVideoView.setLayoutParams(params);
            }

            @Override
            public void onFullScreenClick() {
                // Entering full screen forces landscape, tells the host to collapse, and stretches
                // the video wrapper to the full screen height.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                situationCallback.onCollapse();
                ViewGroup.LayoutParams params = wrapVideoView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ScreenUtils.getScreenHeight();
                wrapVideoView.setLayoutParams(params);
            }

            @Override
            public void onCallClick() {
                callOperation();
            }

            @Override
            public void onReportClick() {
                reportOperation();
            }

            @Override
            public void onSubmitClick() {
                submitOperation();
            }

            @Override
            public void onRelieveClick() {
                relieveOperation();
            }

            @Override
            public void onDetailClick() {
                toDetailPage();
            }

            @Override
            public void onSwitchTimeClick() {
                // The picked date is kept in pickedTime, which loadPlayUrl reads to play a
                // one-hour look-back window from that time.
                TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
                dialogFragment.setOnTimePickListener(new TimePickerDialogFragment.OnTimePickListener() {
                    @Override
                    public void onTimePicked(Date date) {
                        // the look-back of the picked hour, until another alarm is selected
                        pickedTime = date.getTime();
                        // Reloads with loadPlayUrl directly instead of refreshVideoView, because
                        // refreshVideoView resets pickedTime to 0 and would discard the picked
                        // hour.
                        TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
                        if (info != null) {
                            mVideoView.stopPlayback();
                            loadPlayUrl(info.getMonitorId());
                        }
                    }
                });
                dialogFragment.show(getFragmentManager(), "TimePickerDialogFragment");
            }
        });

        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull or autoRefresh always restarts from page 1, which replaces the adapter
                // data and reselects the first row.
                pageIndex = 1;
                loadAlarmList(pageIndex);
                // The refresh indicator is closed after a fixed 1000 ms, independent of when or
                // whether the list request answers.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPtrFrameLayout != null) {
                            mPtrFrameLayout.refreshComplete();
                        }
                    }
                }, 1000);
            }
        });

        mHandlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handleAlarm flow as the center play button, for the cases where loadPlayUrl
                // shows this button because there is no video to play.
                TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
                if (info == null) {
                    return;
                }
                AlarmApi.getInstance().handleAlarm(getContext(), AlarmConstants.userId, "" + info.getId(), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (TextUtils.isEmpty(response.body())) {
                            return;
                        }
                        TResponse<Boolean> t = JsonUtil.fromJsonTResponse(response.body(), Boolean.class);
                        if (t.code == 0) {
                            mOperationLayout.setVisibility(View.VISIBLE);
                        } else if (t.code == 1 && "treated".equals(t.msg)) {//已被处理
                            ToastUtils.show(getContext(), "该报警已处理");
                            lazyLoad();//刷新列表
                        } else {
                            if (!TextUtils.isEmpty(t.msg)) {
                                ToastUtils.show(getContext(), t.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        });

    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new GridDividerDecoration(ContextCompat.getColor(getContext(), com.melsadex.alarm.R.color.app_line_color)));

        alarmAdapter = new AlarmListAdapter(new ArrayList<TreatedListResponse.TreatedList.TreatedInfo>());
        // Load-more moves pageIndex forward before requesting; loadAlarmList moves it back by one
        // if that page fails, so the next load-more asks for the same page again.
        alarmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                loadAlarmList(pageIndex);
            }
        }, mRecyclerView);
        alarmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected row opens its detail page; tapping another row
                // selects it and reloads the video for it.
                if (alarmAdapter.selectedPosition == position) {
                    AlarmInfoDetailActivity.start(getContext(), listType, alarmAdapter.getSelectedItem());
                } else {
                    alarmAdapter.setSelectedPosition(position);
                    refreshVideoView();
                }
            }
        });
        mRecyclerView.setAdapter(alarmAdapter);
    }

    private void initActionHandler() {
        // The listener overrides nothing, so the handler is used here only for dial.
        actionHandler = new AlarmActionHandler(getContext(), new AlarmActionHandler.ActionListener() {
        });
    }

    /**
     * Last page requested; reset to 1 on refresh and raised by load-more.
     */
    int pageIndex = 1;
    /** Start of the hour picked for look-back, 0 for the alarm's own window. */
    long pickedTime;

    /**
     * Guards run in order: no reload during a call, then the no-monitor state if there is no
     * adapter or no selected row. A new selection resets pickedTime to 0, so any picked look-back
     * hour applies only to the alarm it was picked for.
     */
    private void refreshVideoView() {
        if (callInProgress) {
            Logger.debug(LOG_TAG, "前往打电话不更新视图");
            return;
        }
        if (alarmAdapter == null) {
            mMediaController.showNoMonitor();
            return;
        }
        TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            mMediaController.showNoMonitor();
            return;
        }
        pickedTime = 0;
        mMediaController.setTitle(info.getAddress() + " " + info.getAlarmMan() + " " + info.getAlarmType());
        mVideoView.stopPlayback();
        loadPlayUrl(info.getMonitorId());
    }

    private void loadAlarmList(final int page) {
        // Requests 14 alarms per page; the page number is captured as final so the callbacks can
        // tell page 1 from later pages and roll back pageIndex for the right one.
        AlarmApi.getInstance().getAlarmList(getContext(), listType == 1, AlarmConstants.userId, page, 14, 0L, 0L, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response can arrive after the fragment is detached, when getContext and the
                // views are no longer usable, so it is dropped then.
                if (!isAdded()) {
                    return;
                }
                if (TextUtils.isEmpty(response.body())) {
                    return;
                }
                TreatedListResponse t = JsonUtil.fromJson(response.body(), TreatedListResponse.class);
                if (t.code == 0) {
                    List<TreatedListResponse.TreatedList.TreatedInfo> items = t.getData().getList();
                    // A non-empty page reports the server's total to the host; page 1 replaces the
                    // data and selects row 0, which starts the video load for it, while later
                    // pages are appended and leave the selection unchanged.
                    if (items != null && items.size() > 0) {
                        if (situationCallback != null) {
                            situationCallback.onCountChanged(listType, t.getData().getTotal());
                        }
                        if (page == 1) {
                            alarmAdapter.setNewData(items);
                            alarmAdapter.setSelectedPosition(0);
                            refreshVideoView();
                        } else {
                            alarmAdapter.addData(items);
                        }
                    } else if (page == 1) {//空页面
                        if (situationCallback != null) {
                            situationCallback.onCountChanged(listType, 0L);
                        }
                        alarmAdapter.setNewData(new ArrayList<TreatedListResponse.TreatedList.TreatedInfo>());
                        alarmAdapter.loadMoreEnd();
                        mMediaController.showCover();
                        mMediaController.showNoMonitor();
                    }
                    // Load-more stops when the requested page equals totalPage; for example, with
                    // totalPage 3, page 2 calls loadMoreComplete and page 3 calls loadMoreEnd.
                    if (page == t.getData().getTotalPage()) {
                        alarmAdapter.loadMoreEnd();
                    } else {
                        alarmAdapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code on page 1 reports 0 and shows the no-monitor cover but keeps
                    // the old rows; on a later page, for example page 3, pageIndex goes back to 2
                    // so the next load-more asks for page 3 again.
                    if (page == 1) {
                        if (situationCallback != null) {
                            situationCallback.onCountChanged(listType, 0L);
                        }
                        mMediaController.showCover();
                        mMediaController.showNoMonitor();
                    } else {
                        pageIndex = page - 1;
                        alarmAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network error page 1 only reports a count of 0, leaving the list and player
                // as they were; later pages roll back pageIndex as for a failed code.
                if (page == 1) {
                    if (situationCallback != null) {
                        situationCallback.onCountChanged(listType, 0L);
                    }
                } else {
                    pageIndex = page - 1;
                    alarmAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Resolves the selected alarm's monitor into a play URL: it first hides the type 0 buttons,
     * then either shows a no-video state and the handle button, or fetches channel info and builds
     * playUrl with query parameters for look-back or live playback.
     */
    private void loadPlayUrl(final String monitorId) {

        if (listType == 0) {
            // The buttons are hidden while loading and shown again only in the branches below
            // where no video is available.
            mOperationLayout.setVisibility(View.GONE);
            mHandlerButton.setVisibility(View.GONE);
        }

        // Alarm time and playBack come from the adapter's current selection rather than from the
        // monitorId argument, so callers pass the monitor of the selected row.
        final TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }

        // With no monitor, playUrl is cleared so the center button has nothing to play, and list
        // type 0 offers the handle button instead.
        if (TextUtils.isEmpty(monitorId)) {
            Logger.error("monitorId is null");
            posterAddress = "";
            playUrl = "";
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            mMediaController.showNoMonitor();
            if (listType == 0) {
                mHandlerButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // List type 0 plays only recorded footage, so an alarm without playBack gets a message
        // instead of a live stream, together with the handle button.
        if (listType == 0 && !info.playBack) {//没有回看
            Logger.error("该报警信息对应的监控没有录流啊");
            posterAddress = "";
            playUrl = "";
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            mMediaController.showMessage("该报警无监控回看");
            mHandlerButton.setVisibility(View.VISIBLE);
            return;
        }

        ContentApi.getInstance().getChannelInfo(getContext(), monitorId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    return;
                }
                // Only ret 0 is treated as a usable channel; any other value clears playUrl.
                MonitorInfo t = new GsonBuilder().create().fromJson(response.body(), MonitorInfo.class);
                if (t.getRet() == 0) {
                    posterAddress = t.getPoster();
                    Logger.debug("posterAddress:" + posterAddress);
                    // Playback is stopped and the poster shown as the cover; the new playUrl is
                    // not started here, only when the user taps the center button.
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                    }
                    ImageLoader.loadImage(posterAddress, mMediaController.getCoverImage());
                    mMediaController.setPlayState(false);
                    mMediaController.showCover();

                    /********播放地址********/
                    String url = t.getPlayUrls().get(0);
                    String playToken = t.getPlayToken();
                    List<String> rates = t.getRates();
                    Uri.Builder uriBuilder = Uri.parse(UrlUtil.replaceConfiguredHost(url)).buildUpon();
                    // Look-back is used for every list type 0 alarm and for any alarm with a
                    // picked hour; otherwise the stream is live and the controller is put in play
                    // mode 2.
                    if (listType == 0 || pickedTime > 0) {//回看
                        uriBuilder.appendQueryParameter("playtype", "lookback");
                        // Alarm time is in milliseconds, like System.currentTimeMillis. For
                        // example, if lookbackAfterSeconds were 300, an alarm 10 minutes old would
                        // end at start + 300 s, one 40 s old at start + 30 s, and one 3 minutes
                        // old at start + 120 s.
                        long startTime = info.getAlarmTime();
                        long elapsed = System.currentTimeMillis() - startTime;
                        long endTime;
                        if (elapsed >= AlarmConstants.lookbackAfterSeconds * 1000L) {//报警发生已超过规定时长
                            endTime = startTime + AlarmConstants.lookbackAfterSeconds * 1000L;
                        } else {
                            if (elapsed < 60 * 1000) {
                                endTime = startTime + 30 * 1000;
                            } else {
                                endTime = startTime + 120 * 1000;
                            }
                        }
                        // The window starts lookbackBeforeSeconds before the alarm, so footage
                        // leading up to it is included; a picked hour is played whole instead.
                        // Both ends use the same yyyyMMddHHmmss pattern in the device's default
                        // time zone, so 14:05:09 ends the string as 140509.
                        long windowStart = startTime - AlarmConstants.lookbackBeforeSeconds * 1000L;
                        // A picked hour replaces both ends: the window runs from pickedTime to one
                        // hour (3600000 ms) later, ignoring the alarm time.
                        if (pickedTime > 0) {
                            windowStart = pickedTime;
                            endTime = pickedTime + 3600 * 1000L;
                        }
                        uriBuilder.appendQueryParameter("starttime",
                                DateUtil.format(new Date(windowStart), new SimpleDateFormat("yyyyMMddHHmmss")));
                        uriBuilder.appendQueryParameter("endtime",
                                DateUtil.format(new Date(endTime), new SimpleDateFormat("yyyyMMddHHmmss")));
                        // The controller gets the same window that is sent to the server, together
                        // with play mode 1 for look-back.
                        mMediaController.setEventTime(windowStart, endTime);
                        mMediaController.setPlayMode(1);
                    } else {//直播
                        uriBuilder.appendQueryParameter("playtype", "live");
                        mMediaController.setPlayMode(2);
                    }
                    // These parameters are appended to every URL, look-back or live, after the
                    // playtype and time parameters.
                    uriBuilder.appendQueryParameter("protocol", "http");
                    uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                    uriBuilder.appendQueryParameter("programid", "" + monitorId);
                    if (TextUtils.isEmpty(playToken)) {
                        uriBuilder.appendQueryParameter("playtoken", "ABCDEFGHIGK");
                    } else {
                        uriBuilder.appendQueryParameter("playtoken", playToken);
                    }
                    uriBuilder.appendQueryParameter("auth", "no");
                    // The rate parameter is added only when the channel lists rates; "org" is
                    // never sent, so for example rates [ld, org] give no rate parameter, while
                    // [sd, hd] give rate=hd.
                    if (rates != null && rates.size() > 0) {
                        String rate = pickRate(rates);
                        if (!TextUtils.isEmpty(rate) && !"org".equals(rate)) {
                            uriBuilder.appendQueryParameter("rate", rate);
                        }
                    }
                    // Stored for the center play button, which reads it on its next replay tap.
                    playUrl = uriBuilder.build().toString();
                    mMediaController.setMonitorTime(DateUtil.formatTime(info.getAlarmTime()));
                } else {
                    // A non-zero ret clears playUrl and shows the no-monitor state; list type 0
                    // then offers the handle button.
                    playUrl = "";
                    mMediaController.showNoMonitor();
                    if (listType == 0) {
                        mHandlerButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mMediaController.showNoMonitor();
            }
        });
    }

    /**
     * Returns the first rate found in this preference order: shd, hd, sd, org, ld. For example
     * [ld, sd] gives "sd"; a list with none of these five values gives null, which the caller
     * skips.
     */
    private String pickRate(List<String> rates) {
        if (rates.contains("shd")) {
            return "shd";
        } else if (rates.contains("hd")) {
            return "hd";
        } else if (rates.contains("sd")) {
            return "sd";
        } else if (rates.contains("org")) {
            return "org";
        } else if (rates.contains("ld")) {
            return "ld";
        }
        return null;
    }

    @OnClick(R.id.call_operation)
    void callOperation() {
        final TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }
        new AlertDialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("致电确定")
                .setTitleColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setSubContent("电话：" + info.getPhone())
                .setSubContentSelectable(false)
                .setContent("报警人：" + info.getAlarmMan())
                .setContentColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setCancelText(getResources().getString(com.melsadex.alarm.R.string.cancel))
                .setCancelTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setConfirmText(getResources().getString(com.melsadex.alarm.R.string.sure))
                .setConfirmTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(String s, View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(String s, View view, Dialog dialog) {
                        dialog.dismiss();
                        //打电话
                        callInProgress = true;
                        actionHandler.dial(info.getPhone());
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.report_operation)
    void reportOperation() {
        final TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }
        if (info.isReported()) {
            showMessageDialog("该报警信息已上报，请勿重复上报");
            return;
        }
        new AlertDialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("上报确认")
                .setTitleColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setInputHint("上报理由（必填）")
                .setInputSingleLine(false)
                .setContentColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setCancelText(getResources().getString(com.melsadex.alarm.R.string.cancel))
                .setCancelTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setConfirmText(getResources().getString(com.melsadex.alarm.R.string.sure))
                .setConfirmTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(String s, View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(String s, View view, Dialog dialog) {
                        // An empty reason shows a toast and keeps the dialog open so the user can
                        // type one; only a non-empty reason dismisses it and sends the report.
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils.show(getContext(), "上报理由不能为空");
                        } else {
                            dialog.dismiss();
                            //上报
                            AlarmApi.getInstance().reportAlarm(getContext(), "" + info.getId(), AlarmConstants.userId, s,
                                    new StringCallback() {
                                        @Override
                                        public void onSuccess(final Response<String> response) {
                                            if (TextUtils.isEmpty(response.body())) {
                                                showMessageDialog("上报失败");
                                                return;
                                            }
                                            TResponse<Boolean> t = JsonUtil.fromJsonTResponse(response.body(), Boolean.class);
                                            // On code 0 the list is reloaded so the row shows its
                                            // new reported state; any other code shows the
                                            // server's msg, or a default failure text when msg is
                                            // empty.
                                            if (t.code == 0) {
                                                showMessageDialog("上报成功");
                                                lazyLoad();//刷新列表
                                            } else {
                                                String msg = TextUtils.isEmpty(t.msg) ? "上报失败" : t.msg;
                                                showMessageDialog(msg);
                                            }
                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            showMessageDialog("上报失败");
                                        }
                                    });
                        }
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.submit_operation)
    void submitOperation() {
        final TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }
        new AlertDialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("提交确定")
                .setTitleColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setInputHint("备注（选填）")
                .setContent("")
                .setInputSingleLine(false)
                .setContentColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setCancelText(getResources().getString(com.melsadex.alarm.R.string.cancel))
                .setCancelTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setConfirmText(getResources().getString(com.melsadex.alarm.R.string.sure))
                .setConfirmTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(String s, View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(String s, View view, Dialog dialog) {
                        dialog.dismiss();
                        //提交
                        AlarmApi.getInstance().submitAlarm(getContext(), AlarmConstants.userId, "" + info.getId(), s, new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (response.body() == null) {
                                    return;
                                }
                                BaseAlarmResponse t = JsonUtil.fromJson(response.body(), BaseAlarmResponse.class);
                                if (t.code == 0) {
                                    AlarmDatabase.saveRecord(info.getId(), AlarmConstants.userId);
                                    showMessageDialog("提交成功");
                                    lazyLoad();//刷新列表
                                } else {
                                    showMessageDialog("提交失败");
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                showMessageDialog("提交失败");
                            }
                        });
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.relieve_operation)
    void relieveOperation() {
        final TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }

        //有监控编号或有本地提交记录时直接解除报警
        if (!TextUtils.isEmpty(info.getMonitorId())
                || AlarmDatabase.findRecord(info.getId(), AlarmConstants.userId) != null) {
            // The alarm time is sent in seconds by integer division of its milliseconds, so 90500
            // ms becomes 90.
            AlarmApi.getInstance().relieveAlarm(context, AlarmConstants.userId, "" + info.getId(), info.getAlarmTime() / 1000L, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A null parse result is treated as a failure, the same as a non-zero code.
                    BaseAlarmResponse t = JsonUtil.fromJson(response.body(), BaseAlarmResponse.class);
                    if (t == null) {
                        showMessageDialog("解除失败");
                        return;
                    }
                    if (t.code == 0) {//解除成功
                        showRelieveSuccess(info);
                    } else {
                        showMessageDialog("解除失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    showMessageDialog("解除失败");
                }
            });
        } else {
            //致电确认
            new AlertDialogBuilder(getContext())
                    .setDimAmount(0.2f)
                    .setWidthRatio(0.7f)
                    .setCancelable(true)
                    .setTitle("如无警情请致电确认后在解除报警")
                    .setTitleColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                    .setSubContent("电话：" + info.getPhone())
                    .setSubContentSelectable(false)
                    .setContent("报警人：" + info.getAlarmMan())
                    .setContentColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                    .setCancelText(getResources().getString(com.melsadex.alarm.R.string.cancel))
                    .setCancelTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                    .setConfirmText("致电")
                    .setConfirmTextColor(getResources().getColor(com.melsadex.alarm.R.color.color_blue))
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onCancelClick(String s, View view, Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(String s, View view, Dialog dialog) {
                            dialog.dismiss();
                            //打电话
                            actionHandler.dial(info.getPhone());
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Shows a one-button dialog naming the relieved alarm; pressing its button dismisses it and
     * reloads the list so the relieved row is refreshed.
     */
    private void showRelieveSuccess(TreatedListResponse.TreatedList.TreatedInfo info) {
        NormalDialog.DialogBuilder builder = new NormalDialog.DialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.7f)
                .setCanceledOnTouchOutside(true)
                .setTitleVisible(true)
                .setTitle("解除成功")
                .setTitleColor(getResources().getColor(com.melsadex.alarm.R.color.black_light))
                .setContent(info.getAddress() + " " + info.getAlarmMan() + " " + info.getAlarmType() + "\n已解除")
                .setContentColor(getResources().getColor(com.melsadex.alarm.R.color.black))
                .setSingleButton(true)
                .setMidButtonText(getResources().getString(com.melsadex.alarm.R.string.sure))
                .setCancelable(true);
        // the builder's listener is read at click time, so it can close the dialog built from it
        final NormalDialog dialog = builder.build();
        // The button dismisses the dialog first and then posts a refresh through lazyLoad.
        builder.setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        lazyLoad();//刷新列表
                    }
                });
        dialog.show();
    }

    @OnClick(R.id.detail_operation)
    void toDetailPage() {
        TreatedListResponse.TreatedList.TreatedInfo info = alarmAdapter.getSelectedItem();
        if (info == null) {
            return;
        }
        AlarmInfoDetailActivity.start(getContext(), listType, info);
    }

}
