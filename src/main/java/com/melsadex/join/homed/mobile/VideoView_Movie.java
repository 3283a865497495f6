/*
 * Reads the intent extras and wires the player, its controller and the buttons. It then loads the
 * series list when series_id is given, or the episode directly otherwise. loadSeries fills
 * seriesInfo and picks the first episode when none was given; loadEpisode asks for the detail of
 * videoId; onDetail builds the play URL from the first demand URL plus tokens and the device id
 * and hands it to the player. Failures and refusals go through showRemind, whose RemindFragment
 * calls remindListener to retry, log in or close. The fields videoId, offTime, seriesInfo and
 * rateList are written by these callbacks and read by the buttons.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.format.NetworkUtil;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.OnFragmentListener;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.widget.VideoControlView;
import com.melsadex.join.homed.util.ApiClient;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.util.List;

/**
 * The VOD and series player. Extras: "type" (98 VOD, 3 look-back series; other values as 98),
 * "series_id", "vodid" (the episode; the series' first when absent), "offtime" (seconds to resume
 * at), "action_param" (where it was opened from, a long or an int), "label", "finish" (false skips
 * the player hold). It plays the episode's stream, shows its name, and offers episodes, favourite,
 * share and download. An episode the server refuses (not bought) gets the purchase reminder.
 */
@Route(path = "/activity/vod/v1/player")
public class VideoView_Movie extends BaseActivity {
    /**
     * 3 selects the look-back path in loadEpisode, onDetail, share and download. Every other value
     * takes the VOD path.
     */
    int type;
    String seriesId, videoId, label;
    /**
     * Seconds to seek to on the next prepare. It is cleared after use, and also by
     * onVideoSelected.
     */
    int offTime;
    long actionParam;
    SeriesInfoListObject seriesInfo;
    String playUrl, videoName;
    /**
     * Rates of the current episode. It stays null until a detail with a stream arrives, and the
     * download button needs it.
     */
    List<String> rateList;
    VideoSurface playerView;
    VideoControlView controller;
    TextView nameView;
    /**
     * Starts false and changes only when the server answers a toggle with ret 0.
     */
    boolean favorite;

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The PlayerInit setup runs unless the caller passes finish=false, while onDestroy calls
        // PlayerInit.destroy in both cases.
        if (intent.getBooleanExtra("finish", true)) {
            PlayerInit.prepare();
            PlayerInit.init(this);
        }
        setContentView(R.layout.activity_video_view_movie);
        type = intent.getIntExtra("type", 98);
        seriesId = intent.getStringExtra("series_id");
        videoId = intent.getStringExtra("vodid");
        label = intent.getStringExtra("label");
        offTime = intent.getIntExtra("offtime", 0);
        // The callers put action_param as a long or as an int: read it in the type it was put.
        Object source = intent.getExtras() == null ? null : intent.getExtras().get("action_param");
        // Example: a long 12 and an int 12 both give 12L. A missing or non-numeric extra gives 0.
        actionParam = source instanceof Number ? ((Number) source).longValue() : 0;

        nameView = (TextView) findViewById(R.id.video_name);
        playerView = (VideoSurface) findViewById(R.id.videoview_video);
        controller = new VideoControlView(this, findViewById(R.id.video_controller), type);
        controller.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        controller.setLoadingView(findViewById(R.id.videoview_movie_buffering));
        controller.setInfoViews((TextView) findViewById(R.id.videoview_movie_message_img),
                (TextView) findViewById(R.id.videoview_movie_message_text));
        // The controller gets the same listener that the episode dialog receives.
        controller.setCallback(listener);
        controller.setScreenMode(VideoControlView.MODE_WINDOW);
        playerView.setMediaController(controller);
        playerView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                if (offTime > 0) {
                    playerView.seekTo(offTime * 1000);
                    // Reset so that a later prepare, such as a reload from the play-failed
                    // reminder, starts from the beginning instead of seeking again.
                    offTime = 0;
                }
                playerView.start();
            }
        });
        playerView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer vp, int what, int extra) {
                // Any player error shows reminder type 4, whose action button reloads the episode.
                showRemind(4);
                return true;
            }
        });
        findViewById(R.id.series_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until loadSeries has parsed a list. Without series_id, seriesInfo
                // is never set, so the button never acts.
                if (seriesInfo != null) {
                    new TVShowFragment(videoId, seriesInfo, listener).show(getSupportFragmentManager(), "episodes");
                }
            }
        });
        findViewById(R.id.video_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFavoriteToggle();
            }
        });
        findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share kind is 4 for look-back and 2 for every other type.
                PortalShareDialog.newInstance(videoName, "", videoId, videoName, "", type == 3 ? 4 : 2)
                        .show(getSupportFragmentManager(), "share");
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the picker needs the episode's rates: none before its detail, or for a programme not bought
                if (seriesInfo != null && rateList != null) {
                    new DownloadFragment(type == 3 ? 3 : 2, seriesInfo, rateList).show(getSupportFragmentManager(), "download");
                }
            }
        });
        findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only a toast: loading goes ahead whether or not a network is connected.
        if (!isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_disconnection, Toast.LENGTH_SHORT).show();
        }
        if (!TextUtils.isEmpty(seriesId)) {
            loadSeries();
        } else {
            loadEpisode();
        }
    }

    final OnFragmentListener listener = new OnFragmentListener() {
        @Override
        public void onVideoSelected(String title, String id, String eventId) {
            // A null id or the episode already playing is ignored. A new episode starts from 0
            // seconds.
            if (id != null && !id.equals(videoId)) {
                videoId = id;
                offTime = 0;
                loadEpisode();
            }
        }

        @Override
        public void onFavoriteToggle() {
            if (!isLoggedIn()) {
                showLoginDialog();
                return;
            }
            // The current state goes to the server and its opposite is kept as the target. The
            // target is applied only on success.
            final boolean wanted = !favorite;
            ApiClient.getInstance().setFavorite(favorite, videoId, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            // Success is detected by a substring test on the raw reply. A null
                            // reply or any other code leaves the state and the icon unchanged.
                            if (content != null && content.contains("\"ret\":0")) {
                                favorite = wanted;
                                ((TextView) findViewById(R.id.video_favorite)).setText(getString(
                                        favorite ? R.string.icon_detail_favorite_selected : R.string.icon_detail_favorite_unselected));
                            }
                        }
                    });
        }
    };

    void loadSeries() {
        // Asks for page 1 with up to 500 episodes.
        ApiClient.getInstance().getSeriesList(seriesId, 1, 500, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    seriesInfo = new Gson().fromJson(content, SeriesInfoListObject.class);
                }
                // Only fills videoId when the caller gave none. A given vodid is kept as it is.
                if (TextUtils.isEmpty(videoId) && seriesInfo != null && seriesInfo.getVideo_list() != null
                        && !seriesInfo.getVideo_list().isEmpty()) {
                    videoId = seriesInfo.getVideo_list().get(0).getVideo_id();
                }
                // Runs even when the list did not load. An empty videoId then ends in the
                // play-failed reminder.
                loadEpisode();
            }
        });
    }

    /** The episode's detail, then its stream: VOD through media/video, look-back through media/event. */
    void loadEpisode() {
        // Without an episode id there is nothing to request, so the play-failed reminder shows at
        // once.
        if (TextUtils.isEmpty(videoId)) {
            showRemind(4);
            return;
        }
        JSONApiHelper.StringResponseListener onDetail = new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                onDetail(content);
            }
        };
        if (type == 3) {
            ApiClient.getInstance().getEventDetail(videoId, onDetail);
        } else {
            ApiClient.getInstance().getVideoInfo(videoId, onDetail);
        }
    }

    void onDetail(String content) {
        // A null reply shows the play-failed reminder, which offers a reload.
        if (content == null) {
            showRemind(4);
            return;
        }
        Gson gson = new Gson();
        Uri.Builder builder;
        String token;
        if (type == 3) {
            EventDetail detail = gson.fromJson(content, EventDetail.class);
            // Example: ret 0 with no demand URL gives reminder 4 (play failed), and any non-zero
            // ret gives 3 (purchase). showRemind turns 3 into 1 when not logged in. rateList stays
            // as it was on both paths.
            if (detail.ret != 0 || detail.getDemand_url() == null || detail.getDemand_url().isEmpty()) {
                showRemind(detail.ret == 0 ? 4 : 3);
                return;
            }
            videoName = detail.getEvent_name();
            rateList = detail.getRate_list();
            // Only the first demand URL is used. Look-back adds its start and end times in
            // TimeUtil's compact format.
            builder = Uri.parse(detail.getDemand_url().get(0)).buildUpon()
                    .appendQueryParameter("playtype", "lookback")
                    .appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(detail.getStart_time()))
                    .appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(detail.getEnd_time()));
            token = detail.getPlay_token();
        } else {
            VideoDetail detail = gson.fromJson(content, VideoDetail.class);
            if (detail.getRet() != 0 || detail.getDemand_url() == null || detail.getDemand_url().isEmpty()) {
                showRemind(detail.getRet() == 0 ? 4 : 3);
                return;
            }
            videoName = detail.getVideo_name();
            rateList = detail.getRate_list();
            builder = Uri.parse(detail.getDemand_url().get(0)).buildUpon().appendQueryParameter("playtype", "demand");
            token = detail.getPlay_token();
        }
        // These parameters follow the path-specific ones on both paths. Uri.Builder encodes each
        // value.
        playUrl = builder.appendQueryParameter("protocol", "http")
                .appendQueryParameter("accesstoken", AppConfig.accessToken)
                .appendQueryParameter("programid", videoId)
                .appendQueryParameter("playtoken", token)
                .appendQueryParameter("verifycode", AppConfig.deviceId + "")
                .build().toString();
        nameView.setText(videoName);
        // Clears any reminder left from an earlier failure before the new stream is set.
        hideRemind();
        playerView.setVideoURI(Uri.parse(playUrl));
    }

    final RemindFragment.RemindListener remindListener = new RemindFragment.RemindListener() {
        @Override
        public void onRemindAdvance(int remindType) {
            hideRemind();
        }

        @Override
        public void onRemindAction(int remindType) {
            hideRemind();
            // Types 2 and 6, and any other type, only close the reminder.
            if (remindType == 1) {
                showLoginDialog();
            } else if (remindType == 4) {
                loadEpisode();
            } else if (remindType == 3) {
                Toast.makeText(VideoView_Movie.this, "暂不支持在手机上购买", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** The reminder over the picture; a purchase needs a login first. */
    void showRemind(int remindType) {
        // Example: a refusal while loginState is 0 or below shows the login reminder instead, and
        // its button opens the login dialog.
        if (remindType == 3 && AppConfig.loginState <= 0) {
            remindType = 1;
        }
        findViewById(R.id.remind_fragmentholder).setVisibility(View.VISIBLE);
        // replace swaps out any reminder already in the holder, so at most one is shown.
        // commitAllowingStateLoss lets this run from a network callback after the activity's state
        // was saved.
        RemindFragment remind = RemindFragment.newInstance(remindType);
        remind.setRemindListener(remindListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, remind).commitAllowingStateLoss();
    }

    void hideRemind() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        if (f != null) {
            // A missing fragment is skipped, but the holder is still hidden.
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        findViewById(R.id.remind_fragmentholder).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before PlayerInit.destroy runs.
        playerView.stopPlayback();
        PlayerInit.destroy(this);
    }
}
