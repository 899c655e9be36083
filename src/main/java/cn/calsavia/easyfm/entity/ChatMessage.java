/*
 * Chat line built in the app through setters and read back by getters. The type field decides how
 * the line is shown.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One line of a private-letter chat. type 0/1 are the other side/the user, -1 a time tip, 2 a notice.
 */
public class ChatMessage implements Serializable {
    /**
     * Message id as an int. Nothing here requires it to be unique.
     */
    private int id;
    private int type;
    private String name;
    private String avatar;
    /**
     * Text of the line, a time tip or a notice, depending on type.
     */
    private String content;
    /**
     * Picture message URL. It may be null for text-only lines.
     */
    private String picUrl;
    /**
     * Kept as display text, so ordering by time needs parsing elsewhere.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
