/*
 * Wraps an OutGoingDataBean under a String code; data is null whenever the reply leaves it out.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Score spending reply, with a String code ("100200" is success).
 */
public class ScoreOutGoingBean implements Serializable {
    private String code;
    private OutGoingDataBean data;

    public String getCode() {
        return code;
    }

    public OutGoingDataBean getData() {
        return data;
    }
}
