/*
 * Plays a recorded broadcast of a room in a KSYTextureView with the anchor's details, a seek bar
 * and a danmu (chat) overlay synced to the playback time. onCreate reads the intent extras and
 * starts a chain of asynchronous requests that ends in startPlayback. startPlayback builds the
 * stream URL and prepares the player, and the player starts itself once prepared. After that,
 * uiHandler refreshes the position, the time labels and the due danmu about once a second, and
 * ProgressHandler fetches danmu in 540-second windows. The play/pause button, onPause and onResume
 * share the paused flag and the two handlers' message queues, and most failed loading steps show a
 * message and finish the activity.
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.mobile.ActivityRegistry;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AuthorityInfo;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.util.JsonUtil;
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
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog.DialogBuilder;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.protocol.chunk.ServiceHelper;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.IMediaPlayer.OnBufferingUpdateListener;
import com.ksyun.media.player.IMediaPlayer.OnCompletionListener;
import com.ksyun.media.player.IMediaPlayer.OnErrorListener;
import com.ksyun.media.player.IMediaPlayer.OnInfoListener;
import com.ksyun.media.player.IMediaPlayer.OnPreparedListener;
import com.ksyun.media.player.IMediaPlayer.OnSeekCompleteListener;
import com.ksyun.media.player.IMediaPlayer.OnVideoSizeChangedListener;
import com.ksyun.media.player.KSYTextureView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLookBackActivity_KSY extends BaseActivity
{
    /**
     * Scale of the seek bar: playback positions are mapped onto 0..10000, so one step is 1/10000
     * of the duration, e.g. 360 ms of a one-hour video.
     */
    private static int PROGRESS_MAX = 10000;
    /**
     * Log tag passed to every Logger and Log call in this class.
     */
    public static String TAG = VideoLookBackActivity_KSY.class.getSimpleName();
    private ImageView anchorHeaderImage;
    private TextView anchorNameView;
    private TextView roomIdView;
    private TextView infoView;

    private KSYTextureView videoView;

    /*弹幕*/
    private RecyclerView danmuRecyclerView;

    private ImageView playPauseIcon;

    /**
     * 播放进度
     */
    private TextView startTimeView;
    private TextView endTimeView;
    private HProgressBar progressBar;

    private View shareLayout;
    private View closeLayout;

    /**
     * 缓冲动画
     */
    private PageStateLayout pageStateLayout;
    private View loadingView;
    private TextView progressTextView;

    /**
     * Read from the "anchor_user_id" extra; used to load the anchor profile and compared with
     * AppConfig.userId before opening the anchor card.
     */
    private String anchorUserId;//主播ID
    /**
     * Starts as the "PARAM_ROOM_ID" extra, but loadAnchorInfo may replace it with the room id from
     * the anchor's profile before any room request is made.
     */
    private String roomId;

    private DanmuAdapter danmuAdapter;

    /**
     * The program being played. It comes from the intent extra when fromPage is 1; otherwise
     * loadRoomEvents overwrites it with the first listed event. Sharing, the URL, the danmu
     * requests and the danmu windows all read it, and null stops each of them.
     */
    private RoomEventItem roomEvent;
    /**
     * Filled by loadAuthorityInfo and read again by verifyAuthority once playback has been
     * started.
     */
    AuthorityInfo authorityInfo;
    private int fromPage = 2;//1 直接使用传入的节目  其他 获取回看节目列表
    /**
     * Set only by the play/pause button. onPause leaves it false, so a video that was paused by
     * leaving the screen resumes on return, while one the user paused stays paused.
     */
    private boolean paused = false;
    /**
     * Size captured in onPrepared; while it is still 0 the size-change listener ignores every
     * event.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Views are bound and the player listeners are set before loadAnchorInfo issues its first
     * request, because every response callback writes into those views or ends in startPlayback.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole activity, not only while the player reports that
        // it is playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityRegistry.register(this, VideoLookBackActivity_KSY.class.getSimpleName());
        setContentView(R.layout.activity_video_lookback_ksy);
        anchorUserId = getIntent().getStringExtra("anchor_user_id");
        roomId = getIntent().getStringExtra("PARAM_ROOM_ID");
        roomEvent = (RoomEventItem) getIntent().getSerializableExtra("RoomEventItem");
        fromPage = getIntent().getIntExtra("from_page", 2);
        // Created before any request is sent, because startPlayback and the resume paths post to
        // it and only check it for null.
        progressHandler = new ProgressHandler(this);
        initViews();
        loadAnchorInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only a playing video is touched: the per-second refresh and the danmu fetch loop are
        // both cancelled, so no requests or UI updates run in the background.
        if (videoView.isPlaying())
        {
            /*销毁时为null*/
            if (uiHandler != null)
            {
                uiHandler.removeMessages(0);
            }
            playPauseIcon.setImageResource(R.drawable.live_icon_play);
            videoView.pause();
            if (progressHandler != null)
            {
                progressHandler.removeCallbacksAndMessages(null);
            }

        }
    }

    /**
     * True until the first onResume completes. On that first resume the player is not yet
     * prepared, and onPrepared starts it instead.
     */
    boolean firstResume = true;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts only when the video is stopped, the user did not pause it and this is not the
        // resume that follows onCreate.
        if (!videoView.isPlaying() && !paused && !firstResume)
        {
            playPauseIcon.setImageResource(R.drawable.live_icon_stop);
            videoView.start();
            if (progressHandler != null)
            {
                progressHandler.removeCallbacksAndMessages(null);
                // Message 1 moves the danmu window to the current playback second instead of
                // continuing from the last window.
                progressHandler.sendEmptyMessage(1);
            }
        }
        // The existing refresh message is removed first, because each updateProgress posts another
        // one; sending without removing would run two one-second loops side by side.
        if (!paused && !firstResume && uiHandler != null)
        {
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessage(0);
        }
        firstResume = false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The player is stopped and released, and both handlers are emptied, so no delayed refresh
        // or danmu message reaches a released player.
        if (videoView != null)
        {
            videoView.stop();
            videoView.release();
        }

        if (progressHandler != null)
        {
            progressHandler.removeCallbacksAndMessages(null);
        }

        if (uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initViews()
    {
        anchorHeaderImage = (ImageView) findViewById(R.id.anchor_header_image);
        anchorNameView = (TextView) findViewById(R.id.bo_anchor_name);
        roomIdView = (TextView) findViewById(R.id.bo_room_id);
        infoView = (TextView) findViewById(R.id.bo_info);
        infoView.setVisibility(View.GONE);

        videoView = (KSYTextureView) findViewById(R.id.bo_video_surface);
        danmuRecyclerView = (RecyclerView) findViewById(R.id.danmu_recyclerView);

        playPauseIcon = (ImageView) findViewById(R.id.icon_puase);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        progressBar = (HProgressBar) findViewById(R.id.progress_bar);
        shareLayout = findViewById(R.id.icon_share_layout);
        closeLayout = findViewById(R.id.icon_close_layout);

        pageStateLayout = (PageStateLayout) findViewById(R.id.layout_page_state);
        loadingView = findViewById(R.id.videoview_loading_view);
        // Hidden until the player reports MEDIA_INFO_BUFFERING_START.
        loadingView.setVisibility(View.GONE);
        progressTextView = (TextView) findViewById(R.id.progress_text);
        playPauseIcon.setOnClickListener(playClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the newest danmu at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        danmuRecyclerView.setLayoutManager(layoutManager);

        // The placeholder stays up until onPrepared hides it, which covers the whole request chain
        // plus stream preparation.
        pageStateLayout.showLoading();
        initPlayer();
        initDanmu();
        initListeners();
    }

    /**
     * 控件事件方法
     */
    private void initListeners()
    {
        closeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (videoView != null)
                {
                    // Releases the player before finishing; onDestroy then also stops and releases
                    // it.
                    videoView.release();
                }
                finish();
            }
        });
        shareLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing needs the event id and poster, so it does nothing until an event has
                // been loaded.
                if (roomEvent == null)
                {
                    return;
                }

                SharePopupWindow sharePopupWindow = new SharePopupWindow(VideoLookBackActivity_KSY.this, false,
                        anchorNameView.getText().toString(),
                        roomId,
                        roomEvent.event_id + "",
                        roomEvent.poster_list.getPostUrlBySize(AppConfig.posterSizeLarge),
                        SharePopupWindow.ShareOrientation.PORTRAIT
                        , null);
                sharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        anchorHeaderImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping one's own avatar does nothing; the id is compared as a string, so
                // AppConfig.userId is concatenated to text first.
                if (anchorUserId.equals("" + AppConfig.userId))//不能点击自己
                {
                    return;
                }
                AnchorFragment anchorDialog = AnchorFragment.newInstance(roomId, anchorUserId + "");
                anchorDialog.show(getSupportFragmentManager(), "AnchorFragment");
            }
        });
    }

    private void initPlayer()
    {
        videoView.setScreenOnWhilePlaying(true);
        videoView.setTimeout(10, 60);
        videoView.setOnPreparedListener(new OnPreparedListener()
        {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer)
            {
                Logger.debug(TAG, "==================onPrepared");
                // Stored so that onVideoSizeChanged can tell a real change from the first size
                // report.
                videoWidth = videoView.getVideoWidth();
                videoHeight = videoView.getVideoHeight();
                videoView.setVideoScalingMode(2);
                if (pageStateLayout != null)
                {
                    //隐藏播放占位图
                    pageStateLayout.hideLoading();
                }
                // Playback begins without user action as soon as preparation ends, which is why
                // onResume skips its first call.
                videoView.start();

            }
        });
        videoView.setOnInfoListener(new OnInfoListener()
        {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra)
            {
                // A buffering start shows the loading overlay with its text, and a buffering end
                // hides it; returning false leaves the event to the player's own handling.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START)
                {
                    //开始
                    Logger.debug(TAG, "what:MEDIA_INFO_BUFFERING_START");
                    if (loadingView != null)
                    {
                        if (loadingView.getVisibility() != View.VISIBLE)
                        {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        if (progressTextView != null)
                        {
                            progressTextView.setText("加载中...");
                        }
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END)
                {
                    Logger.debug(TAG, "what:MEDIA_INFO_BUFFERING_END");
                    if (loadingView != null)
                    {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        videoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i)
            {
            }
        });
        videoView.setOnErrorListener(new OnErrorListener()
        {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1)
            {
                Logger.debug(TAG, "==================onError errorCode: " + i);
                //最好根据错误码处理，暂时不处理
                showDialogAndFinish("播放异常");
                // Returning true marks the error as handled after the dialog is shown.
                return true;
            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer)
            {
                Logger.debug(TAG, "onCompletion ");
                showDialogAndFinish("播放完成");
            }
        });
        videoView.setOnSeekCompleteListener(new OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(IMediaPlayer mp)
            {
                Logger.debug(TAG, "onSeekComplete ");
                if (videoView != null)
                {
                    long position = videoView.getCurrentPosition();
                    Logger.debug(TAG, "seek complete position is " + position);
                }

            }
        });
        videoView.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen)
            {
                // Ignored until onPrepared has recorded a size. After that, only an actual change
                // in width or height re-reads the size from the player and reapplies the scaling
                // mode.
                if (videoWidth > 0 && videoHeight > 0)
                {
                    if (width != videoWidth || height != videoHeight)
                    {
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();
                        if (videoView != null)
                        {
                            videoView.setVideoScalingMode(2);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载主播信息
     */
    private void loadAnchorInfo()
    {
        // First step of the loading chain. The response is parsed as UserInfoObject, and ret 0
        // counts as success.
        LiveApiClient.getInstance().getUserInfo(1, anchorUserId, new JSONApiHelper.StringResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                Logger.debug(TAG, "getAnchorInfo:" + response);
                if (response != null)
                {
                    UserInfoObject userInfoObject = JsonUtil.fromJson(response, UserInfoObject.class);
                    if (userInfoObject != null && userInfoObject.ret == 0)
                    {
                        Glide.with(VideoLookBackActivity_KSY.this)
                                .load(userInfoObject.getIcon_url().getIcon_140())
                                .transform(new CircleCropTransformation(VideoLookBackActivity_KSY.this))
                                .into(anchorHeaderImage);
                        anchorNameView.setText(userInfoObject.getNick_name());

                        // Category name plus a suffix; loadRoomInfo later appends the program date
                        // to this same text.
                        infoView.setText(LiveConstants.getCategoryNameById(userInfoObject.getSubtype()) + "频道");

                        if (userInfoObject.getRoomId() == 0)
                        {
                            Logger.warn(TAG, "接口返回房间号异常!!!");
                        }
                        // The server room id wins when the intent gave none or the server id is
                        // positive. With the intent "123" and the server 456, roomId becomes
                        // "456"; with the server 0 it stays "123"; with no intent id and the
                        // server 0 it becomes "0".
                        if (TextUtils.isEmpty(roomId) || userInfoObject.getRoomId() > 0)
                        {
                            roomId = userInfoObject.getRoomId() + "";
                        }
                        roomIdView.setText("@" + roomId);

                        // Loading runs in a chain: anchor info, then room events (unless fromPage
                        // is 1), then room info, then authority, then the network check, and
                        // finally playback. Each failing step ends the activity.
                        if (fromPage == 1)
                        {
                            // With fromPage 1, the event from the intent is played, so the event
                            // list is not requested.
                            loadRoomInfo();
                        } else
                        {
                            loadRoomEvents();
                        }
                    } else
                    {
                        Log.i(TAG, "GET ANCHOR INFO ERROR");
                        if (userInfoObject != null)
                        {
                            ToastUtils.show(VideoLookBackActivity_KSY.this, "获取数据异常【" + userInfoObject.ret + "】");
                        } else
                        {
                            ToastUtils.show(VideoLookBackActivity_KSY.this, "获取数据异常");
                        }

                        // Any non-zero ret or unparsable body ends the page after the toast.
                        finish();
                    }
                } else
                {
                    ToastUtils.show(VideoLookBackActivity_KSY.this, "获取数据异常");
                    finish();
                }
            }
        });
    }

    /**
     * 获取房间信息
     */
    private void loadRoomInfo()
    {
        // Only ret is checked from the room info; a good reply with an event loaded moves on to
        // the authority request.
        LiveApiClient.getInstance().getRoomInfo(roomId, new JSONApiHelper.StringResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                if (response != null)
                {
                    RoomInfoResponse infoResponse = JsonUtil.fromJson(response, RoomInfoResponse.class);
                    if (infoResponse == null || infoResponse.ret != 0)
                    {
                        Logger.debug(TAG, "获取房间信息失败 ret！=0");
                        showToastAndFinish("获取信息失败");
                    } else if (roomEvent != null)
                    {
                        loadAuthorityInfo();
                    }
                } else
                {
                    Logger.debug(TAG, "获取房间信息失败 content==null");
                    showToastAndFinish("获取信息失败");
                }
            }
        });

        // This runs right after the request is queued, before its response arrives. A missing
        // event ends the page here even though the response callback may still fire.
        if (roomEvent == null)
        {
            showToastAndFinish("获取数据异常");
            return;
        }

        String date = TimeUtil.formatDotDate(roomEvent.start_time);
        // Appends the program date to the category text. For example, a category text of "X频道"
        // becomes "X频道/" followed by the formatted date of start_time.
        infoView.setText(String.format(Locale.getDefault(), "%s/%s", infoView.getText(), date));
    }

    /**
     * 获取回看节目列表，取第一条
     */
    private void loadRoomEvents()
    {
        // Requests the room's look-back events; only the first entry of the reply is used, and it
        // replaces any event passed in by the intent.
        LiveApiClient.getInstance().getRoomEventList(roomId, 1, 10, new JSONApiHelper.StringResponseListener()
        {
            @Override
            public void onResponse(String content)
            {

                Logger.debug(TAG, "getRoomEventList content:" + content);
                if (content != null)
                {
                    RoomEventListResponse response = JsonUtil.fromJson(content, RoomEventListResponse.class);
                    // A null body, a non-zero ret or a missing list all end the page; an empty
                    // list ends it with its own message.
                    if (response == null || response.ret != 0 || response.event_list == null)
                    {
                        showToastAndFinish("获取数据异常");
                    } else
                    {

                        if (response.event_list.size() > 0)
                        {
                            roomEvent = response.event_list.get(0);
                            loadRoomInfo();
                        } else
                        {
                            showToastAndFinish("暂无直播回看节目");
                        }

                    }
                } else
                {
                    showToastAndFinish("获取数据异常");
                }
            }
        });
    }

    /**
     * 获取节目详情
     */
    private void loadEventDetail()
    {
        // Called from startPlayback; the reply is only logged and changes no state.
        LiveApiClient.getInstance().getEventInfo(roomEvent.event_id + "", new JSONApiHelper.StringResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                Logger.debug(TAG, response);
            }
        });
    }


    private void loadAuthorityInfo()
    {
        // The reply carries the play token, which is passed through the network check into the
        // stream URL.
        LiveApiClient.getInstance().getAuthorityInfo("lookback", roomEvent.event_id + "", 1,
                new JSONApiHelper.StringResponseListener()
                {
                    @Override
                    public void onResponse(String content)
                    {
                        if (content != null)
                        {
                            // 响应中含播放令牌，不输出原文
                            Logger.debug(TAG, "get_authority_info received");
                            // Kept in a field because verifyAuthority reads it after playback has
                            // been set up.
                            authorityInfo = JsonUtil.fromJson(content, AuthorityInfo.class);
                            // On failure this logs and ends the page, like the other steps.
                            if (authorityInfo == null || authorityInfo.getRet() != 0)
                            {
                                Logger.debug(TAG, "getAuthorityInfo 获取数据异常 ret="
                                        + (authorityInfo == null ? "null" : String.valueOf(authorityInfo.ret)));
                                showToastAndFinish("获取数据异常");
                            } else
                            {
                                checkNetworkAndPlay(authorityInfo.getPlay_token());
                            }
                        } else
                        {
                            Logger.debug(TAG, "getAuthorityInfo 获取数据异常 content =null");
                            showToastAndFinish("获取数据异常");
                        }
                    }
                });
    }

    private void verifyAuthority(AuthorityInfo info)
    {
        // Sends the auth random serial from the authority reply. The outcome is only logged, and
        // playback has already been prepared when this runs.
        LiveApiClient.getInstance().verifyAuthority("lookback", roomEvent.event_id + "", 1, info.getAuth_random_sn(),
                new JSONApiHelper.StringResponseListener()
                {
                    @Override
                    public void onResponse(String s)
                    {
                        if (s != null)
                        {
                            Log.i(TAG, "authority_verify: " + s);
                            try
                            {
                                JSONObject j = new JSONObject(s);

                                // getInt throws JSONException when "ret" is missing or not a
                                // number; that case is caught below and only printed.
                                if (j.getInt("ret") == 0)
                                {
                                    Logger.debug(TAG, "鉴权验证成功！");
                                } else
                                {
                                    Logger.debug(TAG, " 鉴权验证失败");
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            Logger.debug(TAG, "鉴权验证失败");
                        }
                    }
                });
    }

    /**
     * 如果不是wifi环境,询问是否需要播放
     */
    private void checkNetworkAndPlay(String playToken)
    {
        // Type 0 ends the page, type 4 plays at once, and types 1 to 3 go through the non-wifi
        // reminder settings.
        int type = NetworkUtil.getNetworkType(this);
        Log.i(TAG, "getNetWorkType:  " + type);
        switch (type)
        {
            case 0:
                showDialogAndFinish("当前网络不可用！");
                break;

            case 1:
            case 2:
            case 3:
            {
                SharedPreferences spf = getSharedPreferences(
                        AppConfig.settingsPrefsName, MODE_PRIVATE);
                SharedPreferences.Editor e = spf.edit();
                // "nonwifiremind" defaults to 1 and "isRemind" to false when unset.
                int remind = spf.getInt("nonwifiremind", 1);
                Boolean isremind = spf.getBoolean("isRemind", false);
                // Plays without asking when the reminder setting is anything other than 0 or 1, or
                // when it is 0 and the prompt was already shown once. With 0, the first visit
                // marks isRemind and shows the dialog, and later visits play directly. With 1, the
                // dialog is shown every time.
                if ((remind != 0 && remind != 1) || (remind == 0 && isremind))
                {
                    Log.i(TAG, "go to play..");
                    startPlayback(playToken);
                }
                else
                {
                    Log.i(TAG, "in remind");
                    if (remind == 0)
                        e.putBoolean("isRemind", true).commit();
                    showNonWifiDialog(playToken);
                }
                break;
            }

            case 4:
                startPlayback(playToken);
                break;

        }
    }

    /**
     * Not cancelable, so the user must choose: the left button leaves the page, the right one
     * starts playback with the same token.
     */
    private void showNonWifiDialog(final String playToken)
    {
        String title = "当前使用的不是wifi网络，是否继续播放？";
        DialogBuilder sysBuilder = new DialogBuilder(this);
        sysBuilder.setHeightRatio(0.2f).setWidthRatio(0.65f).setCancelable(false)
                .setTitleColor(this.getResources().getColor(R.color.black_light))
                .setContent(title)
                .setContentColor(this.getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(this.getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(this.getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener()
                {
                    @Override
                    public void onLeftClick(View view, Dialog dialog)
                    {
                        dialog.dismiss();
                        // Backing out finishes the activity, so declining mobile data ends the
                        // page.
                        onBackPressed();
                    }

                    @Override
                    public void onRightClick(View view, Dialog dialog)
                    {
                        dialog.dismiss();
                        startPlayback(playToken);
                    }
                })
                .build().show();
    }

    /**
     * Last step of the chain. It checks the event and its URLs, sets up the seek bar, builds the
     * URL, prepares the player, then starts the progress refresh and the danmu loop.
     */
    private void startPlayback(String playToken)
    {
        //播放回看节目
        if (roomEvent == null)
        {
            ToastUtils.show(this, "获取播放节目失败");
            finish();
            return;
        }

        // Only the first demand URL is used; an empty or missing list ends the page.
        if (roomEvent.demand_url == null || roomEvent.demand_url.size() == 0)
        {
            Logger.warn(TAG, "demand_url is empty");
            ToastUtils.show(this, "播放地址错误");
            finish();
            return;
        }

        loadEventDetail();

        //播放进度条
        initSeekBar();

        // ProgressHandler uses end_time minus start_time as the program length and compares it
        // with danmu times in seconds.
        long starttime = roomEvent.start_time;
        long endtime = roomEvent.end_time;


        //点播链接
        Uri.Builder builder = Uri.parse(roomEvent.demand_url.get(0)).buildUpon();
        // The access token, play token, event id, look-back type, HLS protocol, both times in
        // compact form and the device id are all appended as query parameters to the first demand
        // URL.
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("programid", roomEvent.event_id + "");
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("protocol", "hls");
        builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(starttime));
        builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endtime));
        builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
        String playUrl = builder.build().toString();
        // 播放地址带有令牌，只输出不含参数的地址
        Logger.log("playUrl:" + roomEvent.demand_url.get(0));
        // A failure to set the source is only logged; prepareAsync still runs and any player error
        // reaches the error listener.
        try
        {
            videoView.setDataSource(playUrl);
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        // Asynchronous: onPrepared hides the placeholder and starts the video.
        videoView.prepareAsync();
        verifyAuthority(authorityInfo);
        // The first call starts the one-second refresh loop, because updateProgress re-posts
        // itself. Division by a zero duration here is done in float, so it does not throw.
        updateProgress();

        if (progressHandler != null)
        {
            progressHandler.removeCallbacksAndMessages(null);
            // The first message 0 starts from danmuEndTime 1: the window becomes 1 to 541 seconds,
            // and the next fetch follows 540 seconds later.
            progressHandler.sendEmptyMessage(0);
        }

    }

    private void initDanmu()
    {
        // The adapter starts empty; the system notice is added first, so it is always the top
        // entry.
        this.danmuAdapter = new DanmuAdapter(this, new ArrayList<DanmuContentItem>(), danmuRecyclerView);
        danmuRecyclerView.setAdapter(danmuAdapter);

        DanmuContentItem systemItem = new DanmuContentItem();
        systemItem.nick_name = getString(R.string.system_notice_name);
        systemItem.content = LiveConstants.getSystemNoticeContent();
        danmuAdapter.addMessage(systemItem);
    }

    /*************************弹幕**********************************/

    /**
     * 弹幕请求的起始时间（秒）
     */
    private long danmuStartTime = 0;
    /**
     * 弹幕请求的结束时间（秒）
     */
    private long danmuEndTime = 1;

    /*按播放时间显示的弹幕*/
    private List<DanmuContentItem> danmuList = new ArrayList<>();


    /**
     * Requests the danmu for the window from danmuStartTime to danmuEndTime for the current event.
     * Items are only stored here; updateProgress shows them when their second is reached.
     */
    private void loadDanmu()
    {
        if (roomEvent == null)
        {
            return;
        }


        Logger.debug(TAG, "获取弹幕start");

        LiveApiClient.getInstance().getDanmuList(this, null, roomEvent.event_id + "", danmuStartTime, danmuEndTime,
                DanmuResponse.class,
                new ServiceHelper.ResponseCallback<DanmuResponse>()
                {
                    @Override
                    public void onResponse(boolean success, DanmuResponse response)
                    {
                        // A null reply is logged and dropped; a reply with a non-zero ret is
                        // dropped without logging.
                        if (response == null)
                        {
                            Logger.debug(TAG, "获取弹幕失败");
                            return;
                        }

                        if (response.ret == 0)
                        {
                            // The callback may run off the main thread, so the time-indexed list is
                            // updated on the UI thread.
                            final List msgList = response.msglist;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Logger.info(TAG, "update danmu...");
                                    danmuList.addAll(msgList);
                                }
                            });
                        }
                    }
                });
    }


    /*************************进度条**********************************/

    ProgressHandler progressHandler;

    /**
     * Sets the bar scale and wires dragging to seeking. During a drag the refresh loop is stopped
     * so it does not overwrite the thumb; on release the player seeks and updateProgress restarts
     * the loop.
     */
    private void initSeekBar()
    {
        progressBar.setMax(PROGRESS_MAX);
        progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            // Kept between the callbacks of this listener, so the last dragged value is what
            // onStopTrackingTouch seeks to.
            long seekPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Changes made by updateProgress through setProgress arrive with fromUser false
                // and are skipped, so the regular refresh never triggers a seek.
                if (!fromUser)
                {
                    return;
                }

                long duration = videoView.getDuration();
                // Multiplying before dividing keeps precision in long arithmetic: with a duration
                // of 3,600,000 ms and progress 2500, seekPosition is 900,000 ms.
                seekPosition = duration * progress / PROGRESS_MAX;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (uiHandler != null)
                {
                    uiHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                Logger.debug(TAG, "onStopTrackingTouch seek to:" + seekPosition);
                videoView.seekTo(seekPosition);
                updateProgress();
            }
        });
    }

    /**
     * Holds the activity through a WeakReference, because its messages can wait up to 540 seconds.
     * Message 0 moves the danmu window forward from its last end; message 1 re-anchors the window
     * at the playback position.
     */
    static class ProgressHandler extends Handler
    {
        WeakReference<VideoLookBackActivity_KSY> activityRef;

        public ProgressHandler(VideoLookBackActivity_KSY activity)
        {
            activityRef = new WeakReference<VideoLookBackActivity_KSY>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            final VideoLookBackActivity_KSY activity = activityRef.get();

            // The activity has been collected, so the message is dropped.
            if (activity == null)
            {
                return;
            }

            //每9分钟调用
            if (msg.what == 0)
            {
                if (activity.roomEvent == null)
                {
                    return;
                }

                // Program length, compared against the danmu window bounds in seconds.
                long duration = activity.roomEvent.end_time - activity.roomEvent.start_time;

                // Advances the window by 540 seconds, capped at the length. For a length of 1000:
                // 1–541, then 541–1000, then start reaches 1000, nothing is loaded and the loop
                // stops.
                if (activity.danmuEndTime <= duration)
                {
                    activity.danmuStartTime = activity.danmuEndTime;
                    activity.danmuEndTime = activity.danmuEndTime + 540;

                    if (activity.danmuEndTime > duration)
                    {
                        activity.danmuEndTime = duration;
                    }

                    if (activity.danmuStartTime < duration)
                    {
                        activity.loadDanmu();
                        // Rescheduled only while a window was loaded, so the loop ends by itself
                        // once the program end is reached.
                        sendEmptyMessageDelayed(0, 540 * 1000);
                    }
                }
            }
            /*恢复播放时*/
            else if (msg.what == 1)
            {
                if (activity.roomEvent == null)
                {
                    return;
                }

                // On resume, the window starts at the current playback second and spans up to
                // 540 seconds from there. With the position at 300 s, the window is 300–840.
                long duration = activity.roomEvent.end_time - activity.roomEvent.start_time;

                if (activity.danmuEndTime <= duration)
                {
                    // The position in milliseconds becomes whole seconds for the window start.
                    activity.danmuStartTime = activity.videoView.getCurrentPosition() / 1000;
                    activity.danmuEndTime = activity.danmuStartTime + 540;

                    if (activity.danmuEndTime > duration)
                    {
                        activity.danmuEndTime = duration;
                    }

                    if (activity.danmuStartTime < duration)
                    {
                        activity.loadDanmu();
                        // From here the regular message 0 loop continues onward from this window's
                        // end.
                        sendEmptyMessageDelayed(0, 540 * 1000);
                    }
                }
            }
        }
    }

    /**
     * Message 0 runs updateProgress, which posts the next message 0 one second later, forming the
     * refresh loop. Pausing, dragging and onDestroy stop the loop by removing these messages.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 判断消息码是否是刷新播放时间的消息
            if (msg.what == 0)
            {
                updateProgress();
            }
        }
    };

    /**
     * Toggles playback. Pausing sets paused, stops the refresh and the danmu loop and shows the
     * play icon. Playing clears paused, restarts the refresh, shows the stop icon and re-anchors
     * danmu with message 1.
     */
    OnClickListener playClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {

            if (videoView.isPlaying())
            {
                uiHandler.removeMessages(0);
                paused = true;

                playPauseIcon.setImageResource(R.drawable.live_icon_play);
                videoView.pause();
                if (progressHandler != null)
                {
                    progressHandler.removeCallbacksAndMessages(null);
                }
            } else
            {
                uiHandler.sendEmptyMessage(0);
                paused = false;
                playPauseIcon.setImageResource(R.drawable.live_icon_stop);
                videoView.start();
                if (progressHandler != null)
                {
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler.sendEmptyMessage(1);
                }
            }
        }
    };


    /**
     * Reads position and duration in milliseconds, updates the bar and both labels, schedules the
     * next tick and hands the adapter the stored danmu whose time equals the current second.
     * Returns the position truncated to int.
     */
    protected int updateProgress()
    {

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        Logger.debug(TAG, "position:" + position);
        Logger.debug(TAG, "duration:" + duration);
        // With a position of 900,000 ms and a duration of 3,600,000 ms, the ratio is 0.25 and the
        // bar is set to 2500.
        progressBar.setProgress((int) (((float) position / duration) * PROGRESS_MAX));
        String now = formatTime(position);
        String end = formatTime(duration);

        startTimeView.setText(now);
        endTimeView.setText(end);
        // This posting is what keeps the refresh loop alive; each caller restarts the loop this
        // way.
        uiHandler.sendEmptyMessageDelayed(0, 1000);

        if (danmuList != null && danmuList.size() > 0)
        {
            List<DanmuContentItem> list = new ArrayList<>();

            for (DanmuContentItem item : danmuList)
            {
                // Only items whose time matches the whole second of the position are picked; e.g.
                // a position of 12,345 ms selects items with time 12.
                if (item.time == position / 1000)
                {
                    list.add(item);
                }
            }
            // Called even when nothing matched, with an empty list.
            danmuAdapter.addNewMessages(list);
        }
        return (int) position;
    }

    /**
     * 把毫秒转成时：分：秒
     */
    private String formatTime(long time)
    {
        // Hours are not wrapped at 24: for example, 3,725,000 ms gives 3725 s, shown as 01:02:05.
        long allseconds = time / 1000;
        long seconds = allseconds % 60;
        long mimutes = allseconds / 60 % 60;
        long hours = allseconds / 3600;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mimutes, seconds);
    }

}
