/*
 * Full-screen player for a monitor channel whose id arrives in the "channelid" intent extra.
 * onCreate sizes the surface and calls loadMonitorInfo. That method fetches channel info, builds a
 * play URL from it and hands the URL to the VideoSurface, and the prepared listener then starts
 * playback. The error listener closes the screen on most errors but calls loadMonitorInfo again
 * when extra is 2222. The surface is released in onDestroy and before each new URI.
 */
package com.melsadex.join.homed.mobile.carema;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.util.ScreenUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mediaplayer.VideoPlayer;

import java.util.List;

@Route(path = "/activity/monitor/player")
public class MonitorPlayActivity extends BaseActivity {

    VideoSurface videoView;
    String channelId;
    String channelName;

    /**
     * Starts playback once the player has prepared the URI set in loadMonitorInfo.
     */
    VideoPlayer.OnPreparedListener preparedListener = new VideoPlayer.OnPreparedListener() {

        @SuppressLint("ShowToast")
        @Override
        public void onPrepared(VideoPlayer mp) {
            videoView.start();
        }
    };

    VideoPlayer.OnErrorListener errorListener = new VideoPlayer.OnErrorListener() {

        @Override
        public boolean onError(VideoPlayer mp, int what, int extra) {
            Log.d("MonitorPlayActivity", "error:" + what + "  " + extra);
            // extra 404 and 401 each show their own toast, 2222 retries by fetching a fresh play
            // URL, and any other value shows the code in a toast. Every case except 2222 releases
            // the player and finishes the activity.
            if (extra == 404) {
                Toast.makeText(MonitorPlayActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                videoView.release();
                finish();
            } else if (extra == 401) {
                Toast.makeText(MonitorPlayActivity.this, "鉴权失败", Toast.LENGTH_SHORT).show();
                videoView.release();
                finish();
            } else if (extra == 2222) {
                loadMonitorInfo();
            } else {
                Toast.makeText(MonitorPlayActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
                videoView.release();
                finish();
            }
            return true;
        }
    };

    VideoPlayer.OnCompletionListener completionListener = new VideoPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(VideoPlayer mp) {
            Toast.makeText(MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_monitor_play);

        channelId = getIntent().getStringExtra("channelid");
        videoView = (VideoSurface) findViewById(R.id.videoview_video);
        // On large screens the player height follows a 16:9 ratio of the screen width; for
        // example, a width of 1920 gives 1920*9/16.0 = 1080.
        if (AppConfig.isLargeScreen(this)) {
            //大屏设备按16:9修改一下播放器的高度。
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            lp.height = (int) (ScreenUtils.getScreenWidth() * 9 / 16.0);
            videoView.setLayoutParams(lp);
        }
        loadMonitorInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        // Small-screen devices are forced to landscape; the check avoids requesting an orientation
        // that is already in effect.
        if (!AppConfig.isLargeScreen(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    private void loadMonitorInfo() {
        // The request carries the access token and channel id as query parameters, and the
        // response is parsed with Gson into MonitorInfo.
        String url = AppConfig.slaveServerUrl + "monitor/channel/get_info?accesstoken=" + AppConfig.accessToken
                + "&chnlid=" + channelId;
        JSONApiHelper.callJSONAPI(this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                // A null response ends handling and leaves the current playback as it is.
                if (response == null)
                    return;
                Gson gson = new Gson();
                MonitorInfo info = gson.fromJson(response, MonitorInfo.class);

                // Only ret 0 leads to playback; any other value leaves the screen unchanged.
                if (info.ret == 0) {
                    channelName = info.chnl_name;
                    // The first demand URL is the playback base. The parameters below add live
                    // mode, the http protocol, the access token, the channel id as programid, the
                    // play token and the device id as verifycode.
                    String demandUrl = info.demand_url.get(0);
                    String play_token = info.play_token;
                    List<String> rate_list = info.rate_list;

                    Log.i("MonitorPlayActivity", "demandUrl:" + demandUrl);
                    Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
                    builder.appendQueryParameter("playtype", "live");
                    builder.appendQueryParameter("protocol", "http");
                    builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                    builder.appendQueryParameter("programid", channelId);
                    builder.appendQueryParameter("playtoken", play_token);
                    builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
                    // The rate parameter is added only when the server lists at least one rate,
                    // and it takes the first entry.
                    if (rate_list != null && rate_list.size() > 0) {
                        builder.appendQueryParameter("rate", rate_list.get(0));
                    }
                    String playUrl = builder.build().toString();

                    // The previous stream is released before the new URI is set, which matters on
                    // the 2222 retry path, where a player is already active.
                    if (videoView != null) {
                        videoView.release();
                    }
                    videoView.setVideoURI(Uri.parse(playUrl));
                }
            }
        });
    }
}
