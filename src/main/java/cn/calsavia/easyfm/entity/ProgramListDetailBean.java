/*
 * Holds one entry of a program list as Gson parses it, each field bound to its @SerializedName
 * key, with no logic beyond getters and setters. Unlike OnAirDetailBean, it types categoryId,
 * programId and programState as numbers, and it adds subTitle and isHasHistory fields.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 列表单个节目
 */

public class ProgramListDetailBean implements Serializable {
    /**
     * startTime, time and day are kept as raw strings, with no parsing or format check in this
     * class.
     */
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("programUrl")
    private String programUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("time")
    private String time;
    @SerializedName("day")
    private String day;
    /**
     * Stored as an int even though getCategoryId returns long; the setter also takes an int, so
     * the value always stays inside the int range.
     */
    @SerializedName("categoryId")
    private int categoryId;
    /**
     * programId is a long, while OnAirDetailBean and MoreDetailBean hold their programId as a
     * String.
     */
    @SerializedName("programId")
    private long programId;
    @SerializedName("info")
    private String info;
    /**
     * Kept as whatever string the JSON holds; nothing here turns it into a boolean.
     */
    @SerializedName("isHasHistory")
    private String isHasHistory;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("programTitle")
    private String programTitle;
    /**
     * Typed as int, so the JSON must carry a number under programState for Gson to read it.
     */
    @SerializedName("programState")
    private int programState;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Returns the int field widened to long; no value outside the int range can come back.
     */
    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIsHasHistory() {
        return isHasHistory;
    }

    public void setIsHasHistory(String isHasHistory) {
        this.isHasHistory = isHasHistory;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public int getProgramState() {
        return programState;
    }

    public void setProgramState(int programState) {
        this.programState = programState;
    }
}
