/*
 * Chains the callbacks: onDownloaded calls onSuccess, which calls onDownloadSuccess, and onFailed
 * calls onDownloadFailed, so a subclass may override any link; only onProgress must be
 * implemented.
 */
package com.belvatro.security.plugin.ctdpad.download;

/** What DownloadService tells about a task; the names pages override pass on to one another. */
public abstract class DownloadListener {

    public abstract void onProgress(String name, int progress);

    public void onDownloaded(String name, String path) {
        onSuccess(name, path);
    }

    public void onSuccess(String name, String path) {
        onDownloadSuccess(name, path);
    }

    public void onDownloadSuccess(String name, String path) {
    }

    public void onFailed(String name) {
        onDownloadFailed(name);
    }

    public void onDownloadFailed(String name) {
    }
}
