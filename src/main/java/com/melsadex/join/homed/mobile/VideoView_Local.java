/*
 * Sets up the player view with a VideoControlView, then opens the file path given in the intent.
 * Once the player is prepared, it seeks to the saved position of the matching download record, if
 * there is one, and starts. The record is looked up once in onCreate and shared with onPause,
 * which writes the current position back in seconds. Without a record nothing is resumed or
 * stored.
 */
package com.melsadex.join.homed.mobile;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.widget.VideoControlView;
import com.melsadex.join.mediaplayer.VideoPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.io.File;

/**
 * Plays a downloaded programme from its file ("filePath"), offline. The title comes from the
 * item's JSON ("content"); it resumes where it was left and stores that place when closed
 * ("video_id" names the download).
 */
public class VideoView_Local extends BaseActivity {
    VideoSurface playerView;
    DownloadTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view_movie);
        String content = getIntent().getStringExtra("content");
        VideoDetail detail = content == null ? null : new Gson().fromJson(content, VideoDetail.class);
        ((TextView) findViewById(R.id.video_name)).setText(detail == null ? "" : detail.getVideo_name());
        // task ends up null when there is no manager, or when "video_id" is absent or not a whole
        // number, because Long.parseLong throws NumberFormatException for both.
        try {
            DownloadRecordManager manager = DownloadRecordManager.getInstance();
            task = manager == null ? null : manager.getTask(Long.parseLong(getIntent().getStringExtra("video_id")));
        } catch (NumberFormatException e) {
            task = null;
        }
        playerView = (VideoSurface) findViewById(R.id.videoview_video);
        // The controller mode defaults to 2 when the intent has no "type".
        VideoControlView controller = new VideoControlView(this, findViewById(R.id.video_controller), getIntent().getIntExtra("type", 2));
        controller.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        controller.setInfoViews((TextView) findViewById(R.id.videoview_movie_message_img),
                (TextView) findViewById(R.id.videoview_movie_message_text));
        playerView.setMediaController(controller);
        playerView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                if (task != null && task.playTime > 0) {
                    // playTime holds whole seconds and is multiplied by 1000 here, so a stored 90
                    // seeks to 90000.
                    playerView.seekTo(task.playTime * 1000);
                }
                playerView.start();
            }
        });
        playerView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("filePath"))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (task != null) {
            // Dividing by 1000 truncates. A position of 90999 is stored as 90, so resuming lands
            // up to a second earlier.
            task.playTime = (int) (playerView.getCurrentPosition() / 1000);
            DownloadRecordManager.getInstance().updatePlayTime(task);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player once the activity is going away. onPause has already stored the
        // position by then.
        playerView.stopPlayback();
    }
}
