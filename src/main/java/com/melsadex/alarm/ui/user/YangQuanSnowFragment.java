/*
 * Hosts a live monitor player together with rows of alarm types and news types and a paged tab
 * list of monitors per area. The presenter drives the screen: loadData fills the areas, alarm
 * types, news and state views through the AlarmMonitorView callbacks. Choosing a monitor calls
 * loadPlayUrl, and showPlayer then stores channelCode and sets the video path, after which
 * onPrepared starts playback. Alarm submission reads channelCode, locationName and the playing
 * state, so it depends on that flow having run. The media controller's listener switches between
 * portrait and landscape fullscreen.
 */
package com.melsadex.alarm.ui.user;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentPagerAdapter;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.base.BaseMvpFragment;
import com.melsadex.alarm.bean.NewsTypeItem;
import com.melsadex.alarm.presenter.contract.main.AlarmMonitorView;
import com.melsadex.alarm.presenter.AlarmMonitorPresenter;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.homed.util.ScreenUtils;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.weight.DialogButtonListener;
import com.melsadex.alarm.weight.MediaControllerA;
import com.melsadex.alarm.weight.VideoTextureSurface;
import com.melsadex.alarm.weight.dialog.AlertDialogBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.listener.FullscreenListener;
import com.melsadex.join.homed.util.ActivityNavigator;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.util.PlayerLauncher;
import com.melsadex.join.mediaplayer.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class YangQuanSnowFragment extends BaseMvpFragment<AlarmMonitorPresenter>
        implements AlarmMonitorView {

    @BindView(R.id.tabLayout)
    IPanelSlidingTabLayout tabLayout;
    @BindView(R.id.videoView)
    VideoTextureSurface mVideoView;
    @BindView(R.id.func_container)
    View mTitleBar;
    @BindView(R.id.mediaController)
    MediaControllerA mMediaControl;
    @BindView(R.id.wrap_videoView)
    View wrap_videoView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.stateLayout)
    MultiStatusFrameLayout stateLayout;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.alarmTypeRecyclerView)
    RecyclerView alarmTypeRecyclerView;
    @BindView(R.id.newsTypeRecyclerView)
    RecyclerView newsTypeRecyclerView;

    FullscreenListener fullscreenListener;
    /**
     * This default cover URL is used only by initPlayer; showPlayer replaces the field afterwards.
     */
    String posterUrl = AppConfig.slaveServerUrl + "poster/channellogo/4202001069/500x280_1.jpg";
    String videoUrl = "";
    /**
     * Stays null until showPlayer runs. It gates monitor alarms and the reload in onResume.
     */
    String channelCode;
    String locationName;
    /**
     * View ids that stateLayout leaves visible while it shows loading, empty or error states;
     * afterInflate adds the title view.
     */
    List<Integer> stateIgnoreIds = new ArrayList<>();

    MediaControllerA.ClickListener mediaControlListener = new MediaControllerA.ClickListener() {
        @Override
        public void onBackClick() {
            // Undoes onFullScreenClick step by step: it shows the title bar, clears fullscreen,
            // goes back to portrait, restores the 36dp top margin and sets a 210dp video height.
            mTitleBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            exitFullscreen();

            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.topMargin = DensityUtil.dpToPx(36);
            container.requestLayout();

            ViewGroup.LayoutParams layoutParams = wrap_videoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dpToPx(210);
            wrap_videoView.setLayoutParams(layoutParams);

        }

        @Override
        public void onFullScreenClick() {
            // Hides the title bar, removes the container's top margin and stretches the video to
            // the full screen height in landscape.
            mTitleBar.setVisibility(View.GONE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            enterFullscreen();
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.topMargin = DensityUtil.dpToPx(0);
            container.requestLayout();

            ViewGroup.LayoutParams layoutParams = wrap_videoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ScreenUtils.getScreenHeight();
            wrap_videoView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAlarmClick() {
            SwitchAlarmDialogFragment dialogFragment = SwitchAlarmDialogFragment.newInstance();
            dialogFragment.setOnAlarmSwitchListener(new SwitchAlarmDialogFragment.OnAlarmSwitchListener() {
                @Override
                public void onAlarmSelected(String selection, int index) {
                    String location;
                    // index is used to look up AlarmConstants.alarmTypes, so the dialog's list
                    // must be in the same order. The personal type shows the user's address; other
                    // types show the last channel name from showChannelName.
                    if (AlarmConstants.personalAlarmTypeId.equals(AlarmConstants.alarmTypes.get(index).getTypeId())) {
                        location = "地点：" + AlarmConstants.userAddress + "\n类型:";
                    } else {
                        location = "地点：" + locationName + "\n类型:";
                    }
                    location += selection;
                    showAlarmDialog(location, index);
                }

                @Override
                public void onDismissed() {

                }
            });
            dialogFragment.show(getChildFragmentManager(), "SwitchAlarmDialogFragment");
        }

        @Override
        public void onLocationClick() {
            // areaCode stays null until a monitor is selected, so the dialog first opens on
            // AlarmConstants.areaId.
            if (TextUtils.isEmpty(areaCode)) {
                areaCode = AlarmConstants.areaId;
            }
            SwitchAreaAndMonitorLandscapeDialogFragment dialogFragment = SwitchAreaAndMonitorLandscapeDialogFragment.newInstance(areaCode);
            dialogFragment.show(getChildFragmentManager(), "SwitchAreaAndMonitorLandscapeDialogFragment");
            dialogFragment.setMonitorSelectListener(monitorInfoListener);
        }
    };

    /**
     * Set by monitorInfoListener to the area of the last selected monitor. onLocationClick reads
     * it to open the dialog on that area.
     */
    String areaCode;
    /**
     * Shared by the landscape switch dialog and every MonitorListFragment tab. channelCode is not
     * set here; it changes only when the presenter answers loadPlayUrl with showPlayer.
     */
    MonitorSelectListener monitorInfoListener = new MonitorSelectListener() {
        @Override
        public void onMonitorSelected(AlarmMonitorInfo monitorInfo, String areaCode) {
            YangQuanSnowFragment.this.areaCode = areaCode;
            showChannelName(monitorInfo.channelName);
            // channelId is turned into a String by concatenation before it is passed to the
            // presenter.
            presenter.loadPlayUrl(monitorInfo.channelId + "");
        }

        @Override
        public void onClosed() {
            mMediaControl.show();
        }
    };

    boolean dataAvailable;

    @Override
    protected int getLayoutId() {
        return R.layout.snow_fragment_yangquan;
    }

    @Override
    protected void initPresenter() {
        presenter = new AlarmMonitorPresenter();
    }


    @Override
    protected void afterInflate(LayoutInflater inflater) {
        super.afterInflate(inflater);
        initPlayer();
        stateIgnoreIds.add(R.id.titleView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, because every presenter callback writes to bound
        // views.
        presenter.loadData();
    }

    @Override
    public void showLoginRequired() {
        stateLayout.showError(R.drawable.image_status_no_data, "温馨提示",
                "您还没有登录，暂时不能使用该功能", "立即登录",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes login handling to the application-wide callback with this
                        // fragment's context.
                        BaseApplication.callback.onContextReady(getContext());
                    }
                }, stateIgnoreIds);
    }

    @Override
    public void showPlayer(String channelCode, String videoUrl, String posterUrl) {
        this.channelCode = channelCode;
        this.videoUrl = videoUrl;
        this.posterUrl = posterUrl;
        // Setting the path starts preparation, and the onPrepared listener in initPlayer starts
        // playback.
        mVideoView.setVideoPath(videoUrl);
    }

    @Override
    public void showError(String info) {
        mMediaControl.showTip(R.drawable.image_service_exception, info);
    }

    @Override
    public void showLoginFailed() {
        // Clears dataAvailable and shows the empty state with the shared no-data tip.
        dataAvailable = false;
        stateLayout.showEmpty(R.drawable.image_status_no_data, "温馨提示",
                AlarmConstants.noDataTip, stateIgnoreIds);
    }

    @Override
    public void showLoading() {
        stateLayout.showLoading(stateIgnoreIds);
    }

    @Override
    public void hideLoading() {
        stateLayout.showContent();
    }

    @Override
    public void showChannelName(String locationName) {
        // Stored as well as shown, because the alarm dialogs build their location text from this
        // field.
        this.locationName = locationName;
        mMediaControl.getMonitorLocationView().setText(locationName);
    }

    private void initPlayer() {
        mVideoView.setOpenVideoInIdle(false);
        mVideoView.setMediaController(mMediaControl);
        mMediaControl.showCover();
        ImageLoader.loadImage(getContext(), posterUrl, mMediaControl.getCoverImage());
        // The play button has three cases. While playing it pauses and shows the play icon. While
        // paused it resumes and shows the pause icon. Otherwise it hides itself and reloads
        // videoUrl, and playback then starts through onPrepared.
        mMediaControl.getCenterImagePlayView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mVideoView != null)
                {
                    if (mVideoView.isPlaying())
                    {
                        Logger.debug("in playing");
                        mVideoView.pause();
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_player_normal);
                    } else if (mVideoView.isPaused())
                    {
                        Logger.debug("in Pause");
                        mVideoView.resume();
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_pause_normal);

                    } else
                    {
                        Logger.debug("start");
                        mMediaControl.getCenterImagePlayView().setVisibility(View.GONE);
                        mVideoView.setVideoPath(videoUrl);
                        mMediaControl.getCenterImagePlayView().setImageResource(R.drawable.ic_pause_normal);
                    }
                }
            }
        });
        mMediaControl.setClickListener(mediaControlListener);
        // Playback starts automatically once preparation finishes, and the controller then
        // switches to its playing view.
        mVideoView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mp) {
                Logger.info("onPrepared");
                mVideoView.start();
                mMediaControl.setPlayState(true);
                mMediaControl.showPlayingView();
            }
        });
        mVideoView.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mp) {
                Logger.info("onCompletion");
            }
        });
        mVideoView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer mp, int what, int extra) {
                Logger.info("onError what:" + what + " extra:" + extra);
                String message;
                // The extra code selects the message: 404 and 401 get fixed texts, and any other
                // value is shown with its number, so extra -1004 gives "播放异常：-1004". The same
                // message goes to the tip and a toast before playback stops.
                if (extra == 404) {
                    message = "资源已被删除";
                } else if (extra == 401) {
                    message = "鉴权失败";
                } else {
                    message = "播放异常：" + extra;
                }
                mMediaControl.showTip(R.drawable.image_service_exception, message);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                mVideoView.stopPlayback();
                return true;
            }
        });
    }


    private void exitFullscreen() {
        // When no fullscreen listener is set, entering or leaving fullscreen only changes this
        // fragment's own views.
        if (null != fullscreenListener) {
            fullscreenListener.onExitFullscreen();
        }
    }

    private void enterFullscreen() {
        if (null != fullscreenListener) {
            fullscreenListener.onEnterFullscreen();
        }
    }

    private void showAlarmDialog(final String message, final int position) {
        // Alarms are allowed while a monitor is playing, or for the personal alarm type
        if (!TextUtils.isEmpty(channelCode) && mVideoView.isPlaying()
                || AlarmConstants.personalAlarmTypeId.equals(AlarmConstants.alarmTypes.get(position).getTypeId())) {
            new AlertDialogBuilder(getContext())
                    .setHeightRatio(0.2f)
                    .setWidthRatio(0.7f)
                    .setCancelable(true)
                    .setTitle("报警确定")
                    .setTitleColor(getResources().getColor(R.color.black_light))
                    .setInputLabel("电话")
                    .setInputText(AlarmConstants.userPhone)
                    .setInputGravity(Gravity.CENTER)
                    .setContent(message)
                    .setContentColor(getResources().getColor(R.color.black_light))
                    .setCancelText(getResources().getString(R.string.cancel))
                    .setCancelTextColor(getResources().getColor(R.color.homed_theme0))
                    .setConfirmText(getResources().getString(R.string.sure))
                    .setConfirmTextColor(getResources().getColor(R.color.homed_theme0))
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onCancelClick(String input, View dialogView, Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(String input, View dialogView, Dialog dialog) {
                            // An empty phone number leaves the dialog open and shows a toast
                            // instead.
                            if (TextUtils.isEmpty(input)) {
                                ToastUtils.show(getContext(), "报警电话不能为空");
                                return;
                            }
                            dialog.dismiss();
                            String alarmType = AlarmConstants.alarmTypes.get(position).getTypeId();
                            // Monitor alarms send style 3 with the current channelCode. The
                            // personal type sends style 2 with the stored user phone; in both
                            // cases the typed number goes as the last argument.
                            String locationOrCode = channelCode;
                            int alarmStyle = 3;
                            if (AlarmConstants.personalAlarmTypeId.equals(alarmType)) {
                                alarmStyle = 2;
                                locationOrCode = AlarmConstants.userPhone;
                            }
                            presenter.submitAlarm(alarmType, alarmStyle, locationOrCode, input);
                        }
                    }).build().show();
        }
    }

    @Override
    public void showNoMonitor() {
        mMediaControl.showTip(R.drawable.image_status_no_data, "暂无监控信息");
    }

    @Override
    public void showAlarmTypes(List<AlarmTypeResponse.AlarmTypeInfo> alarmTypes) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmTypeRecyclerView.setLayoutManager(layoutManager);
        // The click position is passed on as an index into AlarmConstants.alarmTypes, so that list
        // must match the order of alarmTypes here.
        AlarmTypeAdapter alarmTypeAdapter = new AlarmTypeAdapter(alarmTypes);
        alarmTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlarmTypeResponse.AlarmTypeInfo alarmType = (AlarmTypeResponse.AlarmTypeInfo) adapter.getItem(position);
                String location;
                if (AlarmConstants.personalAlarmTypeId.equals(alarmType.getTypeId())) {
                    location = "地点：" + AlarmConstants.userAddress + "\n类型:";
                } else {
                    location = "地点：" + locationName + "\n类型:";
                }
                location += alarmType.getName();
                showAlarmDialog(location, position);
            }
        });
        alarmTypeRecyclerView.setAdapter(alarmTypeAdapter);
    }

    @Override
    public void showTypeList(List<NewsTypeItem> newsTypes) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newsTypeRecyclerView.setLayoutManager(layoutManager);
        NewsTypeAdapter newsTypeAdapter = new NewsTypeAdapter(newsTypes);
        newsTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Both ids are parsed with Integer.parseInt, so a non-numeric column or item id
                // throws NumberFormatException on click.
                ActivityNavigator.openProgramList(Integer.parseInt(AlarmConstants.newsColumnId),
                        Integer.parseInt(((NewsTypeItem) adapter.getItem(position)).id), 3);
            }
        });
        newsTypeRecyclerView.setAdapter(newsTypeAdapter);
    }

    @Override
    public void showAreas(List<String> indicatorNames, List<String> areaCodes) {
        List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
        // Builds one MonitorListFragment per area code, all sharing monitorInfoListener.
        // indicatorNames must follow the same order to label the tabs correctly.
        for (String area : areaCodes) {
            MonitorListFragment monitorListFragment = MonitorListFragment.newInstance(area);
            monitorListFragment.setOnMonitorClickListener(monitorInfoListener);
            fragments.add(monitorListFragment);
        }
        CommonFragmentPagerAdapter mAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), indicatorNames, fragments);
        viewPager.setAdapter(mAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void showNews(final ProgramListObject.ProgramListItem program, String news) {
        // Empty news leaves the ticker as it is. setSelected(true) is what lets a marquee TextView
        // scroll.
        if (!TextUtils.isEmpty(news)) {
            mMediaControl.getNewsTv().setText(news);
            mMediaControl.getNewsTv().setSelected(true);
            mMediaControl.getNewsTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerLauncher.createBuilder(getContext(), program.getType(), program.getId())
                            .setSeriesId(program.getSeries_id())
                            .build().play();
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Playback is stopped and the cover shown only when the fragment is hidden while video is
        // playing.
        if (hidden && mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mMediaControl.showCover();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop stops playback, so coming back asks for the play URL of the last channel again.
        // Before any channel is chosen, nothing reloads.
        if (!TextUtils.isEmpty(channelCode)) {
            presenter.loadPlayUrl(channelCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the controller is in fullscreen, back leaves fullscreen and is consumed; otherwise
        // the host handles it.
        if (mMediaControl.fullScreenActive) {
            mMediaControl.exitFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(getContext(), message);
    }
}
