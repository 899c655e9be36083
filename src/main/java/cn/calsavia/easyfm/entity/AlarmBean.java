/*
 * ORMLite row in tb_alarm for one programme reminder, filled through setters and saved and read as
 * a whole.
 */
package cn.calsavia.easyfm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An alarm set for a programme. id is the programme id and the table's primary key, so a
 * programme has at most one alarm; alarmId is the request code of its PendingIntent.
 */
@DatabaseTable(tableName = "tb_alarm")
public class AlarmBean {
    /**
     * Not generated, so the caller must set it before saving. Because it is the programme id,
     * saving another alarm for the same programme targets the same row.
     */
    @DatabaseField(id = true)
    private String id;
    //提醒时间，毫秒
    @DatabaseField(columnName = "time")
    private long time;
    @DatabaseField(columnName = "title")
    private String title;
    /**
     * Kept in the table so the alarm's PendingIntent request code is still known after the app
     * restarts.
     */
    @DatabaseField(columnName = "alarmId")
    private int alarmId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }
}
