/*
 * Background Android service that keeps a vehicle camera's images and videos in step with a
 * server. onCreate registers a receiver for "ControlService" broadcasts, starts a three-minute
 * repair timer and a ten-second video timer, and starts ObdCacheThread; the slice timer and the
 * current-picture timer start only when that thread's result reaches mHandler. Timer threads and
 * network protocols do not touch the UI thread directly: they post messages to mHandler, which
 * stores the results through the DAOs and launches download tasks. Static maps in AsyncConstants,
 * keyed by URL or slice start time, are shared with those tasks and stop a second request for the
 * same item while one is registered. Broadcasts with "status" values open, close, history_open,
 * history_close, image, history and file start, stop or trim this work.
 */
package com.belroria.carinternet.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.net.task.AsyncConstants;
import com.belroria.carinternet.net.task.HistoryImageAsync;
import com.belroria.carinternet.net.task.HistoryVideoAsync;
import com.belroria.carinternet.net.task.RealTimeImageAsync;
import com.belroria.carinternet.net.task.RealTimeVideoAsync;
import com.belroria.carinternet.net.task.VideoReqTaskQueue;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.protocol.CFListProtocol;
import com.belroria.carinternet.protocol.CFListVideoDownloadProtocol;
import com.belroria.carinternet.protocol.CurrentCFlistProtocol;
import com.belroria.carinternet.protocol.GetCaptureUrlProtocol;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.thread.HistoryImageThread;
import com.belroria.carinternet.thread.ObdCacheThread;
import com.belroria.carinternet.thread.OlderCaptureThread;
import com.belroria.carinternet.thread.PlaceOnFileThread;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SynchronizedPicService extends Service {

    private static final String TAG = SynchronizedPicService.class.getSimpleName();
    /**
     * Period of the slice timer, length of each new slice it records, and smallest gap between
     * slices that is filled in, all in milliseconds; for example a tick at 100000 records the
     * slice 100000 to 130000.
     */
    private static final long POLISHING = 30 * 1000;
    /**
     * Pool for history image tasks. With an unbounded LinkedBlockingQueue, extra tasks wait in the
     * queue instead of adding threads beyond the five core ones.
     */
    private Executor exec = new ThreadPoolExecutor(5, 10, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Separate pool of the same shape for real-time image tasks, so a long history backlog does
     * not delay current pictures.
     */
    private Executor execCurrent = new ThreadPoolExecutor(5, 10, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Cached time delivered by ObdCacheThread in OBDCACHE_GET_SUCCESS, in milliseconds, since it
     * is compared with slice end times.
     */
    private Long obdCacheTime;
    private boolean is_synchro;
    /**
     * All three are set when the OBD cache result arrives; carDriveStartTime keeps the cached time
     * even when starttime moves later, and the slice timer measures gaps from it.
     */
    private long starttime, endtime, carDriveStartTime;
    private Timer timer;
    /**
     * Last result text from CurrentCFlistProtocol; it is overwritten on every success message.
     */
    private String cf_result;
    private Timer obdTimer;
    private ObdCacheThread obdCacheThread;
    private Timer currentPicTimer;
    private Timer videoTimer;
    private TimerTask currentPicTimerTask;
    private TimerTask videoTimerTask;
    private TimerTask obdTimerTask;
    private TimerTask cfListTask;
    /**
     * Last "status" extra received by videoReceiver; the OBD status timer does nothing while it
     * equals "close".
     */
    private String status;
    /**
     * Lets the first repair tick, which fires immediately on create, pass without a server query.
     */
    private boolean isFirst = true;
    /**
     * Static so OlderCaptureThread and the video timer share one queue. It is created in onCreate
     * and stopped and set to null in onDestroy; users must check for null.
     */
    public static VideoReqTaskQueue taskQueue;
    /**
     * end, start and last bound the video timer's search window in seconds, trailing the clock by
     * delayTime seconds; first marks the tick that only seeds the window.
     */
    private long end;
    private long start;
    private long last;
    private long delayTime = 100;
    private boolean first = true;
    /**
     * Message codes handled by mHandler to start a video download from a URL already stored on the
     * CaptureVideo record.
     */
    public static final int HISTORYVIDEO_DOWNLOAD = 0x00000f73; // 3955
    public static final int REALTIMEVIDEO_DOWNLOAD = 0x00000f74; // 3956

    /**
     * Created without a Looper, so it binds to the thread that builds the service, the main
     * thread, and every case below runs there one at a time. Timer threads and protocols only post
     * into it.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Bundle carries the record under "capture", the URL under "url" and the
                // real-time flag under "isRealTime"; arg1 holds the HTTP status.
                case GetCaptureUrlProtocol.CAPTUREURL_SUCCESS :
                    Bundle vBundle = msg.getData();
                    CaptureVideo video = (CaptureVideo) vBundle.getSerializable("capture");
                    String url = vBundle.getString("url");
                    boolean isRealTime = vBundle.getBoolean("isRealTime");
                    int statusCode = msg.arg1;

                    // 捕获404错误，并删除服务器上已经删除的文件对应的数据
                    if (video != null && statusCode == 404) {
                        CaptureVideoDao.getInstance().deleteCaptureVideo(video);
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("refresh");
                        refreshIntent.putExtra("error", video.startTime);
                        // An ordered "refresh" broadcast carries the deleted record's startTime
                        // under "error".
                        sendOrderedBroadcast(refreshIntent, null);
                    } else {

                        // The folders must exist before either download task writes into them.
                        FileUtils.makeDir(Constant.VIDEO_ZBCAMER);
                        FileUtils.makeDir(Constant.VIDEO_ZBCAMER_IMAGE);

                        // 未下载完成的记录保存其下载地址
                        if(video.isdone!= 1){
                            // Storing the URL lets the video timer later skip the URL request. A
                            // stored URL longer than five characters is posted straight back as
                            // REALTIMEVIDEO_DOWNLOAD.
                            video.video_download_url = url;
                            CaptureVideoDao.getInstance().updateCaptureVideo(video);
                        }

                        // Both helpers ignore a null URL and any URL that already has a running
                        // entry, so repeat messages for one video start only one task.
                        if (isRealTime) {
                            realTimeVideoAsync(video, url);
                        } else {
                            historyVideoAsync(video, url);
                        }


                    }
                    break;

                case CFListVideoDownloadProtocol.CFLIST_GET_SUCCESS :
                    Bundle vVBundle = msg.getData();
                    CaptureVideo videoIn = (CaptureVideo) vVBundle.getSerializable("capture");

                    boolean isRealTimeIn = vVBundle.getBoolean("isRealTime");
                    String response = vVBundle.getString("response");
                    // The stored URL is the raw response with a leading slash. The HISTORY and
                    // REALTIME download cases strip that slash with substring(1) to rebuild the
                    // response and parse the camera time again; for example a response "a/b_c" is
                    // stored as "/a/b_c".
                    String urlIn= "/"+response;
                    int statusCodeIn = msg.arg1;

                    // 捕获404错误，并删除服务器上已经删除的文件对应的数据
                    if (videoIn != null && statusCodeIn ==404) {
                        CaptureVideoDao.getInstance().deleteCaptureVideo(videoIn);
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("refresh");
                        refreshIntent.putExtra("error", videoIn.startTime);
                        sendOrderedBroadcast(refreshIntent, null);
                    }else{

                        FileUtils.makeDir(Constant.VIDEO_ZBCAMER);
                        FileUtils.makeDir(Constant.VIDEO_ZBCAMER_IMAGE);
                        // The camera time comes from the first line of the response. Unlike the
                        // CAPTUREURL case, the record here is updated whether or not it is already
                        // done.
                        long cameraTime = getCameraTime(response);
                        videoIn.setCameraTime(cameraTime);
                        videoIn.video_download_url= urlIn;
                        CaptureVideoDao.getInstance().updateCaptureVideo(videoIn);
                        if(isRealTimeIn){
                            realTimeVideoAsync(videoIn, urlIn);
                        }else{
                            historyVideoAsync(videoIn, urlIn);
                        }
                    }
                    break;


                // Only a 404 acts on a failure; other codes leave the stored record unchanged. The
                // failed record comes in obj, not in the Bundle.
                case GetCaptureUrlProtocol.CAPTUREURL_FAIL : // video download
                    CaptureVideo video1 = (CaptureVideo) msg.obj;
                    int errorCode1 = msg.arg1;

                    // 捕获404错误，并删除服务器上已经删除的文件对应的数据
                    if (video1 != null && errorCode1 == 404) {
                        CaptureVideoDao.getInstance().deleteCaptureVideo(video1);
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("refresh");
                        refreshIntent.putExtra("error", video1.startTime);
                        sendOrderedBroadcast(refreshIntent, null);
                    }

                    break;

                case CFListVideoDownloadProtocol.CFLIST_GET_FAIL :
                    CaptureVideo video2 = (CaptureVideo) msg.obj;
                    int errorCode2 = msg.arg1;

                    // 捕获404错误，并删除服务器上已经删除的文件对应的数据
                    if (video2 != null && errorCode2 == 404) {
                        CaptureVideoDao.getInstance().deleteCaptureVideo(video2);
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("refresh");
                        refreshIntent.putExtra("error", video2.startTime);
                        sendOrderedBroadcast(refreshIntent, null);
                    }
                    break;

                case HISTORYVIDEO_DOWNLOAD :
                    CaptureVideo video3 = (CaptureVideo) msg.obj;
                    // Type 0 records hold a plain URL. Any other type holds "/" plus the CF list
                    // response, so the slash is removed only to parse the time, and the full
                    // stored string is still the key and argument for the download.
                    if (video3.video_download_type == 0) {
                        String historyUrl = video3.video_download_url;
                        historyVideoAsync(video3, historyUrl);
                    } else {
                        String historyUrl = video3.video_download_url;
                        String responseUrl = historyUrl.substring(1);
                        long cameraTime = getCameraTime(responseUrl);
                        video3.setCameraTime(cameraTime);
                        historyVideoAsync(video3, historyUrl);
                    }
                    break;

                // download real time video
                case REALTIMEVIDEO_DOWNLOAD :
                    // Same split as the history case, but the result goes through the real-time
                    // task map, which only the "close" broadcast clears.
                    CaptureVideo video4 = (CaptureVideo) msg.obj;
                    if (video4.video_download_type == 0) {
                        String realTimeUrl = video4.video_download_url;
                        realTimeVideoAsync(video4, realTimeUrl);
                    } else {
                        String realTimeUrl = video4.video_download_url;
                        String responseUrl = realTimeUrl.substring(1);
                        long cameraTime = getCameraTime(responseUrl);
                        video4.setCameraTime(cameraTime);
                        realTimeVideoAsync(video4, realTimeUrl);
                    }
                    break;

                case ObdCacheThread.OBDCACHE_GET_SUCCESS :
                    // ObdCacheThread has done its one job once this result arrives, so it is
                    // stopped before the timers start.
                    obdCacheThread.stopSelf();
                    obdCacheTime = (Long) msg.obj;
                    endtime = System.currentTimeMillis();
                    // starttime takes the later of the cached time and the newest stored slice's
                    // l_endtime; for example a cache of 1000 and a stored end of 1500 give 1500,
                    // while carDriveStartTime stays 1000.
                    starttime = obdCacheTime;
                    carDriveStartTime = starttime;// 上一次车辆在线时间
                    SynchronPic db_synchroPic = SynchronPicDao.getInstance().getCurrentMaxStartTime();
                    if (db_synchroPic != null) {
                        long db_endtime = db_synchroPic.l_endtime;
                        if (db_endtime > starttime) {
                            starttime = db_endtime;
                        }
                    }
                    // The only place in onCreate's chain that starts these two timers; both start
                    // methods skip work if their task already exists.
                    startRealTimeTask();
                    startCurrentTimerTask();

                    break;
                // Code 1 is posted by the repair timer every three minutes. Each tick after the
                // first asks the server for loci with ids beyond the local maximum, and starts
                // PlaceOnFileThread if any come back.
                case 1 :

                    if (!isFirst) {
                        String user_maxId = CarLocusDao.getMaxId();
                        new InitDataDefaultProtocol(user_maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                // 服务器id条件查询完成
                                List<CarLocus> carLocusList = (List<CarLocus>) msg.obj;
                                // The callback runs when the protocol finishes. An empty or null
                                // list starts nothing, and returning false lets normal handling
                                // continue.
                                if (carLocusList != null && carLocusList.size() > 0) {
                                    PlaceOnFileThread placeOnFileThread = new PlaceOnFileThread(
                                            SynchronizedPicService.this, mHandler);
                                    placeOnFileThread.start();
                                }
                                return false;
                            }
                        }).execute();

                    }
                    isFirst = false;
                    break;
                // This protocol passes its Bundle in obj rather than in the message data, with the
                // slice's startTime and endTime in milliseconds.
                case CurrentCFlistProtocol.CFLIST_GET_SUCCESS :
                    Bundle bundle = (Bundle) msg.obj;
                    long startTime = bundle.getLong("startTime");
                    long endTime = bundle.getLong("endTime");
                    cf_result = bundle.getString("result");
                    // Removing the start time lets the slice timer request this slice again if it
                    // is still listed as failed on a later tick.
                    AsyncConstants.currentFailMap.remove(startTime);
                    // A result with no "/" is treated as having no picture URLs and is dropped.
                    // One URL per line is stored against the slice's time range.
                    if (cf_result.contains("/") && UserDao.getUser() != null) {
                        String[] urlArr = cf_result.split("\n");
                        //实时下载
                        SynchronPicDao.getInstance().addSpliceImageCameraUrl(urlArr, startTime, endTime);
                    }

                    break;
                // On failure obj holds only the start time; removing it allows a retry on the next
                // slice timer tick, 30 seconds later at most.
                case CurrentCFlistProtocol.CFLIST_GET_FAIL :
                    Long startTim = (Long) msg.obj;
                    AsyncConstants.currentFailMap.remove(startTim);
                    break;

                // The Bundle holds the response text and either a "locus" for an offline trip or a
                // "synchronPic" for an existing slice. The locus path is checked first.
                case CFListProtocol.CFLIST_GET_SUCCESS :

                    Bundle bundle2 = msg.getData();
                    if (bundle2 != null) {
                        String cf_result = bundle2.getString("response");
                        CarLocus carLocus = (CarLocus) bundle2.getSerializable("locus");
                        SynchronPic synchronPic = (SynchronPic) bundle2
                                .getSerializable("synchronPic");

                        if (cf_result != null) {
                            String[] urlArr = cf_result.split("\n");
                            // l_id is stored as text and must parse as a decimal int here, or
                            // parseInt throws.
                            if (carLocus != null) {

                                // 移除已处理的失败记录
                                if(AsyncConstants.historyFailMap.containsKey(carLocus.l_id)){
                                    AsyncConstants.historyFailMap.remove(carLocus.l_id);
                                }

                                // 离线下载
                                SynchronPicDao.getInstance().addSpliceImageCameraUrl(
                                        urlArr, ((Integer.parseInt(carLocus.l_id))),
                                        carLocus.l_userid + "", carLocus.l_carnumber);
                            } else if (synchronPic != null) {
                                // The slice's rows are deleted before the new URLs are added, so
                                // the same time range is not stored twice.
                                SynchronPicDao.getInstance().deleteByTime(
                                        synchronPic.l_starttime, synchronPic.l_endtime);
                                SynchronPicDao.getInstance().addSpliceImageCameraUrl(
                                        urlArr, synchronPic.trip_id, synchronPic.userid,
                                        synchronPic.car_number);
                            }
                        }
                    }

                    break;
                // For a locus, any failure just clears its pending mark so it can be requested
                // again. For a slice, only a 404 deletes the record.
                case CFListProtocol.CFLIST_GET_FAIL :
                    Bundle bundle3 = msg.getData();
                    if (bundle3 != null) {
                        int statuesCode = bundle3.getInt("statusCode");
                        CarLocus carLocus = (CarLocus) bundle3.getSerializable("locus");
                        if (carLocus != null) {
                            // 移除已处理的失败记录
                            if(AsyncConstants.historyFailMap.containsKey(carLocus.l_id)){
                                AsyncConstants.historyFailMap.remove(carLocus.l_id);
                            }
                        } else {
                            SynchronPic synchronPic = (SynchronPic) bundle3
                                    .getSerializable("synchronPic");
                            if (statuesCode == 404) {
                                SynchronPicDao.getInstance().deleteSyncPic(synchronPic);

                            }
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes the first response line and prefixes "20" to the text between its first "/" and first
     * "_", then parses that with DateUtil; for example "a/123_b" yields "20123". A ParseException
     * gives 0. A line without an "_" after the slash makes substring throw.
     */
    private long getCameraTime(String respone) {
        String[] split = respone.split("\n");
        String img_time = split[0];
        String imgTimeStr="20"+img_time.substring(img_time.indexOf("/") + 1,img_time.indexOf("_"));
        long cameraTime = 0;
        try {
            cameraTime = DateUtil.getFormatCFlistImageTime(imgTimeStr);
        } catch (ParseException e) {
            MyLog.printStackTrace(e);
        }
        return cameraTime;
    }



    /**
     * A null URL is ignored. The map entry is written before execute, and the handler runs
     * serially, so a second message for the same URL finds the entry and starts nothing.
     */
    private void historyVideoAsync(CaptureVideo video, String url) {
        if (url == null) {
            return;
        }

        // 已有相同地址的下载任务时不再重复执行
        if (AsyncConstants.historyVideoAsyncMap.get(url) == null && !AsyncConstants.historyVideoAsyncMap.containsKey(url)) {
            HistoryVideoAsync historyVideoAsync = new HistoryVideoAsync(this, video);
            // The entry stays until other code removes it or a "close" or "history_close"
            // broadcast clears the whole map.
            AsyncConstants.historyVideoAsyncMap.put(url, historyVideoAsync);
            historyVideoAsync.execute(url);
        }

    }

    /**
     * Same guard as historyVideoAsync, against the real-time map, which only "close" clears.
     */
    private void realTimeVideoAsync(CaptureVideo video, String url) {
        // 已有相同地址的下载任务时不再重复执行
        if (url == null) {
            return;
        }
        if (AsyncConstants.realTimeVideoAsyncMap.get(url) == null&& !AsyncConstants.realTimeVideoAsyncMap.containsKey(url)) {
            RealTimeVideoAsync realTimeVideoAsync = new RealTimeVideoAsync(this, video);
            AsyncConstants.realTimeVideoAsyncMap.put(url, realTimeVideoAsync);
            realTimeVideoAsync.execute(url);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue must exist before the video timer and OlderCaptureThread read the static field
        // below.
        taskQueue = new VideoReqTaskQueue();
        IntentFilter intentFilter = new IntentFilter("ControlService");
        registerReceiver(videoReceiver, intentFilter);
        // Resets the shared "is_synchro" preference to false on each service start; commit writes
        // it synchronously.
        Deeper.editor.putBoolean("is_synchro", false);
        Deeper.editor.commit();

        // The repair timer's first tick fires immediately and only clears isFirst in the handler.
        repairHistoryPicTimeTask();

        // 监测OBD状态
        obdCacheThread = new ObdCacheThread(this, mHandler);
        obdCacheThread.start();

        startVideoTimer();
        // Gives OlderCaptureThread the same queue that the video timer fills.
        new OlderCaptureThread(mHandler, taskQueue, this).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Idempotent: an existing timer or task is reused and not scheduled twice. After onDestroy
     * sets both to null, a new call builds them again.
     */
    private void startRealTimeTask() {
        if (timer == null) {
            timer = new Timer();
        }
        if (cfListTask == null) {
            cfListTask = new TimerTask() {

                @Override
                public void run() {
                    // 点火 ON
                    if (ObdEntity.getStatues()) {

                        // Runs only with ignition on. Each tick first records a new 30-second
                        // slice starting now, whether or not the gap check below finds anything.
                        long l_startTime = System.currentTimeMillis();
                        long end_currentTime = l_startTime + POLISHING;
                        String start_time = DateUtil.getOBDCacheCurrentTime(l_startTime);
                        String end_time = DateUtil.getOBDCacheCurrentTime(end_currentTime);
                        SynchronPicDao.getInstance().addStartandEndTime(l_startTime, end_currentTime, start_time, end_time);

                        // 计算是否有断断续续的零散照片没下载
                        // carMaxEndTime 为上一次车跑的时候车辆上传的最后更新时间数据
                        // carDriveStartTime 为上一次车最后点火的时间
                        // 查询切片表中当前需要下载切片是否已经有下载完成
                        List<CarLocus> carLocusListSort = CarLocusDao.getCarLocusListSort();
                        // Element 0 is taken as the newest locus, and its end time in seconds
                        // becomes milliseconds. Gaps are filled only when the last ignition start
                        // is later than that end.
                        if (carLocusListSort != null && carLocusListSort.size() > 0) {
                            long carMaxEndTime = carLocusListSort.get(0).l_end_time * 1000L;

                            if (carDriveStartTime > carMaxEndTime) {
                                List<SynchronPic> successList = SynchronPicDao.getInstance()
                                        .getCurrentLocusIsDonePic();
                                if (successList != null && successList.size() > 0) {
                                    // 多个切片或者一个切片的情况
                                    if (successList.size() >= 2) {
                                        SynchronPic synchronStart = successList.get(0);
                                        long small_starttime = synchronStart.l_starttime;
                                        // Fills the gap before the first done slice if it is at
                                        // least 30 s; for example carDriveStartTime 0 and a first
                                        // start of 45000 add the slice 0 to 45000.
                                        if (small_starttime - carDriveStartTime >= POLISHING) {
                                            String startTime = DateUtil
                                                    .getOBDCacheCurrentTime(carDriveStartTime);
                                            String endTime = DateUtil
                                                    .getOBDCacheCurrentTime(small_starttime);
                                            SynchronPicDao.getInstance().addStartandEndTime(
                                                    carDriveStartTime, small_starttime, startTime,
                                                    endTime);
                                        }
                                        // Walks neighbouring pairs in list order. A gap of 30 s or
                                        // more gets a slice trimmed by 5 s at each side; for
                                        // example an end of 100000 and a next start of 140000 give
                                        // 40000 and add 105000 to 135000.
                                        for (int i = 0; i < successList.size(); i++) {
                                            if (i != successList.size() - 1) {
                                                long firstStartTime = successList.get(i).l_endtime;
                                                long secondStartTime = successList.get(i + 1).l_starttime;
                                                if ((secondStartTime - firstStartTime) >= POLISHING) {
                                                    firstStartTime += 5 * 1000;
                                                    secondStartTime -= 5 * 1000;
                                                    String startTime = DateUtil
                                                            .getOBDCacheCurrentTime(firstStartTime);
                                                    String endTime = DateUtil
                                                            .getOBDCacheCurrentTime(secondStartTime);
                                                    SynchronPicDao.getInstance().addStartandEndTime(
                                                            firstStartTime, secondStartTime,
                                                            startTime, endTime);
                                                }
                                            }
                                        }
                                    } else if (successList.size() > 0) {
                                        // Single done slice: only the gap from ignition start to
                                        // its start is checked, with the same 30 s threshold.
                                        SynchronPic synchronPicOnlyOne = successList.get(0);
                                        long only_startTime = synchronPicOnlyOne.l_starttime;
                                        if (only_startTime - carDriveStartTime >= POLISHING) {
                                            String startTime = DateUtil
                                                    .getOBDCacheCurrentTime(carDriveStartTime);
                                            String endTime = DateUtil
                                                    .getOBDCacheCurrentTime(only_startTime);
                                            SynchronPicDao.getInstance().addStartandEndTime(
                                                    carDriveStartTime, only_startTime, startTime,
                                                    endTime);
                                        }
                                    }

                                }

                            }
                        }

                        // 检测已经生成时光切片但是拼图url获取失败再次获取它
                        List<SynchronPic> failPicList = SynchronPicDao.getInstance().getFailPic();
                        // Slices whose URL request failed are retried. currentFailMap, keyed by
                        // start time, holds each one until mHandler removes it, so at most one
                        // request per slice is in flight.
                        if (failPicList != null && failPicList.size() > 0) {
                            for (int i = 0; i < failPicList.size(); i++) {
                                if (!AsyncConstants.currentFailMap.containsKey(failPicList.get(i).l_starttime)) {
                                    AsyncConstants.currentFailMap.put(
                                            failPicList.get(i).l_starttime, failPicList.get(i));
                                    CurrentCFlistProtocol currentCFlistProtocol = new CurrentCFlistProtocol(
                                            SynchronizedPicService.this, mHandler,
                                            failPicList.get(i).l_starttime,
                                            failPicList.get(i).l_endtime, true);
                                    currentCFlistProtocol.execute();
                                }
                            }
                        }
                    }
                }
            };

            // The first run is immediate, then one run every POLISHING.
            timer.schedule(cfListTask, 0, POLISHING);
        }
    }

    private void repairHistoryPicTimeTask() {
        // Same reuse rule as the other start methods, so the "open" broadcast can call this again
        // after timerCancel has set both fields to null.
        if (repairTimer == null) {
            repairTimer = new Timer();
        }
        if (repairTimerTask == null) {
            repairTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 异步方法
                    mHandler.sendEmptyMessage(1);
                }
            };
            // The task only posts message 1; the server query and file work run from the handler.
            repairTimer.schedule(repairTimerTask, 0, 3 * 60 * 1000);// 每3分钟查一次
        }
    }

    private void startVideoTimer() {
        if (videoTimer == null) {
            // A daemon timer, so its thread does not keep the process alive by itself.
            videoTimer = new Timer(true);
        }
        if (videoTimerTask == null) {
            // Each tick takes captures from one time window in seconds and either starts their
            // download or queues a request for their URL.
            videoTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The static field is read once so that an onDestroy setting it to null during
                    // the run cannot break this tick.
                    final VideoReqTaskQueue queue = taskQueue;
                    if (queue == null) {
                        return;
                    }

                    // first(启动时间) --> start --> end/last(当前时间)
                    // start --> end/last
                    // 分段执行业务逻辑
                    if (first) {
                        // The first tick seeds an empty window at now minus 100 s. Later ticks
                        // cover last to now minus 100 s; for example ticks at 1000 s and 1010 s
                        // give 900 to 900, then 900 to 910, so windows join end to end.
                        start = (DateUtil.getTimeMillis() / 1000) - delayTime;
                        end = start;
                        last = end;
                        first = false;
                    } else {
                        start = last;
                        end = (DateUtil.getTimeMillis() / 1000) - delayTime;
                        last = end;
                    }


                    // 按时间段取出视频，加入下载或请求下载地址
                    List<CaptureVideo> nowCaptureVideo= CaptureVideoDao.getInstance().getNowCaptureVideo(start,end);
                    // The window has already advanced, so captures in it are handed off here or
                    // not by this timer at all.
                    if (nowCaptureVideo !=null&&nowCaptureVideo.size()!=0){
                        // With ignition off, the whole queue goes to OlderCaptureThread instead of
                        // being started here.
                        if (ObdEntity.getStatues()){
                            for (CaptureVideo captureVideo:nowCaptureVideo){
                                // Type 0 asks GetCaptureUrlProtocol for a URL; other types ask
                                // CFListVideoDownloadProtocol. Either reply returns to mHandler,
                                // which stores the URL and starts the download.
                                if(captureVideo.video_download_type==0){
                                    // A URL longer than five characters counts as already known.
                                    // Both types then post REALTIMEVIDEO_DOWNLOAD, whose handler
                                    // tells them apart by download type.
                                    if(captureVideo.video_download_url!=null&& captureVideo.video_download_url.length()>5){
                                        Message msg =Message.obtain();
                                        msg.what = REALTIMEVIDEO_DOWNLOAD;
                                        msg.obj =  captureVideo;
                                        mHandler.sendMessage(msg);
                                    }else{
                                        queue.addQueue(new GetCaptureUrlProtocol( captureVideo,
                                                mHandler,true,AbstractAsyncProtocol.Priority.IMMEDIATE));
                                    }
                                }else{
                                    if(captureVideo.video_download_url!=null&& captureVideo.video_download_url.length()>5){
                                        Message msg =Message.obtain();
                                        msg.what = REALTIMEVIDEO_DOWNLOAD;
                                        msg.obj =  captureVideo;
                                        mHandler.sendMessage(msg);
                                    }else{
                                        queue.addQueue(new CFListVideoDownloadProtocol( captureVideo,
                                                mHandler,true,AbstractAsyncProtocol.Priority.IMMEDIATE));
                                    }
                                }
                            }
                            // Called once after every capture in the window is queued, not once
                            // per capture.
                            queue.start();
                        }else{
                            new OlderCaptureThread(mHandler, queue, SynchronizedPicService.this).start();
                        }

                    }
                }
            };
            // 每10秒检查一次
            videoTimer.schedule(videoTimerTask, 0, 10000);
        }
    }
    /**
     * Runs on the "image" broadcast. It first writes the update and delete lists that image tasks
     * collected, then, with ignition on, starts downloads for the batch the DAO returns.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getDownloadPic() {

        if (AsyncConstants.updateHistoryPicList.size() > 0) {
            SynchronPicDao.getInstance().updateSyncPicList(
                    AsyncConstants.updateHistoryPicList, true);
        }
        if (AsyncConstants.deletePicList.size() > 0) {
            SynchronPicDao.getInstance().deleteSyncPicList(AsyncConstants.deletePicList);
        }
        if (ObdEntity.getStatues()) {
            List<SynchronPic> spliceImageList = SynchronPicDao.getInstance().getLimit50SpliceImage();
            // An image whose URL already has a task is skipped; the map entry is added before the
            // task starts, so one pass cannot start the same URL twice.
            for (SynchronPic synchronPic : spliceImageList) {
                // 跳过已在下载中的图片
                if (AsyncConstants.historyImageMap.containsKey(synchronPic.img_down_url)
                        || AsyncConstants.historyImageMap.get(synchronPic.img_down_url) != null) {
                    continue;
                }
                HistoryImageAsync asyncTask = new HistoryImageAsync(this, synchronPic);
                AsyncConstants.historyImageMap.put(synchronPic.img_down_url, asyncTask);
                // executeOnExecutor exists from Honeycomb on, so 1.x and 2.x systems fall back to
                // execute.
                if (!Constant.osVersion.startsWith("2.") && !Constant.osVersion.startsWith("1.")) {
                    asyncTask.executeOnExecutor(exec, synchronPic.img_down_url);
                } else {
                    asyncTask.execute(synchronPic.img_down_url);
                }
            }
        }

    }

    /**
     * Every 30 s, unless the last status was "close": with ignition on and no history thread,
     * start one; with ignition off, cancel a running one and drop it. Dropping it matters because
     * an AsyncTask instance can execute only once.
     */
    private void startObdStatusTimer() {
        if (obdTimer == null) {
            obdTimer = new Timer();
        }
        if (obdTimerTask == null) {
            obdTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (status == null || !status.equals("close")) {
                        if (ObdEntity.getStatues() && historyImgThread == null) {
                            historyImgThread = new HistoryImageThread(SynchronizedPicService.this,
                                    mHandler);
                            historyImgThread.execute();
                        } else {
                            if (!ObdEntity.getStatues() && historyImgThread != null) {
                                if (historyImgThread.getStatus() == AsyncTask.Status.RUNNING) {
                                    historyImgThread.cancel(true);
                                }
                                historyImgThread = null;
                            }
                        }
                    }
                }
            };
            obdTimer.schedule(obdTimerTask, 0, 30 * 1000);
        }
    }

    /**
     * Period of the current-picture timer in milliseconds.
     */
    private int currentHavePicTimeSleep = 30 * 1000;

    /**
     * Downloads the current trip's pictures every 30 s, only while a user is logged in. Pending
     * real-time updates are written to the database first, so a batch reflects earlier results.
     */
    private void startCurrentTimerTask() {
        if (currentPicTimer == null) {
            currentPicTimer = new Timer();
        }
        if (currentPicTimerTask == null) {
            currentPicTimerTask = new TimerTask() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    // 没登陆不调接口
                    if (UserDao.getUser() != null) {
                        if (AsyncConstants.updateRealPicList.size() > 0) {
                            SynchronPicDao.getInstance().updateSyncPicList(
                                    AsyncConstants.updateRealPicList, false);
                        }

                        List<SynchronPic> currentListPic = SynchronPicDao.getInstance()
                                .getLimit50CurrentPic();
                        if (currentListPic != null && currentListPic.size() > 0) {
                            // The same skip-if-registered rule as getDownloadPic, against the
                            // real-time image map, with tasks run on execCurrent.
                            for (int i = 0; i < currentListPic.size(); i++) {
                                // 跳过已在下载中的图片
                                if (AsyncConstants.realTimeImageAsyncMap
                                        .containsKey(currentListPic.get(i).img_down_url)
                                        || AsyncConstants.realTimeImageAsyncMap
                                                .get(currentListPic.get(i).img_down_url) != null) {
                                    continue;
                                }
                                RealTimeImageAsync asyncTask = new RealTimeImageAsync(currentListPic
                                        .get(i));
                                AsyncConstants.realTimeImageAsyncMap.put(
                                        currentListPic.get(i).img_down_url, asyncTask);
                                if (!Constant.osVersion.startsWith("2.")
                                        && !Constant.osVersion.startsWith("1.")) {
                                    asyncTask.executeOnExecutor(execCurrent,
                                            currentListPic.get(i).img_down_url);
                                } else {
                                    asyncTask.execute(currentListPic.get(i).img_down_url);
                                }
                            }
                        }

                    }

                }
            };
            currentPicTimer.schedule(currentPicTimerTask, 0, currentHavePicTimeSleep);
        }

    }

    /**
     * Every "ControlService" broadcast must carry a "status" extra, or the equals calls throw. The
     * status strings differ, so at most one branch acts.
     */
    BroadcastReceiver videoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            status = intent.getStringExtra("status");
            // 延迟加载时光切片下载图片开始
            if (status.equals("image")) {
                getDownloadPic();
            }
            if (status.equals("history")) {
                new OlderCaptureThread(mHandler, taskQueue, SynchronizedPicService.this).start();
            }

            // 记录到文件存储
            if (status.equals("file")) {
                // The file step starts only when a "carLocus" extra is present, and a running
                // history image thread is cancelled first.
                Object carLocus = intent.getSerializableExtra("carLocus");
                if (carLocus != null) {
                    PlaceOnFileThread placeOnFileThread = new PlaceOnFileThread(
                            SynchronizedPicService.this, mHandler);
                    if (historyImgThread != null
                            && historyImgThread.getStatus() == AsyncTask.Status.RUNNING) {
                        historyImgThread.cancel(true);
                    }
                    placeOnFileThread.start();
                }

            }

            if (status.equals("open")) {
                // Restarts the repair, video and current-picture timers that "close" stopped
                // through timerCancel. The slice timer is not touched here.
                repairHistoryPicTimeTask();

                startVideoTimer();

                // 延迟启动视频下载
                new OlderCaptureThread(mHandler, taskQueue, SynchronizedPicService.this).start();
                startCurrentTimerTask();
            } else if (status.equals("close")) {

                // 清空下载历史图片的任务并清空下载map
                Iterator<Map.Entry<String, HistoryImageAsync>> historyImageIter = AsyncConstants.historyImageMap.entrySet().iterator();
                // Running tasks are cancelled with interrupt; the map is then cleared, so tasks
                // not yet running stay alive but are no longer registered.
                for (Iterator<Map.Entry<String, HistoryImageAsync>> ite = historyImageIter; ite
                        .hasNext();) {
                    Map.Entry<String, HistoryImageAsync> entry = ite.next();
                    if (entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
                        entry.getValue().cancel(true);
                    } else {
                        continue;
                    }
                }
                AsyncConstants.historyImageMap.clear();
                // 清空下载历史video文件的任务并清空下载map
                Iterator<Map.Entry<String, HistoryVideoAsync>> historyVideoIter = AsyncConstants.historyVideoAsyncMap.entrySet().iterator();
                for (Iterator<Map.Entry<String, HistoryVideoAsync>> ite = historyVideoIter; ite
                        .hasNext();) {
                    Map.Entry<String, HistoryVideoAsync> entry = ite.next();
                    if (entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
                        entry.getValue().cancel(true);
                    } else {
                        continue;
                    }
                }
                AsyncConstants.historyVideoAsyncMap.clear();


                // 清空下载实时video文件的任务并清空下载map
                Iterator<Map.Entry<String, RealTimeVideoAsync>> realTimeIter = AsyncConstants.realTimeVideoAsyncMap.entrySet().iterator();
                for (Iterator<Map.Entry<String, RealTimeVideoAsync>> ite = realTimeIter; ite
                        .hasNext();) {
                    Map.Entry<String, RealTimeVideoAsync> entry = ite.next();
                    if (entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
                        entry.getValue().cancel(true);
                    } else {
                        continue;
                    }
                }
                AsyncConstants.realTimeVideoAsyncMap.clear();

                // The history thread is cancelled and dropped only if it is running.
                if (historyImgThread != null && !historyImgThread.isCancelled()
                        && historyImgThread.getStatus() == AsyncTask.Status.RUNNING) {
                    historyImgThread.cancel(true);
                    historyImgThread = null;
                }

                // Stops the current-picture, video and repair timers; the slice timer and OBD
                // timer keep running.
                timerCancel();
            }
            // Like "close", but only history images and history videos are stopped; real-time
            // downloads and all timers continue.
            if (status.equals("history_close")) {
                if (historyImgThread != null && !historyImgThread.isCancelled()
                        && historyImgThread.getStatus() == AsyncTask.Status.RUNNING) {
                    historyImgThread.cancel(true);
                    historyImgThread = null;
                }

                // 清空下载历史图片的任务并清空下载map
                for (Iterator<Map.Entry<String, HistoryImageAsync>> iter = AsyncConstants.historyImageMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<String, HistoryImageAsync> entry = iter.next();
                    if (entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
                        entry.getValue().cancel(true);
                    } else {
                        continue;
                    }
                }
                AsyncConstants.historyImageMap.clear();

                // 清空下载历史video文件的任务并清空下载map
                for (Iterator<Map.Entry<String, HistoryVideoAsync>> ite = AsyncConstants.historyVideoAsyncMap.entrySet().iterator(); ite
                        .hasNext();) {
                    Map.Entry<String, HistoryVideoAsync> entry = ite.next();
                    if (entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
                        entry.getValue().cancel(true);
                    } else {
                        continue;
                    }
                }
                AsyncConstants.historyVideoAsyncMap.clear();
            }
            if (status.equals("history_open")) {

                // A fresh instance on each "history_open", since an AsyncTask can execute only
                // once.
                historyImgThread = new HistoryImageThread(SynchronizedPicService.this, mHandler);
                historyImgThread.execute();
            }
        }
    };
    /**
     * Read and written both by the receiver on the main thread and by the OBD status timer thread.
     */
    private HistoryImageThread historyImgThread;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered right after the timers stop, so a late broadcast cannot
        // restart them.
        timerCancel();
        unregisterReceiver(videoReceiver);

        if (AsyncConstants.currentFailMap != null && AsyncConstants.currentFailMap.size() > 0) {
            AsyncConstants.currentFailMap.clear();
        }
        if (obdTimer != null) {
            obdTimer.cancel();
            obdTimer = null;
        }
        if (obdTimerTask != null) {
            obdTimerTask.cancel();
            obdTimerTask = null;
        }
        if (cfListTask != null) {
            cfListTask.cancel();
            cfListTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The queue is stopped and the static field set to null, which makes later video timer
        // ticks return at once. The pools are not shut down; allowing core threads to time out
        // lets idle threads end after the 5000 ms keep-alive.
        if (taskQueue != null) {
            taskQueue.stop();
            taskQueue = null;
        }
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) execCurrent).allowCoreThreadTimeOut(true);
    }

    /**
     * Repair timer and its task; timerCancel cancels both and sets them to null.
     */
    private Timer repairTimer;
    private TimerTask repairTimerTask;

    /**
     * Cancels and drops the current-picture, video and repair timers. A cancelled Timer cannot
     * take new tasks, so the fields are set to null and the start methods build new ones on
     * "open".
     */
    private void timerCancel() {
        if (currentPicTimer != null) {
            currentPicTimer.cancel();
            currentPicTimer = null;
        }
        if (currentPicTimerTask != null) {
            currentPicTimerTask.cancel();
            currentPicTimerTask = null;
        }

        if (videoTimerTask != null) {
            videoTimerTask.cancel();
            videoTimerTask = null;
        }
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }
        if (repairTimer != null) {
            repairTimer.cancel();
            repairTimer = null;
        }
        if (repairTimerTask != null) {
            repairTimerTask.cancel();
            repairTimerTask = null;
        }

    }

}
