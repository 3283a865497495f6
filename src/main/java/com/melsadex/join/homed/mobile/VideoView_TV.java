/*
 * Plays a TV channel in one activity in three modes held in playType: live (1), time shift (4) and
 * lookback of a past event (5). Each resume reloads channel info through ApiClient. Its reply
 * picks a rate, checks purchase and limit rules, loads the event list and then calls playByState,
 * which builds a stream URL carrying the access token, play token, rate and device code and hands
 * it to playUrlByNetwork. Lookback can carry ads from a list sorted by insert time, played in a
 * second VideoSurface; playState, adIndex, adOffTime and adDurations are shared by loadAdDetail,
 * onAdCompleted, setupAdSkip and the adHandler countdown. Below the player, one list joins the
 * event list, whose items can be ordered or played, with a rotating set of recommended channels.
 * Sensor motion, buttons and back presses switch between window and fullscreen, and playback
 * events are reported through UserActionPoster and ActionState.
 */
package com.melsadex.join.homed.mobile;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.ActionState;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.devicecontrol.DeviceControlManager;
import com.melsadex.join.homed.mobile.log.AdLinkRouter;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.OnFragmentListener;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.TimeFormatUtil;
import com.melsadex.join.homed.mobile.widget.VideoControlView;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.homed.util.JsonUtil;
import com.melsadex.join.homed.widget.DetailAdapter;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.motion.MotionHelper;
import com.melsadex.join.homed.widget.motion.OnMotionListener;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.melsadex.mobile.music.service.MusicService;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route path lets the router open this activity. The lifecycle order matters. onCreate reads
 * the launch extras before initViews, because initViews reads playType. onResume attaches the
 * player listeners and registers the network receiver and sensor listener. onResumeFragments runs
 * after it, resumes any ad in progress and reloads channel info, which restarts the whole
 * load-and-play chain. onPause unregisters both and stores positions, so the next start resumes
 * where playback stopped.
 */
@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
    public static String TAG = "VideoView_TV";

    public static boolean tvFlag;

    private EventListAdapter eventAdapter;
    private RecommendAdapter recommendAdapter;

    View fullscreenControllerView;
    TextView rateText;
    TextView favoriteButton;
    private View channelInfoView;
    TextView favoriteIconText;
    TextView shareText;
    VideoSurface playerView;
    VideoSurface adPlayerView;
    TextView videoNameText;
    View channelFavoriteView;
    VideoControlView mediaController;
    /**
     * Overlay for channel, event and mark info on the player; it is handed to the controller in
     * initViews and refreshed by playLive, playTimeShift and playLookback.
     */
    TimeFormatUtil markInfoOverlay;
    HFreeListView channelDescList;
    TextView channelNameText;
    TextView favoriteLabelText;
    private TextView screenShotText;
    TextView channelListText;
    TextView fullText;
    TextView portalFullText;
    TextView pushText;
    ImageView posterImage;
    ImageView vipImage;
    AdImageSwitcher adImageSwitcher;
    ImageView adCloseImage;
    ImageView angleImage;
    RelativeLayout errorLayout;

    View adView;
    TextView adTimeText;
    TextView adVoiceText;
    TextView adDetailText;
    TextView adFullScreenText;
    TextView adBackText;

    DetailAdapter messageTip;
    private View remindFragmentHolder;

    /**
     * Settings preferences; "playstyles" gives streamType on every resume and "video_ad" (default
     * 1) decides whether lookback may load ads at all.
     */
    SharedPreferences preferences;
    /**
     * Ad list of the current lookback event, sorted by insert time in loadAdList; null until that
     * request succeeds, and every ad path indexes it through adIndex.
     */
    AdListResp adList;

    /**
     * Time-shift limit entry kept by checkPurchase for service "1" on device type "3" or "0"; null
     * means no time-shift limit, and onTimeShiftSeek and playTimeShift branch on it.
     */
    LimitInfo.Limit_list limitItem;
    AudioManager audioManager;
    /**
     * Holds the music stream volume saved when ads are muted, so unmuting restores it; -1 only
     * until the first mute.
     */
    int maxVolume = -1;

    public static String[] chartColors = {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe", "#609de8",
            "#43bac8", "#2ab0c9", "#9492ff", "#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357",
            "#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858"};

    int playType = 1;  // 1: live, 4: time shift, 5: lookback
    int streamType = 0;  // 0--http  1--hls
    PopupWindow ratePopup;
    /**
     * Cursor into recommendList where pickRecommendList continues the next batch; it wraps to 0 at
     * the end of the list and is reset whenever a new list arrives.
     */
    int recommendIndex = 0;

    /**
     * eventId comes from the intent, from the on-air item in loadEventList, or from a clicked
     * item; it is also the program id in the lookback URL and the key for the ad list request.
     */
    String channelId, eventId;
    /**
     * Strings in epoch seconds (or "0") from the intent; a digits-only startTime replaces the
     * current time in checkPurchase and loadEventList, and playNextAfterAds moves it to the end of
     * the finished event.
     */
    String startTime, endTime;
    /**
     * Lookback position in seconds saved before the main player is interrupted (pause, rate
     * change, mid-roll ad); preparedListener seeks there when it is above zero and then clears it.
     */
    private long adOffTimeSeconds = 0;

    /**
     * Mirrors the server's is_favorite flag; both favorite toggles send the current value and flip
     * it only after a "success" reply.
     */
    private Boolean favorite = false;
    /**
     * Set by a channel switch, so the next exitFullScreen reloads the event list once for the new
     * channel and then clears it.
     */
    private Boolean needRemind = false;
    /**
     * Requested orientation kept by enterFullScreen and exitFullScreen; onResume restores from it
     * and onBackPressed and the touch handler branch on it.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Becomes true once the controller asks for a time-shift seek; from then on playTimeShift
     * builds start and end from currentEvent instead of the intent times, and push reports real
     * start and end.
     */
    private Boolean tstvSeek = false;
    /**
     * The 404 handling in errorListener acts only while this is true. Switching from time shift to
     * live sets it false, so the next 404 only sets it back to true.
     */
    private Boolean playRetry = true;

    List<EventListObject.EventListItem> eventList = new ArrayList<EventListObject.EventListItem>();
    /**
     * Live and time shift hold the item with status "0"; lookback holds the chosen event. Several
     * action posts and the push handler need it non-null.
     */
    private EventListObject.EventListItem currentEvent = null;

    /**
     * Parsed reply of the last channel info request, kept even when its ret is non-zero; most
     * play, share and action code reads from it.
     */
    private ChannelDetail channelDetail = null;

    /**
     * Detail of the lookback event, set by playEvent; playLookback, showAdView and
     * playNextAfterAds read its times, name and demand URL.
     */
    private EventDetail eventDetail = null;

    /**
     * Parsed marks of the lookback event; playLookback passes them to the controller only when the
     * list is non-empty.
     */
    private MarkInfo markInfo;

    String label;   // 用户行为统计用
    /**
     * Full recommendation list from the server; the adapter shows only the slice that
     * pickRecommendList returns.
     */
    List<RecommendData.RecommendInfo> recommendList = new ArrayList<RecommendData.RecommendInfo>();
    /**
     * Channel play token; live and time-shift URLs carry it, while lookback passes the event's own
     * token.
     */
    String playToken;
    /**
     * Time-shift offset in seconds from the player's start time, as a string; preparedListener
     * parses it to seek, and the lookback push sends it when the player position is still 0.
     */
    String seekTime = "0";
    /**
     * From the intent with default 0; push sends the real start and end times only when this is 1
     * or a seek has happened.
     */
    int shiftType = 1;
    /**
     * Device clock minus server clock, in seconds, from syncServerTime. For example, a device at
     * 1000 and a server at 990 give 10. It is subtracted when the code compares against live time.
     */
    private long timeDelay = 0;

    int screenWidth = -1;
    int screenHeight = -1;

    /**
     * Current rate key. Live and lookback URLs omit it for "normal" and "org"; the time-shift URL
     * omits it only for "normal".
     */
    String rate = "normal";
    /**
     * Rates offered by the channel or event; fewer than two entries make the rate text
     * unclickable, and the popup shows only keys this list contains.
     */
    List<String> rateList = null;
    Boolean pendingLogin = false;
    /**
     * Last full stream URL that was built; remind type 2 replays it directly without the network
     * check.
     */
    String playUrl;
    String liveUrl;
    /**
     * First time-shift URL of the channel, set only when is_tstv is 1, otherwise null;
     * playTimeShift refuses to play while it is empty.
     */
    String tstvUrl;

    boolean networkConnected = true;
    /**
     * Counts taps on the loading view; onLoadingTap hides the loading fragment on the second tap
     * and starts again from 0.
     */
    public int clickCount = 0;
    /**
     * Copied from AppConfig.isTestMode; it changes event filtering, the adapter count cap, the
     * recommendation batch, the error view, toast gravity and favorite colors.
     */
    public boolean tvMode = AppConfig.isTestMode;

    public int eventCountTv = 0;    // tv中的event数量

    /**
     * True when the last ad list reply had is_vip 1; VIP users skip ads, while others are sent to
     * the order page when they tap skip.
     */
    boolean isVip = false;
    /**
     * Remaining seconds of the pre-roll, mid-roll and post-roll slots: the current ad's duration
     * plus every later ad in the same slot. For example, a 15 s pre-roll followed by another with
     * duration "10" gives 25 at index 0.
     */
    int[] adDurations = new int[]{0, 0, 0};
    ArrayList<String> adUrlList = new ArrayList<String>();
    int[] deltaOffset = new int[]{2, 1, 0, -1, -2, -3, -4, -5, -6, -7};
    /**
     * Action code from the launch intent, or -1 for none; clicking a recommendation sets 9 and a
     * channel switch sets 5 before channel info is reloaded.
     */
    int actionParam = -1;
    String title = "";
    int defaultOption = 2;
    /**
     * Set after the pre-roll slot ends; a result code 1 that arrives while still logged out then
     * reloads the mid-roll ad instead of doing nothing. onResumeFragments clears it before it
     * replays a pre-roll.
     */
    boolean adSkipPending = false;
    boolean adFlag = false;
    /**
     * Id of the mid-roll ad last started from the controller; onResumeFragments and
     * onActivityResult use it to restart that ad.
     */
    String adMiddleId = "";
    /**
     * Records whether the start action with actionParam has been posted for this channel. It stays
     * false while a non-live mode has no current event, so loadEventList can still post it later.
     */
    boolean actionCollected = false;
    /**
     * Set when a lookback limit dialog has been shown, so a later 404 does not add a
     * deleted-resource toast on top of it.
     */
    boolean limitedFlag = false;

    /**
     * The extras are read before setContentView and initViews, because initViews depends on
     * playType for the ad switcher, the controller and the mark overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "finish" extra defaults to true, so the player is prepared and initialised unless a
        // caller passes false explicitly.
        if (intent.getBooleanExtra("finish", true)) {
            PlayerInit.prepare();
            PlayerInit.init(this);
        }
        MusicService.stopMusicService(this);

        // playType defaults to live; shifttype defaults to 0, so push sends zero start and end
        // times unless a seek happens.
        playType = intent.getIntExtra("type", 1);
        channelId = intent.getStringExtra("channelid");
        eventId = intent.getStringExtra("eventid");
        startTime = intent.getStringExtra("starttime");
        endTime = intent.getStringExtra("endtime");
        seekTime = intent.getStringExtra("seektime");
        shiftType = intent.getIntExtra("shifttype", 0);
        // put as an int by some callers and as a long by others (ProgramLauncher, VideoTvLauncher)
        actionParam = (int) intent.getLongExtra("action_param", intent.getIntExtra("action_param", -1));
        label = intent.getStringExtra("label");

        setContentView(R.layout.activity_video_view_tv);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The accelerometer and MotionHelper are only created here; onResume registers the
        // listener and onPause unregisters it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new MotionHelper(sensorControlListener);
        preferences = getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
        initViews();
    }

    /**
     * Finds and wires every view, builds the controller and the joined list, and starts the
     * recommendation and server-time requests. The error-refresh buttons call it again, which
     * replaces the controller and both adapters.
     */
    private void initViews() {
        System.out.println("VideoView_TV,initUI");
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Minimum finger travel before onTouchEvent treats a move as a slide.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        videoNameText = (TextView) findViewById(R.id.video_name);
        remindFragmentHolder = findViewById(R.id.remind_fragmentholder);
        // The remind holder hosts either the loading fragment or a RemindFragment and stays hidden
        // until one of them is shown.
        remindFragmentHolder.setVisibility(View.INVISIBLE);
        channelInfoView = findViewById(R.id.channel_info);

        messageTip = new DetailAdapter(this);

        pushText = (TextView) findViewById(R.id.video_push);
        ViewStyler.applyStyle(pushText);
        pushText.setOnClickListener(pushClickListener);

        shareText = (TextView) findViewById(R.id.video_share);
        ViewStyler.applyStyle(shareText);
        shareText.setOnClickListener(shareClickListener);

        favoriteButton = (TextView) findViewById(R.id.video_favorite);
        ViewStyler.applyStyle(favoriteButton);
        favoriteButton.setOnClickListener(favoriteClickListener);

        rateText = (TextView) findViewById(R.id.video_rate);
        rateText.setText("\u539f\u753b");
        rateText.setOnClickListener(rateClickListener);

        channelListText = (TextView) findViewById(R.id.video_channel_list);
        channelListText.setOnClickListener(channelListClickListener);

        screenShotText = (TextView) findViewById(R.id.video_screen_shot);
        ViewStyler.applyStyle(screenShotText);
        screenShotText.setOnClickListener(screenShotClickListener);

        fullText = (TextView) findViewById(R.id.video_full);
        ViewStyler.applyStyle(fullText);
        fullText.setOnClickListener(fullClickListener);

        channelNameText = (TextView) findViewById(R.id.channel_name);
        favoriteIconText = (TextView) findViewById(R.id.channel_favoriteicon);
        favoriteLabelText = (TextView) findViewById(R.id.channel_favoritetext);
        channelFavoriteView = findViewById(R.id.channel_favorite);
        channelFavoriteView.setOnClickListener(favoriteClickListener);
        channelDescList = (HFreeListView) findViewById(R.id.channel_desc);
        ViewStyler.applyStyle(favoriteIconText);

        fullscreenControllerView = findViewById(R.id.controller_top_fullscreen);
        portalFullText = (TextView) findViewById(R.id.video_full_portalscreen);
        ViewStyler.applyStyle(portalFullText);
        portalFullText.setOnClickListener(fullClickListener);

        posterImage = (ImageView) findViewById(R.id.channel_poster);
        playerView = (VideoSurface) findViewById(R.id.videoview_video);
        playerView.setUseSoftDecoder(true);
        adPlayerView = (VideoSurface) findViewById(R.id.ad_videoview_video);
        adPlayerView.setDrawingCacheEnabled(false);
        adImageSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        vipImage = (ImageView) findViewById(R.id.vip_image);
        adCloseImage = (ImageView) findViewById(R.id.ad_close);
        angleImage = (ImageView) findViewById(R.id.angle);
        // Pause-ad images are requested only for lookback.
        if (playType == 5)
            loadAdSwitcher();

        adView = findViewById(R.id.ad_view);
        adTimeText = (TextView) findViewById(R.id.ad_time);
        adFullScreenText = (TextView) findViewById(R.id.ad_full_screen);
        ViewStyler.applyStyle(adFullScreenText);
        adDetailText = (TextView) findViewById(R.id.ad_detail);
        adDetailText.setOnClickListener(adDetailClickListener);

        adVoiceText = (TextView) findViewById(R.id.ad_voice);
        ViewStyler.applyStyle(adVoiceText);
        adVoiceText.setOnClickListener(adVoiceClickListener);
        // Tag "0" means ad sound on and "1" means muted; adVoiceClickListener flips it.
        adVoiceText.setTag("0");

        adBackText = (TextView) findViewById(R.id.ad_back);
        ViewStyler.applyStyle(adBackText);
        adBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adFullScreenText.setOnClickListener(fullClickListener);
        // This listener handles taps only until the first ad video starts; setupAdSkip then
        // replaces it for each ad.
        adTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adList == null || adList.list.size() == 0)
                    return;
                // Logged-out users are sent to login with request code 1, and onActivityResult
                // reacts to result code 1.
                if (AppConfig.loginState <= 0) {
                    Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    return;
                }
                // The ad position is kept in seconds, so the prepared listener in showAdView can
                // seek back to it after the order page returns.
                adOffTime = adPlayerView.getCurrentPosition() / 1000;
                Log.i(TAG, "adOfftime:  " + adOffTime);
                System.out.println("adSecond ,adOfftime:" + adOffTime);
                adPlayerView.suspend(0);
                // Non-VIP users go to the order page; VIP users end the current ad through
                // onAdCompleted, which moves to the next ad in the same slot if there is one.
                if (!isVip) {
                    Intent intent = new Intent(VideoView_TV.this, OrderVipActivity.class);
                    intent.putExtra("vodid", channelId);
                    intent.putExtra("name", "");
                    startActivity(intent);
                } else
                    onAdCompleted();
            }
        });

        // updateProgress is overridden to detect time shift catching up with live. Example: with
        // timeDelay 10, the threshold is device now minus 10 000 ms minus 120 000 ms. A present
        // time at or above it means the stream is within two minutes of server time, so playback
        // switches to live and reports 0. An end time of 0 skips the test.
        playerView.setMediaController(mediaController = new VideoControlView(this, findViewById(R.id.video_controller), playType) {
            @Override
            protected int updateProgress() {
                if (playType == 4 && playerView.getEndTime() != 0 &&
                        playerView.getPresentTime() >= System.currentTimeMillis() - timeDelay * 1000 - 2 * 60 * 1000) {
                    // playRetry goes false so the next 404 after leaving time shift is absorbed
                    // instead of switching again.
                    playRetry = false;
                    playType = 1;
                    showAutoTip("\u8ffd\u4e0a\u76f4\u64ad");
                    Log.i(TAG, "\u8ffd\u4e0a\u76f4\u64ad");
                    playLive();
                    return 0;
                }
                return super.updateProgress();
            }
        });

        mediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        mediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
        mediaController.setInfoViews((TextView) findViewById(R.id.videoview_movie_message_img), (TextView) findViewById(R.id.videoview_movie_message_text));
        mediaController.setCallback(controllerListener);
        mediaController.setScreenMode(VideoControlView.MODE_WINDOW);
        // The mark overlay gets "1" as its last argument for lookback and "2" for the other modes.
        mediaController.setMarkInfoOverlay(markInfoOverlay = new TimeFormatUtil(
                (ImageView) findViewById(R.id.videoview_movie_iframe),
                (TextView) findViewById(R.id.videoview_movie_markinfo), null,
                playType == 5 ? "1" : "2"));

        channelDescList.setVisibility(View.VISIBLE);
        // One HeaderListAdapter holds header 0, the event adapter, header 1 and the recommendation
        // adapter in that order; the position passed to addHeaderView decides what a header tap
        // does.
        HeaderListAdapter header = new HeaderListAdapter();
        addHeaderView("\u8282\u76ee\u5355", "\u66f4\u591a >", header, 0);
        header.addAdapter(eventAdapter = new EventListAdapter(new ArrayList<EventListObject.EventListItem>()));
        recommendAdapter = new RecommendAdapter(new ArrayList<RecommendData.RecommendInfo>());
        addHeaderView("\u6362\u53f0", "\u6362\u4e00\u6279  >", header, 1);
        header.addAdapter(recommendAdapter);
        channelDescList.setAdapter(header);
        // recommendAdapter already exists here, so the reply can fill it at once.
        loadRecommendList(channelId);

        // The server-time offset feeds the catch-up test above and the controller's clock.
        syncServerTime();

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        // Refresh hides the error view, rebuilds the views and calls onResume directly to start
        // loading again.
        findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideErrorView();
                initViews();
                onResume();
            }
        });
        ViewStyler.applyStyle((TextView) findViewById(R.id.back));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Undoes the registrations made in onResume and stores where playback stood, so the next
     * resume can continue from there.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        unregisterReceiver(networkReceiver);
        sensorManager.unregisterListener(orientationListener);
        long offset = 0;
        // While an ad plays and adIndex is valid, the ad position goes into adOffTime, unless a
        // skip tap already saved one. Otherwise the main player offset is read.
        if (playState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
            long insertTime = Integer.parseInt(adList.list.get(adIndex).insert_time);
            if (adPlayerView != null && adOffTime == 0)
                adOffTime = adPlayerView.getCurrentPosition() / 1000;
        } else
            offset = playerView.getCurrentPosition() / 1000;
        // Time shift stores the offset from the stream start. Example: start 10:00:00 and present
        // 10:05:30 give seekTime "330".
        if (playType == 4) {
            seekTime = ((playerView.getPresentTime() - playerView.getStartTime()) / 1000) + "";
        }
        // Lookback keeps a position already saved by a mid-roll or rate change; only a zero value
        // is overwritten with the current position.
        if (playType == 5) {
            offset = playerView.getCurrentPosition() / 1000;
            if (adOffTimeSeconds == 0)
                adOffTimeSeconds = offset;
        }
        // The player is suspended and ActionState reset before the leave action (19, flag 7) is
        // posted, the same pair used before every content switch.
        playerView.suspend(0);
        ActionState.reset();

        super.onPause();
        postUserAction(19, null, 7);
    }

    /**
     * Share results and the return from the order or login flow arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Two request codes are handed to the share SDK together with a new share listener.
        if (requestCode == 10103 || requestCode == 10104)
            Tencent.onActivityResultData(requestCode, resultCode, intent, new QQShareListener());
        // On result code 1, a logged-in user reloads the ad list with openVip set, which skips the
        // ads for VIP users or opens the order page. A still logged-out user with pending pre-roll
        // completion restarts the mid-roll ad and skips the super call.
        if (resultCode == 1) {
            if (AppConfig.loginState > 0)
                loadAdList(true);
            else if (adSkipPending) {
                loadAdDetail(STATE.ad_middle, adMiddleId);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs after onResume. When an ad list exists, it replays the ad at adIndex by its insert
     * time: "0" is pre-roll, "-1" post-roll, any other value mid-roll, and mid-roll only when
     * adMiddleId is known. Channel info is reloaded in both branches.
     */
    @Override
    protected void onResumeFragments() {
        if (adList != null && adList.list.size() > 0) {
            AdListResp.AdItem ad = adList.list.get(adIndex);
            // insert_time is a string, so the slots are matched by text and not by number.
            if (ad.insert_time.equals("0")) {
                String adId = adList.list.get(adIndex).adid;
                adSkipPending = false;
                loadAdDetail(STATE.ad_before, adId);
            } else if (ad.insert_time.equals("-1")) {
                String adId = adList.list.get(adIndex).adid;
                loadAdDetail(STATE.ad_after, adId);
            } else {
                // For a mid-roll slot only the countdown text is shown again; the ad restarts only
                // if an id was remembered.
                adTimeText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(adMiddleId))
                    loadAdDetail(STATE.ad_middle, adMiddleId);
            }
            loadChannelInfo(channelId);
            super.onResumeFragments();
            return;
        }
        loadChannelInfo(channelId);

        super.onResumeFragments();
    }

    /**
     * Makes only the first channel load after each resume show the loading fragment.
     */
    boolean firstResume = true;

    /**
     * Network type is checked only outside tvMode; its return value is ignored here, but a missing
     * network already shows the error view.
     */
    @Override
    protected void onResume() {
        if (!tvMode)
            checkNetworkType(this);
        firstResume = true;
        Log.i(TAG, "onResume ,, action_param: " + actionParam);
        // The three main player listeners are reattached on every resume; errorListener also
        // reattaches the first two after a decoder restart.
        playerView.setOnPreparedListener(preparedListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        // 0 selects http and anything else hls in every URL builder.
        streamType = preferences.getInt("playstyles", 0);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Reapplies the stored orientation, since the window flags and layout heights have to
        // match it again.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            exitFullScreen();
        else
            enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        networkConnected = true;
        ActionState.active = true;

        // On the first resume channelDetail is still null, so postUserAction returns early and
        // loadChannelInfo posts the action instead.
        if (actionParam != -1)
            postUserAction(1, "" + actionParam, 0);

        // actionCollected is cleared while nothing is known yet, so the start action can still be
        // posted once data arrives.
        if (channelDetail == null)
            actionCollected = false;
        if (playType != 1 && currentEvent == null)
            actionCollected = false;

        super.onResume();
    }

    /**
     * Releases what PlayerInit set up in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerInit.destroy(this);
    }

    /**
     * Loads pause-ad images into the switcher and hands it, with its close and corner views, to
     * the controller. This happens only when the reply has a first item with a non-empty ad_url;
     * otherwise the switcher is left untouched.
     */
    private void loadAdSwitcher() {
        ApiClient.getInstance().getAdList("3022", label, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
                    @Override
                    public void onResponse(boolean succeeded, AdListResp responseObj) {
                        if (responseObj != null && responseObj.list != null && responseObj.list.size() > 0
                                && !TextUtils.isEmpty(responseObj.list.get(0).ad_url)) {
                            adImageSwitcher.setImageUrls(responseObj.list, 2);
                            mediaController.setAdViews(adImageSwitcher, adCloseImage, angleImage);
                        }
                    }
                });
    }

    /**
     * Inflates a list header with a title and an action label. Position 0 opens the EPG screen,
     * but only after channel info has loaded. Position 1 shows the next recommendation batch, but
     * only when more than five recommendations exist.
     */
    private View addHeaderView(String title, String action, HeaderListAdapter header,
                               final int position) {
        View header1View = LayoutInflater.from(this).inflate(
                R.layout.home_header, channelDescList, false);
        ((TextView) header1View.findViewById(R.id.name)).setText(title);
        TextView t1 = ((TextView) header1View.findViewById(R.id.more));
        t1.setText(action);
        header1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    if (channelDetail == null)
                        return;
                    // 跳转到节目单页面
                    Intent epgIntent = new Intent(VideoView_TV.this, EpgActivity.class);
                    epgIntent.putExtra("channel_id", channelId);
                    epgIntent.putExtra("channel_name", channelDetail.getChnl_name());
                    startActivity(epgIntent);
                } else {
                    if (recommendList == null || recommendList.size() <= 5)
                        return;
                    recommendAdapter.setItems(pickRecommendList());
                }
            }
        });
        header.addView(header1View);
        return header1View;
    }

    /**
     * Requests channel detail and drives the rest of the start-up. A good reply with a play token
     * leads to checkPurchase and then to playback. A hidden channel shows a tip. A non-zero ret
     * shows the server error view. A null reply shows remind type 4, whose action calls this
     * method again.
     */
    private void loadChannelInfo(final String channelId) {

        // firstResume is cleared at once, so later reloads (channel switch, retry) keep the
        // current screen instead of the loading view.
        if (firstResume)
            showPlayLoading();
        firstResume = false;
        ApiClient.getInstance().getChannelInfo(channelId, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    System.err.println("---media/channel/get_info:" + response);
                    Gson gson = new Gson();
                    // channelDetail is replaced even when ret is non-zero, so later code sees the
                    // failed reply.
                    channelDetail = gson.fromJson(response, ChannelDetail.class);
                    if (channelDetail.getRet() == 0) {
                        Log.i(TAG, "bb actioncollect: " + actionCollected + "  action_param: " + actionParam);
                        // The start action is posted once. actionCollected stays false in time
                        // shift or lookback until an event is known, which lets loadEventList post
                        // it later.
                        if (!actionCollected && actionParam != -1) {
                            postUserAction(1, actionParam + "", 0);
                            if (playType != 1 && currentEvent == null)
                                actionCollected = false;
                            else
                                actionCollected = true;
                        }

                        // A successful load re-arms the three error toasts, so the next error
                        // shows its toast again.
                        dataErrorToastShown = false;
                        networkErrorToastShown = false;
                        serverErrorToastShown = false;

                        title = channelDetail.getChnl_name();
                        playToken = channelDetail.getPlay_token();
                        // is_hide 0 means the channel may play; any other value only shows a tip.
                        if (channelDetail.getIs_hide() == 0) {
                            rateList = channelDetail.getRate_list();
                            // The current rate is kept if the channel offers it; otherwise the
                            // first offered one is used. Example: list [hd, sd] with rate "normal"
                            // gives "hd".
                            if (rateList != null && rateList.size() > 0 && !rateList.contains(rate)) {
                                rate = rateList.get(0);
                            }
                            updateRateText();
                            // Without a play token no purchase check runs, so nothing plays, but
                            // the event list, name and poster still load.
                            if (!TextUtils.isEmpty(playToken)) {
                                // Index 0 must start with "http" or a toast warns, but loading
                                // goes on. liveUrl reads index 1 and stays null without a second
                                // entry.
                                if (channelDetail.getLivetv_url() == null ||
                                        channelDetail.getLivetv_url().size() == 0 || !channelDetail.getLivetv_url().get(0).startsWith("http"))
                                    Toast.makeText(VideoView_TV.this, "\u64ad\u653e\u5730\u5740\u6709\u8bef", Toast.LENGTH_SHORT).show();
                                liveUrl = channelDetail.getLivetv_url() != null && channelDetail.getLivetv_url().size() > 1
                                        ? channelDetail.getLivetv_url().get(1) : null;
                                // Only channels with is_tstv 1 get a time-shift URL; tstvUrl stays
                                // null otherwise, and playTimeShift then shows its tip.
                                if (channelDetail.getIs_tstv() == 1)
                                    tstvUrl = channelDetail.getTstv_url().get(0);
                                else
                                    tstvUrl = null;
                                favorite = channelDetail.getIs_favorite() == 0 ? false : true;
                                updateFavoriteIcon();
                                // checkPurchase ends in playByState, so this call is what starts
                                // playback.
                                checkPurchase(channelId);
                            }
                            loadEventList();
                            channelNameText.setText(channelDetail.getChnl_name());
                            if (channelDetail.getPoster_list().getPostUrl() != null)
                                ImageLoader.getInstance(posterImage.getContext())
                                        .displayImage(channelDetail.getPoster_list().getPostUrl(), posterImage);
                        } else
                            showTipDialog("\u9891\u9053\u5df2\u88ab\u9690\u85cf\uff0c\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff01");
                    } else {
                        // On a non-zero ret the start action is posted directly as a live record
                        // with "http" and empty name and number, because postUserAction would use
                        // the failed detail.
                        if (!actionCollected && actionParam != -1) {
                            UserActionPoster.getInstance(VideoView_TV.this)
                                    .postLive("http", VideoView_TV.this.channelId + "", label, "", "", "1", actionParam + "", "0");

                            if (playType != 1 && currentEvent == null)
                                actionCollected = false;
                            else
                                actionCollected = true;
                        }
                        showErrorView(0);
                        Log.i(TAG, response);
                    }
                } else {
                    // A null reply posts the same fallback record and offers a reload through
                    // remind type 4.
                    if (!actionCollected && actionParam != -1) {
                        UserActionPoster.getInstance(VideoView_TV.this)
                                .postLive("http", VideoView_TV.this.channelId + "", label, "", "", "1", actionParam + "", "0");
                        if (playType != 1 && currentEvent == null)
                            actionCollected = false;
                        else
                            actionCollected = true;
                    }
                    showRemindFragment(4);
                }
            }
        });
    }

    /**
     * Starts playback for the current mode. Time shift needs is_purchased 2 and offers a purchase
     * dialog otherwise. Lookback goes through playEvent with the rate reset and ads allowed.
     */
    private void playByState() {
        if (playType == 1) {
            playLive();
        } else if (playType == 4) {
            if (channelDetail.getIs_purchased() == 2)
                playTimeShift();
            else
                showBuyTimeShiftDialog();
        } else if (playType == 5) {
            playEvent(true, false);
        }
    }

    /**
     * is_purchased 0 shows remind type 3 (type 1 when logged out) and stops the player. Any other
     * value fetches the limit list, and playback starts only if no live or lookback limit matches.
     */
    private void checkPurchase(final String channelId) {
        if (channelDetail.getIs_purchased() != 0) {
            System.out.println("\u5df2\u8d2d\u4e70\u6b64\u9891\u9053\uff0c" + channelDetail.getIs_purchased());
            ApiClient.getInstance().getLimitInfo(channelId, new JSONApiHelper.StringResponseListener() {

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        System.err.println("----media/channel/get_limit_info:" + response);
                        Gson gson = new Gson();
                        LimitInfo limitInfo = gson.fromJson(response, LimitInfo.class);
                        if (limitInfo.getRet() == 0) {
                            // currentTime is the digits-only startTime, or now in seconds, plus
                            // 120. Example: no startTime and now 5000 give 5120, which is then
                            // tested against each limit window.
                            long time = System.currentTimeMillis() / 1000;
                            // 限播处理
                            long timeSecond = TimeUtil.currentTimeSeconds();
                            long currentTime = (!TextUtils.isEmpty(startTime) && TextUtils.isDigitsOnly(startTime)) ? Long.parseLong(startTime) : time;
                            currentTime += 120;

                            // Each limit entry is judged by its first forbit_info item only;
                            // entries apply to device types "3" and "0".
                            for (int i = 0; i < limitInfo.getLimit_list().size(); i++) {
                                List<LimitInfo.Forbit_info> limitList = limitInfo.getLimit_list().get(i).getForbit_info();
                                String service = limitList.get(0).getService();

                                if (service.equals("0")) {// 0表示限制这个频道的直播功能
                                    String platform = limitList.get(0).getDevice_type();
                                    if (platform.equals("3") || platform.equals("0")) {
                                        String startTime = limitInfo.getLimit_list().get(i).getStart_time();
                                        String endTime = limitInfo.getLimit_list().get(i).getEnd_time();
                                        // Live limit (service "0"): blocked when currentTime lies
                                        // strictly inside the window. Example: window 1000–2000
                                        // and currentTime 1120 show the dialog and return without
                                        // playing.
                                        if (!TextUtils.isEmpty(startTime) && currentTime > Long.valueOf(startTime) && currentTime < Long.valueOf(endTime)) {
                                            String limitTime = "\u9650\u64ad\u65f6\u95f4\uff1a" + TimeUtil.formatHourMinute(Long.parseLong(startTime)) + "-" + TimeUtil.formatHourMinute(Long.parseLong(endTime));
                                            showLimitDialog("\u6b64\u76f4\u64ad\u8282\u76ee\u6682\u65f6\u9650\u64ad", limitTime);

                                            return;
                                        }
                                    }

                                } else if (service.equals("2")) {// 2表示限制这个频道的回看功能
                                    String platform = limitList.get(0).getDevice_type();
                                    if (platform.equals("3") || platform.equals("0")) {
                                        String startTime = limitInfo.getLimit_list().get(i).getStart_time();
                                        String endTime = limitInfo.getLimit_list().get(i).getEnd_time();
                                        // Lookback limit (service "2") also needs the real clock
                                        // to be before the window end plus playback_delay.
                                        // Example: window 1000–2000, delay 600, currentTime 1500:
                                        // blocked until the real time reaches 2600.
                                        long playbackDelay = Long.valueOf(endTime) + Long.valueOf(limitList.get(0).getPlayback_delay());

                                        if (timeSecond < playbackDelay && currentTime >= Long.valueOf(startTime)
                                                && currentTime < Long.valueOf(endTime)) {
                                            String limitTime = "\u9650\u64ad\u65f6\u95f4\uff1a" + TimeUtil.formatHourMinute(Long.parseLong(startTime)) + "-" + TimeUtil.formatHourMinute(Long.parseLong(endTime)) + ",\u5ef6\u8fdf\u65f6\u95f4:" + TimeUtil.formatHourMinute(playbackDelay);
                                            showLimitDialog("\u6b64\u56de\u770b\u8282\u76ee\u6682\u65f6\u9650\u64ad", limitTime);
                                            limitedFlag = true;
                                            return;
                                        }
                                    }

                                } else if (service.equals("1")) {
                                    String platform = limitList.get(0).getDevice_type();
                                    if (platform.equals("3") || platform.equals("0")) {
                                        limitItem = limitInfo.getLimit_list().get(i);
                                    }
                                }
                            }
                        }
                        // Reached for any non-null reply, even when its ret is non-zero; a null
                        // reply starts nothing.
                        playByState();
                    }
                }
            });

        } else {
            System.out.println("\u672a\u8d2d\u4e70\u6b64\u9891\u9053\uff0c " + channelDetail.getIs_purchased());
            showRemindFragment(3);
            playerView.stopPlayback();
        }
    }

    /**
     * Shows a dialog with a title and the formatted limit time; its only button dismisses it.
     */
    private void showLimitDialog(String str0, String str) {
        final Dialog dialog = new Dialog(this);
        View inflat = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.dialog_limit_time, null);
        TextView content = (TextView) inflat.findViewById(R.id.dialog_content);
        content.setText(str);

        TextView title = (TextView) inflat.findViewById(R.id.dialog_title);
        title.setText(str0);
        inflat.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflat);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

    }


    /**
     * Requests up to 100 events for the channel and fills the event adapter. It also selects
     * currentEvent and, for a lookback started without an event id, picks one and starts it.
     */
    private void loadEventList() {
        if (channelId == null) {
            return;
        }
        // The range runs from getDayStartOffset(0), or a digits-only startTime, up to
        // getDayStartOffset(1); nextdayTime also filters the reply.
        long currentTime = TimeUtil.getDayStartOffset(0);
        if (!TextUtils.isEmpty(startTime) && TextUtils.isDigitsOnly(startTime))
            currentTime = Long.parseLong(startTime);
        final long nextdayTime = TimeUtil.getDayStartOffset(1);
        ApiClient.getInstance().getEventList(channelId, 1, 100, currentTime + "", nextdayTime + "", "", "",
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            EventListObject objList = new GsonBuilder().create().fromJson(response, EventListObject.class);
                            final List<EventListObject.EventListItem> eventList = objList.getEvent_list();
                            List<EventListObject.EventListItem> removalList = new ArrayList<EventListObject.EventListItem>();
                            // Outside tvMode, live and time shift drop lookback items (status
                            // "-1") and items starting after nextdayTime. tvMode keeps them and
                            // only counts them, so the list can be scrolled past them.
                            if (!tvMode) {
                                if (eventList != null && (playType == 1 || playType == 4)) {
                                    for (EventListObject.EventListItem item : eventList) {
                                        if (item.getStatus().equals("-1") || item.getStart_time() > nextdayTime) {
                                            removalList.add(item);
                                        }
                                    }
                                    eventList.removeAll(removalList);
                                }
                            } else {
                                eventCountTv = 0;
                                if (eventList != null && (playType == 1 || playType == 4)) {
                                    for (EventListObject.EventListItem item : eventList) {
                                        if (item.getStatus().equals("-1") || item.getStart_time() > nextdayTime) {
                                            eventCountTv += 1;
                                        }
                                    }
                                }
                            }
                            // An empty or missing list shows a toast in time shift and lookback
                            // and leaves the adapter as it was.
                            if (eventList != null && eventList.size() > 0) {
                                eventAdapter.setItems(eventList);
                                if (tvMode)
                                    channelDescList.setSelection(eventCountTv);
                                boolean reload = false;
                                // A lookback without an event id takes the first listed event; if
                                // that one is on air (status "0"), the mode becomes live. Either
                                // way, checkPurchase runs again below to start playback.
                                if (TextUtils.isEmpty(VideoView_TV.this.eventId) && playType == 5) {
                                    eventId = eventList.get(0).getEvent_id();
                                    if (eventList.get(0).getStatus().equals("0")) {
                                        playType = 1;
                                    }
                                    reload = true;
                                }
                                // In live and time shift the first on-air item becomes
                                // currentEvent and the global event id; in lookback the item
                                // matching eventId is taken.
                                for (EventListObject.EventListItem item : objList.getEvent_list()) {
                                    if (playType == 1 || playType == 4) {
                                        if (item.getStatus().equals("0")) {
                                            currentEvent = item;
                                            eventId = currentEvent.getEvent_id();
                                            mediaController.setEventItem(currentEvent);
                                            ActionState.eventId = eventId;
                                            break;
                                        } else
                                            continue;
                                    }
                                    if (playType == 5 && item.getEvent_id().equals(eventId)) {
                                        currentEvent = item;
                                        mediaController.setEventItem(currentEvent);
                                        break;
                                    }
                                }

                                if (reload)
                                    checkPurchase(channelId);
                            } else {
                                if (playType == 4 || playType == 5)
                                    Toast.makeText(VideoView_TV.this, "\u83b7\u53d6\u9891\u9053\u8282\u76ee\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Posts the start action that was deferred because no event was known yet.
                        if (!actionCollected && currentEvent != null && actionParam != -1) {
                            postUserAction(1, actionParam + "", 0);
                            actionCollected = true;
                        }
                    }
                });
    }

    /**
     * Fetches the lookback event detail and starts it. getColorUrl resets the rate to the event's
     * first rate, or "normal". adPass skips the ad check, which the rate change and the end of a
     * mid-roll rely on. A missing detail goes back; a null reply shows the data error view.
     */
    private void playEvent(final Boolean getColorUrl, final boolean adPass) {
        if (TextUtils.isEmpty(eventId)) {
            Toast.makeText(VideoView_TV.this, "eventid\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            showErrorView(0);
            return;
        }
        ApiClient.getInstance().getEventDetail(
                eventId,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Gson gson = new Gson();
                            eventDetail = gson.fromJson(response, EventDetail.class);
                            if (eventDetail == null || eventDetail.getRet() != 0) {
                                Toast.makeText(VideoView_TV.this, "\u6ca1\u6709\u53d1\u73b0\u8be5\u56de\u770b\u8282\u76ee", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                return;
                            }
                            // Only a fresh start takes the event's rate list; a rate change keeps
                            // the user's choice.
                            if (getColorUrl) {
                                rateList = eventDetail.getRate_list();
                                rate = "normal";
                                if (rateList != null && rateList.size() > 0) {
                                    rate = rateList.get(0);//默认为第一个
                                }
                                updateRateText();
                            }
                            if (eventDetail.getMark_info() != null) {
                                String sMarkInfoJsonString;
                                // The mark string loses its first 9 characters and gets the quoted
                                // key mark_list and braces around it, so Gson can read it as a
                                // MarkInfo. A parse error leaves markInfo null.
                                sMarkInfoJsonString = "\"mark_list\"" + eventDetail.getMark_info().substring(9);
                                String s = "{" + sMarkInfoJsonString + "}";
                                System.out.println("jsontext:" + s);
                                Gson gsonInfo = new Gson();
                                try {
                                    markInfo = gsonInfo.fromJson(s, MarkInfo.class);
                                } catch (JsonSyntaxException e) {
                                    markInfo = null;
                                    Log.d(TAG, e.toString());
                                }
                            }
                            // An empty play token means the event cannot be played: logged-out
                            // users get remind type 1, others remind type 3.
                            if (TextUtils.isEmpty(eventDetail.getPlay_token())) {
                                if (AppConfig.loginState < 0)
                                    showRemindFragment(1);
                                else
                                    showRemindFragment(3);
                            } else if (!adPass
                                    && preferences.getInt("video_ad", 1) == 1
                                    && eventDetail.getAd_needed() == 1) {
                                // loadAdList starts the lookback itself once it knows whether a
                                // pre-roll comes first.
                                loadAdList(false);
                            } else {
                                // Plays the first demand URL directly when ads are off or not
                                // needed.
                                playLookback(eventDetail.getDemand_url().get(0), eventDetail.getPlay_token());
                            }
                        } else {
                            Toast.makeText(VideoView_TV.this, "\u6ca1\u6709\u53d1\u73b0\u8be5\u56de\u770b\u8282\u76ee", Toast.LENGTH_SHORT).show();
                            showErrorView(1);
                        }
                    }
                });
    }

    /**
     * Requests the ad list for eventId. A failure offers a reload. A non-empty list is sorted,
     * given to the controller and either starts the pre-roll or the lookback. openVip then opens
     * the order page for non-VIP users or ends the ads for VIP users.
     */
    private void loadAdList(final boolean openVip) {
        ApiClient.getInstance().requestServiceById(eventId, label, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
                    @Override
                    public void onResponse(boolean succeeded, AdListResp responseObj) {
                        // A failed request shows remind type 4, whose action reloads channel info.
                        if (!succeeded) {
                            showRemindFragment(4);
                            return;
                        }
                        if (responseObj != null && responseObj.list != null && responseObj.list.size() > 0) {
                            if (responseObj.is_vip == 1) isVip = true;
                            else isVip = false;

                            adList = responseObj;
                            // Sorting by insert time is what lets hasNextAd treat neighbouring
                            // entries with equal insert times as one slot.
                            adList.sortAdByInsertTime();
                            mediaController.setAdList(adList.list);
                            System.out.println("mVideoAdList.list.size:  " + adList.list.size());
                            System.out.println("currentAdIndex: " + adIndex);
                            System.out.println("adofftime: " + adOffTime);

                            // With a pre-roll at adIndex the ad view comes first and the lookback
                            // waits for onAdCompleted; otherwise the lookback plays at once.
                            if (adList.list.get(adIndex).insert_time.equals("0")) {
                                String adId = adList.list.get(adIndex).adid;
                                showAdView();
                                loadAdDetail(STATE.ad_before, adId);
                            } else if (playType == 5) {
                                playLookback(eventDetail.getDemand_url().get(0), eventDetail.getPlay_token());
                            }

                            if (openVip) {
                                if (!isVip) {
                                    Intent intent = new Intent(VideoView_TV.this, OrderVipActivity.class);
                                    intent.putExtra("vodid", channelId);
                                    intent.putExtra("series_id", eventId);
                                    intent.putExtra("type", playType);
                                    intent.putExtra("name", "");
                                    startActivity(intent);
                                } else
                                    onAdCompleted();
                            }
                        } else {
                            // With openVip set and no ads, nothing more happens; without it, the
                            // lookback plays.
                            if (openVip)
                                return;
                            if (playType == 5) {
                                playLookback(eventDetail.getDemand_url().get(0), eventDetail.getPlay_token());
                            }
                        }
                    }
                });
    }

    /**
     * Switches the screen to the ad player. Its prepared listener seeks to adOffTime, converted to
     * milliseconds, clears it and starts the countdown one second later. Its error listener only
     * shows a toast. The main player is hidden, and the VIP badge is shown only to a logged-in
     * VIP.
     */
    private void showAdView() {
        if (adPlayerView != null)
            adPlayerView.suspend(0);
        adPlayerView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(VideoPlayer vp) {
                if (adOffTime != 0)
                    adPlayerView.seekTo(adOffTime * 1000);
                adOffTime = 0;
                adHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        adPlayerView.setOnErrorListener(new VideoPlayer.OnErrorListener() {

            @Override
            public boolean onError(VideoPlayer vp, int error, int type) {
                Toast.makeText(VideoView_TV.this, "\u5e7f\u544a\u64ad\u653e\u51fa\u9519", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // 播放广告时显示回看节目的名字
        if (playType == 5) {
            // For lookback, the event name is shown over the ad, with the formatted index appended
            // when event_idx has at least 8 characters.
            TextView holder = (TextView) findViewById(R.id.ad_name);
            if (eventDetail.getEvent_idx().length() >= 8) {
                holder.setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
            } else
                holder.setText(eventDetail.getEvent_name());
        }

        if (playerView.getVisibility() == View.VISIBLE)
            playerView.setVisibility(View.INVISIBLE);
        if (adView.getVisibility() != View.VISIBLE)
            adView.setVisibility(View.VISIBLE);
        if (!isVip || AppConfig.loginState <= 0)
            vipImage.setVisibility(View.GONE);
        else
            vipImage.setVisibility(View.VISIBLE);
        if (adPlayerView.getVisibility() != View.VISIBLE) {
            adPlayerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches ad video info for one ad in a slot, computes the slot's remaining time, toggles the
     * detail link and plays it. A bad ret or a missing URL moves on through onAdCompleted; a null
     * reply shows remind type 4.
     */
    private void loadAdDetail(final STATE state, final String adId) {
        ApiClient.getInstance().getVideoInfo(adId, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    VideoDetail detail = gson.fromJson(response, VideoDetail.class);
                    if (detail == null || detail.getRet() != 0) {
                        Toast.makeText(VideoView_TV.this, "\u83b7\u53d6\u5e7f\u544a\u8be6\u60c5\u5931\u8d25", Toast.LENGTH_LONG).show();
                        onAdCompleted();
                        return;
                    }
                    // Slot time is this ad's duration plus all later ads in the same slot.
                    // Example: adIndex 0 at 15 s, entry 1 with insert "0" and duration "10", entry
                    // 2 with insert "300" gives adDurations[0] = 25.
                    if (state == STATE.ad_before) {
                        adDurations[0] = detail.getDuration();
                        for (int i = adIndex + 1; i < adList.list.size(); i++) {
                            AdListResp.AdItem ad = adList.list.get(i);
                            if (ad.insert_time.equals("0")) {
                                adDurations[0] += Long.parseLong(ad.duration);
                            }
                        }
                    } else if (state == STATE.ad_middle) {
                        // A mid-roll slot is made of later entries whose insert_time equals that
                        // of the current entry.
                        adDurations[1] = detail.getDuration();
                        for (int i = adIndex + 1; i < adList.list.size(); i++) {
                            AdListResp.AdItem ad = adList.list.get(i);
                            if (ad.insert_time.equals(("" + adList.list.get(adIndex).insert_time))) {
                                adDurations[1] += Long.parseLong(ad.duration);
                            }
                        }
                    } else if (state == STATE.ad_after) {
                        adDurations[2] = detail.getDuration();
                        for (int i = adIndex + 1; i < adList.list.size(); i++) {
                            AdListResp.AdItem ad = adList.list.get(i);
                            if (ad.insert_time.equals("-1")) {
                                adDurations[2] += Long.parseLong(ad.duration);
                            }
                        }
                    }
                    // The detail link shows only when the current ad has a non-empty URL at
                    // adUrlIndex.
                    if (adList != null
                            && adList.list != null
                            && adIndex < adList.list.size()
                            && adList.list.get(adIndex).urls != null
                            && adUrlIndex < adList.list.get(adIndex).urls.length
                            && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex]))
                        adDetailText.setVisibility(View.VISIBLE);
                    else
                        adDetailText.setVisibility(View.GONE);
                    playAdVideo(detail, adId, state);
                } else
                    showRemindFragment(4);
            }
        });
    }

    /**
     * Builds the demand URL for the ad and starts it in the ad player. The ad's first rate is
     * added unless it is "normal". playState is set to the slot, and the countdown and hasNextAd
     * read it.
     */
    private void playAdVideo(final VideoDetail detail, String adId, final STATE state) {
        // A missing first demand URL skips the ad through onAdCompleted instead of failing.
        if (detail.getDemand_url() == null || TextUtils.isEmpty(detail.getDemand_url().get(0))) {
            Toast.makeText(VideoView_TV.this, "\u5e7f\u544a\u64ad\u653e\u5730\u5740\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
            onAdCompleted();
            return;
        }

        String adColor = "normal";
        if (detail.getRate_list() != null && detail.getRate_list().size() > 0)
            adColor = detail.getRate_list().get(0);

        Uri uri = Uri.parse(detail.getDemand_url().get(0));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", adId);
        builder.appendQueryParameter("playtoken", detail.getPlay_token());
        builder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        if (!adColor.equals("normal"))
            builder.appendQueryParameter("rate", adColor);
        String adPlayUrl = builder.build().toString();
        System.out.println("adPlayUrl:  " + adPlayUrl);
        hidePlayLoading();
        // setupAdSkip runs before playback starts, so the skip tap and link rotation belong to
        // this ad.
        setupAdSkip();
        if (adPlayerView.getVisibility() != View.VISIBLE) {
            adPlayerView.setVisibility(View.VISIBLE);
        }
        adPlayerView.setVideoURI(Uri.parse(adPlayUrl), 3);
        if (playState != state)
            playState = state;
        updateActionState();
    }

    /**
     * Resets the link rotation and replaces the skip tap for the current ad. An ad marked is_vip
     * skips the whole remaining list. Otherwise login is required, non-VIP users go to the order
     * page, and VIP users jump to the last ad of the slot. Example: pre-rolls at indexes 0–2 and
     * adIndex 0: the loop reaches 2, and onAdCompleted then finds no next ad and plays the
     * lookback.
     */
    private void setupAdSkip() {
        adUrlIndex = 0;
        adTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting adIndex to the last entry makes hasNextAd false for every slot, so
                // onAdCompleted ends the ads.
                if (adList.list.get(adIndex).is_vip == 1) {
                    hideAdView();
                    adOffTime = 0;
                    adIndex = adList.list.size() - 1;
                    onAdCompleted();
                    return;
                }
                if (AppConfig.loginState <= 0) {
                    Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    return;
                }
                // The position is stored before the order page opens, so returning can resume the
                // ad at the same second.
                adOffTime = adPlayerView.getCurrentPosition() / 1000;
                adPlayerView.suspend(0);
                Log.i(TAG, "adOfftime:  " + adOffTime);
                if (!isVip) {
                    Intent intent = new Intent(VideoView_TV.this, OrderVipActivity.class);
                    intent.putExtra("vodid", channelId);
                    startActivity(intent);
                } else {
                    while (hasNextAd(playState))
                        adIndex++;
                    onAdCompleted();
                }
            }
        });
        // Ads with more than one link rotate them; the first switch comes after url_times[0]
        // milliseconds.
        if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
            adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[0]);
        }
    }

    // 记录播放的状态
    private enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    /**
     * Which slot is playing, or movie; the countdown, hasNextAd, onPause and the fullscreen
     * switches all branch on it.
     */
    STATE playState = STATE.movie;
    /**
     * Index of the current ad in the sorted list; onCompletion and onAdPlay move it to the first
     * post-roll and to the ad asked for.
     */
    int adIndex = 0;
    /**
     * Index of the current ad's link that the detail button opens.
     */
    int adUrlIndex = 0;
    /**
     * Seconds into the current ad to resume from; the ad prepared listener consumes it and sets it
     * back to 0.
     */
    long adOffTime = 0;

    /**
     * Moves to the next ad of the same slot, keeping playState, or closes the slot. After pre-roll
     * the lookback starts. After post-roll playNextAfterAds runs and adIndex goes back to 0. After
     * mid-roll the controller is toggled back from pause, and lookback restarts through playEvent
     * with ads skipped; preparedListener then seeks to the saved position.
     */
    private void onAdCompleted() {
        System.out.println("adplayer,onCompletion:" + playState);
        if (hasNextAd(playState)) {
            String adId = adList.list.get(adIndex + 1).adid;
            adIndex += 1;
            loadAdDetail(playState, adId);
        } else {
            hideAdView();
            if (playState == STATE.ad_before) {
                adSkipPending = true;
                if (playType == 5) {
                    playLookback(eventDetail.getDemand_url().get(0), eventDetail.getPlay_token());
                }
            }
            if (playState == STATE.ad_after) {
                playNextAfterAds();
                adIndex = 0;
            }
            if (playState == STATE.ad_middle) {
                mediaController.togglePlayPause();
                if (playType == 5) {
                    playEvent(false, true);
                }
            }
        }

    }

    // 广告倒计时与广告详情链接轮换
    private Handler adHandler = new Handler() {
        // Message 0 ticks every second while the current ad file has at least 2 s left, showing
        // the slot's remaining seconds. With 1 s left, slot remainder 1 goes 3→1, remainder 2 goes
        // 4→3→1 and anything else goes straight to 1, and message 1 ends the ad through
        // onAdCompleted. Message 2 rotates the detail link.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // The countdown stops while a remind or loading fragment is shown and is not
                    // rescheduled; the next ad prepare starts it again.
                    if (adPlayerView == null || remindFragmentHolder.getVisibility() == View.VISIBLE)
                        return;
                    // Slot time minus the ad position. Example: adDurations[0] = 25 at position 6
                    // s shows 19.
                    long lastSecond = (playState == STATE.ad_before ? adDurations[0] :
                            (playState == STATE.ad_middle ? adDurations[1] : (playState == STATE.ad_after ? adDurations[2] : 0)))
                            - adPlayerView.getCurrentPosition() / 1000;

                    // Seconds left in the current ad file only, never below 0; this decides when
                    // the closing sequence starts.
                    long lastOtherSecond = Math.max(0, adPlayerView.getDuration() / 1000 - adPlayerView
                            .getCurrentPosition() / 1000);

                    // Messages 3 and 4 force the last digits to read "1" and then "0", so the
                    // countdown ends at zero even when slot and file times do not line up.
                    if (msg.what == 1) {
                        adTimeText.setText((lastSecond - 1) + " \u8df3\u8fc7\u5e7f\u544a>>");
                        onAdCompleted();
                    } else if (msg.what == 3) {
                        System.out.println("lastSecond: " + lastSecond);
                        adTimeText.setText("0 \u8df3\u8fc7\u5e7f\u544a>>");
                        adHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (msg.what == 4) {
                        adTimeText.setText("1 \u8df3\u8fc7\u5e7f\u544a>>");
                        adHandler.sendEmptyMessageDelayed(3, 1000);
                    } else if (msg.what == 0) {
                        if (lastOtherSecond >= 2) {
                            adTimeText.setText(lastSecond + " \u8df3\u8fc7\u5e7f\u544a>>");
                            adHandler.sendEmptyMessageDelayed(0, 1000);
                        } else if (lastOtherSecond == 1) {
                            adTimeText.setText(lastSecond + " \u8df3\u8fc7\u5e7f\u544a>>");
                            System.out.println("0lastSecond: " + lastSecond);

                            // Example: slot remainder 11 with the file ending sends message 1 at
                            // once, which ends this ad and loads the next one of the slot.
                            if (lastSecond == 1)
                                adHandler.sendEmptyMessageDelayed(3, 1000);
                            else if (lastSecond == 2)
                                adHandler.sendEmptyMessageDelayed(4, 1000);
                            else
                                adHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
                // Each rotation waits url_times of the new index; after the last link no further
                // message is sent.
                case 2:
                    adUrlIndex++;
                    if (adUrlIndex < adList.list.get(adIndex).urls.length) {
                        adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adUrlIndex]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when the next sorted entry belongs to the same slot as the current one. Example for
     * mid-roll with insert times ["0","300","300","-1"]: adIndex 1 gives true, adIndex 2 gives
     * false.
     */
    private boolean hasNextAd(STATE type) {
        if (type == STATE.ad_before) {
            if (adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("0"))
                return true;
            else
                return false;
        } else if (type == STATE.ad_after) {
            if (adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("-1"))
                return true;
            else
                return false;
        } else if (type == STATE.ad_middle) {
            String insertTime = adList.list.get(adIndex).insert_time;
            if (adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals(insertTime))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Brings the main player back and stops the ad player. The countdown tick and link-rotation
     * messages are removed, so they cannot touch a finished ad.
     */
    private void hideAdView() {
        adTimeText.setText("");
        if (adView.getVisibility() == View.VISIBLE)
            adView.setVisibility(View.GONE);
        if (playerView.getVisibility() != View.VISIBLE)
            playerView.setVisibility(View.VISIBLE);
        adPlayerView.suspend(0);
        if (adPlayerView.getVisibility() != View.GONE)
            adPlayerView.setVisibility(View.GONE);
        adHandler.removeMessages(0);
        adHandler.removeMessages(2);
    }

    /**
     * Returns the recommendation batch to show. Three or fewer entries give an empty list, tvMode
     * gives all of them, and otherwise three entries are taken from recommendIndex, wrapping
     * around. Example: 5 entries and index 4 give [4, 0, 1] and leave the index at 2.
     */
    List<RecommendData.RecommendInfo> pickRecommendList() {//筛选推荐list
        if (recommendList == null || recommendList.size() <= 3)
            return new ArrayList<RecommendData.RecommendInfo>();
        List<RecommendData.RecommendInfo> resultList = new ArrayList<RecommendData.RecommendInfo>();
        if (tvMode) {
            for (int i = 0; i < recommendList.size(); i++)
                resultList.add(recommendList.get(i));
            return resultList;
        } else {
            while (true) {
                if (recommendIndex >= recommendList.size() && recommendList.size() > 3)
                    recommendIndex = 0;
                if (resultList.size() == 3 || resultList.size() == recommendList.size())
                    break;
                resultList.add(recommendList.get(recommendIndex++));
            }
            return resultList;
        }
    }

    /**
     * Requests 20 recommendations for the channel and shows the first batch from list index 0; a
     * reply without a list changes nothing.
     */
    private void loadRecommendList(final String channelId) {
        ApiClient.getInstance().getRecommendList(channelId, 20, "1",
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String r) {
                        if (r != null) {
                            Gson gson = new GsonBuilder().create();
                            RecommendData rl = gson.fromJson(r, RecommendData.class);
                            if (rl.getRecommendList() == null)
                                return;
                            recommendList = rl.getListByIndex(0);
                            if (recommendAdapter != null) {
                                recommendIndex = 0;
                                recommendAdapter.setItems(pickRecommendList());
                            }
                        }
                    }
                });
    }

    /**
     * Adapter for the channel's event list. Status "0" items switch to live, "1" items can be
     * ordered or un-ordered, and "-1" items start lookback. Orders are mirrored in the
     * "order_info" preferences as "channelId eventId startTime" entries joined by ";".
     */
    private class EventListAdapter extends BaseAdapter {

        private List<EventListObject.EventListItem> items;

        public EventListAdapter(List<EventListObject.EventListItem> items) {
            this.items = items;
        }

        public void setItems(List<EventListObject.EventListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Outside tvMode at most five rows are shown; the header's "more" opens the full EPG.
         */
        @Override
        public int getCount() {
            if (items == null || items.size() <= 0)
                return 0;
            if (items.size() > 5 && !tvMode)
                return 5;//控制显示一部分的节目，更多可以点击
            else
                return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null || items.size() <= 0)
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row each time and colours it by status: on-air rows use the theme colour
         * only in live and time shift, ordered rows (is_order of 0 or more) use the order icon,
         * and the lookback row being played is highlighted.
         */
        @Override
        public View getView(final int position, View res, ViewGroup parent) {
            if (items == null || items.size() <= 0)

                return null;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.event_item2, parent, false);
            TextView timeText = (TextView) itemView.findViewById(R.id.event_time);
            TextView nameText = (TextView) itemView.findViewById(R.id.event_name);
            TextView flagText = (TextView) itemView.findViewById(R.id.event_label);
            ViewStyler.applyStyle(flagText);
            final EventListObject.EventListItem item = items.get(position);
            timeText.setText(TimeUtil.formatHourMinute(item.getStart_time()));
            nameText.setText(item.getEvent_name());
            if (item.getStatus().equals("0")) {
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.icon_no_history1);
                if (playType == 1 || playType == 4) {
                    flagText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    timeText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    nameText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                } else {
                    flagText.setTextColor(getResources().getColor(R.color.color_9));
                    timeText.setTextColor(getResources().getColor(R.color.black));
                    nameText.setTextColor(getResources().getColor(R.color.black));
                }

            } else if (item.getStatus().equals("1")) {
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.icon_unorder);
                if (item.getIs_order() < 0) {
                    flagText.setTextColor(getResources().getColor(R.color.color_9));
                } else {
                    flagText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    flagText.setText(R.string.icon_order2);
                }
                timeText.setTextColor(getResources().getColor(R.color.black));
                nameText.setTextColor(getResources().getColor(R.color.black));
            } else if (item.getStatus().equals("-1")) {
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.icon_lookback);
                if (!TextUtils.isEmpty(VideoView_TV.this.eventId) && VideoView_TV.this.eventId.equals(item.getEvent_id())) {
                    timeText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    nameText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    flagText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                } else {
                    timeText.setTextColor(getResources().getColor(R.color.black));
                    nameText.setTextColor(getResources().getColor(R.color.black));
                    flagText.setTextColor(getResources().getColor(R.color.color_9));
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ordering needs loginState 0 or more; an ordered item is cancelled, and an
                    // unordered one is ordered after a conflict check.
                    if (item.getStatus().equals("1")) {
                        if (AppConfig.loginState < 0) {
                            showTipDialog("\u767b\u5f55\u4e4b\u540e\u624d\u80fd\u9884\u5b9a\uff0c\u8bf7\u5148\u767b\u5f55\uff01");
                            return;
                        } else if (item.getIs_order() >= 0) {
                            // 取消预约
                            ApiClient.getInstance().setEventOrder(true, channelId, item.getEvent_id(), "" + (item.getStart_time()), new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String r) {
                                    if (r != null) {
                                        try {
                                            JSONObject obj = new JSONObject(r);
                                            // After a confirmed cancel the item is marked -1,
                                            // alarms are resynced and its entry is removed from
                                            // the stored orders.
                                            if (obj.getInt("ret") == 0) {
                                                item.setIs_order(-1);
                                                notifyDataSetChanged();
                                                syncOrders();
                                                SharedPreferences orderPreference = getSharedPreferences("order_info", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = orderPreference.edit();
                                                String orders = orderPreference.getString("orders", "");
                                                String[] orders_array = orders.split(";");
                                                if (!TextUtils.isEmpty(orders) && orders_array.length != 0) {
                                                    String orderId = channelId + " " + item.getEvent_id() + " " + item.getStart_time();
                                                    String orders_new = "";
                                                    // Example: "a;b;c" without b gives "a;c"; without c
                                                    // the loop gives "a;b;", and the trailing ";" is
                                                    // trimmed below.
                                                    for (int i = 0; i < orders_array.length; i++) {
                                                        if (!orders_array[i].equals(orderId)) {
                                                            orders_new += orders_array[i];
                                                            if (i != (orders_array.length - 1))
                                                                orders_new += ";";
                                                        }
                                                    }
                                                    if (!orders_new.isEmpty()) {
                                                        char tempC = orders_new.charAt(orders_new.length() - 1);
                                                        if ((tempC + "").equals(";"))
                                                            orders_new = orders_new.substring(0, orders_new.length() - 1);
                                                    }
                                                    editor.putString("orders", orders_new);
                                                    // order_num is recounted from the rebuilt string, so
                                                    // an empty string stores 0.
                                                    editor.putInt("order_num", orders_new.isEmpty() ? 0 : orders_new.split(";").length);
                                                    editor.commit();
                                                }
                                            } else
                                                showTipDialog("\u64cd\u4f5c\u5931\u8d25");
                                        } catch (JSONException e) {
                                            showTipDialog("\u64cd\u4f5c\u5931\u8d25");
                                        }
                                    } else
                                        showTipDialog(getResources().getString(R.string.error_no_internet));
                                }
                            });
                            return;
                        } else {
                            // 开始预约
                            if (item.getStart_time() - TimeUtil.currentTimeSeconds() <= AppConfig.orderReminderSeconds) {
                                // An order is refused when the start is no more than
                                // orderReminderSeconds away.
                                showTipDialog("\u8282\u76ee\u5373\u5c06\u64ad\u653e\uff0c\u4e0d\u80fd\u9884\u5b9a");
                                return;
                            }
                            // Ordering is refused without any connected network.
                            if (!isNetworkAvailable(VideoView_TV.this)) {
                                showToast("\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u9884\u7ea6\u5931\u8d25");
                                return;
                            }

                            // The start time is floored to the minute to look for a clashing
                            // order. Example: 1000 becomes 960.
                            final long programStartTime = (item.getStart_time() / 60) * 60;
                            ApiClient.getInstance().getOrderList(1, 10, "" + programStartTime, new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String r) {
                                    if (r == null) {
                                        showToast("\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u9884\u7ea6\u5931\u8d25");
                                        return;
                                    }
                                    OrderListObject ol = JsonUtil.fromJson(r, OrderListObject.class);
                                    // Only the first returned order is compared. The same event is
                                    // already ordered, so nothing happens. A different event at
                                    // the same minute opens a replace dialog.
                                    if (ol != null && ol.getOrderInfoList() != null && ol.getOrderInfoList().size() > 0) {
                                        OrderListObject.OrderInfo oi = ol.getOrderInfoList().get(0);
                                        if ((oi.getStart_time() / 60) * 60 == programStartTime) {
                                            if (oi.getEvent_id().equals(item.getEvent_id())) {
                                                // 此节目已经预约，防止重复预约
                                                System.out.println("mm");
                                                return;
                                            }
                                            final OrderListObject.OrderInfo oi2 = oi;
                                            // The show transaction runs at once, so the dialog
                                            // exists before its texts, visibilities and listener
                                            // are set.
                                            MessageDialog dialog = MessageDialog.newInstance(100);

                                            dialog.show(getSupportFragmentManager(), "replace");
                                            getSupportFragmentManager().executePendingTransactions();
                                            dialog.setTexts("\u662f\u5426\u7528 " + item.getEvent_name() + "(" + channelDetail.getChnl_name() + ") \u66ff\u6362\u6389   "
                                                    + oi.getEvent_name() + "(" + oi.getChnl_name() + ") ?", "\u66ff\u6362", "", "\u53d6\u6d88");
                                            dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                                            dialog.setListener(new DialogCallback() {
                                                @Override
                                                public void onButtonClick(int button) {
                                                    // Button 102 cancels the old order and only then
                                                    // orders this item, so a failed cancel leaves both
                                                    // orders as they were.
                                                    if (button == 102) {
                                                        // 取消原来预约，预约新的
                                                        ApiClient.getInstance().setEventOrder(true, oi2.getChnl_id(), oi2.getEvent_id(), "" + oi2.getStart_time(), new JSONApiHelper.StringResponseListener() {

                                                            @Override
                                                            public void onResponse(String r) {
                                                                if (r == null) {
                                                                    showTipDialog(getResources().getString(R.string.error_no_internet));
                                                                    return;
                                                                }
                                                                try {
                                                                    JSONObject obj = new JSONObject(r);
                                                                    if (obj.getInt("ret") == 0) {
                                                                        ApiClient.getInstance().setEventOrder(false, channelId, item.getEvent_id(), "" + (item.getStart_time()), new JSONApiHelper.StringResponseListener() {

                                                                            @Override
                                                                            public void onResponse(String r) {
                                                                                if (r == null) {
                                                                                    showTipDialog(getResources().getString(R.string.error_no_internet));
                                                                                    return;
                                                                                }
                                                                                try {
                                                                                    JSONObject obj = new JSONObject(r);
                                                                                    if (obj.getInt("ret") == 0) {
                                                                                        showTipDialog("\u66ff\u6362\u6210\u529f\uff01");
                                                                                        item.setIs_order(1);
                                                                                        notifyDataSetChanged();
                                                                                        syncOrders();
                                                                                    } else {
                                                                                        showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u66ff\u6362\u5931\u8d25");
                                                                                    }

                                                                                } catch (JSONException e) {
                                                                                    showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u66ff\u6362\u5931\u8d25");
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u66ff\u6362\u5931\u8d25");
                                                                    }
                                                                } catch (JSONException e) {
                                                                    showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u66ff\u6362\u5931\u8d25");
                                                                }
                                                            }
                                                        });

                                                    }
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    // Ordering without a clash: on success the item is marked 1,
                                    // alarms are resynced and the entry is appended. Example: "a"
                                    // plus b gives "a;b" with order_num 2.
                                    ApiClient.getInstance().setEventOrder(false, channelId, item.getEvent_id(), "" + (item.getStart_time()), new JSONApiHelper.StringResponseListener() {

                                        @Override
                                        public void onResponse(String r) {
                                            if (r != null) {
                                                try {
                                                    JSONObject obj = new JSONObject(r);
                                                    if (obj.getInt("ret") == 0) {
                                                        item.setIs_order(1);
                                                        notifyDataSetChanged();
                                                        syncOrders();
                                                        SharedPreferences orderPreference = getSharedPreferences("order_info", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = orderPreference.edit();
                                                        String orders = orderPreference.getString("orders", "");
                                                        int order_num = orderPreference.getInt("order_num", 0);
                                                        if (!TextUtils.isEmpty(orders)) {
                                                            orders += ";";
                                                        }
                                                        orders += channelId + " " + item.getEvent_id() + " " + item.getStart_time();
                                                        editor.putString("orders", orders);
                                                        editor.putInt("order_num", orders.isEmpty() ? 0 : orders.split(";").length);
                                                        editor.commit();
                                                    } else {
                                                        showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u9884\u7ea6\u5931\u8d25");
                                                    }

                                                } catch (JSONException e) {
                                                    showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u9884\u7ea6\u5931\u8d25");
                                                }
                                            } else {
                                                showToast("\u540e\u53f0\u8fd4\u56de\u51fa\u9519\uff0c\u9884\u7ea6\u5931\u8d25");
                                            }
                                        }
                                    });
                                }
                            });
                            return;
                        }
                    } else if (item.getStatus().equals("0")) {
                        // 切回直播
                        if (playType == 1 || playType == 4)
                            return;
                        // Lookback goes back to live; in live or time shift the tap is ignored.
                        postUserAction(19, null, 7);
                        playType = 1;
                        playLive();
                        postUserAction(1, "4", 0);
                    } else if (item.getStatus().equals("-1")) {
                        // 开始回看
                        postUserAction(19, null, 7);
                        // Starting lookback sets the event and controller item first, and
                        // startTime makes the next event list start at this event.
                        playType = 5;
                        eventId = item.getEvent_id();
                        currentEvent = item;
                        mediaController.setEventItem(currentEvent);
                        startTime = item.getStart_time() + "";
                        // getColorUrl true takes the event's rate list and allows ads; tvMode
                        // skips the list reload.
                        playEvent(true, false);
                        if (!tvMode)
                            loadEventList();
                        postUserAction(1, "4", 0);
                        notifyDataSetChanged();
                    }

                }
            });
            return itemView;
        }
    }

    /**
     * Adapter for the recommended channels. Each row shows the current and next program and how
     * far the current one has run. A tap switches this screen to live on that channel.
     */
    private class RecommendAdapter extends BaseAdapter {

        private List<RecommendData.RecommendInfo> items;
        private int colorOffset = 0;

        public RecommendAdapter(List<RecommendData.RecommendInfo> items) {
            colorOffset = 0;
            this.items = items;
        }

        public void setItems(List<RecommendData.RecommendInfo> items) {
            this.items = items;
            colorOffset += 3;
            if (colorOffset > chartColors.length)
                colorOffset = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null || items.size() <= 0)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null || items.size() <= 0)
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Percent elapsed of the first program entry. Example: start 1000, end 4600 and now 2800
         * give 100 × 1800 / 3600 = 50. Without entries it gives 0.
         */
        private int getProgress(RecommendData.RecommendInfo item) {
            if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0)
                return 0;
            long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time())
                    - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
            long current = TimeUtil.currentTimeSeconds() - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
            return (int) (100 * current / total);
        }

        @Override
        public View getView(final int position, View res, ViewGroup parent) {
            if (items == null || items.size() <= 0)
                return null;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.popular_item, parent, false);
            ImageView poster = (ImageView) itemView.findViewById(R.id.img);
            TextView pt = (TextView) itemView.findViewById(R.id.program_name);
            TextView pt1 = (TextView) itemView.findViewById(R.id.channel_name);
            TextView pt2 = (TextView) itemView.findViewById(R.id.channel_more);

            ViewStyler.applyStyle((TextView) itemView.findViewById(R.id.playicon));
            ProgressBar pgb = (ProgressBar) itemView.findViewById(R.id.progress);

            final RecommendData.RecommendInfo item = items.get(position);
            ImageLoader.getInstance(poster.getContext()).displayImage(item.getPoster_list().getRealtimePostUrl(), poster);
            pt.setText(item.getName());
            pgb.setProgress(getProgress(item));
            // The first entry is the current program and the second, if present, the next one with
            // its start time; missing entries get fixed placeholder texts.
            if (item.getPfInfoList() != null && item.getPfInfoList().size() > 0)
                pt1.setText(item.getPfInfoList().get(0).getName());
            else
                pt1.setText("\u65e0\u8282\u76ee\u4fe1\u606f");
            if (item.getPfInfoList() != null && item.getPfInfoList().size() > 1) {
                RecommendData.PfInfo pfItem = item.getPfInfoList().get(1);
                pt2.setText(TimeUtil.formatHourMinute(Long.parseLong(pfItem.getStart_time())) + "   "
                        + pfItem.getName());
            } else
                pt2.setText("00:00   \u65e0\u8282\u76ee\u4fe1\u606f");
            // The tap switches to live on the chosen channel with actionParam 9, reloads its info
            // and recommendations and scrolls the list to the top.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postUserAction(19, null, 7);
                    playType = 1;
                    channelId = item.getId();
                    actionCollected = false;
                    actionParam = 9;
                    loadChannelInfo(channelId);
                    loadRecommendList(channelId);
                    channelDescList.setSelection(0);
                    title = item.getName();
                }
            });
            return itemView;
        }
    }

    /**
     * Offers the time-shift purchase when playByState finds is_purchased other than 2.
     */
    private void showBuyTimeShiftDialog() {
        MessageDialog dialog = MessageDialog.newInstance(100);
        dialog.show(getSupportFragmentManager(), "buy ts");
        // The pending show transaction is executed at once, so the dialog is added before setTexts
        // and setVisibilities are called on it.
        getSupportFragmentManager().executePendingTransactions();
        dialog.setTexts("\u672c\u9891\u9053\u6682\u672a\u8d2d\u4e70\u65f6\u79fb\u5957\u9910\uff0c\u662f\u5426\u7acb\u5373\u8d2d\u4e70\uff1f", "\u6682\u4e0d\u5904\u7406", "", "\u7acb\u5373\u8d2d\u4e70");
        dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
    }

    /**
     * Shows a message dialog of type 105 with the given text, tagged "tipDialog".
     */
    @Override
    public void showTipDialog(String tip) {
        MessageDialog dialog = MessageDialog.newInstance(105, tip);
        dialog.show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Same as showTipDialog but with type 106, used when playback switches mode by itself.
     */
    public void showAutoTip(String autoTip) {
        MessageDialog dialog = MessageDialog.newInstance(106, autoTip);
        dialog.show(getSupportFragmentManager(), "autotipDialog");
    }

    /**
     * Each known rate key gets its own label; keys not listed, such as "org", leave the text
     * unchanged.
     */
    private void updateRateText() {
        if (rate.equals("shd"))
            rateText.setText("\u8d85\u6e05");
        if (rate.equals("hd"))
            rateText.setText("\u9ad8\u6e05");
        if (rate.equals("sd"))
            rateText.setText("\u6807\u6e05");
        if (rate.equals("ld"))
            rateText.setText("\u6d41\u7545");
        if (rate.equals("normal"))
            rateText.setText("\u539f\u753b");
        // With fewer than two rates the button is greyed and unclickable, since there is nothing
        // to switch to.
        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            rateText.setClickable(false);
            rateText.setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            rateText.setClickable(true);
        }
    }

    /**
     * Handles the buttons of the RemindFragment. Every handler hides the holder first, so the ad
     * countdown and the player surface are visible again.
     */
    private RemindFragment.RemindListener remindListener = new RemindFragment.RemindListener() {

        // Only type 6 acts: it redisplays the remaining slot time and reloads the current ad.
        // Example: adDurations[0] = 25 and adOffTime 8 show 17.
        @Override
        public void onRemindAdvance(int remindType) {
            remindFragmentHolder.setVisibility(View.INVISIBLE);
            if (remindType == 6) {
                if (adOffTime != 0) {
                    int duration = 0;
                    if (playState == STATE.ad_before)
                        duration = adDurations[0];
                    else if (playState == STATE.ad_middle)
                        duration = adDurations[1];
                    else if (playState == STATE.ad_after)
                        duration = adDurations[2];
                    long leftSeconds = duration - adOffTime;
                    adTimeText.setText(leftSeconds + " \u8df3\u8fc7\u5e7f\u544a>>");
                }
                String adId = adList.list.get(adIndex).adid;
                loadAdDetail(playState, adId);
            }
        }

        // Type 6 skips the rest of the ad slot, type 1 opens login, type 2 plays the stored URL,
        // type 3 buys the event and type 4 reloads channel info.
        @Override
        public void onRemindAction(int remindType) {
            remindFragmentHolder.setVisibility(View.INVISIBLE);
            mediaController.hideControls();
            if (remindType == 6) {
                while (hasNextAd(playState))
                    adIndex++;
                onAdCompleted();
            } else if (remindType == 1) {
                Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (remindType == 2) {
                if (playerView != null) {
                    playerView.stopPlayback();
                }
                // Type 2 replays playUrl directly, past the remind that playUrlByNetwork shows on
                // non-wifi types, and resets the controller start to server now.
                if (streamType == 0)
                    playerView.setVideoURI(Uri.parse(playUrl), 3);
                else
                    playerView.setVideoURI(Uri.parse(playUrl), 4);
                updateActionState();
                mediaController.setStartOffset(TimeUtil.currentTimeSeconds() - timeDelay);
            } else if (remindType == 3) {
                // The first target from the price list is bought through buyProgram; no targets
                // means a toast and leaving the screen.
                ApiClient.getInstance().getPriceInfo(eventId, "3",
                        new JSONApiHelper.StringResponseListener() {

                            @Override
                            public void onResponse(String price) {
                                if (price != null) {
                                    Log.i(TAG, " get price info: " + price);
                                    Gson gson = new Gson();
                                    PriceInfoObject priceInfo = gson.fromJson(price, PriceInfoObject.class);
                                    List<PriceInfoObject.PriceTargetItem> targetItems = priceInfo.getTarget_list();
                                    if (targetItems != null && targetItems.size() > 0) {
                                        buyProgram(eventId, targetItems.get(0).getTarget_id(), targetItems.get(0).getTarget_type());
                                    } else {
                                        Toast.makeText(VideoView_TV.this, "\u83b7\u53d6\u5957\u9910\u5217\u8868\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                }
                            }
                        });
            } else if (remindType == 4) {
                loadChannelInfo(channelId);
            }
        }
    };

    /**
     * Sends the current playback to another device through DeviceControlManager: mode 1 for live
     * with the channel id, mode 3 for time shift with event, offset, times and URLs, and mode 4
     * for lookback with event and offset. It needs a login.
     */
    View.OnClickListener pushClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (AppConfig.loginState <= 0) {
                messageTip.showMessage("\u767b\u5f55\u624d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u8bf7\u5148\u767b\u5f55\uff01");
                return;
            }
            mediaController.showFor(3000);
            try {
                // The button is disabled for 3 s after each push to prevent repeats.
                setPushEnabled(false);
                pushText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setPushEnabled(true);
                    }
                },
                        3000);
                if (playType == 1) {

                    JSONObject channel = new JSONObject();
                    channel.put("channelid", Long.parseLong(channelId));
                    JSONArray channelArray = new JSONArray();
                    channelArray.put(channel);
                    DeviceControlManager
                            .getInstance(VideoView_TV.this)
                            .sendPlayState(10102L, 1, channelArray);

                } else if (playType == 4) {

                    JSONObject channel = new JSONObject();
                    channel.put("channelid", Long.parseLong(channelId));
                    System.out.println("pushListener,eventid=" + currentEvent.getEvent_id());
                    // Time shift is pushed only when the current event id is non-empty and all
                    // digits, since it is sent as a number.
                    if (TextUtils.isEmpty(currentEvent.getEvent_id()))
                        return;
                    if (!TextUtils.isDigitsOnly(currentEvent.getEvent_id()))
                        return;
                    channel.put("eventid", Long.parseLong(currentEvent.getEvent_id()));
                    // Real start and end times are sent only when shiftType is 1 or a seek has
                    // happened; otherwise both are sent as 0 with only the offset.
                    if (shiftType == 1 || tstvSeek) {
                        channel.put("offtime", (playerView.getPresentTime() - playerView.getStartTime()) / 1000);
                        channel.put("starttime", playerView.getStartTime() / 1000);
                        channel.put("endtime", playerView.getEndTime() / 1000);

                    } else {
                        Log.i(TAG, "getPresentTime :" + playerView.getPresentTime()
                                + "  getStartTime" +
                                playerView.getStartTime());
                        channel.put("offtime", (playerView.getPresentTime() - playerView.getStartTime()) / 1000);
                        channel.put("starttime", 0);
                        channel.put("endtime", 0);
                    }

                    // The first three time-shift URLs of the channel go with the push.
                    JSONArray arr = new JSONArray();
                    arr.put(channelDetail.getTstv_url().get(0));
                    arr.put(channelDetail.getTstv_url().get(1));
                    arr.put(channelDetail.getTstv_url().get(2));
                    channel.put("url", arr);
                    JSONArray channelArray = new JSONArray();
                    channelArray.put(channel);
                    DeviceControlManager
                            .getInstance(VideoView_TV.this)
                            .sendPlayState(10102L, 3, channelArray);

                } else if (playType == 5) {
                    if (currentEvent == null) {
                        Toast.makeText(VideoView_TV.this, "\u83b7\u53d6\u64ad\u653e\u8282\u76ee\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject channel = new JSONObject();
                    channel.put("eventid", Long.parseLong(currentEvent.getEvent_id()));

                    if (TextUtils.isEmpty(seekTime)) {
                        seekTime = "0";
                    }
                    // A zero player position means playback has not advanced, so the stored
                    // seekTime is sent as the offset instead.
                    if (playerView.getCurrentPosition() / 1000 == 0) {
                        channel.put("offtime", Long.parseLong(seekTime));
                    } else {
                        channel.put("offtime", playerView.getCurrentPosition() / 1000);
                    }

                    JSONArray channelArray = new JSONArray();
                    channelArray.put(channel);
                    DeviceControlManager
                            .getInstance(VideoView_TV.this)
                            .sendPlayState(10102L, 4, channelArray);
                }
                postUserAction(11, null, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the share dialog with the channel's description, poster, id, name and avatar-sized
     * poster, only after channel info has loaded.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (channelDetail != null) {
                PortalShareDialog.newInstance(channelDetail.getDesc(),
                        channelDetail.getPoster_list().getPostUrl(), channelId,
                        channelDetail.getChnl_name(),
                        channelDetail.getPoster_list().getPostUrlBySize(AppConfig.avatarSize), 1)
                        .show(getSupportFragmentManager(), "PortalShareDialog");
            }
        }
    };
    /**
     * Restarts playback at the rate stored in the tapped view's tag. Tapping the current rate only
     * closes the popup.
     */
    View.OnClickListener rateItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ratePopup != null && ratePopup.isShowing()) {
                ratePopup.dismiss();
            }

            if (rate.equals(v.getTag().toString())) {
                return;
            }

            // Positions are saved before restarting, so preparedListener resumes at the same
            // place: seekTime for time shift, adOffTimeSeconds for lookback.
            if (playType == 4) {
                seekTime = ((playerView.getPresentTime() - playerView.getStartTime()) / 1000) + "";
            }
            if (playType == 5) {
                long offset = playerView.getCurrentPosition() / 1000;
                adOffTimeSeconds = offset;
            }
            rate = v.getTag().toString();
            updateRateText();

            if (playType == 1)
                playLive();
            else if (playType == 4)
                playTimeShift();
            else if (playType == 5) {
                // Lookback restarts through playEvent with the chosen rate kept and ads skipped.
                playEvent(false, true);
            }
        }
    };
    View.OnClickListener rateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showRatePopup(v);
        }
    };
    /**
     * Opens the channel switcher with controllerListener, so its choice comes back through
     * onChannelSwitch.
     */
    View.OnClickListener channelListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mediaController.hideControls();
            DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("2");
            // A new switcher is added only when no ChannelSwitchFragment is found under tag "2".
            if (!(fragment instanceof ChannelSwitchFragment) || fragment == null) {
                ChannelSwitchFragment.newInstance(channelId, controllerListener)
                        .show(getSupportFragmentManager().beginTransaction(), "2");
            }
        }
    };
    View.OnClickListener screenShotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Toggles between window mode and landscape fullscreen.
     */
    View.OnClickListener fullClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                exitFullScreen();
            else
                enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };
    /**
     * Opens all links of the current ad through AdLinkRouter, or shows a toast when the ad has no
     * link at adUrlIndex.
     */
    View.OnClickListener adDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (adList != null
                    && adList.list != null
                    && adIndex < adList.list.size()
                    && adList.list.get(adIndex).urls != null
                    && adUrlIndex < adList.list.get(adIndex).urls.length
                    && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
                int[] types = adList.list.get(adIndex).link_types;
                String[] urls = adList.list.get(adIndex).urls;
                AdLinkRouter.routeAdLinkArray(VideoView_TV.this, types, urls);
            } else {
                Toast.makeText(VideoView_TV.this, "\u6682\u65e0\u5e7f\u544a\u8be6\u60c5", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Mutes or restores the music stream while ads play; tag "0" means sound is on.
     */
    View.OnClickListener adVoiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (adVoiceText.getTag().toString().equals("0")) {
                // The volume is read just before muting, so unmuting returns to the level the user
                // had.
                maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                adVoiceText.setText(getResources().getString(R.string.icon_videoview_novoice));
                adVoiceText.setTag("1");
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                adVoiceText.setText(getResources().getString(R.string.icon_videoview_voice));
                adVoiceText.setTag("0");
            }
        }
    };
    /**
     * Toggles the channel favorite; it needs loginState 0 or more and a connected network.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (AppConfig.loginState < 0) {
                showLoginDialog();
                return;
            }
            if (!isNetworkAvailable(VideoView_TV.this)) {
                showToast("\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u64cd\u4f5c\u5931\u8d25");
                return;
            }

            // The current state is sent, and only a "success" ret_msg flips it, posts action 2 for
            // favorited or 3 for removed, and updates the icons.
            ApiClient.getInstance().setFavorite(favorite, channelId,
                    new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int ret = json.getInt("ret");
                                String retMsg = json.getString("ret_msg");
                                if (retMsg.equals("success")) {
                                    favorite = !favorite;
                                    postUserAction(favorite ? 2 : 3, null, 0);
                                    updateFavoriteIcon();
                                    return;
                                } else
                                    showToast("\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u64cd\u4f5c\u5931\u8d25");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("\u6570\u636e\u5f02\u5e38\uff0c\u64cd\u4f5c\u5931\u8d25");
                            }
                            showToast("\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u64cd\u4f5c\u5931\u8d25");
                        }
                    });
        }
    };


    /**
     * Callbacks from the video controller and the channel switcher that change the mode, channel,
     * ad or seek position of this screen.
     */
    OnFragmentListener controllerListener = new OnFragmentListener() {

        // Same server toggle as the favorite button, but only the flag flips; icons and actions
        // are left unchanged.
        @Override
        public void onFavoriteToggle() {
            ApiClient.getInstance().setFavorite(favorite, channelId,
                    new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String retMsg = json.getString("ret_msg");
                                if (retMsg.equals("success")) {
                                    favorite = !favorite;
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(VideoView_TV.this, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        // From time shift this returns to live with a tip; in live it reloads the events and
        // restarts the stream.
        @Override
        public void onSwitchToLive(boolean gotoLatest) {
            if (playType == 4) {
                playRetry = false;
                playType = 1;
                showAutoTip("\u8ffd\u4e0a\u76f4\u64ad");
                playLive();
            } else if (playType == 1) {
                loadEventList();
                playLive();
            }
        }

        // Offers a reload when time shift finds network type 0.
        @Override
        public void onNetworkRecheck() {
            if (NetworkUtil.getNetworkType(VideoView_TV.this) == 0 && playType == 4) {
                showRemindFragment(4);
            }
        }

        @Override
        public void onExitFullscreen() {
            exitFullScreen();
        }

        // Every mode switches to live on the new channel with actionParam 5; needRemind makes
        // exitFullScreen reload the event list once.
        @Override
        public void onChannelSwitch(String title, String channelId, String eventId) {
            postUserAction(19, null, 7);
            needRemind = true;
            if (playType == 1 || playType == 4 || playType == 5) {
                playType = 1;
                VideoView_TV.this.channelId = channelId;
                if (playerView != null)
                    playerView.suspend(0);
                actionCollected = false;
                actionParam = 5;
                loadChannelInfo(VideoView_TV.this.channelId);
                VideoView_TV.this.title = title;
            }
        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayResume() {

        }

        // Starts a mid-roll ad. The main position is saved in seconds and the player is paused,
        // and the ad is looked up by id; adIndex keeps its old value when the id is not found.
        @Override
        public void onAdPlay(String adId) {
            adOffTimeSeconds = playerView.getCurrentPosition() / 1000;
            System.out.println("00000000000000000onPlayAd,offtime:  " + adOffTimeSeconds);
            mediaController.togglePlayPause();
            showAdView();
            for (int i = 0; i < adList.list.size(); i++) {
                if (adList.list.get(i).adid.equals(adId)) {
                    adIndex = i;
                    break;
                }
            }
            adMiddleId = adId;
            loadAdDetail(STATE.ad_middle, adId);
        }

        // Switches to time shift at offset seconds from the current event start. It needs is_tstv
        // 1 and a current event. seekTime carries the offset to playTimeShift and
        // preparedListener.
        @Override
        public void onTimeShiftSeek(long offset) {
            if (channelDetail.getIs_tstv() == 1 && currentEvent != null) {
                postUserAction(19, null, 7);
                playType = 4;
                playToken = channelDetail.getPlay_token();
                tstvSeek = true;
                // playUrl is reset to the bare time-shift base; playTimeShift builds its query on
                // tstvUrl.
                playUrl = tstvUrl;
                // playUrl is reset to the bare time-shift base; playTimeShift builds its query on
                // tstvUrl.
                seekTime = offset + "";
                System.out.println("timetiem00000tiem     " + offset);
                showAutoTip("\u6b63\u5728\u5207\u6362\u5230\u65f6\u79fb\uff0c\u8bf7\u7a0d\u540e...");
                long startTime = currentEvent.getStart_time();
                // Example: event start 1000 and offset 300 give currentTime 1300, which is tested
                // against the time-shift limit.
                long currentTime = startTime + offset;
                if (limitItem == null) {
                    playTimeShift();
                    postUserAction(1, "", 0);
                } else {
                    String playTStartTime = limitItem.getStart_time();
                    String playTEndTime = limitItem.getEnd_time();

                    // Example with limit end 2000 and delay 600: 1300 is blocked and shows the
                    // dialog, while 2100 plays.
                    if (currentTime < Long.valueOf(playTEndTime) + Long.valueOf(limitItem.getForbit_info().get(0).getPlayback_delay())
                            && currentTime < Long.valueOf(playTEndTime)) {
                        String time = "\u9650\u64ad\u65f6\u95f4\uff1a" + TimeUtil.formatHourMinute(Long.parseLong(playTStartTime)) + "-"
                                + TimeUtil.formatHourMinute(Long.parseLong(playTEndTime));
                        showLimitDialog("\u6b64\u8282\u76ee\u65f6\u79fb\u6682\u65f6\u9650\u64ad", time);
                    } else {
                        playTimeShift();
                        postUserAction(1, "", 0);
                    }
                }
            } else
                showTipDialog("\u672c\u9891\u9053\u4e0d\u652f\u6301\u65f6\u79fb\u64ad\u653e\uff01");
        }

        @Override
        public void onAdAction(boolean showOrHide) {
            postUserAction(showOrHide ? 15 : 16, null, showOrHide ? 3 : 4);
        }

        @Override
        public void onCollect() {
            postUserAction(18, null, 6);
        }

        @Override
        public void onFullscreenTap() {
            postUserAction(28, null, 0);

        }

        // Two taps on the loading view hide it, and the counter then restarts.
        @Override
        public void onLoadingTap() {
            clickCount++;
            // 连续点击两次后隐藏加载界面
            if (clickCount == 2) {
                hidePlayLoading();
                clickCount = 0;
            }
        }
    };


    /**
     * Starts playback as soon as the main stream is ready, applies any pending seek, shows the
     * controls and posts play status 0.
     */
    VideoPlayer.OnPreparedListener preparedListener = new VideoPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(VideoPlayer arg0) {
            hidePlayLoading();
            playerView.start();
            // Time shift seeks to start plus seekTime. Example: seekTime "330" seeks to start +
            // 330 000 ms, and is skipped when that is not before the end.
            if (playType == 4 && !TextUtils.isEmpty(seekTime)) {
                long currentTime = Long.parseLong(seekTime) * 1000 + playerView.getStartTime();
                System.out.println("seekto---" + TimeUtil.formatDateTime(currentTime / 1000));
                if (currentTime < playerView.getEndTime())
                    playerView.seekTo(Long.parseLong(seekTime) * 1000 + playerView.getStartTime());
            }
            // Lookback resumes at the position saved before an ad, rate change or pause, then
            // clears it so a later prepare starts at 0.
            if (playType == 5) {
                if (adOffTimeSeconds > 0)
                    playerView.seekTo(adOffTimeSeconds * 1000);
                adOffTimeSeconds = 0;
            }
            mediaController.showControls();
            postPlayAction(0);
        }

    };
    /**
     * Reports status 9 and handles the error itself by returning true.
     */
    VideoPlayer.OnErrorListener errorListener = new VideoPlayer.OnErrorListener() {

        @Override
        public boolean onError(VideoPlayer player, int what, int extra) {
            Log.i(TAG, "OnErrorListener,out:  " + String.valueOf(playRetry));
            postPlayAction(9);
            // In live, error 5225/2222 stops the player, reattaches both listeners and reloads
            // channel info to open the stream again.
            if (what == 5225 && extra == 2222 && playType == 1) {
                System.out.println("\u89e3\u7801\u5668\u5df2\u5d29\u6e83,\u64ad\u653e\u5668\u5c06\u91cd\u65b0\u6253\u5f00\uff0c\u8bf7\u7a0d\u540e\u3002\u3002\u3002");
                playerView.stopPlayback();
                playerView.setOnPreparedListener(preparedListener);
                playerView.setOnErrorListener(errorListener);

                loadChannelInfo(channelId);
            } else if (what == 5225 && extra == 404) {
                // While playRetry is true, error 5225/404 makes time shift fall back to live, asks
                // logged-out users to log in, or shows a toast unless a limit dialog explains the
                // stop.
                if (playRetry) {
                    if (playType == 4) {
                        playRetry = false;
                        playType = 1;
                        Log.i(TAG, "\u8ffd\u4e0a\u76f4\u64ad");
                        playLive();
                    } else if (AppConfig.loginState <= 0) {
                        showRemindFragment(1);
                    } else {
                        if (!limitedFlag)
                            Toast.makeText(VideoView_TV.this, "\u8d44\u6e90\u5df2\u88ab\u5220\u9664", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A 404 that arrives after falling back to live only re-arms playRetry.
                    playRetry = true;
                }
            } else
                Toast.makeText(VideoView_TV.this, "\u64ad\u653e\u5f02\u5e38\u3010" + what + ":" + extra + "\u3011", Toast.LENGTH_SHORT).show();
            return true;
        }
    };
    /**
     * At the end of the main stream the first post-roll ad plays; without one, playNextAfterAds
     * decides what follows.
     */
    VideoPlayer.OnCompletionListener completionListener = new VideoPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(VideoPlayer player) {
            Log.i(TAG, "onCompletion");
            playerView.suspend(0);
            String adId = "";
            if (adList != null && adList.list != null && adList.list.size() > 0) {
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).insert_time.equals("-1")) {
                        adId = adList.list.get(i).adid;
                        adIndex = i;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(adId)) {
                playNextAfterAds();
            } else {
                showAdView();
                loadAdDetail(STATE.ad_after, adId);
            }
        }
    };

    /**
     * Registered in onResume for connectivity changes; losing the active connection calls
     * onNetworkLost.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active connection is checked, so mobile data counts as a working network.
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as lost.
            if (info == null || !info.isConnected()) {
                onNetworkLost();
            } else if (info.isConnected()) {
                boolean networkConnectedOld = networkConnected;
            }
        }
    };
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Feeds accelerometer readings to sensorControlListener; it is registered in onResume and
     * unregistered in onPause.
     */
    private MotionHelper orientationListener;
    /**
     * Tilt gestures change orientation: up gives reverse landscape, right gives landscape, down
     * gives portrait, and left is ignored. Each acts only when the orientation would change.
     */
    OnMotionListener sensorControlListener = new OnMotionListener() {

        @Override
        public void onMotionUp() {
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        @Override
        public void onMotionRight() {
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onMotionLeft() {

        }

        @Override
        public void onMotionDown() {
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                exitFullScreen();
        }
    };

    /**
     * Returns to portrait window mode. It does nothing while the controller is seeking or locked.
     */
    void exitFullScreen() {
        if (mediaController.isSeeking() || mediaController.isLocked())
            return;
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mediaController.setScreenMode(VideoControlView.MODE_WINDOW);

        channelInfoView.setVisibility(View.VISIBLE);
        View videoWrap = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams params = videoWrap.getLayoutParams();
        // The video area goes back to its fixed window height from dimens.
        params.height = getResources().getDimensionPixelSize(
                R.dimen.frag_sub_program_list_video_height);
        videoWrap.setLayoutParams(params);
        adFullScreenText.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));
        // During the movie the controls are hidden and shown again for window mode; during an ad
        // they stay hidden and the ad back button is removed.
        if (playState == STATE.movie) {
            mediaController.hideControls();
            mediaController.showControls();
        } else {
            mediaController.hideControls();
            adBackText.setVisibility(View.GONE);
        }
        // Visible dialog fragments are dismissed, so fullscreen dialogs do not stay over the
        // window layout.
        if (getSupportFragmentManager().getFragments() != null) {
            int count = getSupportFragmentManager().getFragments().size();
            System.out.println("DialogFragmentsize:" + count);
            for (int i = 0; i < count; i++) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(i);
                if (fragment != null) {
                    if (fragment instanceof DialogFragment) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        if (dialogFragment != null && dialogFragment.isVisible()) {
                            dialogFragment.dismiss();
                            System.out.println("count:" + i + "   tag:" + dialogFragment.getTag());
                        }
                    }
                }
            }
        }
        portalFullText.setVisibility(View.VISIBLE);
        fullText.setVisibility(View.GONE);
        fullscreenControllerView.setVisibility(View.GONE);
        rateText.setVisibility(View.GONE);
        pushText.setVisibility(View.GONE);
        // A channel switched in fullscreen gets its event list reloaded here, once.
        if (eventAdapter != null && needRemind)
            loadEventList();
        needRemind = false;
        // Pause-ad images and their buttons are hidden when leaving fullscreen.
        if (adImageSwitcher.getVisibility() == View.VISIBLE) {
            adImageSwitcher.setVisibility(View.GONE);
            adCloseImage.setVisibility(View.GONE);
            angleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to fullscreen with the given orientation. It does nothing while the error view is
     * shown, because the video area is hidden then.
     */
    void enterFullScreen(int screenSetting) {
        if (errorViewShown)
            return;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(screenSetting);
        orientation = screenSetting;
        mediaController.setScreenMode(VideoControlView.MODE_FULLSCREEN);
        // In test mode the right-hand panel is hidden in fullscreen.
        if (AppConfig.isTestMode)
            findViewById(R.id.right_layout).setVisibility(View.GONE);
        channelInfoView.setVisibility(View.GONE);
        View videoWrap = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams params = videoWrap.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoWrap.setLayoutParams(params);

        // Both the wrapper and the player are stretched to full height.
        params = playerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
        adFullScreenText.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));
        if (playState == STATE.movie) {
            mediaController.hideControls();
            mediaController.showControls();
            // With a remind fragment on screen, the controls stay visible for 36 s, so its buttons
            // can be reached.
            if (remindFragmentHolder.getVisibility() == View.VISIBLE)
                mediaController.showFor(36000);
        } else {
            mediaController.hideControls();
            adBackText.setVisibility(View.VISIBLE);
        }

        portalFullText.setVisibility(View.GONE);
        fullText.setVisibility(View.VISIBLE);
        fullscreenControllerView.setVisibility(View.VISIBLE);
        rateText.setVisibility(View.VISIBLE);
        pushText.setVisibility(View.VISIBLE);
    }

    /**
     * Posts a JSON purchase to the fee server's buy path. On ret 0 the controller limit is cleared
     * and lookback restarts with the returned URL and play token. Two ret values return silently,
     * and other values show a toast.
     */
    public void buyProgram(String programId, String targetId, int targetType) {
        System.out
                .println("in post-----------");
        String url = AppConfig.slaveServerUrl
                + "feemanager/ordermanager/buy";
        JSONObject param = new JSONObject();
        HttpRequester requester = new HttpRequester();
        StringEntity entity = null;
        try {
            param.put("accesstoken", AppConfig.accessToken);
            param.put("targetid", targetId);
            param.put("programid", programId);
            param.put("targettype", targetType);
            param.put("deviceid", AppConfig.deviceId);
            // The JSON is sent as a UTF-8 string entity.
            entity = new StringEntity(param.toString(), "UTF-8");
            System.out.println("para: " + param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requester.post(this, url, entity, "text/html",
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(String r) {
                        try {
                            Log.d(TAG, r);
                            String playToken;
                            JSONObject obj = new JSONObject(r);
                            int ret = obj.getInt("ret");

                            if (ret == 9021
                                    || ret == 9022) {
                                System.out.println("\u9000\u51fa\u767b\u5f55\uff1a  "
                                        + TAG
                                        + "   post");
                                return;
                            }

                            if (ret == 0) {
                                playToken = obj
                                        .getString("play_token");
                                mediaController.setLimit(false, 0);
                                if (playType == 5) {
                                    playLookback((String) obj.getJSONArray("url").get(0), playToken);
                                }
                            } else
                                Toast.makeText(
                                        VideoView_TV.this,
                                        "\u8d2d\u4e70\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(r);
                    }
                });
    }

    /**
     * Builds the live URL on the first livetv_url entry with type, protocol, token, channel id,
     * play token, rate and device code. It stops the current stream and plays the new one, or asks
     * for login when loginState is below 0. An empty base URL does nothing.
     */
    void playLive() {
        System.err.println("---playTV");
        playUrl = channelDetail.getLivetv_url().get(0);
        if (TextUtils.isEmpty(playUrl))
            return;
        Uri uri = Uri.parse(playUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("playtype", "live");
        if (streamType == 0)
            builder.appendQueryParameter("protocol", "http");
        else
            builder.appendQueryParameter("protocol", "hls");
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", channelId);
        builder.appendQueryParameter("playtoken", playToken);
        // "normal" and "org" both mean the source rate, so no rate parameter is sent for them.
        if (!rate.equals("normal") && !rate.equals("org"))
            builder.appendQueryParameter("rate", rate);
        builder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        String playUrl = builder.build().toString();
        this.playUrl = playUrl;
        mediaController.setVideoType(1);
        markInfoOverlay.showChannel(channelDetail);
        Log.i(TAG, "playUrl:" + playUrl);
        if (playerView != null)
            playerView.stopPlayback();
        videoNameText.setText(channelDetail.getChnl_name());
        if (AppConfig.loginState < 0) {
            showRemindFragment(1);
        } else {
            playUrlByNetwork(playUrl, streamType);
        }
    }

    /**
     * Builds the time-shift URL and plays it through the same login and network checks as live,
     * with controller type 4.
     */
    void playTimeShift() {
        // The URL is built on the time-shift base tstvUrl, which loadChannelInfo sets.
        // An empty value only shows a tip.
        if (TextUtils.isEmpty(tstvUrl)) {
            showTipDialog("\u9891\u9053\u6682\u4e0d\u652f\u6301\u65f6\u79fb\u64ad\u653e\uff01");

            return;
        }
        Uri uri = Uri.parse(tstvUrl);
        Uri.Builder builder = uri.buildUpon();
        // Before any seek, the intent times are used: "0" is passed as is, and other values are
        // formatted from epoch seconds.
        if (!tstvSeek) {
            if (startTime.equals("0")) {
                builder.appendQueryParameter("starttime", startTime);
                builder.appendQueryParameter("endtime", endTime);
            } else {
                builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(Long.parseLong(startTime)));
                builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(Long.parseLong(endTime)));
            }
        } else {
            // After a seek, the current event's start and end are used. When a limit ends after
            // the event start, the start is moved forward by seekTime. Example: event start 1000,
            // limit end 1500 and seekTime "300" give a start of 1300.
            if (limitItem == null) {
                builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time()));
                builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
            } else {
                long playTEndTime = Long.valueOf(limitItem.getEnd_time());
                if (currentEvent.getStart_time() >= playTEndTime) {
                    builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time()));
                    builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
                } else {
                    Long.valueOf(limitItem.getEnd_time());

                    builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time() + Long.valueOf(seekTime)));
                    builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
                }
            }
        }
        builder.appendQueryParameter("playtype", "timeshift");
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("playtoken", playToken);
        if (streamType == 0)
            builder.appendQueryParameter("protocol", "http");
        else
            builder.appendQueryParameter("protocol", "hls");
        builder.appendQueryParameter("programid", channelId);
        // Unlike live and lookback, only "normal" is left out here, so "org" is sent as a rate.
        if (!rate.equals("normal"))
            builder.appendQueryParameter("rate", rate);
        builder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        String playUrl = builder.build().toString();
        this.playUrl = playUrl;
        Log.i(TAG, "TSTV,playurl: " + playUrl);
        mediaController.setVideoType(4);
        markInfoOverlay.showChannel(channelDetail);
        if (playerView != null)
            playerView.stopPlayback();
        videoNameText.setText(channelDetail.getChnl_name());
        if (AppConfig.loginState < 0) {
            showRemindFragment(1);
        } else {
            playUrlByNetwork(playUrl, streamType);
        }
    }

    /**
     * Builds the lookback URL from the given base and token with the event's start and end times
     * and the event id. It plays after the login check, then installs the marks and shows the
     * event name.
     */
    void playLookback(String playUrl, String playToken) {
        this.playUrl = playUrl;
        long start = eventDetail.getStart_time();
        long end = eventDetail.getEnd_time();
        Uri uri = Uri.parse(this.playUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("playtype", "lookback");
        if (streamType == 0)
            builder.appendQueryParameter("protocol", "http");
        else
            builder.appendQueryParameter("protocol", "hls");
        builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(start));
        builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(end));
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", eventId);
        builder.appendQueryParameter("playtoken", playToken);
        if (!rate.equals("normal") && !rate.equals("org"))
            builder.appendQueryParameter("rate", rate);

        builder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        this.playUrl = builder.build().toString();
        System.out.println("BACKTV,playurl: " + this.playUrl);
        if (AppConfig.loginState < 0) {
            showRemindFragment(1);
        } else {
            playUrlByNetwork(this.playUrl, streamType);
        }

        // Marks go to the controller with the event length and start, so they line up with the
        // timeline.
        if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
            mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
            mediaController.setStartOffset(eventDetail.getStart_time());
            markInfoOverlay.showMarkInfo(markInfo);
        }
        markInfoOverlay.showEvent(eventDetail);
        videoNameText.setText(eventDetail.getEvent_name());
    }

    /**
     * Plays a URL after checking the network type from NetworkUtil. Type 0 only shows a toast.
     * Types 1 to 3 may first show remind type 2, whose action replays playUrl. Type 4 plays at
     * once. Other types do nothing.
     */
    private void playUrlByNetwork(String playUrl, int streamType) {
        int current_network_type = NetworkUtil.getNetworkType(this);
        Log.i(TAG, "getNetWorkType:  " + current_network_type);
        switch (current_network_type) {
            case 0:
                Toast.makeText(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show();
                break;
            case 1:
            case 2:
            case 3:
                // 非WIFI网络下按设置提醒
                SharedPreferences settings = getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // "nonwifiremind" 1 reminds every time, 0 reminds only once (stored as
                // "isRemind"), and any other value plays without reminding.
                int mobileStyle = settings.getInt("nonwifiremind", 1);
                Boolean isRemind = settings.getBoolean("isRemind", false);
                // Example: setting 0 with isRemind false stores true and reminds; the next call
                // falls through and plays.
                if (mobileStyle == 1
                        || (mobileStyle == 0 && !isRemind)) {
                    if (mobileStyle == 0)
                        editor.putBoolean("isRemind", true).commit();
                    showRemindFragment(2);
                    return;
                }
            // The no-remind path of types 1 to 3 falls into this case and plays the same way;
            // streamType 0 passes 3 and any other value passes 4.
            case 4:
                if (streamType == 0)
                    playerView.setVideoURI(Uri.parse(playUrl), 3);
                else
                    playerView.setVideoURI(Uri.parse(playUrl), 4);
                updateActionState();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the mode into ActionState: live is 1 with the channel id, time shift is 2 with
     * channel and event id, and any other mode is 3 with the event id.
     */
    private void updateActionState() {
        if (playType == 1) {
            ActionState.playType = 1;
            ActionState.programId = channelId;
        } else if (playType == 4) {
            ActionState.playType = 2;
            ActionState.programId = channelId;
            ActionState.eventId = eventId;
        } else {
            ActionState.playType = 3;
            ActionState.programId = eventId;
        }
    }

    /**
     * Only SCREEN_ORIENTATION_LANDSCAPE leaves fullscreen here, and only when unlocked. Any other
     * orientation, reverse landscape included, finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (!mediaController.isLocked())
                exitFullScreen();
        } else {
            // A "home" extra of false starts MainActivity in a cleared task before finishing, so
            // back does not leave the app empty.
            if (getIntent().getBooleanExtra("home", true) == false) {
                Intent intent = new Intent(VideoView_TV.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            super.onBackPressed();
        }
    }

    private float touchDownX;
    private float touchDownY;
    private int touchSlop;
    /**
     * Slide kind chosen on the first move past touchSlop; 0 means none yet, and the finger lift
     * resets it.
     */
    private int touchDirection = 0;

    /**
     * Turns finger slides into seek, brightness or volume changes through the controller. Every
     * event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = AppConfig.screenWidthPx;
        int height = AppConfig.screenHeightPx;
        // In landscape the width is taken from the screen height, so the left/right half test
        // matches the rotated screen.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            width = AppConfig.screenHeightPx;
            int swappedHeight = AppConfig.screenWidthPx;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (touchDirection != 0)
                    mediaController.onSlideEnd(touchDirection);
                touchDirection = 0;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float xUnits = event.getX() - touchDownX;
                float yUnits = event.getY() - touchDownY;
                // Moves within touchSlop on both axes are ignored, so a tap does not start a
                // slide.
                if (!(Math.abs(xUnits) > touchSlop || Math.abs(yUnits) > touchSlop))
                    break;
                if (touchDirection == 0) {
                    // 1: 拖动进度  2: 亮度  3: 音量  4: 直播时向左拖动
                    if (Math.abs(xUnits) >= Math.abs(yUnits)) {
                        // Mostly horizontal moves seek; in live only a leftward slide does
                        // anything. Mostly vertical moves pick brightness on the left half and
                        // volume on the right.
                        if (playType == 1)
                            touchDirection = 4;
                        if (playType == 4 || playType == 5)
                            touchDirection = 1;
                    } else if (touchDownX < width / 2)
                        touchDirection = 2;
                    else
                        touchDirection = 3;
                    // In live the slide is started only for a leftward move; time shift and
                    // lookback start it for any direction.
                    if ((playType == 1 && xUnits < 0) || playType == 4 || playType == 5)
                        mediaController.onSlideStart(touchDirection);
                } else {
                    if (touchDirection == 1) {
                        int screenHeightPx = AppConfig.screenHeightPx;
                        // Seeking moves by a fifth of the horizontal distance.
                        mediaController.onSeekPercent(xUnits / 5);
                    } else if (touchDirection == 2) {
                        // Brightness changes by the upward distance over the screen width.
                        // Example: 200 px up on a 1000 px width gives 0.2.
                        float step = -yUnits / AppConfig.screenWidthPx;
                        mediaController.onBrightnessSlide(step);
                    } else if (touchDirection == 3) {
                        // Volume uses 1.5 times that ratio, so the same 200 px gives 0.3.
                        float step = (float) (-1.5 * yUnits / AppConfig.screenWidthPx);
                        mediaController.onVolumeSlide(step);
                    } else if (touchDirection == 4 && xUnits < 0) {
                        mediaController.onSeekPercent(xUnits / 5);
                    }
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * 推送后暂时禁用推送按钮
     *
     * @param enabled
     */
    private void setPushEnabled(boolean enabled) {
        pushText.setClickable(enabled);
        pushText.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#666666"));
    }

    /**
     * Filled icons use the app theme colour, or homed_theme0 in tvMode; unfavorited icons use the
     * outline icon with grey and white text.
     */
    void updateFavoriteIcon() {
        if (favorite == true) {
            if (!tvMode) {
                favoriteIconText.setText(R.string.icon_love);
                favoriteIconText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                favoriteLabelText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                favoriteButton.setText(R.string.icon_love);
                favoriteButton.setTextColor(getResources().getColor(
                        AppConfig.themeColorRes));
            } else {
                favoriteIconText.setText(R.string.icon_love);
                favoriteIconText.setTextColor(getResources().getColor(R.color.homed_theme0));
                favoriteLabelText.setTextColor(getResources().getColor(R.color.homed_theme0));
                favoriteButton.setText(R.string.icon_love);
                favoriteButton.setTextColor(getResources().getColor(
                        R.color.homed_theme0));
            }
        } else {
            favoriteIconText.setText(R.string.icon_love2);
            favoriteIconText.setTextColor(getResources().getColor(
                    R.color.color_6));
            favoriteLabelText.setTextColor(getResources().getColor(
                    R.color.gray_textcolor));
            favoriteButton.setText(R.string.icon_love2);
            favoriteButton.setTextColor(getResources().getColor(
                    R.color.white));
        }
    }

    /**
     * Shows a 450 px wide, full-height rate popup with only the offered rates visible and the
     * current one highlighted. Each option's tag is read by rateItemClickListener.
     */
    private void showRatePopup(View anchor) {
        mediaController.hideControls();
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(
                R.layout.pop_window, null, false);
        // The focusable, outside-touchable window with a background drawable lets taps outside
        // close it.
        ratePopup = new PopupWindow(popupView, 450, ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击窗口外部可消失
        ratePopup.setFocusable(true);
        ratePopup.setOutsideTouchable(true);
        ratePopup.setBackgroundDrawable(new BitmapDrawable());

        TextView orgRate = (TextView) popupView.findViewById(R.id.org);
        orgRate.setSelected(false);
        orgRate.setOnClickListener(rateItemClickListener);
        TextView shdRate = (TextView) popupView.findViewById(R.id.shd);
        shdRate.setSelected(false);
        shdRate.setOnClickListener(rateItemClickListener);
        TextView hdRate = (TextView) popupView.findViewById(R.id.hd);
        hdRate.setSelected(false);
        hdRate.setOnClickListener(rateItemClickListener);
        TextView sdRate = (TextView) popupView.findViewById(R.id.sd);
        sdRate.setSelected(false);
        sdRate.setOnClickListener(rateItemClickListener);
        TextView ldRate = (TextView) popupView.findViewById(R.id.ld);
        ldRate.setSelected(false);
        ldRate.setOnClickListener(rateItemClickListener);

        if (rateList != null) {
            if (rateList.contains("org"))
                orgRate.setVisibility(View.VISIBLE);
            if (rateList.contains("shd"))
                shdRate.setVisibility(View.VISIBLE);
            if (rateList.contains("hd"))
                hdRate.setVisibility(View.VISIBLE);
            if (rateList.contains("sd"))
                sdRate.setVisibility(View.VISIBLE);
            if (rateList.contains("ld"))
                ldRate.setVisibility(View.VISIBLE);
        }
        System.err.println("----------playRate:" + rate);
        if (rate.equals("shd")) {
            shdRate.setSelected(true);
            shdRate.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else if (rate.equals("hd")) {
            hdRate.setSelected(true);
            hdRate.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else if (rate.equals("sd")) {
            sdRate.setSelected(true);
            sdRate.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else if (rate.equals("ld")) {
            ldRate.setSelected(true);
            ldRate.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else if (rate.equals("org") || rate.equals("normal")) {
            // "org" and "normal" both highlight the source-rate option.
            orgRate.setSelected(true);
            orgRate.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        }
        // 获得位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Shown only when the channel lists rates.
        if (rateList != null && rateList.size() > 0)
            ratePopup.showAtLocation(anchor, Gravity.RIGHT, 0, 0);
    }

    /**
     * Classifies the active network: -1 for none (also showing the network error view), 3 for
     * mobile on "cmnet", 2 for other mobile, 1 for wifi and -1 for anything else.
     */
    @SuppressLint("NewApi")
    @TargetApi(16)
    public int checkNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            showErrorView(-1);
            return -1;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                return 3;
            } else
                return 2;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return -1;
    }

    /**
     * Posts a user action for the current mode: live by channel, time shift with the current
     * event's times, lookback by event id. It does nothing before channel info has loaded, or in
     * the event modes while no event is known.
     */
    private void postUserAction(int type, String path, int flag) {
        Log.i(TAG, "postUserAction : " + type);
        if (channelDetail == null)
            return;
        if (playType == 1) {
            UserActionPoster.getInstance(VideoView_TV.this).postLive(
                    streamType == 0 ? "http" : "hls", channelId, label,
                    channelDetail.getChnl_name(), channelDetail.getChnl_num() + "",
                    type + "", path, flag + "");
        } else if (playType == 4) {
            if (currentEvent == null)
                return;
            UserActionPoster.getInstance(VideoView_TV.this).postLookback(
                    streamType == 0 ? "http" : "hls",
                    channelId,
                    currentEvent.getStart_time() + "",
                    currentEvent.getEnd_time() + "",
                    label,
                    channelDetail.getChnl_name() == null ? "" : channelDetail.getChnl_name(),
                    channelDetail.getChnl_num() + "",
                    type + "", path, flag + "");
        } else {
            if (currentEvent == null)
                return;
            UserActionPoster.getInstance(VideoView_TV.this).postEvent(currentEvent.getEvent_id(), rate, label, type + "",
                    currentEvent.getStart_time() + "", currentEvent.getEnd_time() + "", path, flag + "", channelId);
        }
    }

    /**
     * Posts a play status code per mode: "0101" for live, "0102" for time shift and "0103" for
     * lookback. Lookback uses the event id and always "http".
     */
    private void postPlayAction(int flag) {
        if (playType == 1) {
            UserActionPoster.getInstance(VideoView_TV.this).postStatus("0101", channelId, "" + flag,
                    streamType == 0 ? "http" : "hls");
        } else if (playType == 4) {
            UserActionPoster.getInstance(VideoView_TV.this).postStatus("0102", channelId, "" + flag,
                    streamType == 0 ? "http" : "hls");
        } else {
            if (currentEvent == null)
                return;
            UserActionPoster.getInstance(VideoView_TV.this).postStatus("0103", currentEvent.getEvent_id(), "" + flag,
                    "http");
        }
    }

    /**
     * Decides what follows the post-roll or the end of the stream. Live does nothing and time
     * shift reloads the channel as live. Lookback moves startTime to the end of the finished event
     * and clears eventId, so loadEventList picks the next event and starts it, or switches to live
     * if that event is on air.
     */
    private void playNextAfterAds() {
        if (playType == 1) {
            return;
        } else if (playType == 4) {
            playType = 1;
            loadChannelInfo(channelId);
        } else if (playType == 5) {
            startTime = eventDetail.getEnd_time() + "";
            eventId = "";
            loadEventList();
        }
    }

    /**
     * Shows a RemindFragment of the given type in the holder, reusing one already there. Type 3
     * becomes type 1 when logged out. The controls stay up for an hour so its buttons remain
     * reachable.
     */
    private void showRemindFragment(int remindType) {
        if (remindType == 3 && AppConfig.loginState <= 0) {
            showRemindFragment(1);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.remind_fragmentholder);
        remindFragmentHolder.setVisibility(View.VISIBLE);
        mediaController.showFor(3600000);
        RemindFragment remindFragment;
        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(remindType);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setRemindType(remindType);
        }
        remindFragment.setRemindListener(remindListener);
        // The state-loss commit lets network callbacks show reminders even after the activity
        // state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remind_fragmentholder, remindFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the login prompt dialog of type 104.
     */
    @Override
    public void showLoginDialog() {
        MessageDialog.newInstance(104).show(getSupportFragmentManager(), "videoview");
    }

    /**
     * Puts a new PlayLoadingFragment in the remind holder, replacing whatever was there, and hides
     * the controls.
     */
    private void showPlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        remindFragmentHolder.setVisibility(View.VISIBLE);
        mediaController.hideControls();
        boolean reused = fragment instanceof PlayLoadingFragment;
        PlayLoadingFragment loadingFragment = new PlayLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, loadingFragment).commitAllowingStateLoss();
    }

    /**
     * Removes the loading fragment only when it is the one shown; a RemindFragment in the holder
     * is left alone.
     */
    private void hidePlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        if (fragment instanceof PlayLoadingFragment && remindFragmentHolder.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            remindFragmentHolder.setVisibility(View.INVISIBLE);
            mediaController.hideControls();
        }
    }

    /**
     * Time shift keeps its player, stores the offset and drops the completion listener, so a stall
     * is not treated as the end. Other modes stop playback, and live offers a reload.
     */
    private void onNetworkLost() {
        networkConnected = false;
        if (playType == 4) {
            seekTime = ((playerView.getPresentTime() - playerView.getStartTime()) / 1000) + "";
            playerView.setOnCompletionListener(null);
            return;
        }
        playerView.stopPlayback();
        if (playType == 1) {
            showRemindFragment(4);
        }
    }

    /**
     * Asks the server for its UTC seconds and stores the device-minus-server gap in timeDelay and
     * the controller. Example: device 1000 and server 990 give 10.
     */
    private void syncServerTime() {
        ApiClient.getInstance().getServerTime(new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String r) {
                if (!TextUtils.isEmpty(r)) {
                    try {
                        JSONObject json = new JSONObject(r);
                        if (json.getInt("ret") == 0) {
                            long deviceTime = json.getInt("utc");
                            timeDelay = (System.currentTimeMillis() / 1000) - deviceTime;
                            System.out.println("enw timeDelay: " + timeDelay);
                            mediaController.setTimeDelay(timeDelay);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reloads the user's orders after an order change and sets an alarm for the first one starting
     * more than orderReminderSeconds from now. It is static, so it keeps no reference to the
     * screen.
     */
    static void syncOrders() {
        ApiClient.getInstance().getOrderList(1, 1, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String r) {
                if (r != null) {
                    OrderListObject ol = JsonUtil.fromJson(r, OrderListObject.class);
                    if (ol != null && ol.getOrderInfoList() != null) {
                        Iterator<OrderListObject.OrderInfo> iterator = ol.getOrderInfoList().iterator();
                        while (iterator.hasNext()) {
                            OrderListObject.OrderInfo oi = iterator.next();
                            // Only the first order starting more than orderReminderSeconds from now
                            // gets an alarm.
                            if (oi.getStart_time() - TimeUtil.currentTimeSeconds() > AppConfig.orderReminderSeconds) {
                                MobileApplication.instance.setAlarm(oi);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * True while the error layout replaces the player; enterFullScreen checks it.
     */
    private boolean errorViewShown = false;

    /**
     * Hides the error layout and restores the player and list; in tvMode it does nothing.
     */
    private void hideErrorView() {
        if (tvMode)
            return;
        errorViewShown = false;
        findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
        channelDescList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
    }

    /**
     * Each of the three error toasts shows once until a successful channel load clears the flags.
     */
    boolean dataErrorToastShown = false;

    boolean networkErrorToastShown = false;

    boolean serverErrorToastShown = false;

    /**
     * Replaces the player and list with the error layout. Flag 1 means data error, -1 no network,
     * and any other value a server error; each shows its toast once. In tvMode nothing is shown.
     */
    private void showErrorView(int flag) {
        if (tvMode)
            return;
        errorViewShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
        findViewById(R.id.video_wrap).setVisibility(View.GONE);
        channelDescList.setVisibility(View.GONE);
        ImageView img = (ImageView) findViewById(R.id.netword_disable_image);
        TextView msg = (TextView) findViewById(R.id.error_msg);
        TextView upperMsg = (TextView) findViewById(R.id.netword_disable_text);
        if (flag == 1) {
            img.setBackground(getResources().getDrawable(R.drawable.image_service_exception));
            msg.setText("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            upperMsg.setText("\u6570\u636e\u5f02\u5e38");
            if (!dataErrorToastShown) {
                showToast("\u6570\u636e\u8bbf\u95ee\u5f02\u5e38");
                dataErrorToastShown = true;
            }
        } else if (flag == -1) {
            img.setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
            msg.setText("\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            upperMsg.setText("\u7f51\u7edc\u672a\u8fde\u63a5");
            if (!networkErrorToastShown) {
                showToast("\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                networkErrorToastShown = true;
            }
        } else {
            img.setBackground(getResources().getDrawable(R.drawable.image_server_return_false));
            msg.setText("\u540e\u53f0\u8fd4\u56de\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            upperMsg.setText("\u540e\u53f0\u8fd4\u56de\u9519\u8bef");
            if (!serverErrorToastShown) {
                serverErrorToastShown = true;
                showToast("\u9875\u9762\u540e\u53f0\u8fd4\u56de\u9519\u8bef");
            }
        }
        // The bottom refresh button rebuilds the views and calls onResume directly, like the top
        // one.
        findViewById(R.id.refresh_again).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideErrorView();
                initViews();
                onResume();
            }
        });
    }

    /**
     * True when any network known to ConnectivityManager is CONNECTED, not only the active one;
     * ordering and favorites use it.
     */
    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===\u72b6\u6001===" + info[i].getState());
                    System.out.println(i + "===\u7c7b\u578b===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Shows a toast with duration value 2000, centred except in tvMode.
     */
    @SuppressLint("NewApi")
    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, 2000);
        if (!tvMode)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
