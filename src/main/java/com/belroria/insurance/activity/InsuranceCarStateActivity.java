/*
 * Shows one day of the current user's vehicle state, loaded from the server for the date passed in
 * the "date" intent extra. onCreate starts GetStatByDayProtocol and shows a dialog, and the
 * handler stores the returned DayStateEntity in the shared entity field before building the screen
 * from it. A stat of 0 shows a driving panel with two tabs: a list of run events and a map of the
 * day's track with numbered event markers. Any other stat shows a single panel whose sections
 * depend on the value, and the stop states turn the last GPS point into a street address. Each
 * MapView lifecycle step is forwarded from the matching activity callback.
 */
package com.belroria.insurance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorCreator;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.GeocodeUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.adapter.EventStateAdapter;
import com.belroria.insurance.entity.DayStateEntity;
import com.belroria.insurance.protocol.GetStatByDayProtocol;

import java.util.List;

public class InsuranceCarStateActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = InsuranceCarStateActivity.class.getSimpleName();
    private MapView mapView;
    private ListView listView;
    private AMap aMap;
    private View layout_other;
    private View layout_drive;
    private ImageView iv_state;
    private RelativeLayout rl_offline;
    private TextView tv_content;
    private TextView tv_tip;
    private TextView tv_tip_content;
    private RelativeLayout rl_drive_car;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_tip_2;
    private TextView tv_tip_content_2;
    private RelativeLayout ll_state_stop_drive;
    private TextView tv_last_stop;
    private TextView tv_last_stoptime;
    private TextView tv_last_stopaddr;
    private RelativeLayout rl_drive;
    private RelativeLayout rl_other;
    private RelativeLayout rl_title;
    private ImageView iv_back;
    private TextView tv_title;

    /**
     * Day requested from the server, passed on to the protocol unchanged.
     */
    private String date;
    private RelativeLayout rl_stop_event;
    private RelativeLayout rl_driving_event;
    /**
     * Null until the handler gets a SUCCESS message; the view builders, the tab clicks and
     * setMapViewData all read this field, so none of them may run before it is set.
     */
    private DayStateEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_state_detail);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle forwarded, and onCreate must come before getMap
        // is used; the overrides below forward resume, pause, save and destroy in the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        layout_other = findViewById(R.id.layout_other);
        layout_drive = findViewById(R.id.layout_drive);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title_header);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        rl_drive = (RelativeLayout) findViewById(R.id.rl_drive);
        iv_back.setOnClickListener(this);

        date = getIntent().getStringExtra("date");
        // The request runs asynchronously and reports back through handler with SUCCESS, FAIL or
        // ERROR; the user id is turned into a String by appending "".
        GetStatByDayProtocol protocol = new GetStatByDayProtocol(UserDao.getUser().userid + "", "token", date, handler);
        protocol.execute();
        // Every branch of the handler dismisses this dialog, so it stays up until the request
        // reports its outcome.
        showDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Stat 0 selects the tabbed driving panel; every other value goes to showViewByState, which
     * only sets sections for 1 to 4, so another value shows the other panel with its layout
     * defaults.
     */
    private void initView(DayStateEntity entity) {
        if (entity.getStat() == 0) {
            initViewStateDrive();
        } else {
            showViewByState(entity.getStat());
        }

    }


    /**
     * Opens on the stop-event tab: the run-event list is visible and the map hidden. The tab
     * listeners are attached only here, after entity is set, so a tab click can never reach
     * onClick with a null entity.
     */
    private void initViewStateDrive() {
        rl_drive.setVisibility(View.VISIBLE);
        rl_other.setVisibility(View.INVISIBLE);
        rl_stop_event = (RelativeLayout) findViewById(R.id.rl_stop_event);
        rl_driving_event = (RelativeLayout) findViewById(R.id.rl_driving_event);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new EventStateAdapter(this, entity.getRunEvent()));
        rl_stop_event.setSelected(true);
        rl_driving_event.setSelected(false);
        mapView.setVisibility(View.INVISIBLE);
        rl_stop_event.setOnClickListener(this);
        rl_driving_event.setOnClickListener(this);
        tv_title.setText("开车");
    }

    /**
     * The views of the non-driving panel are looked up only here, so showViewByState must call
     * this before touching any of them.
     */
    private void initViewStateOther() {
        rl_drive.setVisibility(View.GONE);
        rl_other.setVisibility(View.VISIBLE);
        iv_state = (ImageView) findViewById(R.id.iv_state);
        rl_offline = (RelativeLayout) findViewById(R.id.rl_offline);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip_content = (TextView) findViewById(R.id.tv_tip_content);
        rl_drive_car = (RelativeLayout) findViewById(R.id.rl_drive_car);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_tip_2 = (TextView) findViewById(R.id.tv_tip_2);
        tv_tip_content_2 = (TextView) findViewById(R.id.tv_tip_content_2);
        ll_state_stop_drive = (RelativeLayout) findViewById(R.id.ll_state_stop_drive);
        tv_last_stop = (TextView) findViewById(R.id.tv_last_stop);
        tv_last_stoptime = (TextView) findViewById(R.id.tv_last_stoptime);
        tv_last_stopaddr = (TextView) findViewById(R.id.tv_last_stopaddr);
    }

    /**
     * 2 is offline, 3 is driving and shows the drive section, and 1 and 4 both show the stop
     * section with the last stop time and address.
     */
    private void showViewByState(int state) {
        initViewStateOther();
        switch (state) {
            case 2:
                tv_title.setText("离线");
                rl_offline.setVisibility(View.VISIBLE);
                ll_state_stop_drive.setVisibility(View.GONE);
                rl_drive_car.setVisibility(View.GONE);
                iv_state.setBackgroundResource(R.drawable.in_off_line);
                break;
            case 3:
                tv_title.setText("开车");
                rl_offline.setVisibility(View.GONE);
                ll_state_stop_drive.setVisibility(View.GONE);
                rl_drive_car.setVisibility(View.VISIBLE);
                iv_state.setBackgroundResource(R.drawable.in_drive);
                break;
            case 1:
            case 4:
                tv_title.setText("停车");
                rl_offline.setVisibility(View.GONE);
                ll_state_stop_drive.setVisibility(View.VISIBLE);
                // The time text changes only when the last-stop string is valid; otherwise the
                // layout's own text stays.
                if (StringUtils.isValid(entity.getLastStop())) {
                    tv_last_stoptime.setText(DateUtil.getStringFromYMDHMS(entity.getLastStop()));
                }
                // gps holds "latitude,longitude" text, and each part is parsed with a default of
                // 0.0; for example "31.2,121.4" gives LatLng(31.2, 121.4).
                LatLng latLng = new LatLng(NumberUtil.parseDouble(entity.getGps().split(",")[0], 0.0), NumberUtil.parseDouble(entity.getGps().split(",")[1], 0.0));
                // The reverse geocode is asynchronous, so the address appears after the rest of
                // the panel. A null result or address leaves the text as it was. onGeocodeSearched
                // is part of the listener interface and does nothing here.
                GeocodeUtil.getInstance(getApplicationContext()).getAddressListener(new LatLonPoint(latLng.latitude, latLng.longitude), new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                            return;
                        }
                        String district = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        tv_last_stopaddr.setText(district);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                rl_drive_car.setVisibility(View.GONE);
                iv_state.setBackgroundResource(R.drawable.in_stop_car);
                break;

        }
    }

    /**
     * Back closes the screen. The two tab ids swap between the event list and the track map and
     * keep the selected state of the tabs opposite.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_stop_event:
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on each tap from the same run events held in entity.
                listView.setAdapter(new EventStateAdapter(this, entity.getRunEvent()));
                rl_stop_event.setSelected(true);
                rl_driving_event.setSelected(false);
                mapView.setVisibility(View.INVISIBLE);

                break;
            case R.id.rl_driving_event:
                listView.setVisibility(View.INVISIBLE);
                rl_stop_event.setSelected(false);
                rl_driving_event.setSelected(true);
                mapView.setVisibility(View.VISIBLE);
                // Removes the markers and line from the previous tap; without it, each visit to
                // this tab would stack another copy of the track.
                aMap.clear();
                setMapViewData(entity.getRunTrack());

                break;
        }
    }


    /**
     * Created as a field while the activity is built, so it handles messages on the main thread
     * and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GetStatByDayProtocol.SUCCESS:
                    // Stored before initView because the view builders read the field, not the
                    // parameter.
                    entity = (DayStateEntity) msg.obj;
                    initView(entity);
                    dialog.dismiss();
                    break;
                case GetStatByDayProtocol.FAIL:
                    dialog.dismiss();
                    break;
                case GetStatByDayProtocol.ERROR:
                    dialog.dismiss();

                    break;
            }
        }
    };
    /**
     * Does nothing for a null or empty track. Points whose latitude or longitude is zero or
     * negative are skipped. Each kept point goes into the polyline, the camera bounds and a marker
     * of its own. For example, a point at (0.0, 121.4) is dropped from all three.
     */
    private void setMapViewData(List<DayStateEntity.RunTrackBean> list){
        if(list!=null&&list.size()!=0){
            // Stays true until at least one point passes the filter; the bounds are built only
            // after that.
            boolean builderEmp = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();//地图可见区域生成
            PolylineOptions ops = new PolylineOptions();
            new BitmapDescriptorCreator();
            for(DayStateEntity.RunTrackBean bean:list) {
                if(bean.getLatLng().latitude<=0||bean.getLatLng().longitude<=0){
                    continue;
                }
                builderEmp = false;
                ops.add(bean.getLatLng());
                builder.include(bean.getLatLng());// LatLngBounds.Builder把每一个经纬度点都包括了进来，从而确定了最终要显示在地图上的区域大小
                MarkerOptions markerOption = new MarkerOptions();

                // An anchor of 0.5, 0.5 centres the icon on the track point instead of placing its
                // base there.
                aMap.addMarker(markerOption.position(bean.getLatLng()).anchor(0.5f,0.5f)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.in_map_marker));

            }
            List<DayStateEntity.RunEventBean> events = entity.getRunEvent();
            // Counts only events that get a marker, so the labels stay consecutive: if the second
            // and fifth events are type 1 with a position, they become D1 and D2.
            int po = 0;
            for(final DayStateEntity.RunEventBean bean:events){
                if(bean.getEventType()== 1&&bean.getLatLng()!=null) {
                    // Each label is drawn by inflating a small layout and turning it into the
                    // marker's bitmap.
                    View view = LayoutInflater.from(this).inflate(R.layout.travel_marker_day, null);
                    TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
                    tv_day.setText("D" + (++po));
                    aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(bean.getLatLng()));
                }
            }
            if(!builderEmp){
                LatLngBounds bounds = builder.build();
                // Moves the camera so every kept point fits, with 50 padding on each side.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,50));
            }
            // The line is styled after all points are added and is drawn geodesic in the dark blue
            // colour resource.
            ops.width(AMapUtil.POLYLINE_OPTIONS_WIDTH).geodesic(true).color(getResources().getColor(R.color.blue_dark));
            mapView.getMap().addPolyline(ops);
        }
    }


}
