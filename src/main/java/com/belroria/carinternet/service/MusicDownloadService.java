/*
 * Background service that keeps the local music library in step with a server list for the stored
 * user. onCreate starts a timer only when a user exists. Every 30 seconds after a 5-second delay,
 * if no download is running and the network is up, the timer thread runs GetMusicDownloadProtocol.
 * That protocol posts the parsed list to mHandler, which compares it with the database, queues
 * downloads and deletes local entries the list no longer holds. The static isDownloading flag
 * links these steps: queuing a task sets it, and the download callback clears it once the queue is
 * empty.
 */
package com.belroria.carinternet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.task.MusicDataTask;
import com.belroria.carinternet.net.task.MusicDataTask.Priority;
import com.belroria.carinternet.net.task.MusicDownloadQueue;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicDownloadService extends Service {

    private static final String TAG = "MusicDownloadService";
    private static MusicDownloadService mInstance;
    private Context mContext;

    private static MusicDownloadQueue musicQueue;

    private Timer checkTimer;
    private TimerTask checkTimerTask;
    private String userId;
    private static boolean isDownloading;
    private Map<MusicData, Integer> musicDataMap;


    /**
     * Builds the shared instance lazily under a class lock. onCreate never assigns mInstance, so
     * this object is separate from one the framework starts and has no context, queue or timer of
     * its own.
     */
    public static MusicDownloadService getmInstance() {
        if (mInstance == null) {
            synchronized (MusicDownloadService.class) {
                if (mInstance == null) {
                    mInstance = new MusicDownloadService();
                }
            }
        }

        return mInstance;
    }

    /**
     * 检查是否有需要下载的数据
     *
     * @param targetArr
     */
    private void checkAndDownloadWithUserid(List<MusicData> targetArr) {
        // Diffs the server list against local rows by bmid. For example, local {a, b} and target
        // {b, c}: b is re-queued only if its stored path is empty, c is queued as new, and a is
        // left over and deleted. An empty target list therefore deletes every local row.
        List<MusicData> localArr = MusicDataDao.getMusicDataListSort();
        if (localArr != null && localArr.size() > 0) {
            List<String> strLocalBmids = new ArrayList<String>();
            for (MusicData musicData : localArr) {
                strLocalBmids.add(musicData.bmid);
            }

            for (int i = 0; i < targetArr.size(); i++) {
                MusicData musicData = targetArr.get(i);
                if (strLocalBmids.contains(musicData.bmid)) {
                    strLocalBmids.remove(musicData.bmid);
                    MusicData musicToUpdate = MusicDataDao.getMusicDataById(musicData.bmid);
                    // The stored row must have a non-null path. Its name, time and url are
                    // refreshed in memory only, while the queued task gets the server's entry.
                    if(musicToUpdate.path.length() < 1) {
                        musicToUpdate.name = musicData.name;
                        musicToUpdate.time = musicData.time;
                        musicToUpdate.url = musicData.url;

                        isDownloading = true;
                        musicQueue.addQueue(new MusicDataTask(mContext, musicData, Priority.IMMEDIATE, callback));
                    }
                } else {
                    isDownloading = true;
                    musicQueue.addQueue(new MusicDataTask(mContext, musicData, Priority.IMMEDIATE, callback));
                }
            }

            // In this branch the queue is started only if something was added; matched rows that
            // already have files add nothing.
            if (musicQueue.mRequestQueue.size() > 0) {
                musicQueue.start();
            }

            if (strLocalBmids.size() > 0) {

                final List<MusicData> deleteArr = new ArrayList<MusicData>();
                for (String bmid : strLocalBmids) {
                    deleteArr.add(MusicDataDao.getMusicDataById(bmid));
                }
                // File and row deletion runs on Deeper.exec, so the handler thread does not wait
                // on disk or database work.
                Deeper.exec.execute(new Runnable() {

                    @Override
                    public void run() {
                        deleteLocalData(deleteArr);
                    }
                });
            }
        } else {
            // No local rows at all: every listed track is queued. If the list is empty,
            // isDownloading is left unchanged.
            for (MusicData musicData : targetArr) {
                isDownloading = true;
                musicQueue.addQueue(new MusicDataTask(mContext, musicData, Priority.IMMEDIATE, callback));
            }
            musicQueue.start();
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GetMusicDownloadProtocol.DATA_SUCCESS:
                    // Lists that arrive while a download is running are dropped; polling resumes
                    // only after the callback clears the flag.
                    if (!isDownloading) {
                        @SuppressWarnings("unchecked")
                        List<MusicData> targetArr = (List<MusicData>) msg.obj;
                        checkAndDownloadWithUserid(targetArr);
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        musicQueue = new MusicDownloadQueue();
        musicDataMap = new HashMap<MusicData, Integer>();
        User user = UserDao.getUser();
        if (user != null) {
            userId = user.userid + "";
            startCheckTimer();
        }
    }


    /**
     * 启动定时器检查指令
     */
    private void startCheckTimer() {
        // The timer and task are created once per service and are scheduled only from onCreate,
        // since a TimerTask cannot be scheduled twice.
        if (null == checkTimer) {
            checkTimer = new Timer();
        }

        if (null == checkTimerTask) {
            checkTimerTask = new TimerTask() {

                @Override
                public void run() {
                    if (!isDownloading && CommonUtils.hasNetWork(Deeper.context)) {
                        new GetMusicDownloadProtocol(userId, mHandler).execute();
                    }

                }
            };
        }
        checkTimer.schedule(checkTimerTask, 5000, 30000);
    }


    /**
     * 删除本地数据
     *
     * @param deleteArr
     */
    private void deleteLocalData(List<MusicData> deleteArr) {
        if (deleteArr != null && deleteArr.size() > 0) {
            // Each entry's file and row are removed inside one transaction. An exception rolls
            // back the row deletions, but files already deleted stay gone.
            Deeper.database.beginTransaction();
            try {
                for (MusicData musicData : deleteArr) {
                    File music_path = new File(musicData.path);
                    if (music_path.exists()) {
                        music_path.delete();
                    }
                    MusicDataDao.delete(musicData);
                }
                Deeper.database.setTransactionSuccessful();
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                Deeper.database.endTransaction();
            }

        }
    }

    /**
     * Inner class that fetches the user's list synchronously on the timer thread and posts
     * DATA_SUCCESS to the given handler. Only a reply with result 0 sends a message, and that
     * message may carry an empty list.
     */
    public class GetMusicDownloadProtocol extends AbstractAsyncProtocol {

        private final static String TAG = "GetMusicDownloadProtocol";
        public static final int DATA_SUCCESS = 0x2BFC;
        private String userId;
        private Handler mHandler;

        public GetMusicDownloadProtocol(String userId, Handler mHandler) {
            super();
            this.userId = userId;
            this.mHandler = mHandler;
        }

        @Override
        public String getUrl() {
            return "http://service.example/getmusic";
        }

        @Override
        public void execute() {

            SyncHttpClient httpClient = new SyncHttpClient();
            httpClient.setTimeout(10000);
            RequestParams params = new RequestParams();
            params.put("userid", userId);
            httpClient.get(getUrl(), params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    if (response != null && response.toString().length() > 0) {
                        Message message = Message.obtain();

                        if (response.optInt("result") == 0) {
                            List<MusicData> targetArr = new ArrayList<MusicData>();
                            JSONArray actionArray = response.optJSONArray("list");
                            if (actionArray != null && actionArray.length() > 0) {
                                int arrLen = actionArray.length();
                                for (int i = 0; i < arrLen; i++) {
                                    JSONObject jsonObject = actionArray.optJSONObject(i);
                                    // Each entry is built with the polling user's id attached.
                                    MusicData musicData = MusicData.fromJson(jsonObject, userId);
                                    targetArr.add(musicData);
                                }
                            }

                            message.obj = targetArr;
                            message.what = DATA_SUCCESS;
                            mHandler.sendMessage(message);
                        }

                    }
                }

            });
        }

    }


    /**
     * Callback handed to every MusicDataTask. On success it stores the file path; on error it
     * re-queues the track at low priority.
     */
    DownloadFileCallback callback = new DownloadFileCallback() {

        public void downloadSuccess(String filePath, MusicData musicData) {
            if (filePath != null) {
                musicData.path = filePath;
                MusicDataDao.save(musicData);
            }
            // 队列下完后复位，定时器再次获取歌单
            if (musicQueue.mRequestQueue.isEmpty()) {
                isDownloading = false;
            }
        }

        // Retry count per track: the first error stores 1 and re-queues. Later errors re-queue
        // while the count is below 5, raising it to 2, 3, 4, 5. That gives five retries after the
        // first failure; after that the track is dropped.
        public void downloadError(MusicData musicData) {
            if (musicData != null) {
                if (!musicDataMap.containsKey(musicData)) {
                    musicDataMap.put(musicData, 1);

                    musicQueue.addQueue(new MusicDataTask(mContext, musicData, Priority.LOW, callback));
                } else {
                    int value = musicDataMap.get(musicData);
                    if (value < 5) {
                        musicDataMap.put(musicData, ++value);

                        musicQueue.addQueue(new MusicDataTask(mContext, musicData, Priority.LOW, callback));
                    }
                }
                // The flag clears only when nothing was re-queued and the queue is empty, letting
                // the timer fetch the list again.
                if (musicQueue.mRequestQueue.isEmpty()) {
                    isDownloading = false;
                }
                // start is called even when nothing was added to the queue.
                musicQueue.start();
            }
        }
    };


    /**
     * Contract between the service and its download tasks, reporting one finished or failed track
     * at a time.
     */
    public interface DownloadFileCallback {
        public void downloadSuccess(String filePath,MusicData musicData);
        public void downloadError(MusicData musicData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != checkTimer) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (null != checkTimerTask) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
        // The static queue is stopped and cleared, so any later callback or handler use of
        // musicQueue would find null.
        if(null != musicQueue) {
            musicQueue.stop();
            musicQueue = null;
        }
    }


}
