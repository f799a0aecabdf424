/*
 * Runs turn-by-turn GPS navigation on a route already computed in the shared AMapNavi instance,
 * with spoken guidance and a map camera that turns with the vehicle. onCreate starts navigation,
 * registers one lazily built listener, and reads the route's totals and the trip coordinates from
 * the launching Intent. initView then prepares the map and a shortcut button. As the vehicle
 * moves, the listener speaks guidance and broadcasts the new position every time it is more than
 * 200 metres from the last one sent. Every way out of the screen goes through saveNavInfo, which
 * records whether the trip finished and, if it did not, its destination and type.
 */
package com.belroria.navigation.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.utils.XunFeiVoiceUtils;
import com.belroria.navigation.constant.Constant;

import altalin.utils.GPSHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时的导航
 */

public class NavRealTimeActivity extends BaseActivity implements AMapNaviViewListener {

    public static final int PLAYER_PCM = 1;
    private static final int VISIBILITY = 100;
    private static final String TAG = NavRealTimeActivity.class.getSimpleName();

    private AMapNaviView mAmapAMapNaviView;
    private AMap aMap;
    private AMapNavi mAmapNavi;
    private Context mContext;
    private int naviMapMode = 0;
    private AMapNaviListener mAmapNaviListener;


    private AMapNaviPath naviPath;
    private int time;
    private double length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navrealtime);
        //得到用户偏好信息
        sp = getSharedPreferences("share_date", MODE_PRIVATE);

        // Navigation is started before the listener is set and before the route is read, so the
        // route must already exist in the singleton when this screen opens.
        mAmapNavi = AMapNavi.getInstance(this);
        mAmapNavi.startNavi(AMapNavi.GPSNaviMode);
        mAmapNavi.setAMapNaviListener(getAMapNaviListener());

        //初始化语音播放
        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).init();
        //获取导航路径，得到导航时间和导航距离
        naviPath = mAmapNavi.getNaviPath();
        // Seconds are rounded up to whole minutes: 61 s gives (61 + 59) / 60 = 2 and 60 s gives
        // 119 / 60 = 1.
        time = (naviPath.getAllTime() + 59) / 60;//分钟
        // Metres become kilometres with one decimal, truncated rather than rounded: 12345 m gives
        // 12.345 × 10 = 123.45, cast to 123, then 12.3.
        length = (int) (naviPath.getAllLength() / 1000.00 * 10) / 10.00;//公里


        // A missing extra reads as 0, so a missing start point makes the first distance check in
        // onLocationChange measure from latitude 0, longitude 0.
        end_latitude=getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude=getIntent().getDoubleExtra("end_longitude", 0);
        type = getIntent().getIntExtra("driver_type", 0);
        start_latitude=getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude=getIntent().getDoubleExtra("start_longitude", 0);

        mContext = this;


        //销毁之前的地图
        AppManager.getAppManager().findFinishActivity(NavMapActivity.class);

        //定位，视频，保存信息
        initView(savedInstanceState);
    }

    private ImageView iv_realtime;


    private void initView(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.customnavimap);
        // The navigation view must get the activity's lifecycle calls, starting with this
        // onCreate, before getMap is used.
        mAmapAMapNaviView.onCreate(savedInstanceState);
        aMap=mAmapAMapNaviView.getMap();


        iv_realtime = (ImageView) findViewById(R.id.iv_realtime);
        // The button is hidden when ObdEntity.getStatues() is false, but its click handler still
        // checks both cases.
        if (!ObdEntity.getStatues()) {
            iv_realtime.setVisibility(View.GONE);
        }
        iv_realtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches save, then finish this screen. isOver is normally still false
                // here, so the save keeps the destination for later.
                if (ObdEntity.getStatues()) {
            /*
            设置前台的页面
             */
                    AppManager.getAppManager().findFinishActivity(VideoLiveActivity.class);
                    // Any open VideoLiveActivity is finished first, so only the new instance
                    // remains.
                    Intent intent = new Intent(NavRealTimeActivity.this, VideoLiveActivity.class);
                    startActivity(intent);
                    //保存信息
                    saveNavInfo();
                    finish();
                }else {
                    Intent intent = new Intent(NavRealTimeActivity.this,MainActivity.class);
                    startActivity(intent);
                    //保存信息
                    saveNavInfo();
                    finish();
                }

            }
        });

        //myLocationStyle 仅仅设置定位图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.nav_location_transful));
        // Color.alpha(0) is 0, a fully transparent colour. Together with a zero stroke width, this
        // hides the accuracy circle and leaves only the icon.
        myLocationStyle.strokeColor(Color.alpha(0));
        myLocationStyle.radiusFillColor(Color.alpha(0));
        myLocationStyle.strokeWidth(0f);
        aMap.setMyLocationStyle(myLocationStyle);

        // The map follows each location fix, so the camera stays on the vehicle.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        aMap.setMyLocationEnabled(true);


        mAmapAMapNaviView.setAMapNaviViewListener(this);

        //设置导航模式
        setAmapNaviViewOptions();


    }


    /**
     * 设置导航的相关参数
     */
    private void setAmapNaviViewOptions() {
        // Returns early when the view has not been set yet. onResume calls this method again, and
        // it relies on the view already existing.
        if (mAmapAMapNaviView == null) {
            return;
        }
        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        //不显示设置菜单
        viewOptions.setSettingMenuEnabled(false);
        //关闭夜间模式
        viewOptions.setNaviNight(false);
        // The route is recalculated on its own when the driver leaves it or when traffic jams, and
        // traffic and camera data are kept current.
        viewOptions.setReCalculateRouteForYaw(true);
        viewOptions.setReCalculateRouteForTrafficJam(true);
        viewOptions.setTrafficInfoUpdateEnabled(true);
        viewOptions.setCameraInfoUpdateEnabled(true);
        // The screen stays lit for the whole trip. setNaviViewTopic(0) selects the SDK's first
        // colour theme.
        viewOptions.setScreenAlwaysBright(true);
        viewOptions.setNaviViewTopic(0);
        mAmapAMapNaviView.setViewOptions(viewOptions);
    }


    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {
        //结束导航，返回主界面
        isOver = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        //保存信息
        saveNavInfo();
        finish();
    }

    @Override
    public void onNaviMapMode(int i) {
        // This stores the mode the view reports. onLocationChange turns the camera to the
        // vehicle's bearing only while this value is 0.
        naviMapMode = i;
    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }


    private float orientation;
    private boolean isFirstPlay;//是否播放了第一次的语音
    /**
     * 获取导航监听
     *
     * @return
     */

    private AMapNaviListener getAMapNaviListener() {
        // Only one listener is ever built and it is cached. onDestroy can then pass the same
        // instance that was registered to removeAMapNaviListener.
        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {
                @Override
                public void onInitNaviFailure() {
                    MyLog.e(TAG, "------onInitNaviFailure-----");
                }

                @Override
                public void onInitNaviSuccess() {
                    MyLog.e(TAG, "------onInitNaviSuccess-----");
                }

                /**
                 * 开始导航回调函数
                 * @param i
                 */
                @Override
                public void onStartNavi(int i) {
                    // When GPS is off, this tries to turn it on, checks again, and shows a toast
                    // for each result with the SDK level added.
                    if (!GPSHelper.isOPen(mContext)) {
                        MyLog.e("Build.VERSION_CODES",""+Build.VERSION.SDK_INT);
                        ToastUtils.showStringToast(mContext,"Gps未打开"+Build.VERSION.SDK_INT);
                        GPSHelper.turnGPSOn(mContext);

                        if (!GPSHelper.isOPen(mContext)) {
                            ToastUtils.showStringToast(mContext,"Gps未打开"+Build.VERSION.SDK_INT);
                        }else {
                            ToastUtils.showStringToast(mContext,"Gps打开ldkdfksdjfdfdkfjsdkfjk"+Build.VERSION.SDK_INT);
                        }
                    }else {
                        ToastUtils.showStringToast(mContext,"Gps已经打开"+Build.VERSION.SDK_INT);
                    }

                    MyLog.e(TAG, "-----onStartNavi----");
                }

                @Override
                public void onReCalculateRouteForYaw() {
                    MyLog.e(TAG, "--------onReCalculateRouteForYaw   偏航重新计算-------");
                }

                @Override
                public void onReCalculateRouteForTrafficJam() {

                }

                /**
                 * 视角位置的变化回调，在这里监测数据，小车的移动
                 * @param aMapNaviLocation
                 */
                @Override
                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                    if (aMapNaviLocation != null) {
                        orientation = aMapNaviLocation.getBearing();//获取小车前进的方向
                        if (naviMapMode == 0) {
                            // Turning the camera to the bearing keeps the vehicle's heading
                            // pointing up on screen.
                            aMap.moveCamera(CameraUpdateFactory.changeBearing(orientation));

                        }
                        NaviLatLng navLatLng = aMapNaviLocation.getCoord();
                        // The distance in metres is measured from the last point broadcast, which
                        // starts as the Intent's start point.
                        float f = AMapUtils.calculateLineDistance(new LatLng(start_latitude, start_longitude),
                                new LatLng(navLatLng.getLatitude(), navLatLng.getLongitude()));
                        // The position is sent only after the vehicle has moved more than 200
                        // metres. The reference point is updated first, so the next send needs a
                        // further 200 metres from here.
                        if (f > 200) {
                            start_latitude = navLatLng.getLatitude();
                            start_longitude = navLatLng.getLongitude();
                            Intent intent = new Intent();
                            // This is a broadcast with action "location_service" and extra
                            // "action" = "location", carrying the new coordinates and the bearing.
                            intent.setAction("location_service");
                            intent.putExtra("action","location");
                            intent.putExtra("start_latitude",navLatLng.getLatitude());
                            intent.putExtra("start_longitude",navLatLng.getLongitude());
                            intent.putExtra("orientation",orientation);
                            sendBroadcast(intent);
                        }
                    }

                }

                @Override
                public void onCalculateRouteFailure(int i) {
                    MyLog.e(TAG, "------onCalculateRouteFailure----路径计算失败-----");
                }

                @Override
                public void onCalculateRouteSuccess() {
                    MyLog.e(TAG, "------onCalculateRouteSuccess----路径计算成功-----");

                }

                @Override
                public void onEndEmulatorNavi() {

                }

                /**
                 * 路况信息播放
                 * @param type
                 * @param text
                 */
                @Override
                public void onGetNavigationText(int type, String text) {
                    //资料播放驾车状态
                    MyLog.e(TAG, "-------路况信息------" + text);
                    // The very first guidance text is not spoken. In its place comes a summary
                    // built from the totals worked out in onCreate, for example "全程12.3公里,预计2分钟".
                    // Texts after that are spoken as they arrive.
                    if (!isFirstPlay) {
                        //播放第一次的语音信息
                        String playStr = "导航准备完毕,全程" + length + "公里,预计" + time + "分钟";
                        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).playText(playStr);
                        isFirstPlay = true;
                    } else {
                        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).playText(text);
                    }


                }

                @Override
                public void onArriveDestination() {
                    // This only marks the trip as finished; the screen stays open until it is
                    // cancelled or left.
                    isOver = true;
                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onGpsOpenStatus(boolean b) {

                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {

                }


                @Override
                public void onTrafficStatusUpdate() {
                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

            };
        }
        return mAmapNaviListener;
    }


    private byte[] audioData;
    private AudioTrack audioTrack;
    private InputStream isBai;
    private InputStream isCameraShooting;
    private InputStream isKm;
    private InputStream isPhotoGraph;
    private InputStream isQian;
    private InputStream isShi;
    private InputStream isTheFront;
    private InputStream isXianSu;
    private InputStream isXianSuShi;
    private InputStream isXiansuBai;
    /**
     * The list starts empty and is never reassigned.
     */
    private List<InputStream> listInputStream = new ArrayList<>();


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent only changes what getIntent returns later. The coordinates
        // read in onCreate are not read again.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The navigation view's own state is saved into the same Bundle that later reaches its
        // onCreate in initView.
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
        //可以保证切换页面的时候设置不被重置
        setAmapNaviViewOptions();
        final AMapNavi instance = AMapNavi.getInstance(this);
        // GPS is restarted on the navigation singleton each time the screen comes back to the
        // foreground.
        instance.startGPS();
        mAmapAMapNaviView.onResume();
    }

    @Override
    public void onPause() {
        // The view is paused before the activity, and then any tone player is released.
        mAmapAMapNaviView.onPause();
        super.onPause();
        releaseAudioTrack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAmapAMapNaviView.onDestroy();
        // The listener is removed before the navigation singleton is destroyed, and then the voice
        // engine is shut down.
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
        AMapNavi.getInstance(this).destroy();
        // 销毁资源
        XunFeiVoiceUtils.getInstance(this).onDestroy();


    }


    private void setNullStream() {
        // Nine of the ten stream fields are set to null. isTheFront and listInputStream keep their
        // values.
        isKm = null;
        isQian = null;
        isBai = null;
        isShi = null;
        isXianSu = null;
        isPhotoGraph = null;
        isCameraShooting = null;
        isXiansuBai = null;
        isXianSuShi = null;

    }

    /**
     * 将路况提示音提示AudioTrack销毁
     */
    private void releaseAudioTrack() {
        // Works only when a player exists: it is stopped first and then released.
        if (null != audioTrack) {
            MyLog.d(TAG, "Stopping");
            audioTrack.stop();
            MyLog.d(TAG, "Releasing");
            audioTrack.release();
            MyLog.d(TAG, "Nulling");
        }
    }

    @Override
    public void onBackPressed() {

        // Cancelling saves the trip, opens the main screen and finishes this activity before the
        // default back handling runs.
        onNaviCancel();
        super.onBackPressed();
    }

    private double start_latitude;//开始的纬度
    private double start_longitude;//开始的经度
    private double end_latitude;//末端的纬度
    private double end_longitude;//末端的经度
    private SharedPreferences sp;
    /**
     * Set to true by onNaviCancel and onArriveDestination. saveNavInfo reads it to choose what to
     * save.
     */
    private boolean isOver = false;//是否完成
    private int type;//导航的类型

    public void saveNavInfo() {
        MyLog.e(TAG, "----saveNavInfo----保存信息");
        // A finished trip stores only the flag. An unfinished one stores false, the destination as
        // text, and the driving type.
        if (isOver) {//如果导航结束了

            // Each value gets its own edit and a synchronous commit, so every write is on disk
            // before the next one starts.
            sp.edit().putBoolean(Constant.NAV_ISOVER, isOver).commit();
        } else {
            sp.edit().putBoolean(Constant.NAV_ISOVER, false).commit();
            sp.edit().putString(Constant.LAST_LATITUDE, "" + end_latitude).commit();
            sp.edit().putString(Constant.LAST_LONGITUDE, "" + end_longitude).commit();
            sp.edit().putInt(Constant.LAST_NAV_TYPE, type).commit();
        }

    }
}
