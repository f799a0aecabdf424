/*
 * Shows one stop of the car on an AMap map: where it parked, from when to when, for how long, and
 * a photo of the spot. onCreate reads a CarLocus, and optionally the segment given as
 * next_carLocus, from the intent. It fills the times, address, photo string and coordinates in one
 * of three modes: a stop between two track segments, the last item of a track, or live mode for
 * the current stop. setStopCarImgeUri takes a photo URL from the ';'-separated string or fetches
 * one on a worker thread, which passes the result to handler. initMapView places the stop marker
 * with a custom info window. In live mode, the activity serves as the map's LocationSource, and
 * each fix adds a position marker, shows the distance and fits both points in view.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.view.AlphaImageView;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实时停留
 *
 */
public class StopPlaceActivity extends BaseActivityMonitorService implements View.OnClickListener, LocationSource {
    private static final String TAG = StopPlaceActivity.class.getSimpleName();
    /**
     * This code is used by getPicUrl's worker thread to hand the fetched URL to handler on the UI
     * thread.
     */
    private static final int PIC_SUCCESS = 100;
    /**
     * A single inflated view is returned by both info-window callbacks; tv_distance and
     * iv_stop_pic are looked up inside it.
     */
    private View viewMark;
    /**
     * These shared marker options are repositioned on each location fix before a marker is added
     * from them.
     */
    private MarkerOptions myPosMarker;
    private TextView tv_stopTime;
    private TextView tv_startDay;
    private TextView tv_endDay;
    private TextView tv_endTime;
    private TextView tv_address;
    private TextView tv_startTime;
    private ImageView iv_stop_pic;
    private String startTimeStr;
    private String endTimeStr;
    private Marker marker;
    private AMap amap;
    private MapView mMapView;
    /**
     * Both times are in seconds and are multiplied by 1000 before formatting.
     */
    private long startTime;
    private long endTime;
    private AlphaImageView iv_back;
    private String startDayStr;
    private String endDayStr;
    private String stop_address;
    private String stopTimeStr;
    private LatLng stopLatlng;
    public MyLocationListener myListener = new MyLocationListener();
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * The photo URL can be set from the photo string, by the worker (an empty string on failure or
     * a non-zero result), or by handler; it is read when the image is shown or tapped.
     */
    private String carStopUrl;
    /**
     * Index 0 is parsed as latitude and index 1 as longitude, split from an "a@b" GPS string.
     */
    private String[] latStr;
    private TextView tv_distance;
    private String stop_img;
    private Marker markerLocation1;
    private String[] parkingImgs;
    private boolean isLastitem;
    /**
     * True in live mode; selects the current-stop times and location tracking instead of the
     * static info window.
     */
    private boolean location;
    private DisplayImageOptions options;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        // Loading, an empty URI and failure all show the same placeholder; RGB_565 uses 2 bytes
        // per pixel instead of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_login_back_bg)
                .showImageForEmptyUri(R.drawable.iv_login_back_bg).showImageOnFail(R.drawable.iv_login_back_bg)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        iv_back = (AlphaImageView) findViewById(R.id.back);
        mMapView = (MapView) findViewById(R.id.amap);
        // MapView needs the activity's lifecycle calls, starting with onCreate, before getMap is
        // used in initMapView.
        mMapView.onCreate(savedInstanceState);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_stopTime = (TextView) findViewById(R.id.tv_stopTime);
        tv_startDay = (TextView) findViewById(R.id.tv_startDay);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endDay = (TextView) findViewById(R.id.tv_endDay);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        //防止虚线画不出来
        findViewById(R.id.dashed_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // carLocus is dereferenced below without a null check, so the caller must always pass it.
        CarLocus carLocus = ((CarLocus) getIntent().getSerializableExtra("carLocus"));
        CarLocus next_carLocus = ((CarLocus) getIntent().getSerializableExtra("next_carLocus"));
        isLastitem = getIntent().getBooleanExtra("last", false);
        location = getIntent().getBooleanExtra("location", false);

        // The stop ends when carLocus starts and begins when next_carLocus ends; for example, 1000
        // s minus 400 s gives 600 s, passed as 600000 ms.
        endTime = carLocus.l_start_time;
        if (next_carLocus != null) {
            startTime = next_carLocus.l_end_time;
            stopTimeStr = DateUtil.formatCarLocuStopTime((endTime - startTime) * 1000);
            stop_address = next_carLocus.l_end_addr;
            stop_img = next_carLocus.l_img;
            latStr = next_carLocus.l_end_gps.split("@");
        }

        // Without next_carLocus, startTime stays 0, and the start texts remain null unless the
        // last-item or live branch sets them.
        if (startTime > 0) {
            startDayStr = DateUtil.getMonthAndDate(startTime * 1000);
            startTimeStr = DateUtil.getHms(startTime * 1000);
        }
        if (endTime > 0) {
            endDayStr = DateUtil.getMonthAndDate(endTime * 1000);
            endTimeStr = DateUtil.getHms(endTime * 1000);
        }

        // 最后一条轨迹数据
        if (isLastitem) {
            // 计算出开始时间
            long startlong = (carLocus.l_start_time - NumberUtil.parseLong(carLocus.l_use_time, 0)) * 1000;
            // The stop start is this segment's start minus its use time; for example, 5000 s and a
            // use time of 1200 give 3800 s, or 3800000 ms.
            startDayStr = DateUtil.getMonthAndDate(startlong);
            startTimeStr = DateUtil.getHms(startlong);
            // Integer.parseInt throws on a non-numeric or empty use time, and the product is int
            // arithmetic, which holds for use times up to 2147483 seconds.
            stopTimeStr = DateUtil.formatCarLocuStopTime(Integer.parseInt(carLocus.l_use_time) * 1000);
            stop_address = carLocus.l_start_addr;
            stop_img = carLocus.l_img;
            // For the last item, the stop position is this segment's start point, not
            // next_carLocus's end.
            latStr = carLocus.l_start_gps.split("@");
        }
        // stop_img must already be final, so this call comes after the last-item block. Live mode
        // and the last item look up the current item; the track page looks up next_carLocus.
        if (location) {//实时定位
            setStopCarImgeUri(stop_img, carLocus);
        } else {//轨迹页面
            setStopCarImgeUri(stop_img, isLastitem ? carLocus : next_carLocus);
        }

        // 实时定位
        if (location) {
            // Live mode overrides the earlier values: the stop runs from the car's last arrival
            // until now.
            startDayStr = DateUtil.getMonthAndDate(carLocus.l_end_time * 1000);
            startTimeStr = DateUtil.getHms(carLocus.l_end_time * 1000).toLowerCase();
            endDayStr = DateUtil.getMonthAndDate(new Date().getTime());
            endTimeStr = DateUtil.getHms(new Date().getTime());
            stop_address = carLocus.l_end_addr;
            tv_title.setText("当前停留");
            // For example, an arrival at 1000 s with the clock at 1600000 ms gives a stop of
            // 600000 ms.
            stopTimeStr = DateUtil.formatCarLocuStopTime(new Date().getTime() - carLocus.l_end_time * 1000);
            latStr = carLocus.l_end_gps.split("@");

        }

        tv_address.setText(stop_address);
        tv_startDay.setText(startDayStr);
        tv_startTime.setText(startTimeStr);
        tv_endDay.setText(endDayStr);
        tv_endTime.setText(endTimeStr);
        // A null stopTimeStr would be concatenated as the text "null" here.
        tv_stopTime.setText("停留：" + stopTimeStr);


        // One of the branches above must have set latStr; parseDouble throws on a malformed part.
        Double lat = Double.parseDouble(latStr[0]);
        Double lng = Double.parseDouble(latStr[1]);
        stopLatlng = new LatLng(lat, lng);


        iv_back.setOnClickListener(this);

        // Map setup runs last because it needs stopLatlng and, in the static mode, the URL chosen
        // above.
        initMapView();
    }

    /**
     * 设置车停留的图片URL
     *
     * @param stop_img 图片地址
     * @param carLocus 轨迹
     */
    private void setStopCarImgeUri(String stop_img, CarLocus carLocus) {
        // stop_img holds ';'-separated URLs. String.split drops trailing empty parts, so ";" gives
        // length 0 and is fetched. "a;" gives length 1 and is handled like an empty second part.
        if (!StringUtils.isEmpty(stop_img) && stop_img.contains(";")) {
            parkingImgs = stop_img.split(";");
            if (parkingImgs.length == 0) {
                getPicUrl(carLocus.l_id);
            } else if (parkingImgs.length <= 2) {
                // With one or two parts, a last item uses part 0 when that part is non-empty. A
                // single part, an empty second part, or a last item with an empty part 0 triggers
                // a server fetch. Otherwise part 1 is used. For example, "a;b" gives b on a track
                // page and a on a last item.
                if (parkingImgs.length == 1 || "".equals(parkingImgs[1]) || isLastitem) {
                    if (!"".equals(parkingImgs[0]) && isLastitem) {
                        carStopUrl = parkingImgs[0];
                    } else {
                        getPicUrl(carLocus.l_id);
                    }
                } else {
                    carStopUrl = parkingImgs[1];
                }
            }
        } else {
            // A string without ';', including a null or empty one, always triggers a fetch.
            getPicUrl(carLocus.l_id);
        }
    }

    /**
     * 初始化 AMap显示位置
     */
    private void initMapView() {
        amap = mMapView.getMap();
        // Centres the map on the stop at zoom level 14.
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopLatlng, 14));
        viewMark = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_mark_infowindow, null);
        MarkerOptions ooStop = new MarkerOptions().position(stopLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stop_mark)).title("").snippet("");
        marker = amap.addMarker(ooStop);
        myPosMarker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)).title("").snippet("");

        // Returning the view from getInfoWindow makes the map use it as the whole window.
        AMap.InfoWindowAdapter adapter = new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return viewMark;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return viewMark;
            }
        };
        amap.setInfoWindowAdapter(adapter);
        marker.showInfoWindow();
        // 显示定位
        if (location) {
            // 初始化 高德地图，显示当前位置，停留位置
            initLocation();
        } else {
            // In the static mode, the info-window views are bound once here; in live mode, they
            // are bound on each location fix instead.
            tv_distance = ((TextView) viewMark.findViewById(R.id.tv_distance));
            iv_stop_pic = ((ImageView) viewMark.findViewById(R.id.iv_stop_pic));
            tv_distance.setText("停车位置");
            // Both image caches are cleared so the photo is loaded again instead of being served
            // from a cached copy.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            // carStopUrl may still be null if the fetch has not answered; the placeholder shows
            // until handler displays the result.
            ImageLoader.getInstance().displayImage(carStopUrl, iv_stop_pic, options);//获取网络图片

            iv_stop_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 回调之前获取的url，是 String
                    if (carStopUrl != null) {
                        // 跳转
                        jumpStopImageActivity(carStopUrl);
                    }
                }
            });

        }

    }

    /**
     * 跳转到大图
     *
     * @param carStopUrl 地址
     */
    private void jumpStopImageActivity(String carStopUrl) {

        Intent intent = new Intent(this, TrajectoryImgActivity.class);

        // The viewer receives the URL in the "path" extra.
        intent.putExtra("path", carStopUrl);
        intent.putExtra("type", 1);// 表示停车图片
        startActivity(intent);
    }


    /**
     * 初始化
     * 高德地图的定位
     */
    private void initLocation() {

        // With this activity set as LocationSource, enabling the location layer below makes the
        // map call activate, which starts updates.
        amap.setLocationSource(this);// 设置定位监听
        amap.getUiSettings().setMyLocationButtonEnabled(false);// 不显示手机定位按钮
        amap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        amap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }

    @Override
    public void onClick(View view) {
        // Only the back control registers this listener, so any click closes the screen.
        finish();
    }

    /**
     * The MapView lifecycle calls are forwarded in every mode. deactivate() runs in every mode
     * and tolerates a missing proxy.
     */
    @Override
    public void onPause() {
        // 移动到后台。
        mMapView.onPause();
        super.onPause();
        // Location updates stop in every mode; because the proxy is cleared, a later activate call
        // builds a new one.
        deactivate();
    }

    @Override
    protected void onResume() {

        // Activity显示。
        mMapView.onResume();

        super.onResume();

    }


    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // The view reference is cleared after the map has been destroyed.
        mMapView = null;

        super.onDestroy();
    }

    /**
     * 获取停车图片地址
     *
     * @param l_id 轨迹id
     */
    private void getPicUrl(final String l_id) {
        // SyncHttpClient blocks, and its callbacks run on this worker thread, so the result is
        // passed to the UI thread through handler.
        new Thread() {
            public void run() {
                SyncHttpClient syncHttpClient = new SyncHttpClient();
                // 设置接口参数
                RequestParams rp = new RequestParams();
                // The stored user supplies the owner id and plate number; type is always sent as
                // 2.
                rp.put("userid", UserDao.getUser().userid + "");// userid车主的id
                rp.put("plate_no", UserDao.getUser().carnumber);// 车牌号
                rp.put("lid", l_id); // 从轨迹中获取
                rp.put("type", 2);

                syncHttpClient.get(Constant.GET_STOP_PIC, rp,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                // 首先判断response是否为真
                                if (response != null && response.toString().length() > 0) {
                                    // optInt yields 0 when result is missing, so such a reply is
                                    // treated as success and then depends on pic.
                                    int result = response.optInt("result");
                                    // 判断返回码是否为0 without error
                                    if (result == 0) {
                                        String picUrl = response.optString("pic");
                                        if (!StringUtils.isEmpty(picUrl)) {
                                            carStopUrl = picUrl;

                                        } else {
                                            carStopUrl = "";
                                        }

                                    } else {
                                        carStopUrl = "";

                                    }
                                    // A message is posted for every non-null reply, even when the
                                    // URL is empty.
                                    Message msg = Message.obtain();
                                    msg.what = PIC_SUCCESS;
                                    msg.obj = carStopUrl;
                                    handler.sendMessage(msg);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                // On failure, the URL is cleared but no message is sent, so the
                                // shown image is not refreshed.
                                carStopUrl = "";

                            }

                            ;
                        })
                ;
            }
        }.start();
    }


    /**
     * Created as a field of the activity, this handler is bound to the UI thread and can update
     * views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PIC_SUCCESS:// 获取到url，回调
                    // Before iv_stop_pic is bound, the URL is kept only in carStopUrl, and a later
                    // location fix displays it.
                    if (viewMark != null && iv_stop_pic != null) {
                        carStopUrl = (String) msg.obj;
                        ImageLoader.getInstance().displayImage(carStopUrl, iv_stop_pic, options);//获取网络图片

                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };


    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The proxy is created once and reused while it is non-null; deactivate clears it.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData(
                    LocationProviderProxy.AMapLocationSdk, -1, -1, myListener);

        }
    }

    @Override
    public void deactivate() {
        // With mListener cleared, onLocationChanged ignores fixes that arrive later.
        mListener = null;
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(myListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }


    /**
     * 定位监听
     * 定位成功后显示当前位置与停留位置及两者距离
     */
    public class MyLocationListener implements AMapLocationListener {

        /**
         * The android.location callbacks are unused; only the AMapLocation overload does any work.
         */
        @Override
        public void onLocationChanged(Location location) {
            // nothing to do;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // nothing to do;

        }

        @Override
        public void onProviderEnabled(String provider) {
            // nothing to do;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // nothing to do;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes are dropped after deactivate, because mListener is null by then.
            if (mListener != null && aMapLocation != null) {
                AMapLocation aLocation = aMapLocation;
                if (aLocation != null
                        && aLocation.getAMapException().getErrorCode() == 0) {

                    LatLng llLocation = new LatLng(aLocation.getLatitude(),
                            aLocation.getLongitude());

                    myPosMarker.position(llLocation);

                    // Each fix adds another marker at the new position, built from the shared
                    // options.
                    amap.addMarker(myPosMarker);

                    LatLngBounds abounds = new LatLngBounds.Builder()
                            .include(llLocation).include(stopLatlng).build();

                    // 获取两点距离间距
                    int distance = (int) AMapUtils.calculateLineDistance(llLocation,
                            stopLatlng);
                    // The info-window views are looked up again on every fix.
                    tv_distance = ((TextView) viewMark.findViewById(R.id.tv_distance));
                    iv_stop_pic = ((ImageView) viewMark.findViewById(R.id.iv_stop_pic));

                    // The metre distance is truncated to an int; for example, 153.8 becomes 153.
                    tv_distance.setText("距离我" + distance + "米");
                    ImageLoader.getInstance().displayImage(carStopUrl, iv_stop_pic,
                            options);// 获取网络图片
                    iv_stop_pic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 跳转到大图
                            jumpStopImageActivity(carStopUrl);
                        }
                    });

                    // A padding of 250 pixels keeps both points away from the map edges.
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngBounds(abounds, 250);

                    amap.moveCamera(cameraUpdate);

                } else {
                    // A non-zero error code is only logged, and the map keeps its previous view.
                    MyLog.e("AmapErr", "Location ERR:" + aLocation.getAMapException().getErrorCode());
                }
            }

        }

    }
}
