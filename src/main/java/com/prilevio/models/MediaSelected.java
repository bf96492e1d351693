package com.prilevio.models;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A local picture or video picked for a post or a chat. isSelected is 1 while it is checked in
 * the gallery. The bitmap thumbnail is not serialised.
 */
public class MediaSelected implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mediaUrl;
    private String thumbnail;
    private transient Bitmap thumbnailBMP;
    private int duration;
    private int isSelected;

    public MediaSelected() {
    }

    public MediaSelected(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailBMP(Bitmap thumbnailBMP) {
        this.thumbnailBMP = thumbnailBMP;
    }

    /**
     * Length of a video in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
