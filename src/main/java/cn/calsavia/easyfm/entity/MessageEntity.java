/*
 * Holds one message-list entry as read from a reply, read-only apart from its read flag.
 * setHasRead is the only setter, so the app can mark an entry read locally without reloading the
 * list.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One private letter or notice in the message list.
 */
public class MessageEntity implements Serializable {
    private String id;
    private String type;
    private String title;
    private String content;
    private String time;
    /**
     * Spelled with an upper-case ID, unlike episodeId in SendMsgBean.
     */
    private String episodeID;
    private String programID;
    private boolean hasRead;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public String getProgramID() {
        return programID;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
