/*
 * Pairs an int status with one OnAirDetailBean; data stays null unless the reply carries a
 * programme.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply with an int status and a programme detail.
 */
public class OnAirBean implements Serializable {
    private int status;
    private OnAirDetailBean data;

    public int getStatus() {
        return status;
    }

    public OnAirDetailBean getData() {
        return data;
    }
}
