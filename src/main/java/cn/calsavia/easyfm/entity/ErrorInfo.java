/*
 * One playback network error stored as a row of errorLog.
 */
package cn.calsavia.easyfm.entity;

import android.content.Context;

import cn.calsavia.easyfm.utils.DeviceInfoUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A playback network error with the ping result and the device it happened on.
 */
@DatabaseTable(tableName = "errorLog")
public class ErrorInfo {
    /**
     * Generated by the database, so every saved error adds a new row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "errorInfo")
    private String errorInfo;
    @DatabaseField(columnName = "ping")
    private String ping;
    @DatabaseField(columnName = "model")
    private String model;
    @DatabaseField(columnName = "networkType")
    private String networkType;
    @DatabaseField(columnName = "resolution")
    private String resolution;

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    /**
     * Fills the three device columns from DeviceInfoUtils. It must be called before saving, or
     * those columns stay null.
     */
    public void populateDeviceInfo(Context context) {
        model = DeviceInfoUtils.getDeviceModel();
        networkType = DeviceInfoUtils.getNetworkType(context);
        resolution = DeviceInfoUtils.getResolution(context);
    }
}
