/*
 * Describes a live channel by id, title and two URLs. Every field has a setter, so the app can
 * fill entries itself as well as read them from a reply.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One live channel. selected is set by the app.
 */
public class OnAirLiveEntity implements Serializable {
    private String id;
    private String title;
    private String mediaUrl;
    private String programUrl;
    /**
     * Not part of the channel data; it starts false for every entry and changes only when the app
     * sets it.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
