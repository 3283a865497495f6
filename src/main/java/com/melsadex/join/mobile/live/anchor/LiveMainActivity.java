/*
 * Runs the anchor's live-broadcast screen: it shows the camera preview, starts the stream through
 * StreamerFacade, and waits until the server confirms the room is live before it starts the
 * on-screen timer. RoomStatusHandler works as the state machine. It is handed to StreamerFacade,
 * and it also receives messages this class posts itself. Through it run a startup check every 2
 * seconds for up to 25 seconds, then a poll of the room status every 60 seconds with retries on
 * failure. Bus events from setContent feed later room-status, danmu and viewer updates. Every
 * normal ending goes through finishLive, which sets exiting, clears queued status messages and
 * opens the summary screen; onDestroy reports the exit to the server when a room id is known.
 */
package com.melsadex.join.mobile.live.anchor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.adapter.DanmuAdapter;
import com.melsadex.join.mobile.live.adapter.ViewerAdapter;
import com.melsadex.join.mobile.live.entity.DanmuContentItem;
import com.melsadex.join.mobile.live.entity.DanmuResponse;
import com.melsadex.join.mobile.live.entity.RoomInfoRequest;
import com.melsadex.join.mobile.live.entity.RoomInfoResponse;
import com.melsadex.join.mobile.live.entity.RoomUserListResponse;
import com.melsadex.join.mobile.live.entity.StartLiveResponse;
import com.melsadex.join.mobile.live.image.CircleCropTransformation;
import com.melsadex.join.mobile.live.ksyun.CameraHintView;
import com.melsadex.join.mobile.live.message.DanmuMessage;
import com.melsadex.join.mobile.live.message.MessageSender;
import com.melsadex.join.mobile.live.message.RoomInfoMessage;
import com.melsadex.join.mobile.live.stream.StreamerFacade;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.LockableScrollView;
import com.melsadex.join.mobile.live.widget.SharePopupWindow;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog.DialogBuilder;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.squareup.otto.Subscribe;
import com.zejian.emotionkeyboard.fragment.EmotionMainFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the click listener for the toolbar buttons and for the items in the
 * more-functions popup, so onClick dispatches on the view id.
 */
public class LiveMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LiveMainActivity.class.getSimpleName();
    /**
     * Read from the "room_info" extra and used only for the category and date header line; it may
     * be null, and then that header stays unset.
     */
    private RoomInfoRequest roomInfoRequest;
    /**
     * Source of roomId. When the extra is missing, roomId stays null, every later server call gets
     * a null room, and onDestroy skips exitLive.
     */
    private UserInfoObject anchorInfo;
    private View moreFunctionLayout, messageLayout, switchCameraLayout, shareLayout, giftLayout, closeLayout;
    private ImageView headerImage, likeIcon, danmuIcon, setIcon;
    private RecyclerView horizontalRecycler, danmuRecycler;
    /**
     * Main-thread state machine for starting, polling and ending the live; created in onCreate
     * before StreamerFacade, which receives it.
     */
    private RoomStatusHandler roomStatusHandler;
    /**
     * Fires the one-off viewer-list and danmu fetches once the start is confirmed.
     */
    private DataHandler dataHandler;
    private View moreFunctionView;
    private PopupWindow moreFunctionPopup;
    LinearLayout likeLayout, danmuLayout, setLayout;
    private LinearLayout barrageLayout;
    private TextView infoText, anchorNameText, roomIdText, viewerCountText;
    private ViewerAdapter audienceAdapter;
    private DanmuAdapter danmuAdapter;
    /**
     * roomId is the string form of the anchor's room id, set in initAnchorInfo and passed to every
     * server call and to MessageSender. viewNum holds the last view count from a successful poll
     * and is forwarded to the summary screen.
     */
    private String roomId, viewNum = "";
    /**
     * exiting becomes true in finishLive and is never cleared. Handler cases and bus events check
     * it so that a second ending path does nothing once the first has run.
     */
    private boolean danmuEnabled = true, exiting = false;
    /**
     * Wall-clock milliseconds at which the start was confirmed (handler case 7). Zero means the
     * live has not started yet. This lets failure handling tell a failed start (back to the poster
     * screen) from an ended live (summary screen), and it is the base for the reported live time.
     */
    long liveStartTime = 0;
    private StreamerFacade livePusher;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // Both casts return null when the extras are absent; the code after this tolerates null
        // for both objects.
        roomInfoRequest = (RoomInfoRequest) this.getIntent().getSerializableExtra("room_info");
        anchorInfo = (UserInfoObject) this.getIntent().getSerializableExtra("anchorInfo");
        rtmpUrl = this.getIntent().getStringExtra("rtmp_url");
        // Maps the caller's position to a camera id: position 1 gives cameraId 0, and any other
        // value gives 1, including the default 0 when the extra is missing. cameraId must be set
        // before StreamerFacade is built, because the constructor reads this.cameraId.
        int cameraPosition = this.getIntent().getIntExtra("cameraPosition", 0);
        roomStatusHandler = new RoomStatusHandler(this);
        dataHandler = new DataHandler(this);
        // initView has to run before the StreamerFacade constructor, because it looks up
        // previewView and cameraHintView, which are passed into it.
        initView();
        if (cameraPosition == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        livePusher = new StreamerFacade(this, previewView, cameraHintView, this.cameraId, this.rtmpUrl, roomStatusHandler);
        // Runs after the streamer exists. Until it returns, roomId is still null.
        initAnchorInfo();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "===========> onStart()");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "===========> onPause()");
        super.onPause();
        // Pauses the streamer while the screen is in the background; onResume resumes it.
        livePusher.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "===========> onResume()");
        livePusher.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "===========> onStop()");
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "===========> onDestroy()");
        // Closes the emoji panel before teardown, in the same way back and touch events do.
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionFragment();
        }
        // Tells the server the live is over only when a room id was resolved. saveFlag holds the
        // choice made in the save dialog, or 0 if no dialog was answered.
        if (!TextUtils.isEmpty(roomId)) {
            exitLive();
        }
        // Clears pending delayed messages, such as the 60-second poll or the network recheck.
        // Otherwise they could run against a destroyed activity that has not yet been collected,
        // since the handlers hold only weak references.
        if (roomStatusHandler != null) {
            roomStatusHandler.removeCallbacksAndMessages(null);
        }
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }
        if (livePusher != null) {
            // Releases the streamer last among the cleanup steps, after nothing more can be queued
            // that might call into it.
            livePusher.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the emoji panel.
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionFragment();
            return;
        }
        // While streaming, back goes through the same two confirmation dialogs as the close
        // button. Otherwise the screen closes at once, without the summary screen and without
        // setting exiting.
        if (livePusher.isStreaming()) {
            showExitConfirmDialog();
        } else {
            if (previewView != null) {
                previewView.setVisibility(View.INVISIBLE);
            }
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the emoji panel, and then the normal touch
        // handling still runs.
        if (emotionFragment != null && emotionFragment.isVisible()) {
            hideEmotionFragment();
        }
        return super.onTouchEvent(event);
    }

    //返回计时时长，格式如：00:11:33
    public String formatTime(int timerValue) {
        // Splits a second count into two-digit fields; hours are not capped. For example, 3725
        // gives hour 3725/3600 = 1, minute (3725 % 3600)/60 = 2 and second 3725 % 60 = 5, so
        // "01:02:05"; 360000 gives "100:00:00".
        String hourValue;
        String miniteValue;
        String secondValue;
        int hour = timerValue / 3600;
        if (hour > 9) {
            hourValue = hour + "";
        } else {
            hourValue = "0" + hour;
        }
        int minite = timerValue % 3600 / 60;
        if (minite > 9) {
            miniteValue = minite + "";
        } else {
            miniteValue = "0" + minite;
        }
        int second = timerValue % 60;
        if (second > 9) {
            secondValue = second + "";
        } else {
            secondValue = "0" + second;
        }
        return hourValue + ":" + miniteValue + ":" + secondValue;
    }

    private void initView() {
        // The overlay scroll view is created with scrolling switched off.
        lockableScrollView = (LockableScrollView) this.findViewById(R.id.lockableScrollView);
        lockableScrollView.setScrollingEnabled(false);
        previewView = (GLSurfaceView) this.findViewById(R.id.preview_view);
        cameraHintView = (CameraHintView) this.findViewById(R.id.camera_hint);
        //预览设置为全屏
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();//当前屏幕高
        // Sizes the preview to the full default display using the display's width and height.
        layoutParams.height = this.getWindowManager().getDefaultDisplay().getHeight();
        //当前屏幕宽
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();

        previewView.setLayoutParams(layoutParams);
        // The hint view gets the same LayoutParams instance as the preview, so any later change to
        // that object resizes both views.
        cameraHintView.setLayoutParams(layoutParams);
        // Each of these touch listeners returns false, so the event still reaches the view
        // underneath; their only job is to close the emoji panel.
        cameraHintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emotionFragment != null && emotionFragment.isVisible()) {
                    hideEmotionFragment();
                }
                return false;
            }
        });
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometerLayout = findViewById(R.id.linear_chronometer);
        // Hidden until handler case 7 confirms the start and shows it.
        chronometerLayout.setVisibility(View.GONE);
        // The chronometer ticks about once a second. The text is built from the liveSeconds tick
        // count rather than from the chronometer's own base, so after 75 ticks it reads
        // "00:01:15".
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                liveSeconds = liveSeconds + 1;
                chronometer.setText(formatTime(liveSeconds));
            }
        });
        headerImage = (ImageView) findViewById(R.id.anchor_header_image);
        horizontalRecycler = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        danmuRecycler = (RecyclerView) findViewById(R.id.danmu_recyclerView);
        moreFunctionLayout = findViewById(R.id.icon_more_function_layout);
        messageLayout = findViewById(R.id.icon_message_layout);
        switchCameraLayout = findViewById(R.id.icon_switch_camera_layout);
        //根据配置显示分享按钮
        shareLayout = findViewById(R.id.icon_share_layout);
        // The share button stays visible when either sharing option is enabled and is hidden only
        // when both are off.
        if (!LiveConstants.qqShareEnabled && !LiveConstants.wechatShareEnabled) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }

        giftLayout = findViewById(R.id.icon_gift_layout);
        closeLayout = findViewById(R.id.icon_close_layout);
        // Camera switching uses its own listener; every other button here goes through onClick.
        switchCameraLayout.setOnClickListener(switchCameraListener);
        messageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreFunctionLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        barrageLayout = (LinearLayout) findViewById(R.id.barrage_layout);
        barrageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emotionFragment != null && emotionFragment.isVisible()) {
                    hideEmotionFragment();
                }
                return false;
            }
        });
        danmuRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emotionFragment != null && emotionFragment.isVisible()) {
                    hideEmotionFragment();
                }
                return false;
            }
        });
        infoText = (TextView) findViewById(R.id.bo_info);
        anchorNameText = (TextView) findViewById(R.id.bo_anchor_name);
        roomIdText = (TextView) findViewById(R.id.bo_room_id);
        viewerCountText = (TextView) findViewById(R.id.bo_viewer_count);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecycler.setLayoutManager(horizontalLayoutManager);
        // Starts empty. It is filled by requestRoomUserData and by the user-list bus event
        // (30002), and both replace its contents through updateUsers.
        audienceAdapter = new ViewerAdapter(this, new ArrayList<RoomUserListResponse.RoomUser>());
        audienceAdapter.setOnViewerClickListener(new ViewerAdapter.OnViewerClickListener() {
            @Override
            public void onClick(View view, RoomUserListResponse.RoomUser viewer) {
                if (viewer == null) {
                    return;
                }
                // Opens the audience dialog for the tapped viewer in this room; null entries from
                // the adapter are ignored above.
                AudienceFragment.createWithUserType2(roomId, viewer).show(getSupportFragmentManager(), "AudienceFragment");
            }
        });
        horizontalRecycler.setAdapter(audienceAdapter);
        LinearLayoutManager danmuManager = new LinearLayoutManager(this);
        danmuManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short message list anchored at the bottom of the area,
        // where new lines appear.
        danmuManager.setStackFromEnd(true);
        danmuRecycler.setLayoutManager(danmuManager);
        // Needs danmuRecycler to have its layout manager set, because the adapter is attached to
        // it inside initDanmu.
        initDanmu();
        if (roomInfoRequest != null) {
            // Header text is the category name for the room's subtype, followed by the channel
            // label and the current date in seconds, formatted by TimeUtil.
            String info = LiveConstants.getCategoryNameById(roomInfoRequest.subtype) + "频道/" + TimeUtil.formatDotDate(System.currentTimeMillis() / 1000);
            infoText.setText(info);
        }
    }

    private void initAnchorInfo() {
        if (anchorInfo == null) {
            // Without anchor info the header, name and room id stay blank and roomId stays null.
            ToastUtils.show(this, "无法获取到主播信息");
            return;
        }
        // Loads the 140-size avatar and crops it to a circle for the header.
        Glide.with(this).load(anchorInfo.getIcon_url().getIcon_140()).transform(new CircleCropTransformation(this)).into(headerImage);
        // Converts the numeric room id to a string. This string is compared with the room key of
        // incoming bus events and passed to every server call.
        roomId = anchorInfo.getRoomId() + "";
        anchorNameText.setText(anchorInfo.getNick_name());
        roomIdText.setText("@" + anchorInfo.getRoomId());
    }

    private void startPush() {
        // Only handler case 2 calls this, once the streamer has reported that it is ready.
        livePusher.startStream();
    }

    @Subscribe
    public void setContent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 30001: {// 房间状态更新
                Logger.debug(TAG, "收到房间状态更新信息：" + messageEvent.getContent());
                RoomInfoMessage rim = JsonUtil.fromJson(messageEvent.getContent(), RoomInfoMessage.class);
                if (rim != null) {
                    // Events for other rooms are ignored; if roomId is null, equals returns false
                    // and every status event is dropped.
                    if (rim.getRoomKey().equals(roomId)) {
                        if (rim.ret == 0) {
                            if (rim.status == 1) {//开播成功
                                // A status-1 event confirms the start in the same way the startup
                                // poll does. Once liveStartTime is set, later status-1 events do
                                // nothing.
                                if (liveStartTime == 0) {//如果liveStartTime = 0说明 直播开始
                                    roomStatusHandler.sendEmptyMessage(7);
                                }
                            } else if (rim.status == 2) {
                                if (!exiting) {
                                    Logger.debug(TAG, "getRoomInfo what =2 房间状态是2 直播间被封禁");
                                    ToastUtils.show(this, "本场直播已结束");
                                    finishLive();
                                }
                            } else if (rim.status == 0) {
                                if (!exiting) {
                                    //直播过程中 直播间结束
                                    Logger.debug(TAG, "房间状态是0 直播间直播间结束了？");
                                    ToastUtils.show(this, "本场直播已结束");
                                    finishLive();
                                }
                            }
                        } else if (rim.ret == 1339) {
                            Logger.debug(TAG, "开播时没有流 开播失败");
                            ToastUtils.show(context, "开播失败【" + rim.ret + "】");
                            returnToSetPoster();
                        } else if (rim.ret == 60006) {
                            Logger.debug(TAG, "未能连接DTVS 开播失败");
                            ToastUtils.show(context, "开播失败【" + rim.ret + "】");
                            returnToSetPoster();
                        } else if (rim.ret == 7804) {
                            Logger.debug(TAG, "直播服务器分配失败 开播失败");
                            ToastUtils.show(context, "开播失败【" + rim.ret + "】");
                            returnToSetPoster();
                        } else {
                            // For any other non-zero ret, the outcome depends on whether the start
                            // was confirmed: before it, a failed start goes back to the poster
                            // screen; after it, the live ends and the summary screen opens.
                            if (liveStartTime == 0) {
                                Logger.debug(TAG, "开播失败");
                                ToastUtils.show(context, "开播失败");
                                returnToSetPoster();
                            } else {
                                Logger.debug(TAG, "直播过程中下发的消息中ret不是0 直播结束");
                                ToastUtils.show(this, "本场直播已结束");
                                finishLive();
                            }
                        }
                    }
                }
                break;
            }
            case 30007: {// 弹幕更新
                Logger.debug(TAG, "收到弹幕更新信息：" + messageEvent.getContent());
                DanmuMessage dm = JsonUtil.fromJson(messageEvent.getContent(), DanmuMessage.class);
                if (dm != null) {
                    // Adds the whole message list from the event to the danmu list.
                    danmuAdapter.addMessage(dm.msglist);
                }
                break;
            }
            case 30002:// 用户列表更新
                Logger.debug(TAG, "收到用户列表更新信息：" + messageEvent.getContent());
                RoomUserListResponse urm = JsonUtil.fromJson(messageEvent.getContent(), RoomUserListResponse.class);
                if (urm != null) {
                    // Replaces the viewer strip. The count text here uses the adapter's item
                    // count, not the server total that requestRoomUserData formats.
                    audienceAdapter.updateUsers(urm.user_list);
                    viewerCountText.setText(audienceAdapter.getItemCount() + "人");
                    // Posts an "entered the room" line for each user that filterNormalUsers
                    // returns from this update.
                    danmuAdapter.appendMessages(toEnterRoomItems(urm.filterNormalUsers()));
                }
                break;
            case -110:// 设备下线
                Logger.debug(TAG, "设备下线了，退出直播");
                // The device-offline event ends the live without a toast and without checking
                // exiting.
                finishLive();
                break;
            default:
                break;
        }
    }

    /**
     * Turns users into system danmu lines, so a user with nick name "A" becomes the line "A进入直播间"
     * under the room-message label, stamped with the current time in seconds. A null or empty list
     * gives an empty list.
     */
    private List<DanmuContentItem> toEnterRoomItems(List<RoomUserListResponse.RoomUser> list) {
        List<DanmuContentItem> newList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (RoomUserListResponse.RoomUser r : list) {
                DanmuContentItem d = new DanmuContentItem();
                d.nick_name = "房间消息";
                d.content = r.nick_name + "进入直播间";
                d.time = System.currentTimeMillis() / 1000;
                newList.add(d);
            }
        }
        return newList;
    }

    /**
     * Used for failed starts. Unlike finishLive, it does not set exiting or clear queued messages
     * itself: cases 5 and 6 clear them first, and in the other paths onDestroy clears them. Hiding
     * the preview first stops the camera surface from showing while the next screen opens.
     */
    private void returnToSetPoster() {
        if (previewView != null) {
            previewView.setVisibility(View.INVISIBLE);
        }
        startActivity(new Intent(this, SetPosterActivity.class));
        finish();
    }

    private void exitLive() {
        // Only the result is logged. The call is started from onDestroy, and nothing waits for it.
        LiveApiClient.getInstance().exitLive(roomId, 1, saveFlag, StartLiveResponse.class, new ServiceHelper.ResponseCallback<StartLiveResponse>() {
            @Override
            public void onResponse(boolean success, StartLiveResponse response) {
                if (response == null) {
                    Logger.debug("exitLive onFailure 退出直播失败！");
                } else {
                    Logger.debug("exitLive onSuccess 退出直播成功------>" + response.ret);
                }
            }
        });
    }

    /**
     * what selects the mode. 0 is the startup check, which drives cases 7 and 6. 2 is in-live
     * polling, which drives cases 8 and 9. Replies that arrive after finish(), and startup replies
     * that arrive after the start is confirmed, are dropped so they cannot schedule more messages.
     */
    private void requestRoomInfo(final int what) {
        // The reply is handled in the listener; each branch below either schedules the next
        // message for its mode or ends the live.
        LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // For example, once case 7 has set liveStartTime, a late startup reply returns
                // here and cannot queue another 6 or 7.
                if (isFinishing() || (what == 0 && liveStartTime != 0)) {
                    return;
                }
                if (content != null) {
                    RoomInfoResponse response = JsonUtil.fromJson(content, RoomInfoResponse.class);
                    if (response != null && response.ret == 0) {
                        // Refreshed on every successful reply; the share popup uses the latest
                        // value.
                        posterUrl = response.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge);
                        if (what == 0) {
                            // Status 1 confirms the start. Any other status is checked again after
                            // 2 seconds through case 6, which gives up 25 seconds after
                            // pushStartTime.
                            if (response.status == 1) {
                                roomStatusHandler.sendEmptyMessage(7);
                            } else {
                                roomStatusHandler.sendEmptyMessageDelayed(6, 2000);
                            }
                        } else if (what == 2) {
                            // Keeps the latest view count for the summary screen.
                            viewNum = response.view_num;
                            if (response.status == 1) {
                                // Still live: the next poll is in 60 seconds. The first poll runs
                                // 5 seconds after the start, scheduled by case 7.
                                roomStatusHandler.sendEmptyMessageDelayed(8, 60000);
                            } else if (response.status == 2) {
                                if (!exiting) {
                                    Logger.debug(TAG, "getRoomInfo what =2 房间状态是2 直播间被封禁");
                                    ToastUtils.show(LiveMainActivity.this, "本场直播已结束");
                                    finishLive();
                                }
                            } else {
                                if (!exiting) {
                                    Logger.debug(TAG, "getRoomInfo what =2 房间状态不是1 认定直播已经结束");
                                    ToastUtils.show(LiveMainActivity.this, "直播已经结束");
                                    finishLive();
                                }
                            }
                        }
                    } else {
                        // The reply arrived but did not parse or had a non-zero ret. The startup
                        // check retries after 2 seconds; live polling retries after 10 seconds
                        // through case 9, which counts failures.
                        if (what == 0) {
                            Logger.debug(TAG, "what =0 response=null 获取直播间信息失败");
                            roomStatusHandler.sendEmptyMessageDelayed(6, 2000);
                        } else {
                            if (!exiting) {
                                Logger.debug(TAG, "what =2  response=null 获取直播间信息失败");
                                roomStatusHandler.sendEmptyMessageDelayed(9, 10000);
                            }
                        }
                    }
                } else {
                    // No content at all. Both modes retry after 2 seconds, so in live polling this
                    // path retries faster than the parse-failure path above.
                    if (what == 0) {
                        Logger.debug(TAG, "what =0 content ==null 获取直播间信息失败");
                        roomStatusHandler.sendEmptyMessageDelayed(6, 2000);
                    } else {
                        if (!exiting) {
                            Logger.debug(TAG, "what =2 content ==null 获取直播间信息失败");
                            roomStatusHandler.sendEmptyMessageDelayed(9, 2000);
                        }
                    }
                }
            }
        });
    }

    private void requestRoomUserData() {
        // Fetches the viewer list for the room. The reply fills the viewer strip and the viewer
        // count.
        LiveApiClient.getInstance().getRoomUserList(roomId, 1, 1000, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                Logger.print("getRoomUserData" + s);
                if (s != null) {
                    RoomUserListResponse response = JsonUtil.fromJson(s, RoomUserListResponse.class);
                    if (response != null && response.ret == 0) {
                        // Replaces the viewer strip with the returned page of users.
                        audienceAdapter.updateUsers(response.user_list);

                        String str = "" + audienceAdapter.getItemCount();
                        // Below 10000 the count is the adapter's item count. Above it, the server
                        // total is shown in units of 万 with two decimals: for a total of 12345,
                        // 12345/10000 = 1.2345, shown as "1.23万人". The default locale decides the
                        // decimal separator.
                        if (response.total > 10000) {
                            str = String.format(Locale.getDefault(), "%.2f万", 1.0d * response.total / 10000);
                        }
                        viewerCountText.setText(str + "人");
                    }
                }
            }
        });
    }

    private void initDanmu() {
        // The adapter is given the recycler view itself as well as an empty list.
        danmuAdapter = new DanmuAdapter(this, new ArrayList<DanmuContentItem>(), danmuRecycler);
        danmuRecycler.setAdapter(danmuAdapter);
        // Seeds the list with one system notice, so it is the first line before any fetched or
        // pushed danmu arrive.
        DanmuContentItem digest = new DanmuContentItem();
        digest.nick_name = getString(R.string.system_notice_name);
        digest.content = LiveConstants.getSystemNoticeContent();
        danmuAdapter.addMessage(digest);
    }

    private void requestDanmuData() {
        // Fetches the stored danmu once. Null and non-zero replies are dropped; only the null case
        // is logged.
        LiveApiClient.getInstance().getDanmuList(context, roomId, null, 0, 0, DanmuResponse.class, new ServiceHelper.ResponseCallback<DanmuResponse>() {
            @Override
            public void onResponse(boolean success, DanmuResponse response) {
                if (response == null) {
                    Logger.debug(TAG, "获取弹幕失败");
                    return;
                }
                if (response.ret != 0) {
                    return;
                }
                final List messages = response.msglist;
                // Adds the messages on the UI thread, because RecyclerView adapter changes must
                // happen there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "update danmu...");
                        danmuAdapter.addNewMessages(messages);
                    }
                });
            }
        });
    }

    private void showMoreFunctionPopup(View anchor) {
        // The popup and its views are inflated once and reused. onClick reads danmuIcon and
        // danmuText, which exist only after this first call; the danmu item that uses them lives
        // inside this popup.
        if (moreFunctionPopup == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            moreFunctionView = layoutInflater.inflate(R.layout.layout_popupwindow_more_function, null);
            // The popup is 30% of screen width by 15% of screen height, so a 1080x1920 screen
            // gives 324x288 pixels.
            int w = (int) (ScreenUtils.getScreenWidth() * 0.3);
            int h = (int) (ScreenUtils.getScreenHeight() * 0.15);
            moreFunctionPopup = new PopupWindow(moreFunctionView, w, h, true);
            likeIcon = (ImageView) moreFunctionView.findViewById(R.id.icon_like);
            danmuIcon = (ImageView) moreFunctionView.findViewById(R.id.image_icon_dammu);
            setIcon = (ImageView) moreFunctionView.findViewById(R.id.icon_set);

            danmuText = (TextView) moreFunctionView.findViewById(R.id.text_danmu);

            likeLayout = (LinearLayout) moreFunctionView.findViewById(R.id.like_layout);
            danmuLayout = (LinearLayout) moreFunctionView.findViewById(R.id.danmu_layout);
            setLayout = (LinearLayout) moreFunctionView.findViewById(R.id.set_layout);
            likeLayout.setOnClickListener(this);
            danmuLayout.setOnClickListener(this);
            setLayout.setOnClickListener(this);
        }
        moreFunctionPopup.setFocusable(true);
        moreFunctionPopup.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss a focusable PopupWindow, together
        // with setOutsideTouchable above.
        moreFunctionPopup.setBackgroundDrawable(new BitmapDrawable());
        moreFunctionPopup.update();
        moreFunctionPopup.getContentView().measure(0, 0);
        int[] location = new int[2];
        // Places the popup's top-left at the anchor's left edge, raised by the popup height so
        // that it sits just above the button. For example, an anchor at y 1700 with a 288-pixel
        // popup puts the popup at y 1412.
        anchor.getLocationOnScreen(location);
        moreFunctionPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - moreFunctionPopup.getHeight());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_more_function_layout) {
            showMoreFunctionPopup(v);
        } else if (id == R.id.icon_message_layout) {
            // The emoji input panel is created lazily on the first message tap; after that it is
            // only shown and hidden.
            if (emotionFragment == null) {
                initEmotionFragment();
            }
            showEmotionFragment();
        } else if (id == R.id.danmu_layout) {
            // Toggles the on-screen danmu area. MessageSender is told to hide or show the room's
            // channel in step with it, the popup icon and label are switched to offer the opposite
            // action, and the popup is closed.
            if (barrageLayout.getVisibility() == View.VISIBLE) {
                MessageSender.getInstance().hideChannel(roomId);
                danmuEnabled = true;
                barrageLayout.setVisibility(View.GONE);
                danmuIcon.setImageResource(R.drawable.live_icon_open_danmu);

                danmuText.setText("开启弹幕");

                ToastUtils.show(context, "弹幕已关闭");
            } else {
                MessageSender.getInstance().showChannel(roomId);
                danmuEnabled = false;
                barrageLayout.setVisibility(View.VISIBLE);
                danmuIcon.setImageResource(R.drawable.live_icon_close_danmu_black);

                danmuText.setText("关闭弹幕");
            }
            moreFunctionPopup.dismiss();
        } else if (id == R.id.set_layout) {
            // Opens the live settings dialog for this room and closes the popup.
            LiveSetFragment liveSetFragment = LiveSetFragment.newInstance(roomId);
            liveSetFragment.show(getSupportFragmentManager(), "LiveSetFragment");
            moreFunctionPopup.dismiss();
        } else if (id == R.id.icon_close_layout) {
            // The close button starts the same two-dialog exit path as back while streaming.
            showExitConfirmDialog();
        } else if (id == R.id.icon_share_layout && anchorInfo != null) {
            (new SharePopupWindow(this, true, anchorInfo.getNick_name(), roomId, null, posterUrl, SharePopupWindow.ShareOrientation.PORTRAIT, null)).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The bundle keys are options read by the emoji fragment. The fragment is bound to the danmu
     * list as its content view.
     */
    private void initEmotionFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", false);
        bundle.putString("roomid", roomId);
        emotionFragment = EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionFragment.bindToContentView(danmuRecycler);
        emotionFragment.setOnHidePanelListener(new EmotionMainFragment.OnHidePanelListener() {
            @Override
            public void onHidePanel() {
                // Lets the fragment close its own panel through the same hide path as the
                // activity's touch handlers.
                hideEmotionFragment();
            }
        });
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // The fragment is added and then hidden in the same transaction, so it starts invisible.
        // It is also put on the back stack, but onBackPressed hides it before the back stack is
        // reached.
        trx.add(R.id.fl_emotionview_main, emotionFragment);
        trx.addToBackStack(null);
        trx.hide(emotionFragment);
        trx.commit();
    }

    private void hideEmotionFragment() {
        // Does nothing when the panel was never created or is already hidden, so the many touch
        // listeners do not commit empty transactions.
        if (emotionFragment == null) {
            return;
        }
        if (emotionFragment.isVisible()) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(emotionFragment);
            trx.commit();
        }
    }

    private void showEmotionFragment() {
        if (emotionFragment == null) {
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.show(emotionFragment);
        trx.commit();
        // Asks the fragment to take input focus once the show transaction has been committed.
        emotionFragment.requestInputFocus();
    }

    /**
     * First step of ending the live. It cannot be cancelled by tapping outside; cancel only closes
     * it, and confirm opens the save dialog.
     */
    private void showExitConfirmDialog() {
        new DialogBuilder(context)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setCancelable(false)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setContent(getResources().getString(R.string.comfire_exit_live))
                .setLineColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        // The second dialog decides the save flag before the live is ended.
                        showSaveLiveDialog();
                    }
                })
                .build().show();
    }

    /**
     * Both buttons end the live and differ only in saveFlag: the cancel-labelled left button
     * stores 1, and the save-labelled right button stores 0. The flag is read later by exitLive
     * from onDestroy, after finishLive has called finish.
     */
    private void showSaveLiveDialog() {
        new DialogBuilder(context)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.65f)
                .setCancelable(false)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setContent(getString(R.string.confirm_save_live))
                .setLineColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.save))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        saveFlag = 1;
                        finishLive();
                    }

                    @Override
                    public void onRightClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        saveFlag = 0;
                        finishLive();
                    }
                })
                .build().show();
    }

    private void finishLive() {
        // Set before anything else, so handler cases and bus events that check exiting stop acting
        // from this point on.
        exiting = true;
        if (roomStatusHandler != null) {
            // Clears queued status messages, such as polls, retries and network rechecks.
            // DataHandler messages stay queued until onDestroy.
            roomStatusHandler.removeCallbacksAndMessages(null);
        }
        chronometer.stop();
        long timeCount = 0;
        if (liveStartTime != 0) {
            // Live time in milliseconds, or 0 when the start was never confirmed. It is sent in
            // whole seconds, so 125400 ms becomes 125.
            timeCount = System.currentTimeMillis() - liveStartTime;
        }
        Intent intent = new Intent(LiveMainActivity.this, SelectFragmentActivity.class);
        // Opens the summary screen with type 7, the live time, the last view count and the anchor
        // info.
        intent.putExtra("type",7);
        intent.putExtra("liveTime", timeCount / 1000);
        intent.putExtra("view_num", viewNum);
        intent.putExtra("anchorInfo",anchorInfo);
        startActivity(intent);

        if (previewView != null) {
            previewView.setVisibility(View.INVISIBLE);
        }
        // Finishing triggers onDestroy, which reports the exit to the server and releases the
        // streamer.
        finish();
    }

    private LockableScrollView lockableScrollView;
    //摄像头点击事件
    CameraHintView cameraHintView;
    //摄像头
    private GLSurfaceView previewView = null;
    /**
     * Counts chronometer ticks and drives the timer text.
     */
    int liveSeconds = 0;
    private Chronometer chronometer;
    private View chronometerLayout;
    /**
     * Stays 0 unless the save dialog's cancel-labelled button sets it to 1; it is passed to
     * exitLive.
     */
    int saveFlag = 0;
    private EmotionMainFragment emotionFragment;
    /**
     * Replaced in onCreate before the streamer is built.
     */
    private int cameraId = -1;
    private String rtmpUrl = "";
    private TextView danmuText;
    /**
     * The button is disabled while switchCamera runs and enabled again as soon as the call
     * returns.
     */
    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchCameraLayout.setEnabled(false);
            livePusher.switchCamera();
            switchCameraLayout.setEnabled(true);
        }
    };
    /**
     * Counts consecutive failed polls; case 8 resets it and case 9 increments it.
     */
    private int retryCount = 0;
    /**
     * Set in case 2, when the streamer is ready. It is the start point for the 25-second startup
     * limit and for the logged time-to-live.
     */
    private long pushStartTime = 0;

    /**
     * Set true in case 2 and false in case 4.
     */
    private boolean pushing = false;
    /**
     * Time at which case 17 first found the network down; 0 means no outage is being tracked.
     */
    private long networkBrokenTime = 0;
    /**
     * Poster URL from the last successful room-info reply. It stays empty until the first reply
     * and is then passed to the share popup.
     */
    String posterUrl = "";

    /**
     * Runs on the looper of the thread that created it, which is the main thread in onCreate. It
     * holds the activity weakly, so delayed messages do not keep a finished activity alive, and it
     * drops messages once the activity has been collected.
     */
    static class RoomStatusHandler extends Handler {
        WeakReference<LiveMainActivity> activityRef;

        public RoomStatusHandler(LiveMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LiveMainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // The streamer is ready: the start time is recorded and pushing begins.
                case 2:// 推流工具初始化成功
                    Logger.debug(TAG, "roomStatusHandler->what=2->推流工具初始化成功->say->开始推流");
                    activity.pushStartTime = System.currentTimeMillis();
                    activity.pushing = true;
                    activity.startPush();
                    break;
                case 7: {// 开播成功
                    // Seconds from push start to the confirmed start, logged only.
                    long spendTime = (System.currentTimeMillis() - activity.pushStartTime) / 1000;
                    Logger.debug(TAG, "开播成功时间：" + spendTime);
                    // Stops any pending startup check now that the start is confirmed.
                    activity.roomStatusHandler.removeMessages(6);
                    if (!activity.exiting) {
                        Logger.debug(TAG, "roomStatusHandler->what=7->say->直播开始");
                        ToastUtils.show(activity, "直播开始");
                        // Records the confirmed start and restarts the chronometer from now. It
                        // then triggers the one-off viewer and danmu fetches and schedules the
                        // first status poll 5 seconds later.
                        activity.liveStartTime = System.currentTimeMillis();
                        activity.chronometer.setBase(SystemClock.elapsedRealtime());
                        activity.chronometer.start();
                        activity.chronometerLayout.setVisibility(View.VISIBLE);
                        if (activity.dataHandler != null) {
                            activity.dataHandler.sendEmptyMessage(100);
                            activity.dataHandler.sendEmptyMessage(101);
                        }
                        activity.roomStatusHandler.sendEmptyMessageDelayed(8, 5000);
                    }
                    break;
                }
                case 6: {//开始直播之前 判断开播条件是否满足 延时调用
                    // Integer seconds since push start. 25.9 seconds truncates to 25, which still
                    // retries; 26 seconds fails. On failure every queued message is cleared before
                    // returning to the poster screen.
                    long startBtnTime = (System.currentTimeMillis() - activity.pushStartTime) / 1000;
                    //如果开播时间超过25S
                    if (startBtnTime > 25) {
                        if (!activity.exiting) {
                            Logger.debug(TAG, "roomStatusHandler->what=6->time_more_than_limit_25sec->say->开播失败");
                            ToastUtils.show(activity.context, "开播失败");
                        }
                        activity.roomStatusHandler.removeCallbacksAndMessages(null);
                        activity.returnToSetPoster();
                    } else {
                        if (!activity.exiting) {
                            activity.requestRoomInfo(0);
                        }
                    }
                    break;
                }
                case 8: {//获取直播间信息 轮训接口
                    // A scheduled poll only follows a successful status-1 reply, so the failure
                    // counter starts again from zero here.
                    activity.retryCount = 0;
                    if (!activity.exiting) {
                        activity.requestRoomInfo(2);
                    }
                    break;
                }
                case 9: {// 获取直播间信息失败后重试
                    activity.retryCount += 1;
                    Logger.debug(TAG, "获取房间状态失败次数：" + activity.retryCount);
                    // Ends the live when the counter passes 20: the first failed poll plus 20
                    // retries are allowed, and the 21st case-9 message ends it. At 10-second
                    // spacing that is roughly 210 seconds.
                    if (activity.retryCount > 20) {
                        Logger.debug(TAG, "获取房间状态失败次数大于20次 退出");
                        if (!activity.exiting) {
                            ToastUtils.show(activity, "获取直播间信息失败");
                            activity.finishLive();
                        }
                    } else {
                        if (!activity.exiting) {
                            activity.requestRoomInfo(2);
                        }
                    }
                    break;
                }
                case 16: {// 直播过程中 推流失败
                    Logger.debug(TAG, "直播过程中，推流失败，停止直播");
                    // Treated as the end of a running live, so it goes to the summary screen
                    // rather than the poster screen.
                    if (!activity.exiting) {
                        ToastUtils.show(activity, "直播已中断，直播结束");
                        activity.finishLive();
                    }
                    break;
                }
                case 17: {// 直播过程中 网络断开
                    Logger.debug(TAG, "直播过程中，网络断开，停止直播");
                    // Two-phase check. The first message that finds no network records the time
                    // and schedules a recheck after 60 seconds; a message that arrives while
                    // connected does nothing. On the recheck, if the network is still down the
                    // live ends, and if it is back the tracking is cleared.
                    if (activity.networkBrokenTime > 0) {
                        if (!activity.exiting && !NetworkUtil.isNetworkConnected(activity)) {
                            ToastUtils.show(activity, "网络已断开，请重新连接");
                            activity.finishLive();
                        } else if (NetworkUtil.isNetworkConnected(activity)) {
                            activity.networkBrokenTime = 0;
                        }
                    }
                    if (activity.networkBrokenTime == 0) {
                        if (!NetworkUtil.isNetworkConnected(activity)) {
                            activity.networkBrokenTime = System.currentTimeMillis();
                            activity.roomStatusHandler.sendEmptyMessageDelayed(17,
                                    1 * 60 * 1000);
                        }
                    }
                    break;
                }
                case 4: {// 推流成功
                    Logger.debug(TAG, "roomStatusHandler->what=4->推流成功->say->房间状态下发");
                    // The push has started, so the startup check begins at once with case 6.
                    activity.pushing = false;
                    activity.roomStatusHandler.sendEmptyMessage(6);
                    break;
                }
                case 5: {// 推流失败
                    // Clears every queued message before leaving, so no startup check or poll runs
                    // afterwards.
                    activity.roomStatusHandler.removeCallbacksAndMessages(null);
                    if (!activity.exiting) {
                        Logger.debug(TAG, "roomStatusHandler->what=5->推流失败->say->开播失败");
                        ToastUtils.show(activity, "开播失败");
                        activity.returnToSetPoster();
                    }
                    break;
                }
                case 10: {
                    // Closes the screen directly, without the summary or poster screen and without
                    // setting exiting.
                    ToastUtils.show(activity, "因部分设备未开启，直播失败");
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Each message triggers one request: 100 fetches the viewer list and 101 fetches the stored
     * danmu. Nothing here schedules them again. Like RoomStatusHandler, it holds the activity only
     * through a weak reference.
     */
    static class DataHandler extends Handler {
        WeakReference<LiveMainActivity> activityRef;

        public DataHandler(LiveMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LiveMainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (message.what == 100) {
                activity.requestRoomUserData();
            } else if (message.what == 101) {
                activity.requestDanmuData();
            }
        }
    }
}
