package com.belroria.deviceupgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.deviceupgrade.dao.SoftwareDataDao;
import com.belroria.deviceupgrade.dao.UpGradeDataDao;
import com.belroria.deviceupgrade.entity.SoftWareData;
import com.belroria.deviceupgrade.entity.UpGradeData;
import com.belroria.deviceupgrade.protocol.GetSoftDownloadProtocol;
import com.belroria.deviceupgrade.protocol.SycReportProtocol;
import com.belroria.deviceupgrade.protocol.UploadSoftProtocol;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class DeviceUpgradeService extends Service {

    private static final String TAG = "DeviceUpgradeService";
    private static DeviceUpgradeService mInstance;
    /**
     * Created in onCreate, stopped and set to null in onDestroy; the methods that add tasks check
     * it for null first.
     */
    private static DownUpQueue downUpQueue;

    private Timer checkTimer;
    private TimerTask checkTimerTask;
    private Context mContext;
    private String obdId;
    private String userId;
    private String wifiName;
    private String obdmd5;
    private int sysver;
    private String cver;
    private int type;

    /**
     * SW_STATUS_DOWNING is a value of a record's status, while the two delete flags are values of
     * its isdelete field, even though both sides use 1.
     */
    private final int SW_STATUS_DOWNING = 1;// 1:下载中
    private final int SW_NOT_DELETED = 0;//文件未被删除
    private final int SW_YET_DELETED = 1;//文件已经被删除

    private SoftWareData mOldSoftWareData;
    private Boolean isNeedDownLoad = false;
    /**
     * Lets toUpgrade skip, once per service lifetime, the first record it meets whose status is 2.
     */
    private Boolean ifFirstUpgrade = true;

    public static DeviceUpgradeService getmInstance() {
        // Double-checked lazy creation under the class lock.
        if (mInstance == null) {
            synchronized (DeviceUpgradeService.class) {
                if (mInstance == null) {
                    mInstance = new DeviceUpgradeService();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        downUpQueue = new DownUpQueue();
        User user = UserDao.getUser();
        // Without a stored user, neither the timer nor the queue is started; the ids are kept as
        // strings, for example obdid 42 becomes "42".
        if (user != null) {
            obdId = user.obdid + "";
            userId = user.userid + "";
            startCheckTimer();
            startQueue();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer and its task and stops the queue so that no check or transfer keeps
        // running after the service is gone.
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (checkTimerTask != null) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
        if (downUpQueue != null) {
            downUpQueue.stop();
            downUpQueue = null;
        }

    }

    public void startQueue() {
        downUpQueue.start();
    }

    private void startCheckTimer() {
        // The timer and its task are created lazily; the task body runs on the Timer's own thread.
        if (checkTimer == null)
            checkTimer = new Timer();
        if (checkTimerTask == null) {
            checkTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Nothing happens on a tick unless Wi-Fi is available.
                    if (CommonUtils.getWifiIsAvailable(Deeper.context)) {
                        wifiName = CommonUtils.getWifiName(mContext);
                        if (wifiName != null && wifiName.length() != 0) {
                            // The name is lowercased and trimmed so that the keyword match ignores
                            // case and surrounding spaces.
                            wifiName = wifiName.toLowerCase().trim();
                            // Both branches require an empty request queue, so new work is not
                            // fetched while tasks are still pending.
                            if (wifiName.contains("belroria") && DownUpQueue.mRequestQueue.size() == 0) {
                                UploadSoftProtocol mUploadSoftProtocol = new UploadSoftProtocol();
                                mUploadSoftProtocol.execute();
                                // getData is read straight after execute on the timer thread, so
                                // the result is expected to be ready when execute returns.
                                Vector<Bundle> mData = mUploadSoftProtocol.getData();
                                if (mData != null && mData.size() > 0) {
                                    for (Bundle data : mData) {
                                        int type = data.getInt("type");
                                        int version = data.getInt("version");
                                        int update = data.getInt("update");
                                        String obdid = data.getString("obdid");//obdid
                                        String obdmd5 = data.getString("obdmd5"); //obdmd5
                                        int sysver = data.getInt("sysver");
                                        toUpgrade(type, version, update, obdid, obdmd5, sysver);
                                    }
                                }
                            } else {
                                if (DownUpQueue.mRequestQueue.size() == 0)
                                    for (int i = 1; i < 4; i++) {
                                        if (2 == i) {
                                            continue;
                                        }
                                        toReprotAndGetSoft(i);
                                    }
                            }
                        } else {
                            // An empty string marks a missing network name.
                            wifiName = "";
                        }
                    }
                }
            };
        }
        // First run after 5000 ms, then every 30000 ms; java.util.Timer throws
        // IllegalStateException if the same task is scheduled twice, so this must run once per
        // task.
        checkTimer.schedule(checkTimerTask, 5 * 1000, 30 * 1000);
    }

    //删除本地文件并标记为已删除
    private void deleteLocalData(SoftWareData mSoftWareData) {
        // The file deletion and the isdelete update share one transaction; endTransaction rolls
        // back the database change unless setTransactionSuccessful was reached, but the file
        // removal itself is not undone.
        Deeper.database.beginTransaction();
        try {
            File softwareFile = new File(mSoftWareData.getFilePath());
            if (softwareFile.exists()) {
                softwareFile.delete();
            }
            mSoftWareData.setIsdelete(SW_YET_DELETED);
            SoftwareDataDao.save(mSoftWareData);
            Deeper.database.setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            Deeper.database.endTransaction();
        }
    }

    public void toReprotAndGetSoft(int type) {
        // Takes the stored upgrade record with the highest version for this device and type; its
        // md5, version and system version fill the fields used in the request.
        UpGradeData mUpGradeData = UpGradeDataDao.getMaxVerUpGradeData(obdId, type);
        if (mUpGradeData != null) {
            obdmd5 = mUpGradeData.getObdmd5();
            cver = mUpGradeData.getVersion() + "";
            sysver = mUpGradeData.getSysver();
            int upgradeType = mUpGradeData.getType();
            // A report is sent only while the record's isreport flag is 0.
            if (mUpGradeData.getIsreport() == 0) {
                new SycReportProtocol(mUpGradeData).execute();
            }
            GetSoftDownloadProtocol mGetSoftDownloadProtocol = new GetSoftDownloadProtocol(obdmd5, cver, upgradeType, sysver);
            mGetSoftDownloadProtocol.execute();
            Vector<Bundle> mData = mGetSoftDownloadProtocol.getData();
            if (mData != null && mData.size() > 0) {
                for (Bundle data : mData) {
                    int softType = data.getInt("type");
                    int version = data.getInt("version");
                    String md5 = data.getString("md5"); //md5
                    String url = data.getString("url"); //url
                    toDownload(softType, version, md5, url);
                }

            }
        } else {
            MyLog.d(TAG, "版本不存在  type = " + type);
        }

    }

    public void toDownload(int type, int version, String md5, String url) {
        // Download decision: with an undeleted local record, download only if the server version
        // is newer, so stored 3 and offered 4 downloads while stored 4 and offered 4 does not.
        mOldSoftWareData = SoftwareDataDao.getSoftWareDataByDT(SW_NOT_DELETED, type);
        if (mOldSoftWareData != null) {
            if (mOldSoftWareData.getVersion() < version) {
                isNeedDownLoad = true;
            }
        } else {
            mOldSoftWareData = SoftwareDataDao.getSoftWareDataByST(SW_STATUS_DOWNING, type);
            if (mOldSoftWareData != null) {
                // && binds tighter than ||, so a downloading record qualifies if it is older, or
                // if it has the same version with status above 0.
                if (mOldSoftWareData.getVersion() < version || mOldSoftWareData.getStatus() > 0 && mOldSoftWareData.getVersion() == version) {
                    isNeedDownLoad = true;
                }
            } else {
                // When no record exists in either state, the package is always downloaded.
                isNeedDownLoad = true;
            }
        }

        if (isNeedDownLoad) {
            // An older, undeleted package is removed on the executor thread, off the timer thread.
            if (SoftwareDataDao.getSoftWareDataByDT(SW_NOT_DELETED, type) != null) {
                // The runnable uses the record captured when it is queued.
                final SoftWareData oldSoftWareData = mOldSoftWareData;
                Deeper.exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteLocalData(oldSoftWareData);
                    }
                });

            }

            // A record already stored for this version and type is reused; otherwise a new one
            // starts in the downloading state with zero length and isdelete set to 1.
            SoftWareData mnewSoftWareData = SoftwareDataDao.getSoftWareDataByVT(version, type);
            if (mnewSoftWareData == null) {
                mnewSoftWareData = new SoftWareData();

                mnewSoftWareData.setStatus(SW_STATUS_DOWNING);
                mnewSoftWareData.setUrl(url);
                mnewSoftWareData.setVersion(version);
                mnewSoftWareData.setMd5(md5);
                mnewSoftWareData.setAddTime(System.currentTimeMillis());
                mnewSoftWareData.setUpdateTime(System.currentTimeMillis());
                mnewSoftWareData.setType(type);
                mnewSoftWareData.setDownLength(0);
                mnewSoftWareData.setIsdelete(SW_YET_DELETED);
                SoftwareDataDao.save(mnewSoftWareData);
            }

            if (downUpQueue != null) {
                downUpQueue.addQueue(new DownUpTask(mContext, mnewSoftWareData));
            }
            isNeedDownLoad = false;
        } else {
            MyLog.d(TAG, "no need add a new downloadTask");
        }
    }

    public void toUpgrade(int type, int version, int update, String obdid, String obdmd5, int sysver) {
        // The service-wide sysver is overwritten by each call, before the record is looked up.
        this.sysver = sysver;
        // Looks up the record by device, version and type, creating one with isreport 0 when none
        // exists; the update flag, md5 and update time are refreshed and saved on every call.
        UpGradeData upGradeData = UpGradeDataDao.getUpGradeDataByOVT(obdid, version + "", type);
        if (upGradeData == null) {
            upGradeData = new UpGradeData();
            // userId is set in onCreate before the timer starts, so it holds the stringified user
            // id at this point.
            upGradeData.setUserId(Integer.parseInt(userId));
            upGradeData.setVersion(version);
            upGradeData.setObdId(obdid);
            upGradeData.setType(type);
            upGradeData.setIsreport(0);
            upGradeData.setSysver(sysver);
            upGradeData.setAddTime(System.currentTimeMillis());
        }
        upGradeData.setNeedUpgrade(update);
        upGradeData.setObdmd5(obdmd5);
        upGradeData.setUpdateTime(System.currentTimeMillis());
        //0不开启更新 //1开启更新
        UpGradeDataDao.save(upGradeData);
        // Acts only when the update flag is 1 and the status is not 1; if a stored undeleted
        // package is newer than the record, it queues an upgrade task. For example, record 5 with
        // package 6 is queued, while package 5 is not.
        if (upGradeData.getNeedUpgrade() == 1 && upGradeData.getStatus() != 1) {
            if (upGradeData.getStatus() == 2 && ifFirstUpgrade) {
                ifFirstUpgrade = false;
            } else {
                SoftWareData mSoftWareData = SoftwareDataDao.getSoftWareDataByDT(SW_NOT_DELETED, type);
                if (mSoftWareData != null && mSoftWareData.getVersion() > upGradeData.getVersion()) {
                    if (downUpQueue != null) {
                        downUpQueue.addQueue(new DownUpTask(mContext, upGradeData, mSoftWareData.getMd5(), mSoftWareData.getVersion() + "", mSoftWareData.getFilePath(), sysver));
                    }
                }
            }
        } else {
            MyLog.d(TAG, "no need to upgrade");
        }

    }

}
