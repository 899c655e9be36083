/*
 * Wraps one page of NotificationDetailBean entries. status is a String, so success is tested with
 * "1".equals(status), which also handles a null status.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of notifications, with a String status ("1" is success).
 */
public class NotificationBean implements Serializable {
    private String status;
    private List<NotificationDetailBean> data;

    public String getStatus() {
        return status;
    }

    public List<NotificationDetailBean> getData() {
        return data;
    }
}
