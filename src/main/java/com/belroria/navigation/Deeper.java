/*
 * Application base class that loads startup configuration and publishes process-wide objects as
 * static fields. onCreate first reads manifest meta-data, then the version code and label. It then
 * sets context, preferences, the database, display metrics and the shared editor in that order.
 * Every static here is null until onCreate completes, and clearLogin depends on the editor it
 * creates.
 */
package com.belroria.navigation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.belroria.navigation.db.DatabaseHelper;
import com.belroria.carinternet.utils.MyLog;

public abstract class Deeper extends Application {
    private static final String TAG = "Deeper";

    public static String host;
    public static String app_identity;

    /**
     * 车牌号
     */
    public static String carnumber;

    /**
     * 是否为第一次启动
     */
    public static boolean isFirstShow;

    public static String applicationName;
    public static String weixin_app_id;
    /**
     * context对象
     */
    public static Context context;
    /**
     * 全局的{@link SharedPreferences.Editor}对象
     */
    public static SharedPreferences.Editor editor;

    public static SharedPreferences preferences;

    public static SQLiteDatabase database;

    public static DisplayMetrics displayMetrics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fallback version handed to DatabaseHelper when the package lookup below fails.
        int version = 1;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = info.metaData;
            // If the manifest declares no meta-data, metaData is null, the call throws, and the
            // catch below stops startup; a merely missing key just yields null.
            app_identity = metaData.getString("app_identify");
            host = metaData.getString("host");
            weixin_app_id = metaData.getString("app_key_weixin");
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
            // Any failure reading meta-data aborts startup, and the cause is only logged.
            throw new RuntimeException("Initial failed!");

        }
        try {
            PackageManager packageManager = this.getApplicationContext()
                    .getPackageManager();
            PackageInfo packinfo = packageManager.getPackageInfo(this
                    .getApplicationContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            applicationName = (String) packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(this.getPackageName(), 0));
            if (packinfo != null)
                version = packinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The application context is stored rather than an activity, so static holders do not keep
        // a screen alive.
        context = this.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Receives app_identity and the version code; if the meta-data entry was missing,
        // app_identity arrives here as null.
        DatabaseHelper helper = new DatabaseHelper(context, app_identity,
                version);
        database = helper.getWritableDatabase();
        displayMetrics = getResources().getDisplayMetrics();
        // One editor shared by all callers, so edits from anywhere go through the same instance.
        editor = preferences.edit();
        // Reset to true on every process start.
        isFirstShow = true;
    }

    public static void clearLogin() {
        editor.remove("userName");
        // commit writes synchronously on the calling thread; only the "userName" key is removed
        // and other preferences stay.
        editor.commit();
    }
}
