/*
 * Mutable progress record for one download URL. The download thread updates the status, counts and
 * file path, and copy takes a snapshot to hand to the main thread. The URL is fixed at
 * construction, and the other fields start as null or zero.
 */
package com.eldevan.appunionlib.bean;

/**
 * 下载进度：downloadStatus 为 "start"、"download" 或 "over"
 */
public class DownloadInfo {
    private final String url;
    private String downloadStatus;
    private long progress;
    private long total;
    private String filePath;

    public DownloadInfo(String url) {
        this.url = url;
    }

    /**
     * 此刻的副本：发往主线程的进度不会再被下载线程改动
     */
    public DownloadInfo copy() {
        // A field-by-field copy is enough because every field is a String or a primitive, so no
        // mutable object is shared between the two.
        DownloadInfo info = new DownloadInfo(url);
        info.downloadStatus = downloadStatus;
        info.progress = progress;
        info.total = total;
        info.filePath = filePath;
        return info;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
