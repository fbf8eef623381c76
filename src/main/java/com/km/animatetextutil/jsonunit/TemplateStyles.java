/*
 * A plain holder of one template's settings, with no logic of its own: each field is read and
 * written only through its getter and setter. The download code fills in the status, progress,
 * path and downloaded flag as the archive arrives. The screens that show or edit the template read
 * the background, font, text, colour and animation. Because the bar is transient, a copy that has
 * been through an Intent comes back with it null. The receiver must bind a new bar before it can
 * show progress.
 */
package com.km.animatetextutil.jsonunit;

import android.widget.ProgressBar;

import java.io.Serializable;

/**
 * One text template: where its archive is fetched from, how far its download has come, and what
 * it holds once there: a background picture, a font, a text with its colour and an animation. It
 * travels in an Intent as an extra, so the ProgressBar bound to it is left out of what is
 * serialised.
 */
public class TemplateStyles implements Serializable {

    /** A template of type SVG is a pack of files, handed back as it is once downloaded. */
    public enum TemplateType {
        SVG
    }

    /**
     * The stages of an archive's download, kept in status alongside the numeric progress.
     */
    public enum DownloadStatus {
        QUEUED, DOWNLOADING, COMPLETE
    }

    private TemplateType type;
    private DownloadStatus status;
    private int progress;
    /**
     * Transient, so it is never written out; after deserialisation this is null until
     * setProgressBar is called again.
     */
    private transient ProgressBar progressBar;
    private String path;
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * Stored apart from status, and nothing in this class keeps the two in step, so each must be
     * set where it changes.
     */
    private boolean downloaded;
    private String background;
    private String fontPath;
    private String text;
    /**
     * A packed int colour, as Android's Color and Paint take it.
     */
    private int textColor;
    private String animation;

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

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** A path in the assets, or a file. */
    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /** A path in the assets, or a file. */
    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** One of AnimationConfig.animationNames. */
    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }
}
