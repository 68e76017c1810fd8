/*
 * Plain data holder for one video entry: name, duration, size and path are all kept as strings,
 * and a bitmap holds the thumbnail. The fields are public and also have getter and setter pairs,
 * so both routes read and write the same values. Nothing here validates, converts or formats a
 * value.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.graphics.Bitmap;

public class VideoBean {
    /**
     * 视频名称
     */
    public String videoName;

    /**
     * 视频时长
     */
    public String videoDuration;


    /**
     * 视频大小
     */
    public String videoSize;

    /**
     * 视频路径
     */
    public String videoPath;

    /**
     * 缩略示意图
     */
    public Bitmap thumbnailImg;


    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public Bitmap getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(Bitmap thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Builds a debug string that names every field. The four strings are wrapped in single quotes.
     * The thumbnail is printed through the bitmap's own toString, and a null field appears as
     * null.
     */
    @Override
    public String toString() {
        return "VideoBean{" +
                "videoName='" + videoName + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", videoSize='" + videoSize + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", thumbnailImg=" + thumbnailImg +
                '}';
    }
}
