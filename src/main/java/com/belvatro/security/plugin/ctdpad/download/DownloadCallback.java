package com.belvatro.security.plugin.ctdpad.download;

/** DownloadListener under the name the pages use. */
public abstract class DownloadCallback extends DownloadListener {
}
