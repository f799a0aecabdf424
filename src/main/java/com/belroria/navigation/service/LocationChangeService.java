/*
 * A background service that keeps three shared static lists of traffic points around
 * Local.G_MAP_CENTER, and announces the nearest suitable point ahead of the vehicle. A Timer fires
 * every two minutes while Local.REFRESH is true and calls startLoad twice, once for "cmtraffic"
 * and once for "pmtraffic". startLoad hands the arguments to DataLoaderEx, and loadItem, the
 * DataLoaderHandler callback, queries the server and passes the JSON to parseJson. parseJson
 * refills CarList, PMList and LightList and sorts them. Position broadcasts go through scanMarker,
 * which throttles them and then calls checkFrontMarksInDrive. That method picks an item from a
 * locked copy of LightList, speaks it through tts_play and forwards it with sendToNav.
 */
package com.belroria.navigation.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.maps.AMapUtils;
import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.navigation.imp.DataLoaderHandler;
import com.belroria.navigation.imp.Item;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.utils.XunFeiVoiceUtils;
import com.belroria.navigation.view.ItemMovie;
import com.belroria.navigation.view.ItemSmallCM;
import com.belroria.navigation.view.ItemSmallPM;

import altalin.utils.DataLoaderEx;
import altalin.utils.GPSHelper;
import altalin.utils.ServerHelper;
import altalin.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationChangeService extends Service implements DataLoaderHandler {
    private static final String TAG = LocationChangeService.class.getSimpleName();
    /**
     * Running index given out by sortAreaListItems. It is reset to 0 on each call and ends equal
     * to the number of items kept.
     */
    private int g_nCount = 0;
    /**
     * Zero means no check has happened yet. scanMarker stamps the time on its first call, so the
     * first real check comes at least 15 s later.
     */
    private long check_front_marks_in_drive_time = 0;//最多每15s检查一次车道信息
    /**
     * Position of the last check. It starts at the map center, so the first check also needs the
     * vehicle more than 200 m from that center.
     */
    private com.amap.api.maps.model.LatLng check_front_marks_in_drive_pos = Local.G_MAP_CENTER;
    private DataLoaderEx mDataLoader;
    /**
     * Route points set by the "refreshWayPoint" broadcast. While this is null, checkWayPoint
     * rejects every point and nothing is announced.
     */
    private LinkedList<com.amap.api.maps.model.LatLng> lstWayPoint;

    private Timer timer;
    private TimerTask task;
    private AudioTrack audioTrack;

    /**
     * CarList holds "cmtraffic" items, PMList holds "pmtraffic" items, and LightList holds a
     * thinned copy of the "pmtraffic" items; LightList is replaced and read only while holding its
     * own monitor.
     */
    public static LinkedList<Item> CarList = new LinkedList<>();
    public static LinkedList<Item> PMList = new LinkedList<>();
    public static LinkedList<Item> LightList = new LinkedList<>();
    private com.amap.api.maps.model.LatLng lastPos;
    private Context mContext;
    private Handler handler;
    private byte[] audioData;

    /**
     * Scratch lists for filterSpeedItems, created on first use and cleared on every call.
     */
    private LinkedList<ItemSmallPM> listSpd;
    private LinkedList<ItemSmallPM> listSpdResult;
    private LinkedList<ItemSmallPM> listSpdTmp;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter_refresh = new IntentFilter("refresh");
        // Both receivers are registered before the timer starts, so a refresh or position
        // broadcast can be handled as soon as the service exists.
        registerReceiver(refreshReceiver, filter_refresh);
        IntentFilter filter_location_service = new IntentFilter("location_service");
        registerReceiver(locationChangeReceiver, filter_location_service);
        lstArgs = new LinkedList<>();
        handler = new Handler();
        mContext = this;
        // The service passes itself as the handler, which routes the loader's work back to
        // loadItem and onLoadData.
        mDataLoader = new DataLoaderEx(this, new Handler(), null);
        // The task is scheduled with zero delay, so the first load (if Local.REFRESH is set)
        // starts right after creation.
        start2MinRunnable();
        //讯飞对象的初始化
        XunFeiVoiceUtils instance = XunFeiVoiceUtils.getInstance(this);
        instance.init();
    }

    public LocationChangeService() {
    }

    private LinkedList<String> lstArgs;

    @Override
    public synchronized int loadItem(String... args) {
        String api = args[0];
        String gps = args[1];
        MyLog.e(TAG, "----loadItem的回调-----api：" + api + "-----gps:" + gps);
        String s = "";
        if (args.length == 4) {
            String start = args[2];
            String stop = args[3];
            s = ServerHelper.genParam(
                    "city=" + Local.getCity(),
                    "start_time=" + start,
                    "end_time=" + stop,
                    "location=" + gps,
                    "r=2000");
        } else {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            java.util.Date date = new Date();
            // 600000 ms is ten minutes: a request at 2_12:10:00 gets start_time ..._12:00:00 and
            // end_time ..._12:10:00 in the yyyy-MM-dd_HH:mm:ss form.
            Date start = new Date(date.getTime() - 600000L);
            String str_start = sDateFormat.format(start);
            String str_stop = sDateFormat.format(date);

            s = ServerHelper.genParam(
                    "city=" + Local.getCity(),
                    "start_time=" + str_start,
                    "end_time=" + str_stop,
                    "location=" + gps,
                    "r=2000");
        }

        String result = ServerHelper.getAPI(api, s, 9002);
        MyLog.e(TAG, "-----result---json----" + result);
        JSONObject json = ServerHelper.getJson(result);
        // When the reply gives no JSON, parsing is skipped and the shared lists keep their
        // previous contents.
        if (json != null) {
            parseJson(json, api);
        }
        return 0;
    }

    /**
     * Reuses the loader's lstItem as a buffer, so it is cleared first. An unknown api name builds
     * no items and updates none of the static lists.
     */
    private synchronized void parseJson(JSONObject json, String api) {
        try {
            mDataLoader.lstItem.clear();
            JSONArray items = json.getJSONArray("list");

            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.getJSONObject(i);
                ItemMovie item = null;
                if (api.compareTo("cmtraffic") == 0) {
                    item = new ItemSmallCM(data, i);
                } else if (api.compareTo("pmtraffic") == 0) {
                    item = new ItemSmallPM(data, i);
                }

                // Only items with a position are kept, because sortAreaListItems and the distance
                // checks read item.gps.
                if (item != null && (item == null || item.gps != null)) {
                    mDataLoader.lstItem.add(item);
                }
            }

            // "pmtraffic" data fills both PMList and LightList. LightList is also thinned so that
            // no two kept points are within 500 m of each other.
            if (api.compareTo("pmtraffic") == 0) {
                PMList.clear();
                PMList.addAll(mDataLoader.lstItem);

                // The clear, fill, filter and sort happen under the same lock that
                // checkFrontMarksInDrive takes to copy the list, so that copy never sees a
                // half-built list.
                synchronized (LightList) {
                    LightList.clear();
                    //车道信息
                    LightList.addAll(mDataLoader.lstItem);
                    //过滤车道信息
                    filterSpeedItems(LightList);
                    sortAreaListItems(LightList);
                }
                sortAreaListItems(PMList);
            } else if (api.compareTo("cmtraffic") == 0) {
                CarList.clear();
                CarList.addAll(mDataLoader.lstItem);
                sortAreaListItems(CarList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders the list in place. Items are split into four quadrants around the map center, each
     * quadrant is sorted by straight-line distance, near duplicates are dropped, and the quadrants
     * are appended in order 0 to 3 with nIdx renumbered from 0. Every element must be an ItemMovie
     * with a non-null gps.
     */
    private void sortAreaListItems(LinkedList<Item> dlItems) {
        LinkedList<ItemMovie>[] listAD = new LinkedList[4]; // 四个象限
        for (int i = 0; i < 4; i++)
            listAD[i] = new LinkedList<>();

        com.amap.api.maps.model.LatLng pos_center = Local.G_MAP_CENTER;

        int size = dlItems.size();
        for (int i = 0; i < size; ++i) {
            ItemMovie item = (ItemMovie) dlItems.get(i);
            com.amap.api.maps.model.LatLng pos_item = item.gps;

            // The distance is stored on the item. sendToNav later sends this distance-to-center
            // value, not the distance to the vehicle.
            item.dis = AMapUtils.calculateLineDistance(pos_item, pos_center);//与中心点的距离

            // Quadrants: 0 has latitude and longitude at or above the center, 1 is north with
            // smaller longitude, 2 is south with smaller longitude, and 3 is the rest. With center
            // (30,120), the point (29.9,120.1) falls into quadrant 3.
            if (pos_item.latitude >= pos_center.latitude && pos_item.longitude >= pos_center.longitude)
                listAD[0].add(item);
            else if (pos_item.latitude >= pos_center.latitude && pos_item.longitude < pos_center.longitude)
                listAD[1].add(item);
            else if (pos_item.latitude < pos_center.latitude && pos_item.longitude < pos_center.longitude)
                listAD[2].add(item);
            else listAD[3].add(item);
        }

        dlItems.clear();
        g_nCount = 0;

        for (int i = 0; i < 4; i++)
            Collections.sort(listAD[i], new TreeNodeComparator());

        for (int i = 0; i < 4; i++) {
            //相邻两项与中心点的距离相差不超过0.01米时,只保留前一项。
            for (int j = 0; j < listAD[i].size() - 1; j++) {
                float dis = 0;
                ItemMovie first = null;
                ItemMovie second = null;
                first = listAD[i].get(j);
                second = listAD[i].get(j + 1);
                dis = second.dis - first.dis;
                // Example: distances 100.000, 100.005, 100.020. The second is removed (difference
                // 0.005). Then j-- makes the loop compare 100.000 with 100.020, whose difference
                // of 0.02 keeps it.
                if (Math.abs(dis) <= 0.01) {
                    listAD[i].remove(second);
                    j--;
                }
            }

            for (ItemMovie npmdata : listAD[i]) {
                if (npmdata != null) {
                    npmdata.nIdx = g_nCount;
                    dlItems.add(npmdata);
                    g_nCount++;
                }
            }
        }
    }

    /**
     * Sorts in ascending order of the stored distance.
     */
    public class TreeNodeComparator implements Comparator<ItemMovie> {
        public int compare(final ItemMovie o1, final ItemMovie o2) {

            return Float.compare(o1.dis, o2.dis);
        }
    }

    /**
     * Orders by the item's t field using its own compareTo. If either t is null, the pair counts
     * as equal.
     */
    class TimestampCompare implements Comparator<ItemSmallPM> {
        @Override
        public int compare(ItemSmallPM infoA, ItemSmallPM infoB) {
            if (infoA.t != null && infoB.t != null) {
                return infoA.t.compareTo(infoB.t);
            }
            return 0;
        }
    }

    /**
     * Removes cur and every item within 500 m of it from listSpd, keeping the order of the rest.
     * Example: with B 300 m from cur and C 800 m away, only C remains.
     */
    private void sortTestSpeeds(ItemSmallPM cur) {
        listSpdTmp.clear();
        int size = listSpd.size();
        MyLog.i(TAG, "sortTestSpeeds size:" + size);
        ItemSmallPM itemSmallPM = null;
        for (Iterator iterator = listSpd.iterator(); iterator.hasNext(); ) {
            itemSmallPM = (ItemSmallPM) iterator.next();
            float dis = AMapUtils.calculateLineDistance(itemSmallPM.gps, cur.gps);
            if (itemSmallPM != cur && dis > 500) {
                listSpdTmp.add(itemSmallPM);
            }
        }
        listSpd.clear();
        listSpd.addAll(listSpdTmp);
        listSpdTmp.clear();
    }

    /**
     * Greedy thinning. Items are sorted by t, and each round takes the first one left, keeps it,
     * and drops everything within 500 m of it. Every element must be an ItemSmallPM, and an empty
     * input is left untouched.
     */
    public void filterSpeedItems(LinkedList<Item> tmpItems) {
        if (listSpd == null) {
            listSpd = new LinkedList<>();
        }
        listSpd.clear();

        if (listSpdTmp == null) {
            listSpdTmp = new LinkedList<>();
        }
        listSpdTmp.clear();

        if (listSpdResult == null) {
            listSpdResult = new LinkedList<>();
        }
        listSpdResult.clear();

        int size = tmpItems.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                ItemSmallPM item = (ItemSmallPM) tmpItems.get(i);
                if (item != null) {
                    listSpd.add(item);
                }
            }

            // 根据时间戳排序测量点信息，以确保最后一条是最新的
            TimestampCompare timestampCompare = new TimestampCompare();
            Collections.sort(listSpd, timestampCompare);
            // The loop ends because each sortTestSpeeds call removes at least cur.
            while (listSpd.size() > 0) {
                final ItemSmallPM cur = listSpd.get(0);
                listSpdResult.add(cur);
                sortTestSpeeds(cur);
            }
            tmpItems.clear();
            tmpItems.addAll(listSpdResult);
        }
    }

    /**
     * Serialized with loadItem through the same monitor. The arguments are passed unchanged to the
     * loader.
     */
    public synchronized void startLoad(String... args) {
        mDataLoader.loadData(args);
    }

    @Override
    public void onLoadData(String... args) {
        MyLog.e(TAG, "onLoadData");
        //通知车道信息刷新完成
        ToastUtil.show(getApplicationContext(), "list:" + CarList.size() + ";pm:" + PMList.size() + ";Light:" + LightList.size());

        Intent intent = new Intent();
        intent.setAction("dataChange");
        intent.putExtra("status", "load");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels the current schedule and starts a fresh one, so a load runs at once and the
     * two-minute cycle restarts from now. Both fields must be nulled because a cancelled Timer or
     * TimerTask cannot be scheduled again.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //开始刷新，取消以前的操作
            Local.REFRESH = true;
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            start2MinRunnable();
        }
    };

    /**
     * Runs a check only when more than 15 s have passed since the last one and the vehicle is more
     * than 200 m from where it happened. Example: a fix 20 s later but 150 m away does nothing.
     * Since the time is not reset, the next fix beyond 200 m runs the check.
     */
    private void scanMarker(com.amap.api.maps.model.LatLng pos, float bearing, boolean real_test) {
        if (check_front_marks_in_drive_time == 0) {
            check_front_marks_in_drive_time = System.currentTimeMillis();
        }
        if (15000 < System.currentTimeMillis() - check_front_marks_in_drive_time) {
            MyLog.i(TAG, "pos:" + pos + "&check_front_marks_in_drive_pos:" + check_front_marks_in_drive_pos);
            if (check_front_marks_in_drive_pos == null
                    || 200 < AMapUtils.calculateLineDistance(pos, check_front_marks_in_drive_pos)) {
                check_front_marks_in_drive_time = System.currentTimeMillis();
                check_front_marks_in_drive_pos = pos;
                checkFrontMarksInDrive(pos, bearing, real_test);
            }
        }

    }

    @Override
    public void onDestroy() {
        MyLog.v(TAG, "onDestroy");
        XunFeiVoiceUtils.getInstance(this).onDestroy();
        // Fields are nulled after unregistering, so a later call skips receivers that are already
        // unregistered.
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (locationChangeReceiver != null) {
            mContext.unregisterReceiver(locationChangeReceiver);
            locationChangeReceiver = null;
        }
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 每2分钟加载一次数据
     */

    private void start2MinRunnable() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // Ticks still fire while the flag is false; they only skip the load. The code
                    // runs on the Timer thread and sends "wait" before both requests, which use
                    // the current map center.
                    if (Local.REFRESH) {
                        Intent intent = new Intent();
                        intent.setAction("dataChange");
                        intent.putExtra("status", "wait");
                        sendBroadcast(intent);
                        String lat_lon = Local.getGPSString(Local.G_MAP_CENTER);
                        startLoad("cmtraffic", lat_lon);
                        startLoad("pmtraffic", lat_lon);

                    }
                }
            };
        }
        timer.schedule(task, 0, 120000L); //每隔120000毫秒执行任务
    }

    /**
     * Message code that mHandler treats as a PCM buffer to play.
     */
    public final static int PLAYER_PCM = 1;


    /**
     * Speaks only ItemSmallPM items whose nRT is 1 or 2. The phrase joins distance text, the "rs"
     * value, direction text and a description picked by "as". If "rs" or "as" is missing, the
     * JSONException is caught and nothing is spoken.
     */
    void tts_play(ItemMovie itemMovie) {
        if (itemMovie != null) {
            ItemSmallPM info_item = (ItemSmallPM) itemMovie;
            if (info_item != null) {
                JSONObject data = info_item.jsData;
                String rs = "";
                String as = "";
                try {
                    int nRT = info_item.nRT;

                    if (nRT == 1 || nRT == 2) {
                        rs = data.getString("rs");
                        as = data.getDouble("as") + "";

                        String[] strAryDesc = this.getResources().getStringArray(R.array.array_traffic_hot);

                        String desc_dis = Local.getDescDis(info_item.gps, Local.G_MAP_CENTER);
                        String desc_direction = this.getResources().getString(Local.getDirectionByBearing(info_item.fBearing));
                        // getAsInfo returns 0 to 5, which is the index into the resource array.
                        String desc_as = strAryDesc[getAsInfo(as)];
                        String desc_rs = rs;

                        String tts = "前方" + desc_dis + desc_rs + desc_direction + desc_as;
                        MyLog.e(TAG, "语音：" + tts);

                        XunFeiVoiceUtils.getInstance(this).playText(tts);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the text as a double and drops the fraction. Null or blank text counts as 0. Mapping:
     * negative gives 0, 0 to 10 gives 5, 11 to 20 gives 4, 21 to 30 gives 3, 31 to 40 gives 2,
     * above 40 gives 1. For example "25.0" gives 3, and "10.9" truncates to 10 and gives 5.
     */
    public int getAsInfo(String s) {
        int n = 0;
        if (s == null || s.trim().length() == 0) {
            n = 0;
        } else {
            n = (int) Double.parseDouble(s);
        }

        if (n < 0)
            return 0;
        else if (n <= 10)
            return 5;
        else if (n <= 20)
            return 4;
        else if (n <= 30)
            return 3;
        else if (n <= 40)
            return 2;
        else
            return 1;
    }


    /**
     * True when any route point lies within 50 m of the given position. A null route gives false.
     */
    public boolean checkWayPoint(com.amap.api.maps.model.LatLng pos_item) {
        boolean ret = false;
        float probabilityDistance = 50;
        if (lstWayPoint == null) return ret;
        for (com.amap.api.maps.model.LatLng latLng : lstWayPoint) {
            float ds = AMapUtils.calculateLineDistance(latLng, pos_item);
            if (ds <= probabilityDistance) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 检测车道信息
     *
     * @param pos     当前位置
     * @param bearing 当前方位
     */
    public void checkFrontMarksInDrive(com.amap.api.maps.model.LatLng pos, float bearing, boolean real_test) {
        // Candidates are LightList items with a marker position between 500 and 2000 m away
        // (bounds included) and close to the route. The nearest one within 45° of the heading
        // wins; failing that, the nearest within 60° is used. An item already marked mark_sel is
        // not announced.
        if (pos == null || LightList == null || LightList.size() == 0) {
            return;
        }
        float max_dis = 2000;//最大检测距离，2km
        float min_dis = 500;//最小检测距离，500m
        float min_dis_45 = max_dis;//45度内最近的距离
        float min_dis_60 = max_dis;//60度内最近的距离
        float bearing_45 = 45;
        float bearing_60 = 60;
        int min_idx_45 = -1;
        int min_idx_60 = -1;
        float rag = 0;
        LinkedList<Item> lights;
        synchronized (LightList) {
            // The copy lets parseJson replace LightList during the scan. The indexes found below
            // refer to this copy.
            lights = new LinkedList<>(LightList);
        }
        int count = lights.size();
        for (int i = 0; i < count; i++) {
            ItemMovie item = (ItemMovie) lights.get(i);
            com.amap.api.maps.model.Marker m = item.marker;
            if (m != null) {
                com.amap.api.maps.model.LatLng pos_item = m.getPosition();
                if (pos_item != null) {
                    float dis = AMapUtils.calculateLineDistance(pos, pos_item);

                    if (dis > max_dis || dis < min_dis) continue;

                    boolean waypoint = checkWayPoint(pos_item);
                    if (waypoint) {
                        rag = GPSHelper.getRag(pos_item, pos);
                        // Folds the difference into 0 to 180. For example, bearing 350 and rag 10
                        // give 340, which folds to 20 and falls within 45°.
                        float included_angle = Math.abs(bearing - rag) % 360;
                        if (included_angle > 180) included_angle = 360 - included_angle;
                        if (included_angle <= bearing_45 && dis < min_dis_45) {
                            min_dis_45 = dis;
                            min_idx_45 = i;
                        }
                        if (included_angle <= bearing_60 && dis < min_dis_60) {
                            min_dis_60 = dis;
                            min_idx_60 = i;
                        }
                    }
                }
            }

        }
        int min_idx = -1;
        if (min_idx_45 != -1) {//如果45度内有
            min_idx = min_idx_45;
        } else if (min_idx_60 != -1) {//如果60度内有
            min_idx = min_idx_60;
        }
        if (min_idx != -1) {
            MyLog.i(TAG, "checkFrontMarksInDrive:: get item ... ");
            // The cast relies on LightList holding only "pmtraffic" items.
            ItemSmallPM item = (ItemSmallPM) lights.get(min_idx);
            if (item.mark_sel == false) {
                //播报前方路况信息
                tts_play(item);
                sendToNav(item);
            }
        }
    }

    //发送广播到Nav
    public void sendToNav(ItemMovie item) {
        // Broadcasts "visibitity" with a Bundle under "data". If "as" is missing, the exception
        // skips reading "t", so both strings stay empty.
        Intent i = new Intent();
        i.setAction("visibitity");
        Bundle bundle = new Bundle();

        String mph = "";
        String times = "";
        if (item.jsData != null) {
            try {
                mph = item.jsData.getString("as");

                times = item.jsData.getString("t");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bundle.putString("mph", mph);
        bundle.putString("time", times);
        bundle.putFloat("distance", item.dis);
        bundle.putString("direction", this.getString(Local.getDirectionByBearing(item.fBearing)));

        bundle.putString("strImgUrl", item.strImgUrl);
        i.putExtra("data", bundle);
        sendBroadcast(i);
    }

    private BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.e(TAG, "    接收广播   :" + intent.getAction());
            // The intent must carry an "action" string extra, because equals is called on it
            // directly. Missing coordinates default to 0.0.
            String action = intent.getStringExtra("action");
            if (action.equals("location")) {
                double latitude = intent.getDoubleExtra("start_latitude", 0.0d);
                double longitude = intent.getDoubleExtra("start_longitude", 0.0d);
                float orientation = intent.getFloatExtra("orientation", 0.0f);

                scanMarker(new com.amap.api.maps.model.LatLng(latitude, longitude), orientation, false);

                MyLog.e(TAG, "    处理广播location   ");

            } else if (action.equals("from_main")) {
                double latitude = intent.getDoubleExtra("start_latitude", 0.0d);
                double longitude = intent.getDoubleExtra("start_longitude", 0.0d);
                float orientation = intent.getFloatExtra("orientation", 0.0f);

                scanMarker(new com.amap.api.maps.model.LatLng(latitude, longitude), orientation, false);
                MyLog.e(TAG, "    处理广播from_main   ");
            } else if (action.equals("refreshWayPoint")) {
                // Stores the same list object held by Local, not a snapshot.
                lstWayPoint = Local.lstWayPoint;
                MyLog.e(TAG, "收到导航路径点：lstWayPoint");
            }
        }
    };


    private void setNullStream() {
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            MyLog.d(TAG, "Stopping");
            audioTrack.stop();
            MyLog.d(TAG, "Releasing");
            audioTrack.release();
            MyLog.d(TAG, "Nulling");
        }
    }

    /**
     * Built with the default Handler constructor, so messages run on the looper of the thread that
     * creates the service. A null buffer is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_PCM:
                    audioData = (byte[]) msg.obj;
                    if (audioData != null) {
                        initAudioPlayer();
                    }
                    break;
            }
        }
    };

    /**
     * The previous track is released first, so only one is held at a time. In static mode the
     * buffer equals the data size and is written whole before play. At 8000 Hz stereo 16-bit, a
     * frame is 4 bytes, so 32000 bytes play for one second.
     */
    private void initAudioPlayer() {
        setNullStream();
        releaseAudioTrack();

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, audioData.length, AudioTrack.MODE_STATIC);

        MyLog.d(TAG, "Writing audio data...");
        audioTrack.write(audioData, 0, audioData.length);

        MyLog.d(TAG, "Starting playback");
        audioTrack.play();
        MyLog.d(TAG, "Playing");
    }

}
