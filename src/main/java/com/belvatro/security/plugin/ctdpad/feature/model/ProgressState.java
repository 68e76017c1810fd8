package com.belvatro.security.plugin.ctdpad.feature.model;

import java.io.Serializable;

/**
 * Serializable record of one transfer's URL, save path, progress and paused flag; the setters do
 * not check the range of progress.
 */
public class ProgressState implements Serializable {

    private int progress;
    /**
     * Defaults are paused false and progress 0, with url and savePath null.
     */
    private boolean paused = false;
    private String url;
    private String savePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
