/*
 * Builds a DevicesInfoBean describing the device: model, network type, screen resolution, fixed
 * platform and version strings, and a random identifier. The helpers are also public and can be
 * called on their own.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import cn.calsavia.easyfm.entity.DevicesInfoBean;

import java.util.UUID;

/**
 * 获取设备信息
 */
public class DeviceInfoUtils {

    public static DevicesInfoBean createDeviceInfo(Context context) {
        DevicesInfoBean devicesInfoBean = new DevicesInfoBean();

        // A fresh random UUID is generated on every call, so two calls never give the same
        // identification.
        devicesInfoBean.setIdentification(UUID.randomUUID().toString());
        devicesInfoBean.setModel(getDeviceModel());
        devicesInfoBean.setNetworkType(getNetworkType(context));
        devicesInfoBean.setPlatform("Android");
        devicesInfoBean.setResolution(getResolution(context));
        // The version is a fixed literal and not read from the installed package.
        devicesInfoBean.setVersion("10.3.0");

        return devicesInfoBean;
    }

    //获取设备型号
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    //获取网络类型
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the currently active network is checked. Other connected networks are not reported.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // 有可用的网络连接
        if (netInfo != null && netInfo.isAvailable()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile data is reported as "net". Types other than Wi-Fi and mobile give
                // "other".
                return "net";
            } else {
                return "other";
            }
        }
        // With no active network, or one that is not available, the result is an empty string and
        // not null.
        return "";
    }

    //获取屏幕分辨率
    public static String getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the window service is absent, the resolution is "". Otherwise it is width then height
        // of the default display, for example "1080x1920".
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            return point.x + "x" + point.y;
        }
        return "";
    }
}
