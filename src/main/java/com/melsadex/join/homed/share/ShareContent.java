package com.melsadex.join.homed.share;

import android.graphics.Bitmap;

/**
 * What one share hands to the WeChat, QQ/Qzone and Weibo strategies. type 0 shares the app's
 * download page, 22 a live room (videoId, else roomId), anything else a video (videoId).
 */
public class ShareContent {
    public String description;
    public String videoId;
    public String title;
    public String appVersion;
    public int type;
    public String roomId;
    public String contentId;
    public String imageUrl;
    public String iconUrl;
    /** The thumbnail sent with the share. */
    public Bitmap thumb;
    /** A picture shared as an image. */
    public Bitmap bitmap;

    public ShareContent() {
    }

    public ShareContent(String description, String videoId, String title, String appVersion, int type) {
        this.description = description;
        this.videoId = videoId;
        this.title = title;
        this.appVersion = appVersion;
        this.type = type;
    }
}
