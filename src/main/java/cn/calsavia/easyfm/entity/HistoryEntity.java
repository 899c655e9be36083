/*
 * Describes one play-history item that Gson reads from JSON and ORMLite stores in the table
 * "history", with each field using the same name as its JSON key and its column. The fields are
 * plain data with getters and setters and no checks. A missing JSON key leaves its field at the
 * Java default, 0 or null.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history")
public class HistoryEntity {
    /**
     * With generatedId set, ORMLite has the database generate this key when a row is created. The
     * same value is also read from and written to JSON as "order".
     */
    @SerializedName("order")
    @DatabaseField(generatedId = true)
    private int order;
    @SerializedName("imageUrl")
    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;
    @SerializedName("programId")
    @DatabaseField(columnName = "programId")
    private String programId;
    @SerializedName("programTitle")
    @DatabaseField(columnName = "programTitle")
    private String programTitle;
    @SerializedName("info")
    @DatabaseField(columnName = "info")
    private String info;
    @SerializedName("episodeId")
    @DatabaseField(columnName = "episodeId")
    private String episodeId;
    /**
     * Kept as an int, not a boolean, in both JSON and the column; nothing here limits it to 0 or
     * 1.
     */
    @SerializedName("hasDocument")
    @DatabaseField(columnName = "hasDocument")
    private int hasDocument;
    /**
     * duration, playMs and recordTime are longs with no unit fixed in this class. Nothing here
     * ties playMs to duration, so any bound check belongs to callers.
     */
    @SerializedName("duration")
    @DatabaseField(columnName = "duration")
    private long duration;
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private String type;
    @SerializedName("playMs")
    @DatabaseField(columnName = "playMs")
    private long playMs;
    @SerializedName("recordTime")
    @DatabaseField(columnName = "recordTime")
    private long recordTime;
    /**
     * An int code with no range enforced here, unlike type, which is stored as a string.
     */
    @SerializedName("mediaType")
    @DatabaseField(columnName = "mediaType")
    private int mediaType;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public int getHasDocument() {
        return hasDocument;
    }

    public void setHasDocument(int hasDocument) {
        this.hasDocument = hasDocument;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getPlayMs() {
        return playMs;
    }

    public void setPlayMs(long playMs) {
        this.playMs = playMs;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Lists all thirteen fields. Strings are single-quoted, so an empty value prints as '' and a
     * null one as 'null'.
     */
    @Override
    public String toString() {
        return "HistoryEntity{" +
                "order=" + order +
                ", imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", programId='" + programId + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", info='" + info + '\'' +
                ", episodeId='" + episodeId + '\'' +
                ", hasDocument=" + hasDocument +
                ", duration=" + duration +
                ", type='" + type + '\'' +
                ", playMs=" + playMs +
                ", recordTime=" + recordTime +
                ", mediaType=" + mediaType +
                '}';
    }
}
