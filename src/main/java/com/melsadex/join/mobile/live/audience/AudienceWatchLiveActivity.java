/*
 * Plays one live room for a viewer and keeps the screen in step with the room's server state.
 * Startup is a chain of network calls. The anchor's profile settles roomId, and the room info
 * supplies status, stream list and play token. The network type then decides whether to ask before
 * playing, and playStream builds the tokenized URL and prepares the player. ActionHandler queues
 * the side loads (blacklist and role check, message subscription, viewer list, danmu history),
 * while player error and completion callbacks re-query room status to retry or close. Pushed room
 * events arrive through setContent, and onResume clears leaving and the error counters before
 * rerunning the whole chain.
 */
package com.melsadex.join.mobile.live.audience;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.util.Logger;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AuthorityInfo;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.adapter.DanmuAdapter;
import com.melsadex.join.mobile.live.adapter.ViewerAdapter;
import com.melsadex.join.mobile.live.anchor.AudienceFragment;
import com.melsadex.join.mobile.live.anchor.LiveSetFragment;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.mobile.live.entity.DanmuContentItem;
import com.melsadex.join.mobile.live.entity.DanmuResponse;
import com.melsadex.join.mobile.live.entity.RoomInfoResponse;
import com.melsadex.join.mobile.live.entity.RoomUserListResponse;
import com.melsadex.join.mobile.live.entity.SelectUserBlacklistInfoResponse;
import com.melsadex.join.mobile.live.image.CircleCropTransformation;
import com.melsadex.join.mobile.live.message.BlackListChangeMessage;
import com.melsadex.join.mobile.live.message.DanmuMessage;
import com.melsadex.join.mobile.live.message.MessageSender;
import com.melsadex.join.mobile.live.message.RoomInfoMessage;
import com.melsadex.join.mobile.live.message.RoomMangerChangeMessage;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.LockableScrollView;
import com.melsadex.join.mobile.live.widget.PageStateLayout;
import com.melsadex.join.mobile.live.widget.SharePopupWindow;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog.DialogBuilder;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.squareup.otto.Subscribe;
import com.zejian.emotionkeyboard.fragment.EmotionMainFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so onClick dispatches by view id for the message, danmu,
 * close, share and manager buttons.
 */
public class AudienceWatchLiveActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView anchorHeaderImage;
    private RecyclerView danmuRecyclerView;
    private RecyclerView horizontalRecyclerView;
    private TextView boInfoText;
    private TextView roomIdText;
    private TextView viewerCountText;
    private TextView anchorNameText;

    private KSYTextureView videoView;
    private LockableScrollView scrollView;

    private View loadingView;
    private TextView progressText;

    private HeartbeatHandler heartbeatHandler;
    private ActionHandler actionHandler;
    private Context appContext;


    /**
     * Written by onClick together with barrageLayout visibility and the MessageSender hide/show
     * calls.
     */
    private boolean danmuClosed = true;

    /**
     * Set by unsubscribeRoomMessages and the close button, and cleared in onResume. While true, a
     * failed enter result (event 30008) and the heartbeat failure limit no longer toast and close
     * the activity.
     */
    private boolean leaving = false;

    private ViewerAdapter userListAdapter;
    private DanmuAdapter danmuAdapter;

    /**
     * Counter for HeartbeatHandler: message 0 zeroes it, and message 1 increments it and closes
     * the room once it passes 5.
     */
    private int retryCount = 0;


    private String userId;
    private String roomId;
    private String anchorName;

    private PageStateLayout pageStateLayout;

    private View shareLayout;
    private View closeLayout;
    private View mangerLayout;
    private View messageLayout;
    private ImageView danmuIcon;
    private LinearLayout barrageLayout;

    /**
     * Prepare and error counts for the current load, which onError uses to choose between retrying
     * and giving up. onResume zeroes both before reloading.
     */
    int preparedCount = 0;
    int errorCount = 0;

    //视频宽高
    private int videoWidth = 0;
    /**
     * Set from the player in onPrepared. While both stay 0, the size-change listener ignores all
     * changes.
     */
    private int videoHeight = 0;

    /**
     * Skips the reload in the first onResume, because onCreate has already started the load
     * through initViews.
     */
    boolean firstResume = true;

    /**
     * Full URL with tokens, built by playStream. checkRoomStatus and handleNetworkFailure
     * re-prepare from it on retry, so it stays empty until playStream gets that far.
     */
    String playUrl = "";

    /**
     * Written by preparePlayback with each source it is given.
     */
    String lastDataSource;

    /**
     * Result of loadRoomInfo, assigned even when ret is nonzero. playStream, the avatar click and
     * the share button read it. checkRoomStatus parses into its own local and leaves this field
     * unchanged.
     */
    private RoomInfoResponse roomInfo = null;

    /**
     * True until the first successful blacklist reply. That reply sets the state silently, and
     * later replies toast only on changes. onResume does not reset it, so checks after a resume
     * take the change-detection path.
     */
    private boolean firstAuthCheck = true;//用于检测是否被踢、是否被禁言
    /**
     * Both start true and are replaced from the server by checkBlacklistAndRole. Push events 30005
     * and 30006 also flip them.
     */
    private boolean muted = true; //用户是否被禁言
    private boolean removedFromRoom = true; // 用户是否被主播移出房间
    /**
     * 1 means room manager here. It shows the manager button, lets onClick open LiveSetFragment,
     * and makes a tap on a viewer open AudienceFragment.
     */
    private int userRole = 0;

    /**
     * Both are filled by fetchAuthorityInfo on success, and authRandomSn is then sent to
     * verifyAuthority. The stream URL takes its play token from roomInfo instead.
     */
    private String playToken;
    private String authRandomSn;

    /**
     * Created lazily on the first message-button tap and kept for the activity's life. Null means
     * the panel was never built, and the hide and show helpers check for that.
     */
    private EmotionMainFragment emotionFragment;

    /**
     * Adds the emoji/input fragment into fl_emotionview_main already hidden, so showEmotionPanel
     * only has to show it. The bundle keys are read by the fragment. Because the transaction is on
     * the back stack, super.onBackPressed can pop it later.
     */
    private void initEmotionPanel() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", false);//true隐藏Bar上的编辑框和发送按钮
        bundle.putString("roomid", roomId);

        emotionFragment = EmotionMainFragment.newInstance(EmotionMainFragment.class,
                bundle);
        // Ties the panel to the danmu list view, whose touch listener hides the panel again.
        emotionFragment.bindToContentView(danmuRecyclerView);
        emotionFragment.setOnHidePanelListener(new EmotionMainFragment.OnHidePanelListener() {
            @Override
            public void onHidePanel() {
                hideEmotionPanel();
            }
        });// 事件监听
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl_emotionview_main, emotionFragment);
        transaction.addToBackStack(null);
        transaction.hide(emotionFragment);
        transaction.commit();
    }

    /**
     * Hides only when the panel is built and visible. commitAllowingStateLoss lets this run from
     * onDestroy and touch handlers after state has been saved, where plain commit would throw.
     */
    private void hideEmotionPanel() {
        if (emotionFragment == null) {
            return;
        }
        if (emotionFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.hide(emotionFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the prebuilt fragment and asks it for input focus. It is reached only after the server
     * confirms the viewer is not muted.
     */
    private void showEmotionPanel() {
        if (emotionFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.show(emotionFragment);
        transaction.commit();

        emotionFragment.requestInputFocus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole room, not only while the player runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audience_watch_live);

        appContext = this;

        // userid is the anchor whose profile loadAnchorInfo fetches. The room id from the intent
        // may be replaced by the one in that profile.
        userId = getIntent().getStringExtra("userid");
        roomId = getIntent().getStringExtra("PARAM_ANCHOR_ROOM_ID");

        // Both handlers are created on the main thread, so they post to the main looper, and they
        // hold the activity only weakly.
        actionHandler = new ActionHandler(this);

        heartbeatHandler = new HeartbeatHandler(this);

        initViews();
    }

    /**
     * Looks up views, wires listeners and adapters, and sizes the player to the display. It then
     * starts the load: loading state, player listeners, anchor profile fetch and the danmu list.
     * setupPlayer runs before loadAnchorInfo, so the listeners exist when the chain later prepares
     * the stream.
     */
    private void initViews() {
        anchorHeaderImage = (ImageView) findViewById(R.id.anchor_header_image);

        anchorHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until loadRoomInfo has stored roomInfo.
                if (roomInfo != null) {
                    AnchorFragment.newInstance(roomId, roomInfo.user_id + "").show(getSupportFragmentManager(), "AnchorFragment");
                }

            }
        });
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        danmuRecyclerView = (RecyclerView) findViewById(R.id.danmu_recyclerView);

        messageLayout = findViewById(R.id.icon_message_layout);
        shareLayout = findViewById(R.id.icon_share_layout);
        closeLayout = findViewById(R.id.icon_close_layout);
        mangerLayout = findViewById(R.id.icon_manger_layout);
        danmuIcon = (ImageView) findViewById(R.id.image_icon_dammu);


        // The share button shows if either share flag in LiveConstants is on.
        if (LiveConstants.shareEnabled || LiveConstants.extraShareEnabled) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        messageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        danmuIcon.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        mangerLayout.setOnClickListener(this);


        barrageLayout = (LinearLayout) findViewById(R.id.barrage_layout);

        // Both touch listeners return false, so the touch still reaches the layout and the list.
        // They only close the emoji panel.
        barrageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(new Object[]{"barrage_layout onTouch"});
                if (null != emotionFragment && emotionFragment.isVisible()) {
                    hideEmotionPanel();
                }
                return false;
            }
        });

        danmuRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(new Object[]{"danmuRecyclerView onTouch"});
                if (null != emotionFragment && emotionFragment.isVisible()) {
                    hideEmotionPanel();
                }

                return false;
            }
        });

        boInfoText = (TextView) findViewById(R.id.bo_info);
        anchorNameText = (TextView) findViewById(R.id.bo_anchor_name);
        roomIdText = (TextView) findViewById(R.id.bo_room_id);
        viewerCountText = (TextView) findViewById(R.id.bo_viewer_count);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty and is filled by loadViewerList and by event 30002.
        userListAdapter = new ViewerAdapter(this, new ArrayList<RoomUserListResponse.RoomUser>());

        userListAdapter.setOnViewerClickListener(new ViewerAdapter.OnViewerClickListener() {
            @Override
            public void onClick(View view, final RoomUserListResponse.RoomUser user) {
                if (user == null) {
                    return;
                }
                String userIdStr = user.user_id + "";

                if (user.user_id == AppConfig.userId) { //不弹出自己
                    return;
                }
                // Managers get the audience management sheet for the tapped viewer. Everyone else
                // gets the newInstanceHideReport form of AnchorFragment.
                if (userRole == 1) {
                    AudienceFragment.createWithUserType1(roomId, user).show(getSupportFragmentManager(), "AudienceFragment");
                } else {
                    AnchorFragment.newInstanceHideReport("0", userIdStr, true).show(getSupportFragmentManager(), "anchorFragment");
                }
            }
        });
        horizontalRecyclerView.setAdapter(userListAdapter);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        // stackFromEnd makes a short list sit at the bottom, with new rows appended below older
        // ones.
        linearLayoutManager1.setStackFromEnd(true);
        danmuRecyclerView.setLayoutManager(linearLayoutManager1);


        videoView = (KSYTextureView) findViewById(R.id.bo_video_surface);
        scrollView = (LockableScrollView) findViewById(R.id.lockableScrollView);
        // Scrolling is turned off for the whole overlay container.
        scrollView.setScrollingEnabled(false);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The player fills the full display size in pixels, read with the older Display getters.
        params.height = getWindowManager().getDefaultDisplay().getHeight();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        videoView.setLayoutParams(params);


        pageStateLayout = (PageStateLayout) findViewById(R.id.layout_page_state);
        loadingView = findViewById(R.id.videoview_loading_view);
        progressText = (TextView) findViewById(R.id.progress_text);

        // The loading state stays up until onPrepared hides it or the activity closes.
        pageStateLayout.showLoading();
        setupPlayer();
        loadAnchorInfo();
        initDanmu();
    }

    private void initDanmu() {
        // The adapter is seeded with the system notice item before any history or pushed danmu
        // arrive.
        danmuAdapter = new DanmuAdapter(this, new ArrayList<DanmuContentItem>(), danmuRecyclerView);
        danmuRecyclerView.setAdapter(danmuAdapter);

        DanmuContentItem item = new DanmuContentItem();
        item.nick_name = getString(R.string.system_notice_name);
        item.content = LiveConstants.getSystemNoticeContent();
        danmuAdapter.addMessage(item);
    }

    /**
     * Requested once per playStream through ActionHandler. A null body is logged and a nonzero ret
     * is dropped silently. A good list is handed to the adapter through runOnUiThread.
     */
    private void loadDanmuHistory() {
        LiveApiClient.getInstance().getDanmuList(appContext, roomId, null, 0L, 0L, DanmuResponse.class, new ServiceHelper.ResponseCallback<DanmuResponse>() {
            @Override
            public void onResponse(boolean success, DanmuResponse content) {
                if (content == null) {
                    Logger.info("AudienceWatchLiveActivity", "获取弹幕失败");
                    return;
                }

                if (content.ret == 0) {
                    final List<DanmuContentItem> messages = content.msglist;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("AudienceWatchLiveActivity", "update danmu...");
                            danmuAdapter.addNewMessages(messages);
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers the player listeners once, and they drive the recovery loop. onPrepared hides the
     * loading state and starts playback, and buffering info toggles the small loading view.
     * onError chooses between retrying and closing, and completion re-checks the room.
     */
    private void setupPlayer() {
        videoView.setScreenOnWhilePlaying(true);
        videoView.setTimeout(10, 30);
        videoView.setBufferTimeMax(2.0f);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Counting prepares lets onError tell a stream that never opened from one that
                // dropped after it was playing.
                preparedCount++;
                Logger.info("AudienceWatchLiveActivity", "==================onPrepared：" + preparedCount);

                videoWidth = videoView.getVideoWidth();
                videoHeight = videoView.getVideoHeight();
                videoView.setVideoScalingMode(2);

                if (pageStateLayout != null) {
                    pageStateLayout.hideLoading();
                }
                videoView.start();
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Logger.info("AudienceWatchLiveActivity", "what:MEDIA_INFO_BUFFERING_START");
                    // Shows the overlay spinner with its text during rebuffering. It is separate
                    // from pageStateLayout, which covers the first load.
                    loadingView.setVisibility(View.VISIBLE);
                    progressText.setText("加载中...");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Logger.info("AudienceWatchLiveActivity", "what:MEDIA_INFO_BUFFERING_END");
                    loadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.error("onError:" + what + "_" + extra);

                // Only these codes are treated as retryable. A listed error before any onPrepared
                // fails at once. After playback has begun, errors 1 to 3 retry through
                // retryIfNetworkAvailable, and the 4th makes errorCount 4, which is over 3, so it
                // fails. Without a network a retryable error also fails, and any other code fails
                // straight away.
                if (what == -10011 || what == -10008 || what == -10004 || what == -1004 || what == 1) {
                    errorCount++;
                    Logger.info("AudienceWatchLiveActivity", "播放资源不存在");

                    if (preparedCount == 0) {
                        onPlaybackError();
                        return true;
                    }


                    if (errorCount > 3) {
                        onPlaybackError();
                        return true;
                    }

                    if (!retryIfNetworkAvailable()) {
                        onPlaybackError();
                        return true;
                    }
                } else {
                    onPlaybackError();
                }
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // End of stream does not close the room. The room status decides whether to
                // re-prepare or finish.
                checkRoomStatus();
            }
        });

        videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                // Ignored until onPrepared has recorded a size. On a real change the stored size
                // is refreshed from the player and the scaling mode is applied again.
                if (videoWidth > 0 && videoHeight > 0) {
                    if (width != videoWidth || height != videoHeight) {
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();

                        if (videoView != null) {
                            videoView.setVideoScalingMode(2);
                        }
                    }
                }
            }
        });
    }

    /**
     * Many close paths call this before finish, and onDestroy calls it again, so it can run more
     * than once for the same player.
     */
    private void releasePlayer() {
        if (videoView != null) {
            videoView.stop();
            videoView.release();
        }
    }

    /**
     * Reuses the same player for every retry. softReset clears the previous source before
     * setDataSource, then prepareAsync reports back through onPrepared or onError. An IOException
     * is only printed, and the loading state stays as it was.
     */
    private void preparePlayback(String dataSource) {
        lastDataSource = dataSource;
        if (videoView != null) {
            try {
                videoView.softReset();
                videoView.setDataSource(dataSource);
                videoView.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when offline, so onError closes. Otherwise the retry is asynchronous and its
     * outcome comes through checkRoomStatus.
     */
    private boolean retryIfNetworkAvailable() {
        boolean connected = isNetworkConnected(this);
        if (connected) {
            checkRoomStatus();
            return true;
        }
        return false;
    }

    /**
     * Asks the server whether the room is still live before replaying. Status 0 and status 2 both
     * release the player and close with the same ended toast. Any other status re-prepares
     * this.playUrl, and a nonzero ret closes with the code in the toast. An empty or unparseable
     * reply goes to handleNetworkFailure.
     */
    private void checkRoomStatus() {
        LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                // The reply can land after the user has left, and then it does nothing.
                if (isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    handleNetworkFailure();
                    return;
                }
                RoomInfoResponse roomInfo = JsonUtil.fromJson(result, RoomInfoResponse.class);
                if (roomInfo == null) {
                    handleNetworkFailure();
                    return;
                }
                if (roomInfo.ret == 0) {
                    if (roomInfo.status == 0) {
                        releasePlayer();
                        ToastUtils.show(appContext, "本场直播已结束");
                        finish();
                    } else {
                        if (roomInfo.status == 2) {
                            Logger.info("AudienceWatchLiveActivity", "房间状态为2 ，直播间被冻结");
                            ToastUtils.show(AudienceWatchLiveActivity.this, "本场直播已结束");
                            releasePlayer();
                            finish();
                        } else {
                            preparePlayback(playUrl);
                        }
                    }
                } else {
                    releasePlayer();
                    ToastUtils.show(appContext, "获取直播间信息错误【" + roomInfo.ret + "】");
                    finish();
                }
            }
        });
    }

    /**
     * With a connection it re-prepares the stored URL directly, without the room check. Offline,
     * it releases the player and closes with a toast.
     */
    private void handleNetworkFailure() {
        boolean connected = isNetworkConnected(this);
        if (connected) {
            preparePlayback(playUrl);
        } else {
            releasePlayer();
            ToastUtils.show(appContext, "网络异常");
            finish();
        }
    }

    /**
     * Releases the player at once but delays finish by 2000 ms through a post on pageStateLayout.
     */
    private void onPlaybackError() {
        releasePlayer();
        ToastUtils.show(AudienceWatchLiveActivity.this, "播放异常");
        pageStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * With no active network the info is null and the result is false. A connecting network counts
     * as connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also sets leaving, which onResume clears again before the room is reloaded.
        unsubscribeRoomMessages();
        // Drops pending heartbeat messages, and onResume sends a fresh one.
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
        }
        if (videoView != null) {
            // Only pauses here. On return, onResume's full reload prepares the stream again.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first call follows onCreate's own load and is skipped. Later calls clear the leave
        // flag and error counters, then reload from the anchor profile. A resumed room therefore
        // goes through the same status and blacklist checks as a fresh one.
        if (!firstResume) {
            if (heartbeatHandler != null) {
                heartbeatHandler.sendEmptyMessage(0);
            }
            leaving = false;
            errorCount = 0;
            preparedCount = 0;
            if (pageStateLayout != null) {
                pageStateLayout.showLoading();
            }
            loadAnchorInfo();
        }
        firstResume = false;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open emoji panel and stops there. Otherwise super handles
        // it, which can pop the panel's back stack entry, and finish then closes the room anyway.
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionPanel();
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, clears both handlers' queues and blocks room messages before super.
        // Clearing the handlers stops queued loads from running against a destroyed activity.
        releasePlayer();
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionPanel();
        }
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
        }
        if (actionHandler != null) {
            actionHandler.removeCallbacksAndMessages(null);
        }
        unsubscribeRoomMessages();
        super.onDestroy();
    }




    // Heartbeat hook driven by HeartbeatHandler; currently does nothing.
    private void onHeartbeat() {

    }

    /**
     * Chooses by NetworkUtil's type. 0 only toasts and leaves the loading state up, 4 plays
     * directly, 1 to 3 consult the saved reminder setting, and other values do nothing. With
     * nonwifiremind at 1 (the default) the dialog shows every time. With 0, the first call finds
     * isRemind false, stores true and shows the dialog, and later calls play without asking. Any
     * other remind value plays without asking.
     */
    private void checkNetworkAndPlay(String playtoken) {
        int netWorkType = NetworkUtil.getNetworkType(this);
        Logger.info("getNetWorkType:  " + netWorkType);
        switch (netWorkType) {
            case 0: //无网络连接
                ToastUtils.show(this, "当前网络不可用！");
                break;
            case 1:
            case 2:
            case 3: { //非wifi网络
                //拿到本地是否一直提醒的SharedPreferences对象
                SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.settingsPrefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                //默认始终提醒
                int remindType = sharedPreferences.getInt("nonwifiremind", 1);
                //默认没有记录则为false
                Boolean isRemind = sharedPreferences.getBoolean("isRemind", false);

                if (remindType != 1) {//如果不是始终提醒
                    if (remindType == 0) {//如果是只提醒一次,则更改记录状态
                        if (isRemind) {//记录已经是提醒过一次,那么直接播放
                            playStream(playtoken);
                            break;
                        }
                        // commit writes synchronously, so the flag is stored before the dialog
                        // appears.
                        editor.putBoolean("isRemind", true).commit();
                    } else {//不提醒,直接播放
                        playStream(playtoken);
                        break;
                    }
                }

                // 进入提示播放提示框
                showMobileDataWarning(playtoken);
                break;
            }
            case 4: //wifi
                playStream(playtoken);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the player has been given the URL, so it does not gate playback. On ret 0 it
     * stores the random serial and token and chains into verifyAuthority. A null or failed reply
     * only toasts.
     */
    private void fetchAuthorityInfo() {
        LiveApiClient.getInstance().getAuthorityInfo("live", roomId, 0, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String authorityInfoStr) {
                if (authorityInfoStr != null) {
                    Logger.info("get_authority_info received");
                    AuthorityInfo authorityInfo = JsonUtil.fromJson(authorityInfoStr, AuthorityInfo.class);
                    if (authorityInfo != null && authorityInfo.getRet() == 0) {
                        authRandomSn = authorityInfo.getAuth_random_sn();
                        playToken = authorityInfo.getPlay_token();
                        Logger.debug("AudienceWatchLiveActivity", "getAuthorityInfo playToken received");
                        verifyAuthority();
                    } else {
                        Logger.info("获取随机编码失败！");
                        ToastUtils.show(AudienceWatchLiveActivity.this, "获取随机编码失败");
                    }
                } else {
                    Logger.info("获取随机编码失败！");
                    ToastUtils.show(AudienceWatchLiveActivity.this, "获取随机编码失败");
                }
            }

        });
    }

    /**
     * Sends back the authRandomSn that fetchAuthorityInfo stored, so it must run after that reply.
     * Only the ret field is read and the outcome is only logged. A JSONException is printed.
     */
    private void verifyAuthority() {
        LiveApiClient.getInstance().verifyAuthority("live", roomId, 0, authRandomSn, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String verifyInfoResult) {
                if (verifyInfoResult != null) {
                    Logger.info("authority_verify: " + verifyInfoResult);
                    try {
                        JSONObject obj = new JSONObject(verifyInfoResult);
                        if (obj.getInt("ret") == 0) {
                            Logger.info("鉴权验证成功！");
                        } else {
                            Logger.info("鉴权验证失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.info("鉴权验证失败！");
                }
            }
        });
    }

    /**
     * A dialog the viewer cannot cancel. The left button dismisses it and runs onBackPressed,
     * which leaves the room unless the emoji panel is open. The right button dismisses it and
     * plays.
     */
    private void showMobileDataWarning(final String playToken) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setCancelable(false)
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setContent("当前使用的不是wifi网络，是否继续播放？")
                .setContentColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        AudienceWatchLiveActivity.this.onBackPressed();
                    }

                    @Override
                    public void onRightClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        playStream(playToken);
                    }
                }).build().show();
    }

    /**
     * Needs roomInfo from a successful loadRoomInfo, and uses only the first livetv_url entry. An
     * empty URL or play token toasts and closes after 2000 ms. Otherwise it schedules the
     * heartbeat, appends the query parameters and keeps the result in the playUrl field for
     * retries. It then prepares the player and starts the authority and danmu loads.
     */
    private void playStream(String playToken) {
        String playUrl = null;

        if (roomInfo.livetv_url != null && roomInfo.livetv_url.size() > 0) {
            playUrl = roomInfo.livetv_url.get(0);
        }

        Logger.debug(new Object[]{"playtoken empty:" + TextUtils.isEmpty(playToken)});
        if (TextUtils.isEmpty(playUrl) || TextUtils.isEmpty(playToken)) {
            Logger.debug("AudienceWatchLiveActivity", "play url is empty");
            ToastUtils.show(AudienceWatchLiveActivity.this, "播放地址错误");
            pageStateLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        logPlayback();

        // Both substrings of a pair must appear in the base URL. A URL holding only one of them
        // falls back to LiveConstants.getPlayUrlApi().
        if ((playUrl.contains("httpdvb.slave") && playUrl.contains("13164")) || (playUrl.contains("stream.slave") && playUrl.contains("14311"))) {
            Logger.debug(new Object[]{"domian is right:" + playUrl});
        } else {
            playUrl = LiveConstants.getPlayUrlApi();
        }

        if (heartbeatHandler != null) {
            // The first heartbeat fires 5000 ms after the stream is requested.
            heartbeatHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        }

        // appendQueryParameter encodes each value, so tokens with reserved characters stay intact.
        // verifycode is the device id converted to text.
        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("programid", roomId);
        builder.appendQueryParameter("playtype", "live");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");

        this.playUrl = builder.build().toString();
        // only the base address is logged; the full url carries the tokens
        Logger.info("AudienceWatchLiveActivity", playUrl);

        preparePlayback(this.playUrl);
        // The authority fetch and the danmu load start only after the player has the URL.
        fetchAuthorityInfo();
        if (actionHandler != null) {
            actionHandler.sendEmptyMessage(ActionHandler.WHAT_LOAD_DANMU);
        }
    }

    /**
     * 获取直播用户信息
     */
    private void loadAnchorInfo() {
        // First link of the load chain, rerun on every later onResume. On success it sets the
        // avatar and name, settles roomId, queues the blacklist check and then loads the room. Any
        // failure shows the dialog and closes.
        LiveApiClient.getInstance().getUserInfo(1, this.userId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                Logger.info("AudienceWatchLiveActivity", "getAnchorUserInfo:" + result);
                if (result != null) {
                    Logger.info("AudienceWatchLiveActivity", result);
                    UserInfoObject userInfo = JsonUtil.fromJson(result, UserInfoObject.class);
                    if (userInfo != null && userInfo.ret == 0) {
                        Glide.with(AudienceWatchLiveActivity.this).load(userInfo.getIcon_url().getIcon_140()).transform(new CircleCropTransformation(AudienceWatchLiveActivity.this)).into(anchorHeaderImage);
                        anchorNameText.setText(userInfo.getNick_name());
                        anchorName = userInfo.getNick_name();

                        if (userInfo.getRoomId() == 0) {
                            Logger.error("AudienceWatchLiveActivity", "接口返回房间号异常!!!");
                        }

                        // The intent's roomId is kept unless it is empty or the profile returns a
                        // positive id. For example, intent "123" with profile 456 becomes "456",
                        // and with profile 0 it stays "123". An empty intent id with profile 0
                        // becomes "0".
                        if (TextUtils.isEmpty(roomId) || userInfo.getRoomId() > 0) {
                            roomId = userInfo.getRoomId() + "";
                        }

                        if (actionHandler != null) {
                            // Queued rather than called, so the blacklist check runs after this
                            // callback returns and uses the settled roomId.
                            actionHandler.sendEmptyMessage(ActionHandler.WHAT_USER_BLACKLIST);
                        }


                        loadRoomInfo();
                    } else {
                        showDialogAndFinish("获取主播信息失败");
                    }

                } else {
                    showDialogAndFinish("获取主播信息失败");
                }
            }
        });
    }

    /**
     * Status 0 shows an ended dialog, and status 2 releases the player and shows a ban dialog. Any
     * other status fills the header, queues the message subscription and viewer list, and moves on
     * to the network check with the room's play token. A null reply or a nonzero ret closes with a
     * failure dialog.
     */
    private void loadRoomInfo() {
        LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    Logger.debug("room/get_info received");
                    roomInfo = JsonUtil.fromJson(result, RoomInfoResponse.class);
                    if (roomInfo != null && roomInfo.ret == 0) {
                        if (roomInfo.status == 0) {
                            showDialogAndFinish("本场直播已结束");
                        } else {
                            if (roomInfo.status == 2) {
                                Logger.info("AudienceWatchLiveActivity", "房间状态为2 ，直播间被冻结");
                                releasePlayer();
                                showDialogAndFinish("该主播由于违反规定，已被封杀");
                            } else {
                                String subType = LiveConstants.getCategoryNameById(roomInfo.sub_type);
                                // The header is the category name, then 频道, a slash and today's
                                // date from the current time in seconds.
                                subType += "频道" + "/" + TimeUtil.formatDotDate(System.currentTimeMillis() / 1000);
                                boInfoText.setText(subType);

                                roomIdText.setText("@" + roomId);

                                if (actionHandler != null) {
                                    actionHandler.sendEmptyMessage(ActionHandler.WHAT_SUBSCRIBE_MESSAGE);
                                }
                                if (actionHandler != null) {
                                    actionHandler.sendEmptyMessage(ActionHandler.WHAT_LOAD_USER_LIST);
                                }

                                Logger.debug("AudienceWatchLiveActivity", "room/get_info playToken received");
                                checkNetworkAndPlay(roomInfo.playtoken);
                            }
                        }

                    } else {
                        showDialogAndFinish("获取房间信息失败");
                    }
                } else {
                    showDialogAndFinish("获取房间信息失败");
                }
            }
        });
    }

    /**
     * Otto subscriber for pushed room events, switched on the event type. Events that carry a room
     * key act only when it matches roomId. 30001 closes on status 0 or 2 or on a nonzero ret, and
     * 30002 replaces the viewer list. 30003 and 30004 grant or revoke the manager role, and 30005
     * and 30006 set or clear mute and removal. 30008 closes on a failed enter unless leaving, and
     * 30007 appends danmu.
     */
    @Subscribe
    public void setContent(MessageEvent event) {
        switch (event.getType()) {
            case 30001:
                Logger.debug("AudienceWatchLiveActivity", "收到房间状态更新信息：" + event.getContent());

                RoomInfoMessage message = JsonUtil.fromJson(event.getContent(), RoomInfoMessage.class);
                // The room key must equal roomId exactly, and events for other rooms are ignored.
                if (message != null && message.getRoomKey().equals(roomId)) {
                    if (message.ret == 0) {
                        if (message.status == 0) {
                            Logger.info("AudienceWatchLiveActivity", "房间状态为0 ，本场直播已结束");
                            ToastUtils.show(this, "本场直播已结束");
                            releasePlayer();
                            finish();
                        } else if (message.status == 2) {
                            Logger.info("AudienceWatchLiveActivity", "房间状态为2 ，直播间被冻结");
                            ToastUtils.show(this, "本场直播已结束");
                            releasePlayer();
                            finish();
                        }

                    } else {
                        Logger.info("AudienceWatchLiveActivity", "ret!=0，本场直播已结束");
                        ToastUtils.show(this, "本场直播已结束");
                        releasePlayer();
                        finish();
                    }
                }
                break;
            case 30002:
                Logger.debug("AudienceWatchLiveActivity", "收到用户列表更新信息：" + event.getContent());
                RoomUserListResponse roomUserListResponse = JsonUtil.fromJson(event.getContent(), RoomUserListResponse.class);
                if (roomUserListResponse != null) {
                    List<RoomUserListResponse.RoomUser> users = roomUserListResponse.user_list;
                    userListAdapter.updateUsers(users);
                    // Here the count is the adapter's row count, while loadViewerList shows the
                    // server's total.
                    viewerCountText.setText(userListAdapter.getItemCount() + "人");
                }
                break;
            case 30003:
                Logger.debug("AudienceWatchLiveActivity", "收到房管新增信息：" + event.getContent());
                RoomMangerChangeMessage roomMangerChangeMessage = JsonUtil.fromJson(event.getContent(), RoomMangerChangeMessage.class);
                if (roomMangerChangeMessage != null && roomMangerChangeMessage.roomid.equals(roomId)) {
                    userRole = 1;
                    mangerLayout.setVisibility(View.VISIBLE);
                    ToastUtils.show(appContext, "您已被主播设为房管");
                }
                break;
            case 30004:
                Logger.debug("AudienceWatchLiveActivity", "收到房管撤销信息：" + event.getContent());
                RoomMangerChangeMessage roomMangerChangeMessage1 = JsonUtil.fromJson(event.getContent(), RoomMangerChangeMessage.class);
                if (roomMangerChangeMessage1 != null && roomMangerChangeMessage1.roomid.equals(roomId)) {
                    userRole = 0;
                    mangerLayout.setVisibility(View.GONE);
                    ToastUtils.show(appContext, "您已被主播取消房管");
                    Logger.debug("AudienceWatchLiveActivity", "主播将你取消房管");
                }

                break;
            case 30005:
                Logger.debug("AudienceWatchLiveActivity", "收到设为黑名单信息：" + event.getContent());
                BlackListChangeMessage message1 = JsonUtil.fromJson(event.getContent(), BlackListChangeMessage.class);
                if (message1 != null && message1.programid.equals(roomId)) {
                    // Mute and removal are told apart by matching the blacklist id against the two
                    // LiveConstants ids. Any other id is ignored.
                    if (message1.blacklistid.equals(LiveConstants.liveTypeIdOne)) { //禁言
                        muted = true;
                        ToastUtils.show(appContext, "您已被主播禁言");
                    } else if (message1.blacklistid.equals(LiveConstants.liveTypeIdTwo)) { // 踢出直播间
                        removedFromRoom = true;
                        releasePlayer();
                        ToastUtils.show(appContext, "您已被主播移出房间");
                        finish();
                    }
                }


                break;
            case 30006:
                Logger.debug("AudienceWatchLiveActivity", "收到撤销黑名单信息：" + event.getContent());

                BlackListChangeMessage message2 = JsonUtil.fromJson(event.getContent(), BlackListChangeMessage.class);
                if (message2 != null && message2.programid.equals(roomId)) {
                    if (message2.blacklistid.equals(LiveConstants.liveTypeIdOne)) { //禁言
                        muted = false;
                        ToastUtils.show(appContext, "您已被主播取消禁言");
                        Logger.debug("AudienceWatchLiveActivity", "主播取消对你的禁言");
                    } else if (message2.blacklistid.equals(LiveConstants.liveTypeIdTwo)) { // 踢出直播间
                        // Clearing removal only resets the flag, and nothing is reloaded.
                        removedFromRoom = false;
                    }
                }
                break;
            case 30008:
                try {
                    BaseResponse msg = JsonUtil.fromJson(event.getContent(), BaseResponse.class);
                    // The leaving guard stops a failure reply that arrives after pause or close
                    // from toasting and closing again.
                    if (msg != null && msg.ret != 0 && !leaving) {
                        ToastUtils.show(appContext, "进入直播间失败");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 30007:
                Logger.debug("AudienceWatchLiveActivity", "收到弹幕更新信息：" + event.getContent());
                DanmuMessage message4 = JsonUtil.fromJson(event.getContent(), DanmuMessage.class);
                if (message4 != null) {
                    danmuAdapter.addMessage(message4.msglist);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reconciles mute, removal and the manager role with the server. The first good reply takes
     * the values silently, except removal, which closes the room. Later replies, such as after
     * onResume, toast only when mute or role differ from the stored values. A null or failed reply
     * drops the role to 0 and hides the manager button but leaves mute and removal as they are.
     */
    private void checkBlacklistAndRole() {
        LiveApiClient.getInstance().selectUserBlacklistInfo(AppConfig.userId + "", roomId, SelectUserBlacklistInfoResponse.class, new ServiceHelper.ResponseCallback<SelectUserBlacklistInfoResponse>() {
            @Override
            public void onResponse(boolean success, SelectUserBlacklistInfoResponse content) {
                if (content == null || content.ret != 0) {
                    userRole = 0;

                    mangerLayout.setVisibility(View.GONE);
                    return;


                }

                if (firstAuthCheck) {
                    firstAuthCheck = false;
                    // Mute comes from the second blacklist type and removal from the first. The
                    // message button also tests the second type when it checks for muting.
                    muted = content.isSecondTypeBlacklisted();
                    removedFromRoom = content.isFirstTypeBlacklisted();
                    userRole = content.is_manager;

                    if (removedFromRoom) {
                        releasePlayer();
                        ToastUtils.show(appContext, "您已被主播移出房间");
                        finish();
                    }

                    // The manager button is still set after a removal close has started, because
                    // finish does not return early from this callback.
                    if (userRole == 1) {
                        mangerLayout.setVisibility(View.VISIBLE);
                    } else {
                        mangerLayout.setVisibility(View.GONE);
                    }
                } else {
                    boolean muted2 = content.isSecondTypeBlacklisted();
                    boolean removedFromRoom2 = content.isFirstTypeBlacklisted();
                    int userRole2 = content.is_manager;

                    if (muted != muted2) {
                        muted = muted2;
                        if (muted) {
                            ToastUtils.show(appContext, "您已被主播禁言");
                        } else {
                            ToastUtils.show(appContext, "您已被主播取消禁言");
                            Logger.debug("AudienceWatchLiveActivity", "主播取消对你的禁言");
                        }
                    }
                    // Removal is only ever set here, never cleared. Once it is true, later replies
                    // skip this block, and only event 30006 resets it.
                    if (!removedFromRoom) {
                        removedFromRoom = removedFromRoom2;
                        if (removedFromRoom) {
                            releasePlayer();
                            ToastUtils.show(appContext, "您已被主播移出房间");
                            finish();
                        }
                    }

                    if (userRole != userRole2) {
                        userRole = userRole2;
                        if (userRole == 1) {
                            mangerLayout.setVisibility(View.VISIBLE);
                            ToastUtils.show(appContext, "您已被主播设为房管");
                        } else {
                            mangerLayout.setVisibility(View.GONE);
                            ToastUtils.show(appContext, "您已被主播取消房管");
                            Logger.debug("AudienceWatchLiveActivity", "主播将你取消房管");
                        }
                    } else {
                        if (userRole == 1) {
                            mangerLayout.setVisibility(View.VISIBLE);
                        } else {
                            mangerLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Replaces the adapter list and shows the server total. Totals above 10000 are shown in units
     * of 10000 with two decimals, so 12345 becomes 1.23 followed by 万, while exactly 10000 stays
     * 10000. The format uses the default locale, so the decimal mark can differ. Failures are only
     * logged.
     */
    private void loadViewerList() {
        LiveApiClient.getInstance().getRoomUserList(roomId, 1, 1000, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                Logger.debug(new Object[]{result});
                if (result != null) {
                    RoomUserListResponse roomUserListResponse = JsonUtil.fromJson(result, RoomUserListResponse.class);
                    if (roomUserListResponse != null && roomUserListResponse.ret == 0) {
                        userListAdapter.updateUsers(roomUserListResponse.user_list);
                        String numStr = roomUserListResponse.total + "";

                        if (roomUserListResponse.total > 10000) {
                            numStr = String.format(Locale.getDefault(), "%.2f", 1.00 * roomUserListResponse.total / 10000) + "万";
                        }
                        viewerCountText.setText(numStr + "人");
                    } else {
                        Logger.info("get room userList some happen,response is null or ret is not equal 0 ");
                    }
                } else {
                    Logger.info("get room userList response is null");
                }

            }
        });
    }

    /**
     * Reports playback for the room once per playStream, and the reply is only logged.
     */
    private void logPlayback() {
        LiveApiClient.getInstance().reportPlayback(roomId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                Logger.info("AudienceWatchLiveActivity", result);
            }
        });
    }

    /**
     * Allows message delivery for this room. It is queued from loadRoomInfo once the room is known
     * to be live.
     */
    private void subscribeRoomMessages() {
        MessageSender.getInstance().allowRoom(roomId);
    }

    /**
     * Sets leaving before blocking, so events and heartbeat failures that arrive afterward do not
     * toast and close. It runs in onPause and onDestroy.
     */
    private void unsubscribeRoomMessages() {
        leaving = true;
        MessageSender.getInstance().blockRoom(roomId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_message_layout) {
            // The button stays disabled until the blacklist reply arrives, so repeated taps do not
            // stack requests.
            messageLayout.setClickable(false);
            if (emotionFragment == null) {
                initEmotionPanel();
            }
            // Mute is checked fresh from the server on each tap instead of from the muted field. A
            // ret error shows its code in the toast.
            LiveApiClient.getInstance().selectUserBlacklistInfo(AppConfig.userId + "", roomId, SelectUserBlacklistInfoResponse.class, new ServiceHelper.ResponseCallback<SelectUserBlacklistInfoResponse>() {
                @Override
                public void onResponse(boolean success, SelectUserBlacklistInfoResponse content) {
                    messageLayout.setClickable(true);
                    if (content == null) {
                        Logger.info("AudienceWatchLiveActivity", "getBlacklistInfoByUserid content is null");
                        ToastUtils.show(AudienceWatchLiveActivity.this, "获取信息失败");
                    } else {
                        if (content.ret == 0) {
                            if (content.isSecondTypeBlacklisted()) {
                                ToastUtils.show(AudienceWatchLiveActivity.this, "您已被主播禁言");
                            } else {
                                showEmotionPanel();
                            }
                        } else {
                            ToastUtils.show(AudienceWatchLiveActivity.this, "获取信息失败" + "[" + content.ret + "]");
                        }
                    }
                }
            });
        } else if (id == R.id.image_icon_dammu) {
            // The visibility of barrageLayout is the toggle state. Hiding also asks MessageSender
            // to hide the room channel, and showing asks it to show it.
            if (barrageLayout.getVisibility() == View.VISIBLE) {
                MessageSender.getInstance().hideChannel(roomId);
                danmuClosed = true;
                barrageLayout.setVisibility(View.GONE);
                danmuIcon.setImageResource(R.drawable.live_icon_open_danmu_white);
                ToastUtils.show(appContext, "弹幕已关闭");
            } else {
                MessageSender.getInstance().showChannel(roomId);
                danmuClosed = false;
                barrageLayout.setVisibility(View.VISIBLE);
                danmuIcon.setImageResource(R.drawable.live_icon_close_danmu_white);
            }
        } else if (id == R.id.icon_close_layout) {
            releasePlayer();
            // Sets leaving so that late events do not toast while the room closes.
            leaving = true;
            finish();
        } else if (id == R.id.icon_share_layout) {
            // Sharing needs successfully loaded room info. The poster list is read without a null
            // check.
            if (roomInfo != null && roomInfo.ret == 0) {
                SharePopupWindow pop = new SharePopupWindow(this, true, anchorName,
                        roomId,
                        null,
                        roomInfo.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge),
                        SharePopupWindow.ShareOrientation.PORTRAIT,
                        null
                );
                pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (id == R.id.icon_manger_layout && userRole == 1) {
            LiveSetFragment.newInstance(roomId, 0).show(getSupportFragmentManager(), "LiveSetFragment");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views close the emoji panel, and the event still goes to
        // the default handler.
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionPanel();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a closed screen alive, and a
     * collected activity drops the message. what 0 resets the failure count and runs the hook, and
     * what 1 counts failures.
     */
    static class HeartbeatHandler extends Handler {

        WeakReference<AudienceWatchLiveActivity> activityRef;

        public HeartbeatHandler(AudienceWatchLiveActivity activity) {
            this.activityRef = new WeakReference<AudienceWatchLiveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AudienceWatchLiveActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    activity.retryCount = 0;
                    activity.onHeartbeat();
                    break;
                }
                case 1: {
                    // Starting from 0, the first six what 1 messages see 0 to 5 and run the hook.
                    // The seventh sees 6, which is over 5, and closes unless leaving. The count
                    // still increments after closing.
                    if (activity.retryCount > 5) {
                        Logger.info("AudienceWatchLiveActivity", "获取房间状态错误超过5 退出");
                        if (!activity.leaving) {
                            ToastUtils.show(activity.appContext, "获取直播间信息失败");
                            if (activity.videoView != null) {
                                activity.videoView.stop();
                            }
                            activity.finish();
                        }
                    } else {
                        activity.onHeartbeat();
                    }
                    activity.retryCount++;
                    break;
                }
                default:
                    break;
            }

        }

    }

    static class ActionHandler extends Handler {

        /**
         * Message codes for the side loads, each mapped to one load method below.
         */
        public static final int WHAT_LOAD_USER_LIST = 100;
        public static final int WHAT_LOAD_DANMU = 101;
        public static final int WHAT_USER_BLACKLIST = 102;
        public static final int WHAT_SUBSCRIBE_MESSAGE = 103;

        WeakReference<AudienceWatchLiveActivity> activityRef;

        public ActionHandler(AudienceWatchLiveActivity activity) {
            this.activityRef = new WeakReference<AudienceWatchLiveActivity>(activity);
        }

        /**
         * Each message runs one load on the main looper. Posting instead of calling lets the
         * current network callback finish first, and lets onDestroy cancel pending loads with
         * removeCallbacksAndMessages.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AudienceWatchLiveActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_LOAD_USER_LIST:
                    activity.loadViewerList();
                    break;
                case WHAT_LOAD_DANMU:
                    activity.loadDanmuHistory();
                    break;
                case WHAT_USER_BLACKLIST:
                    activity.checkBlacklistAndRole();
                    break;
                case WHAT_SUBSCRIBE_MESSAGE:
                    activity.subscribeRoomMessages();
                    break;
                default:
                    break;
            }
        }
    }

}
