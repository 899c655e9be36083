/*
 * Holds the currently airing program as Gson parses it from JSON, each field bound to the key in
 * its @SerializedName. Beside plain strings it carries nested lists: history and selection hold
 * MoreDetailBean episodes, so they can be sorted newest first with that class's compareTo, and
 * hosts holds HostDetailBean entries. The class has no logic beyond getters, setters and a
 * toString that prints every field, nested lists included. Unlike MoreDetailBean, nothing in it is
 * mapped to a database table.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 单个节目
 */

public class OnAirDetailBean implements Serializable {

    /**
     * The ad fields are passed through as received; nothing here checks that the URLs are well
     * formed.
     */
    @SerializedName("adImageUrl")
    private String adImageUrl;
    @SerializedName("adInfoUrl")
    private String adInfoUrl;
    @SerializedName("adText")
    private String adText;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("id")
    private String id;
    @SerializedName("day")
    private String day;
    @SerializedName("info")
    private String info;
    /**
     * mediaUrl and mediaUrl2 are two independent strings; this class never chooses between them or
     * falls back from one to the other.
     */
    @SerializedName("mediaUrl")
    private String mediaUrl;
    @SerializedName("mediaUrl2")
    private String mediaUrl2;
    @SerializedName("programUrl")
    private String programUrl;
    @SerializedName("programId")
    private String programId;
    /**
     * startTime and stopTime stay raw strings; no format is parsed or checked here, so a caller
     * that compares or orders them must parse them itself.
     */
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("stopTime")
    private String stopTime;
    @SerializedName("title")
    private String title;
    @SerializedName("context")
    private String context;
    @SerializedName("isFavorite")
    private String isFavorite;
    @SerializedName("favoriteId")
    private String favoriteId;
    @SerializedName("length")
    private String length;
    /**
     * programState is a String here, while ProgramListDetailBean reads the same key into an int.
     */
    @SerializedName("programState")
    private String programState;
    /**
     * The int flags hasDocument, canDownload, hasProgramList and hasSong start at 0; the class has
     * only the implicit no-arg constructor, so Gson runs these initializers and 0 remains when a
     * key is missing.
     */
    @SerializedName("hasDocument")
    private int hasDocument=0;
    /**
     * history and selection use the same MoreDetailBean type, so each element brings that class's
     * mediaUrl-based equals and its time ordering.
     */
    @SerializedName("history")
    private List<MoreDetailBean> history;
    @SerializedName("hosts")
    private List<HostDetailBean> hosts;
    @SerializedName("selection")
    private List<MoreDetailBean> selection;
    /**
     * canDownload is an int here but a String in MoreDetailBean, so copying it from one bean to
     * the other needs a conversion.
     */
    @SerializedName("canDownload")
    private int canDownload=0;
    @SerializedName("programTitle")
    private String programTitle;
    /**
     * messageAuthorization and sign are kept as opaque strings and are not interpreted anywhere in
     * this class.
     */
    @SerializedName("messageAuthorization")
    private String messageAuthorization;
    @SerializedName("sign")
    private String sign;
    @SerializedName("hasProgramList")
    private int hasProgramList=0;
    @SerializedName("hasSong")
    private int hasSong=0;
    /**
     * Starts at 999, the same default that MoreDetailBean uses for its sort field.
     */
    @SerializedName("sort")
    private int sort = 999;

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public void setAdInfoUrl(String adInfoUrl) {
        this.adInfoUrl = adInfoUrl;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getInfo() {
        return info;

    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl2() {
        return mediaUrl2;
    }

    public void setMediaUrl2(String mediaUrl2) {
        this.mediaUrl2 = mediaUrl2;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public List<MoreDetailBean> getHistory() {
        return history;
    }

    public void setHistory(List<MoreDetailBean> history) {
        this.history = history;
    }

    public List<HostDetailBean> getHosts() {
        return hosts;
    }

    public void setHosts(List<HostDetailBean> hosts) {
        this.hosts = hosts;
    }

    public List<MoreDetailBean> getSelection() {
        return selection;
    }

    public void setSelection(List<MoreDetailBean> selection) {
        this.selection = selection;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getProgramState() {
        return programState;
    }

    public void setProgramState(String programState) {
        this.programState = programState;
    }

    public int getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(int canDownload) {
        this.canDownload = canDownload;
    }

    public String getMessageAuthorization() {
        return messageAuthorization;
    }

    public void setMessageAuthorization(String messageAuthorization) {
        this.messageAuthorization = messageAuthorization;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public int getHasDocument() {
        return hasDocument;
    }

    public void setHasDocument(int hasDocument) {
        this.hasDocument = hasDocument;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getHasProgramList() {
        return hasProgramList;
    }

    public void setHasProgramList(int hasProgramList) {
        this.hasProgramList = hasProgramList;
    }

    public int getHasSong() {
        return hasSong;
    }

    public void setHasSong(int hasSong) {
        this.hasSong = hasSong;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Concatenates every field; the nested lists print through their elements' toString, so a long
     * history or selection list makes this string long.
     */
    @Override
    public String toString() {
        return "OnAirDetailBean{" +
                "adImageUrl='" + adImageUrl + '\'' +
                ", adInfoUrl='" + adInfoUrl + '\'' +
                ", adText='" + adText + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", id='" + id + '\'' +
                ", day='" + day + '\'' +
                ", info='" + info + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaUrl2='" + mediaUrl2 + '\'' +
                ", programUrl='" + programUrl + '\'' +
                ", programId='" + programId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", title='" + title + '\'' +
                ", context='" + context + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", favoriteId='" + favoriteId + '\'' +
                ", length='" + length + '\'' +
                ", programState='" + programState + '\'' +
                ", hasDocument=" + hasDocument +
                ", history=" + history +
                ", hosts=" + hosts +
                ", selection=" + selection +
                ", canDownload=" + canDownload +
                ", programTitle='" + programTitle + '\'' +
                ", messageAuthorization='" + messageAuthorization + '\'' +
                ", sign='" + sign + '\'' +
                ", hasProgramList=" + hasProgramList +
                ", hasSong=" + hasSong +
                ", sort=" + sort +
                '}';
    }
}
