/*
 * Shows the details of one planned driving route and starts live navigation from it. onCreate
 * reads the route bean, driving strategy, end address and start and end coordinates from the
 * intent. It then fills the time and distance fields and picks one of NavMapActivity's static
 * guide lists by strategy. Pressing the start button builds an intent for NavRealTimeActivity and
 * passes it, with the coordinates and strategy, to the RoutePlayUtil singleton. That singleton is
 * registered as the AMapNavi listener, and AppManager is asked to act on NavMapActivity.
 */
package com.belroria.navigation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.belroria.carinternet.R;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.navigation.adapter.LookDeatilsAdapter;
import com.belroria.navigation.entity.RouteLinePlanBean;
import com.belroria.navigation.utils.RoutePlayUtil;

public class LookDetailsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_back;
    private TextView tv_driver_mode;
    private TextView tv_iscongestion;
    private TextView tv_numkm;
    private TextView tv_time;
    private RouteLinePlanBean mRouteLinePlanBean;
    private ListView listview;
    private LookDeatilsAdapter mAdapterDetail;
    private RelativeLayout rl_startnav;
    private int type;
    private String end_address;
    private TextView tv_tujing;
    private double start_longitude;
    private double start_latitude;
    private double end_longitude;
    private double end_latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookdetails);
        // May be null, and in that case the time and distance views keep their layout text.
        mRouteLinePlanBean = (RouteLinePlanBean) getIntent().getSerializableExtra("bean");
        // Defaults to 0 when the extra is missing, and the coordinates below default to 0.0.
        type = getIntent().getIntExtra("driver_type", 0);
        end_address = getIntent().getStringExtra("end_address");
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0);
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);

        initView();
        if (null != mRouteLinePlanBean) {
            tv_time.setText(mRouteLinePlanBean.getTime());
            tv_numkm.setText(mRouteLinePlanBean.getKm());
        }
        // The strategy selects both the guide list and the mode label: DrivingFastestTime uses
        // naviGuideList1, DrivingShortDistance uses naviGuideList3, and DrivingDefault uses
        // naviGuideList2. These are static lists owned by NavMapActivity.
        if (type == AMapNavi.DrivingFastestTime) {
            mAdapterDetail = new LookDeatilsAdapter(LookDetailsActivity.this, NavMapActivity.naviGuideList1, end_address);
            tv_driver_mode.setText("躲避拥堵");

        } else if (type == AMapNavi.DrivingShortDistance) {
            mAdapterDetail = new LookDeatilsAdapter(LookDetailsActivity.this, NavMapActivity.naviGuideList3, end_address);
            tv_driver_mode.setText("距离最短");

        } else if (type == AMapNavi.DrivingDefault) {
            mAdapterDetail = new LookDeatilsAdapter(LookDetailsActivity.this, NavMapActivity.naviGuideList2, end_address);
            tv_driver_mode.setText("时间优先");

        }
        // If the type matched none of the three strategies, mAdapterDetail is still null here and
        // the list shows nothing.
        listview.setAdapter(mAdapterDetail);
    }

    private void initView() {
        tv_tujing = (TextView) findViewById(R.id.tv_tujing);
        tv_iscongestion = (TextView) findViewById(R.id.tv_iscongestion);
        tv_driver_mode = (TextView) findViewById(R.id.tv_driver_mode);
        tv_numkm = (TextView) findViewById(R.id.tv_numkm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_startnav = (RelativeLayout) findViewById(R.id.rl_startnav);
        listview = (ListView) findViewById(R.id.listview);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_startnav.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.rl_startnav://开始导航
                // The intent is not started here; it is handed to RoutePlayUtil.initRoute together
                // with the same values.
                Intent intent = new Intent(this, NavRealTimeActivity.class);
                intent.putExtra("driver_type", type);
                intent.putExtra("start_latitude", start_latitude);
                intent.putExtra("start_longitude", start_longitude);
                intent.putExtra("end_latitude", end_latitude);
                intent.putExtra("end_longitude", end_longitude);
                RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(this);
                routePlayUtil.initRoute(start_latitude, start_longitude, end_latitude, end_longitude, type, 0, intent);
                // Routes AMapNavi's callbacks to the same RoutePlayUtil instance that received the
                // intent.
                AMapNavi.getInstance(this).setAMapNaviListener(routePlayUtil);
                try {
                    // Looks up NavMapActivity by its fully qualified name for
                    // AppManager.findFinishActivity; a ClassNotFoundException is only printed, and
                    // this activity itself stays open.
                    Class myClass = Class.forName("com.belroria.navigation.ui.NavMapActivity");
                    AppManager.getAppManager().findFinishActivity(myClass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
