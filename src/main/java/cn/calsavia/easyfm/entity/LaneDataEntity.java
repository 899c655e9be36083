/*
 * Read-only lane item. Its type string decides which screen it opens.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One item of a lane. type says what it opens ("ezfm", "lane", "more", "other"...).
 */
public class LaneDataEntity implements Serializable {
    private String id;
    private String title;
    /**
     * The name is all lowercase "picurl", which must match the reply key.
     */
    private String picurl;
    private String date;
    /**
     * Compared as text ("ezfm", "lane", "more", "other" and others).
     */
    private String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
