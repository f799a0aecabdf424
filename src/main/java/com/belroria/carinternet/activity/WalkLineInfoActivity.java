/*
 * Shows the details of one recorded trip, with delete and share actions. onCreate loads a CarLocus
 * by the id in the intent, fills the date, address and summary fields at once, and starts
 * InitDataProtocol. That protocol answers through the handler, which draws the route, fits the
 * camera and fills the fuel rows. Delete confirms in a dialog and calls DelJourneyProtocol; on
 * success it removes the list entry at the intent's position, broadcasts DEL_TRIP and finishes 300
 * ms later. Share joins a page screenshot with a separate map screenshot and sends it as JPEG
 * bytes to ScreenshotShareActivity.
 */
package com.belroria.carinternet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.JourneyAdapter;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.mrocker.util.PreferencesUtil;
import com.belroria.carinternet.net.task.DelJourneyTask;
import com.belroria.carinternet.protocol.DelJourneyProtocol;
import com.belroria.carinternet.protocol.InitDataProtocol;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.ScreenShotUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyProgressDialog;
import com.belroria.carinternet.wxapi.ScreenshotShareActivity;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

/**
 * 行程详细信息的界面类
 * 
 */
public class WalkLineInfoActivity extends BaseActivityMonitorService implements View.OnClickListener {

    public static final int WALK_INFO = 201;
    /**
     * CHOOSE_STATE and CHOOSE_DATE are preference keys read and written by getInit.
     * INTENT_KEY_LOCUS_ID names the intent extra that onCreate reads to look up the trip.
     */
    public static final String WALK_TIME = "walk_time", CHOOSE_STATE = "choose_state", CHOOSE_DATE = "choose_date", INTENT_KEY_LOCUS_ID = "locusId";
    private static final String TAG = WalkLineInfoActivity.class.getSimpleName();

    /**
     * These three are static so the share path can reach them from the map screenshot callback,
     * and they outlive the activity. onDestroy resets the offset, the bitmap and the map.
     */
    public static Bitmap rootView_bitmap;
    /**
     * The vertical pixel offset where the map screenshot is pasted into the page screenshot. It is
     * the summed height of the title bar and the header above the map.
     */
    public static int mapView_yOffset;
    /**
     * Assigned only when share is tapped, so it is null until the first share.
     */
    public static AMap aMap;

    private LinearLayout ll_walkline_speed, ll_walkline_mileage, ll_walkline_oil, ll_walkline_time, ll_walkline_best, ll_walkline_all, ll_walkline_oa, ll_walkline_sp;
    private TextView tv_walkline_start, tv_walkline_end, tv_walkline_speedinfo, tv_walkline_speedtxt, tv_walkline_mileageinfo, tv_walkline_mileagetxt, tv_walkline_oilinfo, tv_walkline_oiltxt, tv_walkline_timeinfo, tv_walkline_timetxt,
            tv_walkline_bestinfo;

    // 左右布局的文字赋值
    private TextView tv_walkline_besttxt, tv_walkline_allinfo, tv_walkline_alltxt, tv_walkline_oainfo, tv_walkline_oatxt, tv_walkline_spinfo, tv_walkline_sptxt;
    private TextView tv_day, tv_month;
    private ImageView iv_back_top, iv_photo;

    private TextView tv_share, tv_delete;

    /**
     * Epoch milliseconds chosen by getInit, either a stored date or the current time.
     */
    private long date;
    private CarLocus carLocus = null;

    private MapView aMapView;

    private List<CarLocus> listCarLocus;
    private JourneyAdapter mAdapter;
    private MyProgressDialog myProgressDialog;
    /**
     * position is the list index from the "position" extra and defaults to -1 when absent. tripid
     * is parsed from that list entry when delete is confirmed, and is reused by the success branch
     * and the broadcast.
     */
    private int position, tripid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walkline_info);

        String locusId = getIntent().getStringExtra(INTENT_KEY_LOCUS_ID);
        position = getIntent().getIntExtra("position", -1);
        // carLocus.l_id is read on the next line, so the lookup must find a trip; a null result
        // throws here.
        carLocus = CarLocusDao.getCarLocus(locusId);
        // The reply reaches the handler on the main thread, which cannot run it until onCreate
        // returns. By then initWidget has assigned every view that the handler touches.
        new InitDataProtocol(carLocus.l_id, handler).execute();

        aMapView = (MapView) findViewById(R.id.amapView);
        // The MapView must receive onCreate with the saved bundle before getMap is used. The
        // lifecycle overrides below forward resume, pause, save and destroy the same way.
        aMapView.onCreate(savedInstanceState);
        AMapUtil.hideZoomView(aMapView);
        AMapUtil.hideScaleView(aMapView);
        AMapUtil.hideView(aMapView.getMap());
        // This runs after the AMapUtil calls, so the scale control ends up enabled whatever those
        // calls changed.
        aMapView.getMap().getUiSettings().setScaleControlsEnabled(true);

        iv_back_top = (ImageView) findViewById(R.id.iv_back);
        iv_back_top.setOnClickListener(this);

        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_share = (TextView)findViewById(R.id.tv_share);
        tv_share.setVisibility(View.VISIBLE);
        tv_share.setOnClickListener(this);

        initWidget();
        setWidgetState();
        setData(carLocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView_yOffset = 0;
        rootView_bitmap = null;
        aMap = null;
        aMapView.onDestroy();
        listCarLocus = null;
        mAdapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化取得试图元素
     */
    protected void initWidget() {
        // Runs first, so the one-shot preference flag is consumed each time the screen opens.
        getInit();
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_day = (TextView) findViewById(R.id.tv_day);

        tv_walkline_start = (TextView) findViewById(R.id.tv_walkline_start);
        tv_walkline_end = (TextView) findViewById(R.id.tv_walkline_end);

        ll_walkline_speed = (LinearLayout) findViewById(R.id.ll_walkline_speed);
        tv_walkline_speedinfo = (TextView) findViewById(R.id.tv_walkline_speedinfo);
        tv_walkline_speedtxt = (TextView) findViewById(R.id.tv_walkline_speedtxt);
        ll_walkline_mileage = (LinearLayout) findViewById(R.id.ll_walkline_mileage);
        tv_walkline_mileageinfo = (TextView) findViewById(R.id.tv_walkline_mileageinfo);
        tv_walkline_mileagetxt = (TextView) findViewById(R.id.tv_walkline_mileagetxt);

        ll_walkline_oil = (LinearLayout) findViewById(R.id.ll_walkline_oil);
        tv_walkline_oilinfo = (TextView) findViewById(R.id.tv_walkline_oilinfo);
        tv_walkline_oiltxt = (TextView) findViewById(R.id.tv_walkline_oiltxt);
        ll_walkline_time = (LinearLayout) findViewById(R.id.ll_walkline_time);
        tv_walkline_timeinfo = (TextView) findViewById(R.id.tv_walkline_timeinfo);
        tv_walkline_timetxt = (TextView) findViewById(R.id.tv_walkline_timetxt);

        ll_walkline_best = (LinearLayout) findViewById(R.id.ll_walkline_best);
        tv_walkline_bestinfo = (TextView) findViewById(R.id.tv_walkline_bestinfo);
        tv_walkline_besttxt = (TextView) findViewById(R.id.tv_walkline_besttxt);
        ll_walkline_all = (LinearLayout) findViewById(R.id.ll_walkline_all);
        tv_walkline_allinfo = (TextView) findViewById(R.id.tv_walkline_allinfo);
        tv_walkline_alltxt = (TextView) findViewById(R.id.tv_walkline_alltxt);
        ll_walkline_oa = (LinearLayout) findViewById(R.id.ll_walkline_oa);
        tv_walkline_oainfo = (TextView) findViewById(R.id.tv_walkline_oainfo);
        tv_walkline_oatxt = (TextView) findViewById(R.id.tv_walkline_oatxt);
        ll_walkline_sp = (LinearLayout) findViewById(R.id.ll_walkline_sp);
        tv_walkline_spinfo = (TextView) findViewById(R.id.tv_walkline_spinfo);
        tv_walkline_sptxt = (TextView) findViewById(R.id.tv_walkline_sptxt);
    }

    /**
     * 设置视图元素状态
     */
    protected void setWidgetState() {

    }

    /**
     * Fills the month/day header, the start and end texts and four summary values. Each value has
     * a large number and a smaller unit suffix.
     */
    private void setData(CarLocus carLocus) {
        if (null != carLocus) {
            long l_start_time = carLocus.l_start_time;
            // l_start_time is in seconds and is scaled to milliseconds for DateUtil. The result is
            // split just after the first "月": a string such as "3月15日" gives month "3月" and day
            // "15日". With no "月", indexOf returns -1, so month is empty and day holds the whole
            // string.
            String starttimeYMD = DateUtil.getMonthAndDate(l_start_time * 1000);
            int index = starttimeYMD.indexOf("月");
            String month = starttimeYMD.substring(0, index + 1);
            String date = starttimeYMD.substring(index + 1, starttimeYMD.length());
            tv_month.setText(month);
            tv_day.setText(date);

            tv_walkline_start.setText(carLocus.getStartContent());
            tv_walkline_end.setText(carLocus.getEndContent());

            // AbsoluteSizeSpan(int) takes pixels, so the 18 dp and 12 dp sizes are converted
            // first.
            int big = CommonUtils.dip2px(this, 18);
            int small = CommonUtils.dip2px(this, 12);

            String speed = carLocus.getSpeedInfo() + "km/h";
            SpannableString speedSpan = new SpannableString(speed);
            // The last 4 characters are the "km/h" suffix. For "60km/h", characters 0–2 get the
            // large size and 2–6 the small size.
            speedSpan.setSpan(new AbsoluteSizeSpan(big), 0, speed.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            speedSpan.setSpan(new AbsoluteSizeSpan(small), speed.length() - 4, speed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_walkline_speedinfo.setText(speedSpan);

            String mile = carLocus.getMileageInfo() + "km";
            SpannableString mileSpan = new SpannableString(mile);
            // Same split with the 2-character "km" suffix.
            mileSpan.setSpan(new AbsoluteSizeSpan(big), 0, mile.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mileSpan.setSpan(new AbsoluteSizeSpan(small), mile.length() - 2, mile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_walkline_mileageinfo.setText(mileSpan);

            // No unit is appended here, so the last character of getOilInfo gets the small size.
            // An empty string would give negative span bounds and throw.
            String oil = carLocus.getOilInfo();
            SpannableString oilSpan = new SpannableString(oil);
            oilSpan.setSpan(new AbsoluteSizeSpan(big), 0, oil.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            oilSpan.setSpan(new AbsoluteSizeSpan(small), oil.length() - 1, oil.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_walkline_oilinfo.setText(oilSpan);

            String time = carLocus.getTimeInfo() + "h:min";
            SpannableString timeSpan = new SpannableString(time);
            // The suffix "h:min" is 5 characters long, so the split point is length − 5.
            timeSpan.setSpan(new AbsoluteSizeSpan(big), 0, time.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeSpan.setSpan(new AbsoluteSizeSpan(small), time.length() - 5, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_walkline_timeinfo.setText(timeSpan);
        }
    }

    /**
     * Fills the low and high average rows, then the two comparison rows. The larger of this trip's
     * average and the overall average always goes in the upper (oa) row.
     */
    private void setDetailData(CarLocus locus) {
        if (null != carLocus) {
            tv_walkline_bestinfo.setText(locus.getLowAvgOil());
            tv_walkline_allinfo.setText(locus.getHighAvgOil());

            // Unparsable text becomes 0. Both raw values are divided by 1000 and rounded half-up
            // to one decimal place, so 7260 becomes 7.3.
            float oainfo = NumberUtil.parseFloat(locus.this_time_avg_oil, 0f);//本次平均油耗
            oainfo = NumberUtil.getFloatFromFloatRoundHalfUp(oainfo / 1000f, 1);
            float spinfo = NumberUtil.parseFloat(locus.total_avg_oil, 0f);//总平均油耗
            spinfo = NumberUtil.getFloatFromFloatRoundHalfUp(spinfo / 1000f, 1);
            // When this trip's average is higher, the rows keep their layout labels. Otherwise,
            // including when the values are equal, the values swap and the labels are rewritten so
            // the overall average sits on top and this trip below.
            if (spinfo < oainfo) {
                tv_walkline_oainfo.setText(oainfo + "L");
                tv_walkline_spinfo.setText(spinfo + "L");
            } else {
                tv_walkline_oainfo.setText(spinfo + "L");
                tv_walkline_oatxt.setText("平均");
                tv_walkline_spinfo.setText(oainfo + "L");
                tv_walkline_sptxt.setText("本次");
            }
        }
    }

    /**
     * CHOOSE_STATE is a one-shot flag. When set, the stored CHOOSE_DATE is used and the flag is
     * cleared, so the next opening falls back to the current time. That current time is then
     * stored as CHOOSE_DATE.
     */
    private void getInit() {
        if (PreferencesUtil.getPreferences(CHOOSE_STATE, false)) {
            date = PreferencesUtil.getPreferences(CHOOSE_DATE, 0L);
            PreferencesUtil.putPreferences(CHOOSE_STATE, false);
        } else {
            date = new Date().getTime();
            PreferencesUtil.putPreferences(CHOOSE_DATE, date);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自定义的handler，处理其他线程返回的数据和调用其他类的通知
     */
    private static final int FINISH = 0x2603;

    /**
     * Created on the main thread, so every case below runs on the UI thread and may touch views
     * directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InitDataProtocol.MSG_REQUEST_SUCCESS:
                    CarLocus locus = (CarLocus) msg.obj;

                    if (null != locus) {
                        if (locus.locusCoordinateList != null && locus.locusCoordinateList.size() > 0) {
                            // The color is ARGB, and alpha 0xAA draws the line partly transparent.
                            // Width is in pixels.
                            PolylineOptions mPolylineOptions = new PolylineOptions().addAll(locus.locusCoordinateList).color(0xAA006ECB).width(16);

                            aMapView.getMap().addPolyline(mPolylineOptions);
                            //起点终点图标
                            BitmapDescriptor aMapMarkStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                            BitmapDescriptor aMapMarkEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                            BitmapDescriptor aMapMarkHeightLightStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                            BitmapDescriptor aMapMarkHeightLightEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);

                            // The start marker goes on the first coordinate and the end marker on
                            // the last. A one-point route puts both markers on the same spot.
                            MarkerOptions markerOptionsStart = new MarkerOptions().position(locus.locusCoordinateList.get(0)).icon(aMapMarkStart);
                            aMapView.getMap().addMarker(markerOptionsStart);

                            MarkerOptions markerOptionsEnd = new MarkerOptions().position(locus.locusCoordinateList.get(locus.locusCoordinateList.size() - 1)).icon(aMapMarkEnd);
                            aMapView.getMap().addMarker(markerOptionsEnd);

                            // The bounds cover every route point, and the camera animates to fit
                            // them with 9 px of padding.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (LatLng latLng : locus.locusCoordinateList) {
                                builder.include(latLng);
                            }
                            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                            aMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 9));
                        }
                        // Runs even when the route has no coordinates, so the fuel rows are filled
                        // either way.
                        setDetailData(locus);
                    }

                    break;
                // The server delete has succeeded. DelJourneyTask gets the dialog that is now
                // showing the local-delete message.
                case DelJourneyProtocol.DELTRIP_SUCCESS:
                    if (myProgressDialog != null) {
                        myProgressDialog.setMessage("正在删除本地文件..");
                    } else {
                        startProgressDialog("正在删除本地文件..");
                    }
                    new DelJourneyTask("" + tripid, myProgressDialog).execute();
                    // Uses the list and adapter stored by the listener registered in onClick. With
                    // position −1, or if those fields were never set, this line throws.
                    listCarLocus.remove(position);
                    mAdapter.notifyDataSetChanged();

                    // Finishing is delayed 300 ms and queued through this same handler. The
                    // broadcast carries the numeric trip_id for receivers of DEL_TRIP.
                    handler.sendEmptyMessageDelayed(FINISH, 300);
                    Intent intent = new Intent();
                    intent.setAction(BroadcastAction.DEL_TRIP);
                    intent.putExtra("trip_id", tripid);
                    sendBroadcast(intent);
                    break;
                case DelJourneyProtocol.DELTRIP_FAIL:
                    Message message = Message.obtain();
                    // On failure, msg.obj carries the text to show, and the progress dialog is
                    // closed.
                    String strMsg = (String) msg.obj;
                    ToastUtils.showStringToast(WalkLineInfoActivity.this, strMsg);

                    stopProgressDialog();
                    break;
                case FINISH:
                    finish();
                    break;
            }
        }
    };

    /**
     * The JPEG bytes of the combined screenshot, put into the share intent.
     */
    private byte[] imageData;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // The listener stores the trip list and adapter in this activity's fields. The
                // confirm handler and the DELTRIP_SUCCESS branch both index them with position.
                MenuFragment.mainFragment.setClickListener(new MainFragment.JourneyRemoveListener() {
                    @Override
                    public void removeTrip(List<CarLocus> listCarLocus, JourneyAdapter mAdapter) {
                        WalkLineInfoActivity.this.listCarLocus = listCarLocus;
                        WalkLineInfoActivity.this.mAdapter = mAdapter;
                    }
                });
                MenuFragment.mainFragment.removeTrip();

                // The dialog is themed through a ContextThemeWrapper, so it uses the Holo light
                // dialog style regardless of the activity theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("删除行程");
                builder.setMessage("确定要删除这段行程轨迹吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtil.isNetworkConnected(Deeper.context)) {
                            ToastUtils.showStringToast(Deeper.context, "请检查您的网络连接");
                        } else {
                            // startProgressDialog sets the message only when it creates the
                            // dialog, so an existing dialog gets its message updated here before
                            // it is shown.
                            if (myProgressDialog == null) {
                                startProgressDialog("请求删除云端数据..");
                            } else {
                                myProgressDialog.setMessage("请求删除云端数据..");
                                myProgressDialog.show();
                            }
                            User user = UserDao.getUser();
                            // The id comes from the list entry at position, not from carLocus.
                            // Integer.parseInt throws if l_id is not a decimal integer.
                            tripid = Integer.parseInt(listCarLocus.get(position).l_id);
                            new DelJourneyProtocol(WalkLineInfoActivity.this, handler, "" + user.userid, user.carnumber, tripid).execute();
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.tv_share:
                // getHeight returns 0 before layout has run, which would paste the map at the top
                // of the page image.
                int height_1 = findViewById(R.id.rl_title).getHeight();
                int height_2 = findViewById(R.id.ll_phone_cameras_head).getHeight();
                int y_offset = height_1 + height_2;

                aMap = aMapView.getMap();
                mapView_yOffset = y_offset;
                // The page is captured first. The map is captured separately through the SDK
                // callback and pasted onto that image at mapView_yOffset.
                rootView_bitmap = ScreenShotUtil.takeScreenShot(this);

                final Intent intentSharePic = new Intent(this, ScreenshotShareActivity.class);
                intentSharePic.putExtra("content","hello");
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                        Bitmap bmp = ScreenShotUtil.combineBitmap(rootView_bitmap, bitmap, mapView_yOffset);

                        // 截图以JPEG字节数组的形式传给分享界面
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 50 of 100 gives a smaller array. The array travels as an intent
                        // extra, which is bounded by the Binder transaction size limit.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        imageData = baos.toByteArray();
                        intentSharePic.putExtra("imageData", imageData);

                        startActivity(intentSharePic);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 打开进度条对话框
     */
    public void startProgressDialog(String strMsg) {
        // The message is applied only to a newly created dialog; an existing one keeps its current
        // text and is just shown again.
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog.createDialog(this);
            myProgressDialog.setMessage(strMsg);
        }
        myProgressDialog.show();
    }

    /**
     * 关闭进度条对话框
     */
    public void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            // Clearing the field makes the next startProgressDialog create a fresh dialog with the
            // new message.
            myProgressDialog = null;
        }
    }
}
