/*
 * Runs the main alarm screen: a monitor camera player, a horizontal strip of alarm types and a
 * paged news list with pull-to-refresh. The presenter is created in initPresenter, started after
 * the views are built, and answers through the MainContract.View methods, which fill labels, the
 * player, the strip and the list. Picking a monitor from the portrait switcher only fetches its
 * cover, while picking one from the full-screen location picker plays it. Raising an alarm goes
 * through showAlarmDialog, which reads AlarmConstants.alarmTypes by position and sends type,
 * catalog, id and phone to the presenter. State shared across these paths includes alarmId,
 * videoUrl, coverUrl, areaName, the enabled flag and the static values in AlarmConstants.
 */
package com.melsadex.alarm.ui.user;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsadex.android.widget.GridDividerDecoration;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.base.BaseMvpFragment;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.alarm.presenter.MainPresenter;
import com.melsadex.alarm.presenter.contract.MainContract;
import com.melsadex.join.homed.util.ScreenUtils;
import cn.melsadex.android.util.Logger;
import com.melsadex.alarm.util.StatusBarUtil;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.weight.DialogButtonListener;
import com.melsadex.alarm.weight.MediaControllerA;
import com.melsadex.alarm.weight.VideoTextureSurface;
import com.melsadex.alarm.weight.dialog.AlertDialogBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.listener.FullscreenListener;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.util.PlayerLauncher;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.homed.widget.PageStateLayout;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.alarm.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseMvpFragment<MainPresenter> implements MainContract.View {

    @BindView(R.id.mediaController)
    MediaControllerA mMediaControl;
    @BindView(R.id.tv_monitor_name)
    TextView mMonitorName;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyLayout)
    MultiStatusFrameLayout mEmptyLayout;
    @BindView(R.id.pageStateLayout)
    PageStateLayout mStateLayout;
    @BindView(R.id.titleView)
    View mTitleBar;
    @BindView(R.id.title_right_icon)
    ImageView mTitleRightIcon;
    @BindView(R.id.alarmTypeRecyclerView)
    RecyclerView alarmTypeRecyclerView;
    @BindView(R.id.ptrFrameLayout)
    PtrClassicFrameLayout mPtrFrameLayout;
    @BindView(R.id.switch_monitor)
    View mSwitch;


    FullscreenListener listener;
    String areaName;
    String channelName;

    VideoTextureSurface videoView;
    View videoWrapper;

    /**
     * Set true by hideLoading and reset to false by showError.
     */
    boolean dataLoaded; // 数据有否加载过
    /**
     * Cleared by showNotLogin, showLoadFailed and onSyncFailed; while false the monitor switch
     * button does nothing.
     */
    boolean enabled = true; // 切换监控功能是否可用

    NewsAdapter newsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.snow_fragment_main;
    }

    @Override
    protected void initPresenter() {
        presenter = new MainPresenter();
    }

    @Override
    protected void initData() {
        mTitleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Pull-to-refresh reloads the first page; hideLoading ends the refresh animation when the
        // load finishes.
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();

            }
        });
    }

    @Override
    protected void afterInflate(LayoutInflater inflater) {
        super.afterInflate(inflater);
        // Hidden until showMonitorName reveals it, so the switch cannot be tapped before a monitor
        // is known.
        mSwitch.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecyclerView.addItemDecoration(new GridDividerDecoration(getResources().getColor(R.color.app_space_color), 0, 2, -1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initVideo();
        initNewsList();
        // Started last because the presenter's answers write into the title bar, player and
        // newsAdapter set up just above.
        presenter.start();
    }

    private void initTitleBar() {
        // The title bar grows by the status-bar height and is padded by the same amount, so its
        // 43dp content sits below the status bar; if dpToPx(43) is 129 and the status bar is 72
        // pixels, the height becomes 201 with 72 of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = mTitleBar.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(43.0F) + statusBarHeight;
            mTitleBar.setLayoutParams(layoutParams);
            mTitleBar.setPadding(0, statusBarHeight, 0, 0);
        }
    }


    @Override
    public void showMonitorName(String name) {
        // Kept alongside the label text; the alarm dialog reads the label, not this field.
        this.channelName = name;
        mMonitorName.setText(name);
        // The switch only becomes usable once a monitor name has arrived.
        mSwitch.setVisibility(View.VISIBLE);
        mMediaControl.getMonitorLocationView().setText(name);
    }

    @Override
    public void showAlarmTypes(List<AlarmTypeResponse.AlarmTypeInfo> tips) {
        // A new layout manager and adapter are built on each call, so the whole strip is replaced
        // rather than updated.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmTypeRecyclerView.setLayoutManager(llm);
        AlarmTypeAdapter adapter = new AlarmTypeAdapter(tips);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlarmTypeResponse.AlarmTypeInfo info = (AlarmTypeResponse.AlarmTypeInfo) adapter.getItem(position);
                // For the personal alarm type the location is the user's address, otherwise the
                // current monitor label; with monitor label "A" and type name "火警" the content is
                // "地点：A\n类型:火警".
                String name = AlarmConstants.personalAlarmTypeId.equals(info.getTypeId()) ? "地点：" + AlarmConstants.userAddress + "\n类型:" :
                        "地点：" + mMonitorName.getText() + "\n类型:";
                name += info.getName();
                // The strip position is used as an index into AlarmConstants.alarmTypes, so the
                // strip must list types in that same order.
                showAlarmDialog(name, position);
            }
        });
        alarmTypeRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showNotLogin() {
        // Not logged in also disables monitor switching.
        enabled = false;
        mEmptyLayout.showError(R.drawable.image_status_no_data, "温馨提示", "您还没有登录，暂时不能使用该功能", "立即登录",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.instance.onContextReady(getContext());
                    }
                });
    }

    @Override
    public void showMonitorVideo(String alarmId, String path, String coverUrl, boolean play) {
        this.alarmId = alarmId;
        this.videoUrl = path;
        this.coverUrl = coverUrl;
        // With play true the stream path is handed to the player and playback starts later in
        // onPrepared; otherwise only the cover is shown with bg_item as placeholder and the
        // controller is set to not playing.
        if (play) {
            videoView.setVideoPath(videoUrl);
            mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_pause_normal);
        } else { // 显示封面
            ImageLoader.loadImageWithPlaceholder(getContext(), this.coverUrl,
                    R.drawable.bg_item, mMediaControl.getCoverImage());
            mMediaControl.setPlayState(false);
            mMediaControl.showCover();
        }
    }

    @Override
    public void onPlayFailed(String s) { // 显示提示图
        mMediaControl.showTip(R.drawable.image_service_exception, s);
    }

    @Override
    public void showLoadFailed(String s) {
        // Load failure and sync failure both disable switching and show the same tip text.
        enabled = false;
        mEmptyLayout.showEmpty(R.drawable.image_status_no_data, "温馨提示", AlarmConstants.tipMessage);
    }

    @Override
    public void onSyncFailed() {
        enabled = false;
        mEmptyLayout.showEmpty(R.drawable.image_status_no_data, "温馨提示", AlarmConstants.tipMessage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Default cover shown by initVideo before any monitor has been chosen.
     */
    String coverUrl = AppConfig.slaveServerUrl + "poster/channellogo/4202001069/500x280_1.jpg";
    /**
     * Starts empty; the play button passes whatever is here to the player when nothing is playing
     * or paused.
     */
    String videoUrl = "";
    /**
     * Empty or null blocks alarms of every type except the personal one.
     */
    String alarmId;

    @OnClick(R.id.switch_monitor)
    void showSwitchWindow() {
        if (!enabled) {
            return;
        }

        // If the monitor list has not arrived yet it is requested and this tap ends; the user has
        // to tap again once it is loaded.
        if (AlarmConstants.monitors == null) { // 重新获取监控
            ToastUtils.show(getContext(), "正在拉取监控列表数据");
            presenter.loadMonitorList();
            return;
        }

        // With areas, the area-and-monitor dialog opens on the last chosen area, or on
        // AlarmConstants.areaId when none has been chosen yet.
        if (AlarmConstants.hasArea) { // 有区域
            if (TextUtils.isEmpty(areaName)) {
                areaName = AlarmConstants.areaId; // 默认区域
            }
            SwitchAreaAndMonitorDialogFragment dialogFragment = SwitchAreaAndMonitorDialogFragment.newInstance(areaName);
            dialogFragment.show(getChildFragmentManager(), "SwitchAreaAndMonitorDialogFragment");
            dialogFragment.setMonitorListener(monitorListener);
        } else { // 无区域
            // Without areas, a popup listing AlarmConstants.monitors is shown at the bottom of the
            // root view.
            SwitchMonitorPopup popup = new SwitchMonitorPopup(getContext(), AlarmConstants.monitors);
            popup.setListener(monitorListener);
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void showNoMonitor() {
        // Hiding the switch and clearing the label leave the alarm dialog's location empty for
        // non-personal types.
        mSwitch.setVisibility(View.GONE);
        mMonitorName.setText("");
        mMediaControl.showTip(R.drawable.image_status_no_data, "暂无监控信息");
    }

    /**
     * Portrait picker: remembers the chosen area, updates both name labels and asks the presenter
     * with play false, so only the cover is fetched.
     */
    MonitorSelectListener monitorListener = new MonitorSelectListener() {
        @Override
        public void onMonitorSelected(AlarmMonitorInfo info, String areaName) {
            MainFragment.this.areaName = areaName;
            mMonitorName.setText(info.channelName);
            mMediaControl.getMonitorLocationView().setText(info.channelName);
            // Appending an empty string turns the channel id into the String the presenter
            // expects.
            presenter.playProgram(info.channelId + "", false); // 选择监控，只获取封面，不播放
        }

        @Override
        public void onClosed() {
        }
    };

    private void initVideo() {
        videoWrapper = rootView.findViewById(R.id.wrap_videoView);
        videoView = (VideoTextureSurface) rootView.findViewById(R.id.videoView);
        videoView.setOpenVideoInIdle(false);
        videoView.setMediaController(mMediaControl);
        // Before any monitor is chosen the controller shows the default cover loaded from
        // coverUrl.
        mMediaControl.showCover();
        ImageLoader.loadImage(getContext(), coverUrl, mMediaControl.getCoverImage());
        mMediaControl.getCenterImagePlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way toggle: a playing video is paused, a paused one is resumed, and
                // anything else starts from videoUrl; the center icon switches between play and
                // pause images to match.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        Logger.debug("in playing");
                        videoView.pause();
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_player_normal);

                    } else if (videoView.isPaused()) {
                        Logger.debug("in Pause");
                        videoView.resume();
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_pause_normal);
                    } else {
                        Logger.debug("start");
                        // On a fresh start the center button is hidden while the stream loads.
                        mMediaControl.getCenterImagePlayView().setVisibility(View.GONE);
                        videoView.setVideoPath(videoUrl);
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_pause_normal);
                    }
                }
            }
        });
        mMediaControl.setClickListener(clickListener);
        // Playback is started here, once the player reports it is prepared, rather than when the
        // path is set.
        videoView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                Logger.info("onPrepared");
                videoView.start();
                mMediaControl.setPlayState(true);
                mMediaControl.showPlayingView();
            }
        });
        videoView.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mp) {
                Logger.info("onCompletion");
            }
        });
        // Extra code 404 and 401 get their own messages, any other becomes "播放异常：" plus the code,
        // e.g. -1004 gives "播放异常：-1004"; the message is shown as a tip and a toast and playback is
        // stopped.
        videoView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer mp, int what, int extra) {
                Logger.info("onError what:" + what + " extra:" + extra);
                String msg;
                if (extra == 404) {
                    msg = "资源已被删除";
                } else if (extra == 401) {
                    msg = "鉴权失败";
                } else {
                    msg = "播放异常：" + extra;
                }
                mMediaControl.showTip(R.drawable.image_service_exception, msg);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                videoView.stopPlayback();
                return true;
            }
        });

    }

    /**
     * Both notify helpers tolerate a null listener.
     */
    private void notifyPortrait() {
        if (listener != null) {
            listener.onExitFullscreen();
        }
    }

    private void notifyLandscape() {
        if (listener != null) {
            listener.onEnterFullscreen();
        }
    }

    MediaControllerA.ClickListener clickListener = new MediaControllerA.ClickListener() {
        @Override
        public void onBackClick() {
            // Back from full screen: restores the title bar, drops the full-screen flag, asks for
            // portrait, notifies the listener and resets the player wrapper to full width and
            // 210dp high.
            mTitleBar.setVisibility(View.VISIBLE);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            notifyPortrait();
            ViewGroup.LayoutParams layoutParams = videoWrapper.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度和父布局一致
            layoutParams.height = DensityUtil.dpToPx(210);
            videoWrapper.setLayoutParams(layoutParams);

        }

        @Override
        public void onFullScreenClick() {
            // Full screen mirrors the back path: hides the title bar, sets the full-screen flag,
            // asks for landscape and sizes the wrapper to the screen height.
            mTitleBar.setVisibility(View.GONE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            notifyLandscape();
            ViewGroup.LayoutParams layoutParams = videoWrapper.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度和父布局一致
            layoutParams.height = ScreenUtils.getScreenHeight(); // 铺满屏幕
            videoWrapper.setLayoutParams(layoutParams);
        }

        @Override
        public void onAlarmClick() {
            // The landscape alarm picker reports a position that is again used as an index into
            // AlarmConstants.alarmTypes.
            SwitchAlarmDialogFragment dialogFragment = SwitchAlarmDialogFragment.newInstance();
            dialogFragment.setOnAlarmSwitchListener(new SwitchAlarmDialogFragment.OnAlarmSwitchListener() {
                @Override
                public void onAlarmSelected(String alarm, int selectPos) {
                    // Same location rule as the portrait strip: user address for the personal
                    // type, monitor label for others.
                    String name = AlarmConstants.personalAlarmTypeId.equals(AlarmConstants.alarmTypes.get(selectPos).getTypeId()) ? "地点：" + AlarmConstants.userAddress + "\n类型:" :
                            "地点：" + mMonitorName.getText() + "\n类型:";
                    name += alarm;
                    showAlarmDialog(name, selectPos);
                }

                @Override
                public void onDismissed() {

                }
            });
            dialogFragment.show(getChildFragmentManager(), "SwitchAlarmDialogFragment");
        }

        @Override
        public void onLocationClick() {
            // The landscape location picker mirrors the portrait switch but reports to
            // monitorPlayListener, so a choice here plays at once.
            if (AlarmConstants.hasArea) { // 有区域
                if (TextUtils.isEmpty(areaName)) {
                    areaName = AlarmConstants.areaId; // 默认区域
                }
                SwitchAreaAndMonitorLandscapeDialogFragment monitorFragment = SwitchAreaAndMonitorLandscapeDialogFragment.newInstance(areaName);
                monitorFragment.show(getChildFragmentManager(), "SwitchAreaAndMonitorLandscapeDialogFragment");
                monitorFragment.setMonitorSelectListener(monitorPlayListener);
            } else { // 无区域
                // Without areas the picker is filled directly from AlarmConstants.monitors.
                SwitchMonitorFragment switchMonitorFragment = SwitchMonitorFragment.newInstance(1);
                switchMonitorFragment.setMonitorSelectListener(monitorPlayListener);
                switchMonitorFragment.updateMonitors(AlarmConstants.monitors);
                switchMonitorFragment.show(getChildFragmentManager(), "SwitchMonitorFragment");
            }
        }
    };

    /**
     * Full-screen picker: same updates as monitorListener but requests with play true; closing the
     * picker brings the controller back.
     */
    MonitorSelectListener monitorPlayListener = new MonitorSelectListener() {
        @Override
        public void onMonitorSelected(AlarmMonitorInfo info, String areaName) { // 选择监控，获取url地址，直接播放
            MainFragment.this.areaName = areaName;
            mMonitorName.setText(info.channelName);
            mMediaControl.getMonitorLocationView().setText(info.channelName);
            presenter.playProgram(info.channelId + "", true);
        }

        @Override
        public void onClosed() {
            mMediaControl.show();
        }
    };

    /**
     * Alarms are refused silently when there is no alarmId or the video is not playing, unless the
     * type is the personal one; a personal alarm opens with no video, while a fire alarm with the
     * video paused does nothing. selectPos must be a valid index into AlarmConstants.alarmTypes.
     */
    private void showAlarmDialog(String s, final int selectPos) {
        if ((TextUtils.isEmpty(alarmId) || !videoView.isPlaying()) && !AlarmConstants.personalAlarmTypeId.equals(AlarmConstants.alarmTypes.get(selectPos).getTypeId())) { // 未播放视频不能报警; 固定地址类型例外
            return;
        }
        // The phone field is prefilled with AlarmConstants.userPhone and its text reaches
        // onConfirmClick as string.
        new AlertDialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(true)
                .setTitle("报警确定")
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setInputLabel("电话")
                .setInputText(AlarmConstants.userPhone)
                .setInputGravity(Gravity.CENTER)
                .setContent(s)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelTextColor(getResources().getColor(R.color.homed_theme0))
                .setConfirmText(getResources().getString(R.string.sure))
                .setConfirmTextColor(getResources().getColor(R.color.homed_theme0))
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onCancelClick(String string, View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(String string, View view, Dialog dialog) {
                        // An empty phone keeps the dialog open and only shows a toast.
                        if (TextUtils.isEmpty(string)) { // 电话不能为空
                            ToastUtils.show(getContext(), "报警电话不能为空");
                            return;
                        }
                        dialog.dismiss();
                        String type = AlarmConstants.alarmTypes.get(selectPos).getTypeId();
                        // A local copy, so replacing it for the personal type leaves the field
                        // untouched.
                        String alarmId = MainFragment.this.alarmId;
                        int catalogId = 3;
                        // Normal types send catalog 3 with the camera alarmId; the personal type
                        // sends catalog 2 with the user's stored phone as the id, and the typed
                        // phone always goes last.
                        if (AlarmConstants.personalAlarmTypeId.equals(type)) {
                            catalogId = 2;
                            alarmId = AlarmConstants.userPhone;
                        }
                        presenter.sendAlarm(type, catalogId, alarmId, string);
                    }
                })
                .build().show();
    }

    private void initNewsList() {
        // Starts empty; showPrograms fills it as pages arrive.
        newsAdapter = new NewsAdapter(new ArrayList<ProgramListObject.ProgramListItem>());
        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the next page with false, while refreshData asks with true.
                presenter.loadPrograms(false);
            }
        }, mRecyclerView);
        newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProgramListObject.ProgramListItem item = newsAdapter.getItem(position);
                // Guard for a position with no item.
                if (item == null) {
                    return;
                }

                // Opens the player for the item's type and id, passing its series id.
                PlayerLauncher.createBuilder(getContext(), item.getType(), item.getId())
                        .setSeriesId(item.getSeries_id())
                        .build()
                        .play();
            }
        });
        mRecyclerView.setAdapter(newsAdapter);
    }

    private void refreshData() {
        presenter.loadPrograms(true);
    }

    @Override
    public void showLoading() {
        mStateLayout.showLoading();
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh animation only when a pull started this load.
        if (mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }
        mStateLayout.hide();
        dataLoaded = true;
    }

    @Override
    public void showPrograms(int page, List<ProgramListObject.ProgramListItem> data) {
        // Page 1 replaces the list so a refresh drops old items; any other page is appended.
        if (page == 1) {
            this.newsAdapter.setNewData(data);
        } else {
            this.newsAdapter.addData(data);
        }
    }

    @Override
    public void showHasMore() {
        // The three load-more outcomes map to complete, end and fail on the adapter.
        newsAdapter.loadMoreComplete();
    }

    @Override
    public void showNoMore() {
        newsAdapter.loadMoreEnd();
    }

    @Override
    public void showLoadMoreFailed() {
        newsAdapter.loadMoreFail();
    }

    @Override
    public void showError(int code, String msg) {
        dataLoaded = false;
        // Code 0 shows a plain no-data state; any other code shows the message and wires the
        // page's refresh to refreshData.
        if (code == 0) {
            mStateLayout.configure(R.drawable.image_status_no_data, "暂无相关数据", false)
                    .showErrorState();
        } else {
            mStateLayout.configure(R.drawable.image_service_exception, msg, true)
                    .showErrorState();
            mStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the stream and returns to the cover, so a later tap on play
        // starts again from videoUrl.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            mMediaControl.showCover();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being hidden stops playback the same way onPause does.
        if (hidden) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
                mMediaControl.showCover();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback when the fragment's view is torn down.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * 如果全屏，要先退出全屏
     */
    @Override
    public boolean onBackPressed() {
        // Returns true only when full screen was active and has just been exited.
        if (mMediaControl.fullScreenActive) {
            mMediaControl.exitFullScreen();
            return true;
        }
        return false;
    }
}
