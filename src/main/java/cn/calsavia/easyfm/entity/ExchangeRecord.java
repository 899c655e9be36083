/*
 * Read-only record of one past exchange, with its fields parsed from a reply.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One past exchange: codes (comma separated), goods image and name, time, score, status and type.
 */
public class ExchangeRecord implements Serializable {
    /**
     * One string that may hold several codes, so it must be split on commas to show them one by
     * one.
     */
    private String code;
    private String imageUrl;
    private String name;
    private String time;
    private int score;
    private int status;
    private int type;

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
