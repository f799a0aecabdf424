package com.belroria.carinternet.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belroria.carinternet.Deeper;

/**
 * 设备信息
 */
public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * 手机的IMEI；读不到时(没有权限或没有电话模块)用ANDROID_ID代替
     */
    public static String getImei() {
        Context context = Deeper.context;
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            MyLog.d(TAG, "getDeviceId: " + e.getMessage());
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * 请求头device_id用的设备号
     */
    public static String getStbId() {
        return getImei();
    }

    /**
     * 手机型号
     */
    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        return CommonUtils.hasNetWork(context);
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean checkPackageName(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 手机已接收的总流量(KB)，本应用的流量统计不可用时返回0
     */
    public static long getUidRxBytes() {
        if (TrafficStats.getUidRxBytes(Process.myUid()) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes() / 1024;
    }
}
