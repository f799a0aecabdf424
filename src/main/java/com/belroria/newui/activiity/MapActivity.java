/*
 * Draws the trip held in ObdEntity's GPS list on an AMap MapView as a blue polyline, with a marker
 * at the last point. Each point is parsed from a "lat@lng" string. Every 3 s a Timer checks
 * whether ObdEntity.listGPS has changed size; if it has, the timer rebuilds the point list on its
 * own thread and posts message 0 so mHandler redraws on the main thread. The camera is refitted to
 * all points only when at least 10 s have passed since the last touch release, so a user who is
 * panning is not pulled back. Lifecycle callbacks are forwarded to the MapView, and
 * ObdService.setInHome is true from create to destroy.
 */
package com.belroria.newui.activiity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = MapActivity.class.getSimpleName();

    private ImageView iv_back;
    
    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象

    private Timer timer;
    private TimerTask timerTask;

    private List<LatLng> listLatng = new ArrayList<>();

    /**
     * Starts at 0, so the first draw always refits the camera.
     */
    private long preTime;// 移动地图时间

    /**
     * Last seen size of ObdEntity.listGPS; the timer compares against it to detect new points.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_layout);
        // 地图请求权限
        requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        ObdService.setInHome(true);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mapView = (MapView) findViewById(R.id.mapview);
        // The MapView needs onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);
        iv_back.setOnClickListener(this);
        // The list and size are taken before the timer starts, so the timer redraws only after the
        // list later changes size.
        listLatng = getLatLng();
        size = ObdEntity.listGPS.size();
        initMap();
        getGPS();

    }
    
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The first setView runs once the map has loaded, not directly from onCreate.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                setView();
            }
        });
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Records when a touch ends; setView then holds the camera for 10 s after
                        // that time.
                        preTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private List<LatLng> getLatLng () {
        List<LatLng> listLatng = new ArrayList<>();
        List<String> listGPS = ObdEntity.getGPSList();
        if (listGPS.size() > 0) {
            for (String s : listGPS) {
                String[] latStr = s.split("@");
                Double lat = Double.parseDouble(latStr[0]);
                Double lng = Double.parseDouble(latStr[1]);
                LatLng latLng = new LatLng(lat, lng);
                listLatng.add(latLng);
            }
        }
        return listLatng;
    }

    private void setView () {
        // With no points nothing is cleared or drawn, and any earlier overlays remain.
        if (listLatng != null && listLatng.size() > 0) {
            // 清除数据
            aMap.clear();
            /**
             * 绘制轨迹
             */
            PolylineOptions mPolylineOptions = new PolylineOptions().addAll(listLatng).color(Color.BLUE).width(AMapUtil.POLYLINE_OPTIONS_WIDTH);
            aMap.addPolyline(mPolylineOptions);
            MarkerOptions markerOptionsEnd = new MarkerOptions().position(listLatng.get(listLatng.size()-1));
            aMap.addMarker(markerOptionsEnd);


            // Example: if a touch was released at time t, redraws before t + 10000 ms leave the
            // camera where the user put it.
            if (System.currentTimeMillis() - preTime >= 10000) {// 手动滑动一段时间后 就会继续自动运行
                // 移动视角 可以看到所有的点
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : listLatng) {
                    builder.include(latLng);
                }
                try {
                    // A single point yields a bounds with no area, so the camera jumps without
                    // animation. With several points it animates; both use 9 px padding.
                    if (listLatng.size() == 1) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 9));
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 9));
                    }
                }catch (Exception e) {
                    LatLngBounds bounds = builder.build();
                    int display_width = DeviceUtil.getDisplayWidth(this);
                    int display_height  = DeviceUtil.getDisplayHeight(this);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, display_width, display_height, 9);
                    aMap.moveCamera(cameraUpdate);//此方法为直接到达制定 区域，无动画。
                    aMap.animateCamera(cameraUpdate);//此方法生成动画。
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Message 0 from the timer thread arrives here and triggers setView on the thread that created
     * this Handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setView();
                    break;
                default:
                    break;
            }
        }
    };

    private void getGPS() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Only the size is compared, so a change of contents that keeps the same
                    // length is not redrawn.
                    if (size != ObdEntity.listGPS.size()) {
                        size = ObdEntity.listGPS.size();
                        listLatng = getLatLng();
                        mHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        // The first check runs after 3000 ms and then every 3000 ms.
        timer.schedule(timerTask, 3000, 3000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Undoes the setInHome(true) from onCreate; cancelling the timer and task then stops
        // further redraw messages.
        ObdService.setInHome(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // AMap's MapView must receive the activity's resume, pause and save-state calls, which
        // these overrides forward.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
