/*
 * ORMLite entity for table tb_progress that keeps how far one audio has played, with its duration,
 * finish flag, local time and percentage. The url field is the primary key (id = true), so the
 * table holds at most one row per playback address and lookups by id use the url. The accessors
 * only read and write the fields.
 */
package cn.calsavia.easyfm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 音频播放进度
 */
@DatabaseTable(tableName = "tb_progress")
public class AudioProgressBean implements Serializable {
    //播放地址
    @DatabaseField(id = true)
    private String url;
    //当前进度
    @DatabaseField(columnName = "current")
    private long current;
    //音频总长度
    @DatabaseField(columnName = "duration")
    private long duration;
    //是否是播放结束
    @DatabaseField(columnName = "finish")
    private boolean finish;
    //本地时间
    @DatabaseField(columnName = "time")
    private long time;
    //播放进度百分比
    @DatabaseField(columnName = "progressPercentage")
    private float progressPercentage;

    /**
     * Stored in column showRecognize and, like the other fields, changed only through its
     * accessors.
     */
    @DatabaseField(columnName = "showRecognize")
    private boolean showRecognize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getProgressPercentage() {
        return progressPercentage;
    }

    /**
     * progressPercentage is stored apart from current and duration. Nothing here recomputes it
     * from them, so a caller must set all three together to keep them consistent.
     */
    public void setProgressPercentage(float progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public boolean isShowRecognize() {
        return showRecognize;
    }

    public void setShowRecognize(boolean showRecognize) {
        this.showRecognize = showRecognize;
    }

    @Override
    public String toString() {
        // Prints every persisted field, including the url key.
        return "AudioProgressBean{" +
                "url='" + url + '\'' +
                ", current=" + current +
                ", duration=" + duration +
                ", finish=" + finish +
                ", time=" + time +
                ", progressPercentage=" + progressPercentage +
                ", showRecognize=" + showRecognize +
                '}';
    }
}
