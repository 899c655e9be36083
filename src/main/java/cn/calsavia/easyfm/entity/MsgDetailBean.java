/*
 * One comment row with its author, text and time, plus a reply's author, text and time. The reply
 * fields stay null when the reply carries none. ding is the only field with a setter.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One listener comment and the reply to it. ding is its like count.
 */
public class MsgDetailBean implements Serializable {
    private String id;
    private String userName;
    private String userPic;
    private String content;
    private String createTime;
    private String replyName;
    private String replyContent;
    private String replyTime;
    private int ding;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getDing() {
        return ding;
    }

    /**
     * Lets a like show without refetching; the caller passes the new total, for example 4 after
     * one like on 3.
     */
    public void setDing(int ding) {
        this.ding = ding;
    }
}
