/*
 * Plays back a recorded room event with a progress bar and replayed danmu for one anchor. onCreate
 * reads the anchor, room and event from the intent, builds the views and the player callbacks,
 * then calls loadAnchorInfo. That call leads to loadRoomInfo, either directly or after
 * loadRoomEvents picks an event, then to fetchAuthorityInfo, checkNetworkAndPlay and
 * startPlayback, which builds the play URL. Two handlers share the playback state: progressHandler
 * ticks every second to move the bar and emit danmu for the current second. danmuHandler loads
 * danmu in windows of up to 9 minutes into danmuList, which the tick reads.
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.mobile.ActivityRegistry;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AuthorityInfo;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.mediaplayer.MediaController;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.live.adapter.DanmuAdapter;
import com.melsadex.join.mobile.live.audience.AnchorFragment;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.entity.DanmuContentItem;
import com.melsadex.join.mobile.live.entity.DanmuResponse;
import com.melsadex.join.mobile.live.entity.RoomEventItem;
import com.melsadex.join.mobile.live.entity.RoomEventListResponse;
import com.melsadex.join.mobile.live.entity.RoomInfoResponse;
import com.melsadex.join.mobile.live.image.CircleCropTransformation;
import com.melsadex.join.mobile.live.widget.HProgressBar;
import com.melsadex.join.mobile.live.widget.PageStateLayout;
import com.melsadex.join.mobile.live.widget.SharePopupWindow;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog.DialogBuilder;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLookBackActivity extends BaseActivity   {

    public static String TAG = "VideoLookBackActivity";
    private ImageView anchorHeaderImage;
    private TextView anchorName;
    private TextView roomIdView;
    private TextView boInfoView;
    private VideoSurface videoSurface;
    private RecyclerView danmuRecyclerView;
    private ImageView pauseIcon;
    private TextView startTimeView;
    private TextView endTimeView;
    private HProgressBar progressBar;

    private View shareLayout;

    private View closeLayout;
    private PageStateLayout pageStateLayout;

    private View loadingView;
    private TextView progressTextView;

    private DanmuAdapter danmuAdapter;

    private String anchorUserId;
    private String roomId;
    /**
     * The event being played back, taken from the intent or replaced by the first entry of the
     * room's event list; its event_id, start_time, end_time and demand_url drive the play URL and
     * the danmu windows.
     */
    private RoomEventItem roomEventItem;
    /**
     * 1 plays the event passed in the intent via loadRoomInfo; any other value, including the
     * default 2 when the extra is absent, fetches the room's event list first.
     */
    private int fromPage = 2;
    /**
     * Set only by the play/pause button, so onResume can tell a user pause from a pause caused by
     * onPause.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole time this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityRegistry.register(this, VideoLookBackActivity.class.getSimpleName());
        setContentView(R.layout.activity_video_lookback);

        // Read before loadAnchorInfo, which requests the anchor by anchorUserId and may overwrite
        // roomId.
        anchorUserId = getIntent().getStringExtra("anchor_user_id");
        roomId = getIntent().getStringExtra("PARAM_ROOM_ID");
        roomEventItem = (RoomEventItem) getIntent().getSerializableExtra("RoomEventItem");
        fromPage = getIntent().getIntExtra("from_page", 2);
        Logger.debug("type:" + fromPage + "_ roomEventItem:" + roomEventItem);
        // Views must exist before loadAnchorInfo because its response handler writes into them.
        initViews();
        loadAnchorInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only acts while playing; it stops the progress tick and every pending danmu load but
        // leaves paused false, so onResume resumes playback.
        if (videoSurface.isPlaying()) {
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }
            pauseIcon.setImageResource(R.drawable.live_icon_play);
            videoSurface.pause();
            if (danmuHandler != null) {
                danmuHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes unless the user paused; clearing the danmu handler first leaves exactly one
        // window chain, restarted by message 1 from the current play position.
        if (!videoSurface.isPlaying() && !paused) {
            pauseIcon.setImageResource(R.drawable.live_icon_stop);
            videoSurface.start();
            if (danmuHandler != null) {
                danmuHandler.removeCallbacksAndMessages(null);
                danmuHandler.sendEmptyMessage(1);
            }
        }

        // The first onResume comes before playback is set up, so the tick is left to
        // startPlayback's updateProgress; later resumes restart it, removing message 0 first so
        // two tick chains never run at once.
        if (!paused && !firstResume && progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessage(0);
        }
        firstResume = false;
    }



    @Override
    protected void onDestroy() {
        // Releases the player and drops all pending handler messages so no delayed callback runs
        // against a destroyed activity.
        if (videoSurface != null) {
            videoSurface.release();
        }
        if (danmuHandler != null) {
            danmuHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        anchorHeaderImage = (ImageView) findViewById(R.id.anchor_header_image);
        anchorName = (TextView) findViewById(R.id.anchor_name);
        roomIdView = (TextView) findViewById(R.id.roomid);
        boInfoView = (TextView) findViewById(R.id.bo_info);
        videoSurface = (VideoSurface) findViewById(R.id.bo_video_surface);
        danmuRecyclerView = (RecyclerView) findViewById(R.id.danmu_recyclerView);
        pauseIcon = (ImageView) findViewById(R.id.icon_puase);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        progressBar = (HProgressBar) findViewById(R.id.progress_bar);
        shareLayout = findViewById(R.id.icon_share_layout);
        closeLayout = findViewById(R.id.icon_close_layout);
        pageStateLayout = (PageStateLayout) findViewById(R.id.layout_page_state);
        loadingView = findViewById(R.id.videoview_loading_view);
        progressTextView = (TextView) findViewById(R.id.progress_text);

        pauseIcon.setOnClickListener(playPauseListener);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the newest danmu at the bottom of the list.
        manager.setStackFromEnd(true);
        danmuRecyclerView.setLayoutManager(manager);

        // The loading state stays up until onPrepared hides it.
        pageStateLayout.showLoading();
        // Player listeners are attached here, before startPlayback sets any path.
        initPlayer();
        initDanmu();
        initListeners();
    }

    private void initListeners() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released at once on close instead of waiting for onDestroy.
                if (videoSurface != null) {
                    videoSurface.release();
                }
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the event's id and poster, so the button does nothing until an
                // event is known.
                if (roomEventItem == null) {
                    return;
                }
                SharePopupWindow sharePopupWindow = new SharePopupWindow(VideoLookBackActivity.this, false, anchorName.getText().toString(), roomId, roomEventItem.event_id + "", roomEventItem.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge), SharePopupWindow.ShareOrientation.PORTRAIT, null);
                sharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        anchorHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar does nothing; for any other anchor the room and anchor
                // ids open an AnchorFragment. AppConfig.userId is turned into a string for the
                // comparison.
                if (anchorUserId.equals(AppConfig.userId + "")) {
                    return;
                }
                AnchorFragment fragment = AnchorFragment.newInstance(roomId, anchorUserId + "");
                fragment.show(getSupportFragmentManager(), "AnchorFragment");
            }
        });
    }

    private void initPlayer() {
        videoSurface.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                // Preparation follows setVideoPath in startPlayback; the loading state is hidden
                // and playback starts here.
                pageStateLayout.hideLoading();
                videoSurface.start();

                player.setOnExtraInfoListener(new VideoPlayer.OnExtraInfoListener(){
                });

            }
        });

        videoSurface.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer videoPlayer) {
                // At the end of the recording the tick stops and a dialog with the message is
                // shown before the screen closes.
                progressHandler.removeMessages(0);
                showDialogAndFinish("播放完成");
            }
        });
        // Only onInfo does work in this controller, driving the buffering overlay; the other
        // methods are empty and isShowing always returns false.
        videoSurface.setMediaController(new MediaController(){

            @Override
            public void setEnabled(boolean b) {

            }

            @Override
            public void onInfo(int i, int j) {
                Log.d(TAG, "onInfo what=" + i + ", extra=" + j);
                switch (i) {
                    // Buffering start shows the overlay and prints the extra value j as the loaded
                    // percentage.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (loadingView != null) {
                            if (loadingView.getVisibility() != View.VISIBLE) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            if (progressTextView != null) {
                                progressTextView.setText("已加载" + j + "%");
                            }
                        }
                        break;
                    // Buffering end hides the overlay again.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        break;

                }
            }


            @Override
            public void hide() {
            }

            @Override
            public void show() {

            }

            @Override
            public boolean isShowing() {
                return false;
            }

            @Override
            public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {

            }

            @Override
            public void updateTime(int time) {

            }

            @Override
            public void updateBufferPercent(int per) {
            }
        });
        videoSurface.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer videoPlayer, int what, int extra) {
                Logger.error(TAG, "mVideoView onErrorwhat:" + what + ";extra:" + extra);
                // Every error stops the progress tick. Extra codes 2222 and 401 show a toast and
                // finish, 404 releases the player and shows a dialog that finishes, and any other
                // code leaves the screen open; the handler always returns true.
                progressHandler.removeMessages(0);
                if (extra == 2222) {
                    Logger.info("播放器崩溃了");
                    ToastUtils.show(VideoLookBackActivity.this, "播放器崩溃了");
                    videoSurface.release();
                    finish();
                }
                if (extra == 401) {
                    Logger.info("鉴权失败");
                    ToastUtils.show(VideoLookBackActivity.this, "鉴权失败");
                    videoSurface.release();
                    finish();
                }
                if (extra == 404) {
                    Logger.info("播放地址出错了");
                    videoSurface.release();
                    showDialogAndFinish("播放地址出错了");
                }
                return true;
            }
        });
    }

    /**
     * Stays true only until the end of the first onResume.
     */
    boolean firstResume = true;

    private void loadAnchorInfo() {
        // Anchor details come first. A null body or a non-zero ret shows a toast and finishes;
        // otherwise the header, name and category are filled, roomId is settled and the chain
        // continues by fromPage.
        LiveApiClient.getInstance().getUserInfo(1, anchorUserId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Logger.debug(TAG, "getAnchorInfo:" + content);
                if (content == null) {
                    ToastUtils.show(VideoLookBackActivity.this, "获取数据异常");
                    finish();
                    return;
                }
                UserInfoObject resp = new GsonBuilder().create().fromJson(content, UserInfoObject.class);
                if (resp == null || resp.ret != 0) {
                    Log.i(TAG, "GET ANCHOR INFO ERROR");
                    if (resp != null) {
                        ToastUtils.show(VideoLookBackActivity.this, "获取数据异常【" + resp.ret + "】");
                    } else {
                        ToastUtils.show(VideoLookBackActivity.this, "获取数据异常");
                    }
                    finish();
                    return;
                }
                Glide.with(VideoLookBackActivity.this).load(resp.getIcon_url().getIcon_140()).
                        transform(new CircleCropTransformation(VideoLookBackActivity.this)).
                        into(anchorHeaderImage);
                anchorName.setText(resp.getNick_name());
                // The category label is set here; loadRoomInfo later appends "/" and the event
                // date to this same text.
                boInfoView.setText(LiveConstants.getCategoryNameById(resp.getSubtype()) + "频道");
                if (resp.getRoomId() == 0) {
                    Logger.warn(TAG, "接口返回房间号异常!!!");
                }
                // The server's room id wins when it is positive or when the intent gave none. For
                // example, intent "88" with server 0 keeps "88", while a missing intent id with
                // server 0 becomes "0".
                if (TextUtils.isEmpty(roomId) || resp.getRoomId() > 0) {
                    roomId = resp.getRoomId() + "";
                }

                roomIdView.setText("@" + roomId);
                // fromPage 1 reuses the intent's event; any other value fetches the room's event
                // list, which then calls back into loadRoomInfo.
                if (fromPage == 1) {
                    loadRoomInfo();
                } else {
                    loadRoomEvents();
                }
            }
        });
    }

    private void loadRoomInfo() {
        // On success the response handler requests authority only when an event is set; a null
        // body or non-zero ret shows a toast and finishes.
        LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    Logger.debug(TAG, "获取房间信息失败 content==null");
                    showToastAndFinish("获取信息失败");
                    return;
                }
                RoomInfoResponse resp = new GsonBuilder().create().fromJson(content, RoomInfoResponse.class);
                if (resp == null || resp.ret != 0) {
                    Logger.debug(TAG, "获取房间信息失败 ret！=0");
                    showToastAndFinish("获取信息失败");
                } else if (roomEventItem != null) {
                    fetchAuthorityInfo();
                }
            }
        });

        // This check and the date label run in the same call that issues the request, without
        // waiting for its response.
        if (roomEventItem == null) {
            showToastAndFinish("获取数据异常");
            return;
        }
        boInfoView.setText(boInfoView.getText() + "/" + TimeUtil.formatDotDate(roomEventItem.start_time));
    }

    private void loadRoomEvents() {
        LiveApiClient.getInstance().getRoomEventList(roomId, 1, 10, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Logger.debug(TAG, "getRoomEventList content:" + content);
                if (content == null) {
                    showToastAndFinish("获取数据异常");
                    return;
                }
                RoomEventListResponse resp = new GsonBuilder().serializeNulls().create().fromJson(content, RoomEventListResponse.class);
                if (resp == null || resp.ret != 0 || resp.event_list == null) {
                    showToastAndFinish("获取数据异常");
                } else {
                    // The first event in the list is the one played; an empty list closes the
                    // screen with a toast.
                    if (resp.event_list.size() > 0) {
                        roomEventItem = resp.event_list.get(0);
                        loadRoomInfo();
                    } else {
                        showToastAndFinish("暂无直播回看节目");
                    }
                }
            }
        });

    }

    private void fetchEventDetail() {
        // The event detail response is only logged; nothing in this class reads it.
        LiveApiClient.getInstance().getEventInfo(roomEventItem.event_id + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Logger.debug(TAG, content);
            }
        });
    }
    AuthorityInfo authorityInfo;
    /**
     * The parsed response is kept in the authorityInfo field because verifyAuthority reads it
     * later from startPlayback. ret 0 hands the play token on to the network check; any other ret
     * or a null body shows a toast and finishes.
     */
    private void fetchAuthorityInfo() {
        LiveApiClient.getInstance().getAuthorityInfo("lookback", roomEventItem.event_id + "",  0,new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Log.i(TAG, "get_authority_info: " + content);
                    Gson gson = new Gson();
                    authorityInfo = gson.fromJson(content, AuthorityInfo.class);
                    if (authorityInfo.getRet() == 0) {
                        checkNetworkAndPlay(authorityInfo.getPlay_token());
                    } else {
                        Log.i(TAG, "getAuthorityInfo 获取数据异常 ret=" + authorityInfo.ret);
                        showToastAndFinish("获取数据异常");
                    }
                } else {
                    Log.i(TAG, "getAuthorityInfo 获取数据异常 content =null");
                    showToastAndFinish("获取数据异常");
                }
            }
        });
    }

    private void verifyAuthority(AuthorityInfo authorityInfo) {
        // The result is only logged; playback goes on whether verification passes or fails, and a
        // parse error just prints its stack trace.
        LiveApiClient.getInstance().verifyAuthority("lookback", roomEventItem.event_id + "", 0,
                authorityInfo.getAuth_random_sn(),new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Log.i(TAG, "authority_verify: " + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getInt("ret") == 0) {
                            Logger.debug(TAG, "鉴权验证成功！");
                        } else {
                            Logger.debug(TAG, " 鉴权验证失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.debug(TAG, "鉴权验证失败");
                }
            }
        });
    }

    private void checkNetworkAndPlay(String playToken) {
        int netType = NetworkUtil.getNetworkType(this);
        Log.i(TAG, "getNetWorkType:  " + netType);
        // Type 0 shows a dialog and finishes, 1 to 3 may ask before using mobile data, and 4 plays
        // directly; any other value does nothing, so playback never starts.
        switch (netType) {
            case 0:
                showDialogAndFinish("当前网络不可用！");
                break;
            case 1:
            case 2:
            case 3:
                //非wifi下的提醒
                SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int i = sharedPreferences.getInt("nonwifiremind", 1);
                Boolean isRemind = sharedPreferences.getBoolean("isRemind", false);
                // With "nonwifiremind" at its default of 1 the dialog shows every time. With 0 it
                // shows once and sets "isRemind" so later plays skip it. With any other value
                // playback starts without asking.
                if (i == 1 || (i == 0 && !isRemind)) {
                    Log.i(TAG, "in remind");
                    if (i == 0) {
                        editor.putBoolean("isRemind", true).commit();
                    }
                    showMobileDataDialog(playToken);
                } else {
                    Log.i(TAG, "go to play..");
                    startPlayback(playToken);
                }
                break;
            case 4:
                startPlayback(playToken);
                break;
        }
    }

    private void showMobileDataDialog(final String playToken) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // The dialog can't be cancelled, so the user must choose: left goes back, right starts
        // playback with the same token.
        dialogBuilder.setHeightRatio(0.2f).setWidthRatio(0.65f).setCancelable(false).setTitleColor(getResources().getColor(R.color.black_light))
                .setContent("当前使用的不是wifi网络，是否继续播放？").setContentColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel)).setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure)).setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        VideoLookBackActivity.this.onBackPressed();
                    }

                    @Override
                    public void onRightClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        startPlayback(playToken);
                    }
                }).build().show();
    }

    private void startPlayback(String playToken) {
        // Playback needs the event and at least one demand URL; either missing shows a toast and
        // finishes.
        if (roomEventItem == null) {
            ToastUtils.show(this, "获取播放节目失败");
            finish();
            return;
        }
        if (roomEventItem.demand_url == null || roomEventItem.demand_url.size() == 0) {
            Logger.warn(TAG, "demand_url is empty");
            ToastUtils.show(this, "播放地址错误");
            finish();
            return;
        }

        // The detail request and the seek listener are set up before the play URL is built.
        fetchEventDetail();
        setupProgressBar();

        long startTime = roomEventItem.start_time;
        long endTime = roomEventItem.end_time;
        // Only the first demand URL is used. The tokens, event id, play type, protocol, formatted
        // start and end times and device id are appended as query parameters.
        String base = roomEventItem.demand_url.get(0);
        Uri.Builder builder = Uri.parse(base).buildUpon();
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("playtoken", playToken);

        builder.appendQueryParameter("programid", roomEventItem.event_id + "");
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startTime));
        builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endTime));
        builder.appendQueryParameter("verifycode", AppConfig.deviceId+"");

        String playUrl = builder.build().toString();
        Logger.info("playUrl:"+playUrl);
        // Setting the path leads to onPrepared, which hides the loading state and starts playback.
        videoSurface.setVideoPath(playUrl);
        // The authority verification is sent after the path is set and uses the response stored by
        // fetchAuthorityInfo.
        verifyAuthority(authorityInfo);

        // This first updateProgress call starts the one-second tick chain.
        updateProgress();
        // Message 0 starts a single timed danmu chain from the first window.
        if (danmuHandler != null) {
            danmuHandler.removeCallbacksAndMessages(null);
            // Resetting segmentEnd to 1 makes the first window start at second 1, even when a
            // chain ran earlier.
            segmentEnd = 1;
            danmuHandler.sendEmptyMessage(0);
        }
    }

    View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Pausing stops the tick and all danmu loads and sets paused so onResume will not
            // restart playback; resuming sends an immediate tick and restarts danmu from the
            // current position with message 1.
            if (videoSurface.isPlaying()) {
                progressHandler.removeMessages(0);
                paused = true;
                pauseIcon.setImageResource(R.drawable.live_icon_play);
                videoSurface.pause();
                if (danmuHandler != null) {
                    danmuHandler.removeCallbacksAndMessages(null);
                }
            } else {
                progressHandler.sendEmptyMessage(0);
                paused = false;
                pauseIcon.setImageResource(R.drawable.live_icon_stop);
                videoSurface.start();
                if (danmuHandler != null) {
                    danmuHandler.removeCallbacksAndMessages(null);
                    danmuHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    private void initDanmu() {
        // The adapter starts empty, with a system notice as its first message.
        danmuAdapter = new DanmuAdapter(this, new ArrayList<DanmuContentItem>(), danmuRecyclerView);
        danmuRecyclerView.setAdapter(danmuAdapter);
        DanmuContentItem info = new DanmuContentItem();
        info.nick_name = getString(R.string.system_notice_name);
        info.content = LiveConstants.getSystemNoticeContent();
        danmuAdapter.addMessage(info);
    }

    private Handler danmuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (roomEventItem == null) {
                    return;
                }
                long dur = roomEventItem.end_time - roomEventItem.start_time;
                // Windows advance in 540-second steps, clamped to dur. For example, with dur 1000
                // the first message gives 1 to 541, the next 541 to 1000, and the third gives a
                // start of 1000. That start is not below dur, so no load is made and the chain
                // stops.
                if (segmentEnd <= dur) {
                    segmentStart = segmentEnd;
                    segmentEnd += 9 * 60;
                    if (segmentEnd > dur) {
                        segmentEnd = dur;
                    }
                    if (segmentStart < dur) {
                        loadDanmu();
                        // The next window is requested after 9 minutes of wall time, the same
                        // length as the window in seconds.
                        danmuHandler.sendEmptyMessageDelayed(0, 9 * 60 * 1000);
                    }
                }

            } else if (msg.what == 1) {

                if (roomEventItem == null) {
                    return;
                }
                // On resume the window starts at the current play position in seconds and spans
                // up to 9 minutes from there. The window is clamped to dur
                // just as in the timed chain.
                long dur = roomEventItem.end_time - roomEventItem.start_time;
                if (segmentEnd <= dur) {
                    // For example, a play position of 125400 ms gives a window of 125 to 665
                    // seconds, or 125 to dur if dur is smaller.
                    segmentStart = videoSurface.getCurrentPosition() / 1000;
                    segmentEnd = segmentStart + 9 * 60;
                    if (segmentEnd > dur) {
                        segmentEnd = dur;
                    }
                    if (segmentStart < dur) {
                        loadDanmu();
                        danmuHandler.sendEmptyMessageDelayed(0, 9 * 60 * 1000);
                    }
                }
            }
        }
    };

    /**
     * Bounds of the current danmu window, in seconds of playback, read by loadDanmu when it builds
     * its request.
     */
    private long segmentStart = 0;
    private long segmentEnd = 1; //下一段的开始时间
    /**
     * Holds only the current window's danmu; each successful load replaces it, and updateProgress
     * scans it every tick.
     */
    private List<DanmuContentItem> danmuList = new ArrayList<>();

    private void loadDanmu() {
        if (roomEventItem == null) {
            return;
        }
        Logger.debug(TAG, "获取弹幕" + "start");
        // A null response is logged and dropped, and a non-zero ret is ignored; in both cases
        // danmuList keeps the previous window.
        LiveApiClient.getInstance().getDanmuList(this, null, roomEventItem.event_id + "", segmentStart, segmentEnd, DanmuResponse.class, new ServiceHelper.ResponseCallback<DanmuResponse>() {
            @Override
            public void onResponse(boolean flag, final DanmuResponse response) {
                if (response == null) {
                    Logger.debug(TAG, "获取弹幕失败");
                    return;
                }
                if (response.ret == 0) {
                    final List<DanmuContentItem> messages = response.msglist;
                    // The timed list is updated on the UI thread whichever thread delivers the
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "update danmu...");
                            // Clear-then-add replaces the list, so danmu from the previous window
                            // stop being matched.
                            danmuList.clear();
                            if (messages != null) {
                                danmuList.addAll(messages);
                            }
                        }
                    });
                }
            }
        });
    }

    private void setupProgressBar() {
        // With 10000 steps each step of the bar is one ten-thousandth of the duration.
        progressBar.setMax(MAX_PROGRESS);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            long seekPosition;

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Ticks were cleared when the drag began so they could not move the thumb; on
                // release the player seeks to the last user-chosen position, and updateProgress
                // restarts the tick.
                seeking = false;
                Logger.debug(TAG, "onStopTrackingTouch seek to:" + seekPosition);
                videoSurface.seekTo(seekPosition);
                updateProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                seeking = true;
                // Clearing every progress message here is what stops the tick during a drag.
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int pos,
                                          boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // For example, a duration of 120000 ms and a thumb at 2500 give a seek to 30000
                // ms.
                seekPosition = (videoSurface.getDuration() * pos / MAX_PROGRESS);

            }
        });
    }

    private boolean seeking;
    private static int MAX_PROGRESS = 10000;
    /**
     * Message 0 runs updateProgress, which posts the next message 0 after 1000 ms; removing
     * message 0 is how callers stop the chain.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateProgress();
            }
        }
    };

    protected int updateProgress() {
        long position = videoSurface.getCurrentPosition();
        long duration = videoSurface.getDuration();
        Logger.debug(TAG, "position:" + position);
        Logger.debug(TAG, "duration:" + duration);
        // For example, 30000 ms of 120000 ms gives 2500. Float division keeps a zero duration from
        // throwing, and the int cast turns a NaN result into 0.
        progressBar.setProgress((int) (((float) position / duration) * MAX_PROGRESS));

        String pos = formatTime(position);
        String dur = formatTime(duration);

        startTimeView.setText(pos);
        endTimeView.setText(dur);

        // Rescheduling here keeps the tick running for as long as nothing removes message 0.
        progressHandler.sendEmptyMessageDelayed(0, 1000);

        //更新弹幕
        if (danmuList != null && danmuList.size() > 0) {
            List<DanmuContentItem> messages = new ArrayList<>();
            for (DanmuContentItem item : danmuList) {
                // Only items whose time equals the current whole second are emitted; for example,
                // position 65800 ms matches items with time 65.
                if (item.time == position / 1000) {
                    messages.add(item);
                }
            }
            // The list passed on may be empty when no item falls on this second.
            danmuAdapter.addNewMessages(messages);
        }
        // The position in milliseconds is returned; the calls in this class ignore it.
        return (int) position;
    }

    private String formatTime(long time) {
        // For example, 3725000 ms becomes 3725 s and prints as 01:02:05; hours are not wrapped, so
        // 100 hours prints as 100.
        time /= 1000;
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = time / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
