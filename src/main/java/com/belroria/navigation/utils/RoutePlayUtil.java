/*
 * Holds one shared route-planning helper that asks AMapNavi to compute a drive route between two
 * points and, when the success callback arrives, opens the next navigation screen. initRoute
 * stores the coordinates, route type, origin flag and a prepared Intent in fields, then starts the
 * calculation. onCalculateRouteSuccess later reads those same fields, so initRoute must run first
 * for the callback to act on the intended route. The other AMapNaviListener callbacks are empty,
 * and destory drops the shared instance so the next getInstance builds a new one.
 */
package com.belroria.navigation.utils;

import android.content.Context;
import android.content.Intent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.navigation.ui.LookDetailsActivity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavRealTimeActivity;

import java.util.ArrayList;
import java.util.List;

public class RoutePlayUtil implements AMapNaviListener {

    private static final String TAG = RoutePlayUtil.class.getSimpleName();
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    private Context mContext;
    /**
     * Shared instance, marked volatile so the double-checked creation in getInstance publishes a
     * fully built object.
     */
    private static volatile RoutePlayUtil routePlayUtil = null;
    /**
     * 1 routes to the real-time navigation screen and 0 to the Intent passed to initRoute; any
     * other value makes the success callback do nothing.
     */
    private int historyNav = 0;
    private double start_latitude;
    private double start_longitude;
    private double end_latitude;
    private double end_longitude;
    private int type;
    private Intent myIntent;

    private RoutePlayUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's Context is kept; later calls return the existing instance and ignore
     * their argument until destory clears it.
     */
    public static RoutePlayUtil getInstance(Context context) {
        if (routePlayUtil == null) {
            synchronized (RoutePlayUtil.class) {
                if (routePlayUtil == null) {
                    routePlayUtil = new RoutePlayUtil(context);
                }
            }
        }
        return routePlayUtil;
    }

    /**
     * @param start_latitude
     * @param start_longitude
     * @param end_latitude
     * @param end_longitude
     * @param type
     * @param historyNav      是否从搜索记录中过来
     * @param intent
     */
    public void initRoute(double start_latitude, double start_longitude, double end_latitude, double end_longitude, final int type, int historyNav, Intent intent) {
        MyLog.e(TAG, "initRoute=========路径规划开始==========");

        // Clearing first keeps exactly one start and one end point in each list, even after
        // repeated calls.
        mStartPoints.clear();
        mEndPoints.clear();
        mStartPoints.add(new NaviLatLng(start_latitude, start_longitude));
        mEndPoints.add(new NaviLatLng(end_latitude, end_longitude));
        this.start_latitude = start_latitude;
        this.start_longitude = start_longitude;
        this.end_latitude = end_latitude;
        this.end_longitude = end_longitude;
        this.type = type;
        this.historyNav = historyNav;
        this.myIntent = intent;
        // No waypoints are passed and type goes through as the last argument; the outcome is
        // reported through the listener callbacks, not returned here.
        AMapNavi.getInstance(mContext).calculateDriveRoute(mStartPoints, mEndPoints, null, type);
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteSuccess() {
        MyLog.e(TAG, "------路径计算成功------");
        if (historyNav == 1) {
            MyLog.e(TAG, "-------从历史记录跳转到实时导航-----");
            // Rebuilds the screen's input from the fields saved by initRoute rather than from the
            // stored Intent.
            Intent mIntent = new Intent(mContext, NavRealTimeActivity.class);
            mIntent.putExtra("driver_type", type);
            mIntent.putExtra("start_latitude", start_latitude);
            mIntent.putExtra("start_longitude", start_longitude);
            mIntent.putExtra("end_latitude", end_latitude);
            mIntent.putExtra("end_longitude", end_longitude);
            mContext.startActivity(mIntent);
            try {
                // The search screen is looked up by name. If that class is missing, the exception
                // is printed and the VideoLiveActivity finish below is skipped too, since both
                // calls share the try block.
                Class<?> clz = Class.forName("com.belroria.navigation.ui.NavigationSearchActivity");
                AppManager.getAppManager().findFinishActivity(clz);
                AppManager.getAppManager().findFinishActivity(VideoLiveActivity.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (historyNav == 0) {
            // With a null Intent nothing is started or finished.
            if (myIntent != null) {
                mContext.startActivity(myIntent);
                AppManager.getAppManager().findFinishActivity(NavMapActivity.class);
                AppManager.getAppManager().findFinishActivity(LookDetailsActivity.class);
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }

    /**
     * Clears the static reference, so the next getInstance call creates a fresh instance with that
     * call's Context.
     */
    public static void destory() {
        routePlayUtil = null;
    }
    public static boolean isRoutePlayUtilNull() {
        return routePlayUtil == null;
    }
}
