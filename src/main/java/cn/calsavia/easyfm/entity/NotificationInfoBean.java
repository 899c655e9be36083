/*
 * Wraps the single NotificationDetailBean of a detail reply, content included; as in
 * NotificationBean, status is compared as a String.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One notification's detail, with a String status ("1" is success).
 */
public class NotificationInfoBean implements Serializable {
    private String status;
    private NotificationDetailBean data;

    public String getStatus() {
        return status;
    }

    public NotificationDetailBean getData() {
        return data;
    }
}
