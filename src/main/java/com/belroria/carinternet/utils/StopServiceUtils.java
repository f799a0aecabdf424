/*
 * Lists the running services reported by ActivityManager and keeps each one whose package is still
 * installed as a model holding the package name, the short class name and an explicit Intent. The
 * other methods work on that list: stopServiceMethod stops this app's HuYanDialogService through
 * its stored Intent, and each isExists method reports whether one named service of this app is in
 * it. getRunningServiceInfo must therefore be called first and its result passed in. The list is a
 * snapshot, so services started or stopped afterwards are not reflected in it.
 */
package com.belroria.carinternet.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belroria.carinternet.bean.RunSericeModel;

import java.util.ArrayList;
import java.util.List;

public class StopServiceUtils {

    private static final String TAG = StopServiceUtils.class.getSimpleName();

    /**
     * 获取服务列表
     */
    public static ArrayList<RunSericeModel> getRunningServiceInfo(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most 50 running services; any beyond that cap are absent from the result and
        // from every later check.
        List<ActivityManager.RunningServiceInfo> runServiceList = mActivityManager.getRunningServices(50);
        ArrayList<RunSericeModel> serviceInfoList = new ArrayList<>();

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runServiceList) {

            int pid = runningServiceInfo.pid; // pid
            int uid = runningServiceInfo.uid;// uid
            String process = runningServiceInfo.process;// 进程名
            long activeSince = runningServiceInfo.activeSince;// 开始运行的时间
            int clientCount = runningServiceInfo.clientCount;// 客户端数量

            ComponentName serviceCMP = runningServiceInfo.service;
            // getShortClassName drops the package prefix when the class lies inside the
            // component's package and keeps a leading dot, e.g. class com.x.service.ObdService in
            // package com.x becomes .service.ObdService; the checks below compare against this
            // form.
            String serviceName = serviceCMP.getShortClassName();// service的类名
            String pkgName = serviceCMP.getPackageName();// 包名 

            // getApplicationInfo is called only to test that the package exists; a missing package
            // throws NameNotFoundException, which is logged, and the service is left out.
            PackageManager mPackageManager = context.getPackageManager();
            try {
                // 包不存在时抛出异常，跳过该服务
                mPackageManager.getApplicationInfo(pkgName, 0);

                // 保存服务信息
                RunSericeModel model = new RunSericeModel();

                model.setPkgName(pkgName);
                model.setServiceName(serviceName);

                // The Intent names the exact component, so stopService later targets that service
                // alone.
                Intent intent = new Intent();
                intent.setComponent(serviceCMP);

                model.setIntent(intent);

                serviceInfoList.add(model);
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.printStackTrace(e);
            }

        }

        return serviceInfoList;
    }

    /**
     * 停止服务方法
     */
    public static void stopServiceMethod(Context context, ArrayList<RunSericeModel> serviceInfoList) {

        // A null or empty list does nothing.
        if (serviceInfoList != null && serviceInfoList.size() > 0) {
            for (int i = 0; i < serviceInfoList.size(); i++) {
                // Both the short class name and the package must match, so a same-named service of
                // another app is never stopped.
                if (".service.HuYanDialogService".equals(serviceInfoList.get(i).getServiceName())
                        && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                    Intent stopServiceIntent = serviceInfoList.get(i).getIntent();
                    context.stopService(stopServiceIntent);
                }
            }
        }

        
    }
    
    /**
     * 检测obdService是否存在
     */
    public static boolean isExistsObdService(Context context, ArrayList<RunSericeModel> serviceInfoList) {

        boolean isExistsObdService = false;

        // serviceInfoList must not be null; the loop stops at the first match, and an empty list
        // yields false.
        for (int i = 0; i < serviceInfoList.size(); i++) {
            if (".service.ObdService".equals(serviceInfoList.get(i).getServiceName())
                    && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                isExistsObdService = true;
                break;
            }
        }

        return isExistsObdService;
    }

    /**
     * 判断SynchronizedPicService是否存在
     */
    public static boolean isExistsSyncPicService(Context context, ArrayList<RunSericeModel> serviceInfoList) {
        boolean isExistsSyncPicService = false;

        for (int i = 0; i < serviceInfoList.size(); i++) {
            // Matches on the short class name and this app's package, as isExistsObdService does.
            if (".service.SynchronizedPicService".equals(serviceInfoList.get(i).getServiceName())
                    && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                isExistsSyncPicService = true;
                break;
            }
        }

        return isExistsSyncPicService;
    }

    /**
     * 判断VoiceRemindService是否存在
     */
    public static boolean isExistsVoiceSerivce(Context context, ArrayList<RunSericeModel> serviceInfoList) {
        boolean isExistsVoiceService = false;

        for (int i = 0; i < serviceInfoList.size(); i++) {
            if (".service.VoiceRemindService".equals(serviceInfoList.get(i).getServiceName())
                    && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                isExistsVoiceService = true;
                break;
            }
        }

        return isExistsVoiceService;
    }

    /**
     * 判断MusicDownloadService是否存在
     */
    public static boolean isExistsMusicSerivce(Context context, ArrayList<RunSericeModel> serviceInfoList) {
        boolean isExistsMusicService = false;

        for (int i = 0; i < serviceInfoList.size(); i++) {
            if (".service.MusicDownloadService".equals(serviceInfoList.get(i).getServiceName())
                    && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                isExistsMusicService = true;
                break;
            }
        }

        return isExistsMusicService;
    }

    /**
     * 判断SycDataService是否存在
     */
    public static boolean isExistsSycDataSerivce(Context context, ArrayList<RunSericeModel> serviceInfoList) {
        boolean isExistsSycData = false;

        for (int i = 0; i < serviceInfoList.size(); i++) {
            if (".service.SycDataService".equals(serviceInfoList.get(i).getServiceName())
                    && context.getPackageName().equals(serviceInfoList.get(i).getPkgName())) {
                isExistsSycData = true;
                break;
            }
        }

        return isExistsSycData;
    }

}
