package com.km.animatetextutil.jsonunit;

import android.widget.ProgressBar;

import java.io.Serializable;

/**
 * One downloadable template: where its archive is fetched from, and how far its download has
 * come. It travels in an Intent as an extra, so the ProgressBar bound to it is left out of what is
 * serialised.
 */
public class TemplateStyles implements Serializable {

    /** A template of type SVG is a pack of files, handed back as it is once downloaded. */
    public enum TemplateType {
        SVG
    }

    public enum DownloadStatus {
        QUEUED, DOWNLOADING, COMPLETE
    }

    private TemplateType type;
    private DownloadStatus status;
    private int progress;
    private transient ProgressBar progressBar;
    private String path;
    private String downloadUrl;
    private String thumbnailUrl;
    private boolean downloaded;

    public TemplateType getType() {
        return type;
    }

    public void setType(TemplateType type) {
        this.type = type;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** The downloaded archive. */
    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
