/*
 * Read-only notification record shared by the list and detail replies, so content is null for an
 * entry taken from the list and is filled only through NotificationInfoBean.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One notification. The list gives id, title and time; the detail adds content.
 */
public class NotificationDetailBean implements Serializable {
    private String id;
    private String title;
    private String time;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
