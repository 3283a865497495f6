package com.melsadex.join.homed.mobile;

/**
 * One offline download: the in-memory row of DownloadRecordManager's "records" table, keyed by
 * contentId. status: -1 failed, 0 pending, 1 downloading (memory only), 2 complete, 3 paused;
 * type: 2 VOD, 4 look-back event.
 */
public class DownloadTask {
    public long contentId;
    public String contentJson;
    public String filePath;
    public long totalSize;
    public long downloadedSize;
    public int progress;
    public int status;
    public int type;
    public String url;
    public int playTime;
    /** The download manager's id while a transfer runs, else 0. */
    public int downloadId;
}
