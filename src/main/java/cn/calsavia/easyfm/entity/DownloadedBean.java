/*
 * Doubles as an ORMLite row and a Gson reply object. Only fields marked @DatabaseField are stored
 * in tb_downloaded, and the rest live only in memory or in the parsed reply.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the downloaded list: a programme column (baseId set, type 0) or a single episode
 * (empty baseId, type 1 for a video file). It is also the reply of /v2/program, whose title,
 * picUrl and info are cached in tb_downloaded under baseId and programType.
 */
@DatabaseTable(tableName = "tb_downloaded")
public class DownloadedBean {
    /**
     * Row key only. transient keeps Gson from filling it from a reply's own "id".
     */
    @DatabaseField(generatedId = true)
    private transient int id;
    /**
     * Empty for a single episode and set for a programme column. DownloadedDao queries by this
     * column.
     */
    @DatabaseField(columnName = "baseId")
    private String baseId;
    /**
     * A String, unlike the int type field below. DownloadedDao compares it as text together with
     * baseId.
     */
    @DatabaseField(columnName = "programType")
    private String programType;
    /**
     * Both parsed from the reply and stored, so one bean can go straight from a /v2/program reply
     * into the cache.
     */
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;
    /**
     * Cover picture URL, cached with title and info.
     */
    @SerializedName("picUrl")
    @DatabaseField(columnName = "picUrl")
    private String picUrl;
    /**
     * Programme description, the third cached field.
     */
    @SerializedName("info")
    @DatabaseField(columnName = "info")
    private String info;
    /**
     * "100200" on success.
     */
    @SerializedName("status")
    private String status;
    private int num;
    private String size;
    /**
     * An int that separates columns (0) from episode files (1). It is not stored, so the caller
     * sets it when building the list.
     */
    private int type;
    /**
     * Flags with setters, set in the app when the list is built.
     */
    private boolean newItem;
    private boolean hasRead;
    private boolean hasSong;
    private String day;
    /**
     * Identifier of the download task for an episode row.
     */
    private String downloadId;
    private String programId;
    /**
     * Address of the programme for an episode row.
     */
    private String programUrl;
    private String favoriteId;
    /**
     * A String, not a boolean, kept in the form the reply sends.
     */
    private String isFavorite;
    /**
     * Media file address played for the episode.
     */
    private String mediaUrl;

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean isHasSong() {
        return hasSong;
    }

    public void setHasSong(boolean hasSong) {
        this.hasSong = hasSong;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
