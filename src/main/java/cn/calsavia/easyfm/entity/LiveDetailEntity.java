/*
 * ORMLite entity for table tb_history describing a live stream or played program: two stream URLs
 * plus title, album, hosts, timing and flag fields. The row id is generated by the database, while
 * equality is decided by playId alone. Two objects with different ids but the same playId
 * therefore compare equal. canDownload and isFavorate are stored as strings, while hasDocument and
 * showMusicRecognize are booleans.
 */
package cn.calsavia.easyfm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 一个直播实时流
 * radioUrl是直播实时流Url
 * radioUrl2是直播实时流Url
 * 其余为直播节目的信息
 */
@DatabaseTable(tableName = "tb_history")
public class LiveDetailEntity implements Serializable {
    /**
     * Assigned by the database on insert; an unsaved instance has 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "programTitle")
    private String programTitle;
    /**
     * Mapped to the capitalized columns RadioUrl and RadioUrl2, unlike the lower-case names of the
     * other columns, so any schema change must keep these exact names.
     */
    @DatabaseField(columnName = "RadioUrl")
    private String radioUrl;
    @DatabaseField(columnName = "RadioUrl2")
    private String radioUrl2;
    @DatabaseField(columnName = "albumUrl")
    private String albumUrl;
    @DatabaseField(columnName = "playTime")
    private String playTime;
    /**
     * equals calls playId.equals on this object, so playId must be non-null whenever the entity is
     * compared.
     */
    @DatabaseField(columnName = "playId")
    private String playId;//equals比较时的唯一标识
    @DatabaseField(columnName = "playLength")
    private String playLength;
    @DatabaseField(columnName = "hosts")
    private String hosts;
    @DatabaseField(columnName = "programId")
    private String programId;
    /**
     * Defaults to an empty string rather than null, so a new entity has a type value before
     * setType is called.
     */
    @DatabaseField(columnName = "type")
    private String type = "";
    /**
     * favorateId and isFavorate are separate strings, and nothing here keeps them in step.
     */
    @DatabaseField(columnName = "favorateId")
    private String favorateId;
    @DatabaseField(columnName = "isFavorate")
    private String isFavorate;
    @DatabaseField(columnName = "info")
    private String info;
    /**
     * current starts at 0. current and duration are int here, while AudioProgressBean keeps its
     * progress as long.
     */
    @DatabaseField(columnName = "current")
    private int current = 0;
    @DatabaseField(columnName = "duration")
    private int duration;
    /**
     * canDownload is a string, so callers compare its text rather than a boolean.
     */
    @DatabaseField(columnName = "canDownload")
    private String canDownload;
    @DatabaseField(columnName = "hasDocument")
    private boolean hasDocument;
    @DatabaseField(columnName = "showMusicRecognize")
    private boolean showMusicRecognize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public String getRadioUrl2() {
        return radioUrl2;
    }

    public void setRadioUrl2(String radioUrl2) {
        this.radioUrl2 = radioUrl2;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getPlayLength() {
        return playLength;
    }

    public void setPlayLength(String playLength) {
        this.playLength = playLength;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFavorateId() {
        return favorateId;
    }

    public void setFavorateId(String favorateId) {
        this.favorateId = favorateId;
    }

    public String getIsFavorate() {
        return isFavorate;
    }

    public void setIsFavorate(String isFavorate) {
        this.isFavorate = isFavorate;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so a null argument returns false before playId is touched.
        if (!(o instanceof LiveDetailEntity)) {
            return false;
        }
        if (o == this) {
            return true;
        } else {
            // For example, an entity with id 3 and one with id 7, both with playId p1, are equal,
            // so List.contains or remove matches them by playId.
            return this.playId.equals(((LiveDetailEntity) o).playId);
        }
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public boolean isHasDocument() {
        return hasDocument;
    }

    public void setHasDocument(boolean hasDocument) {
        this.hasDocument = hasDocument;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public boolean isShowMusicRecognize() {
        return showMusicRecognize;
    }

    public void setShowMusicRecognize(boolean showMusicRecognize) {
        this.showMusicRecognize = showMusicRecognize;
    }

    @Override
    public String toString() {
        // Lists every persisted field, with id placed after duration rather than first.
        return "LiveDetailEntity{" +
                "title='" + title + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", radioUrl='" + radioUrl + '\'' +
                ", radioUrl2='" + radioUrl2 + '\'' +
                ", albumUrl='" + albumUrl + '\'' +
                ", playTime='" + playTime + '\'' +
                ", playId='" + playId + '\'' +
                ", playLength='" + playLength + '\'' +
                ", hosts='" + hosts + '\'' +
                ", programId='" + programId + '\'' +
                ", type='" + type + '\'' +
                ", favorateId='" + favorateId + '\'' +
                ", isFavorate='" + isFavorate + '\'' +
                ", info='" + info + '\'' +
                ", current=" + current +
                ", duration=" + duration +
                ", id=" + id +
                ", canDownload='" + canDownload + '\'' +
                ", hasDocument=" + hasDocument +
                ", showMusicRecognize=" + showMusicRecognize +
                '}';
    }
}
