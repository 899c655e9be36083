/*
 * A mutable holder for share content, filled through setters and read through getters. Nothing is
 * checked, and unset fields stay null, or false for music.
 */
package com.mitano.social.model;

import android.graphics.Bitmap;

/**
 * What to share: a web page (title, description, link, image and thumbnail), or music with its
 * stream address.
 */
public class ShareContent {
    private String title;
    private String description;
    private String url;
    private String imageUrl;
    /**
     * The thumbnail is held as a Bitmap rather than a link, so it must be decoded before it is
     * set.
     */
    private Bitmap thumbBitmap;
    /**
     * music marks the content as music; musicUrl holds the stream address for that case.
     */
    private boolean music;
    private String musicUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public boolean isMusic() {
        return music;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The setter is named setThumbnail while the getter is getThumbBitmap; both use the same
     * field.
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbBitmap = thumbnail;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
}
