package com.mitano.userplatform.model;

import android.content.Context;

import com.mitano.userplatform.common.DeviceInfo;

/**
 * The device block every request carries.
 */
public class PhoneInfoEntity {
    private String platform;
    private String deviceModel;
    private String deviceId;
    private String osVersion;
    private String appVersion;

    public PhoneInfoEntity(Context context) {
        platform = "Android";
        deviceModel = DeviceInfo.getDeviceModel();
        deviceId = DeviceInfo.getDeviceId(context);
        osVersion = DeviceInfo.getOsVersion();
        appVersion = DeviceInfo.getAppVersionName(context);
    }
}
