/*
 * Shows the main dashboard for a user with a bound OBD box: a header with mileage digit images,
 * fuel figures and the car logo; a pull-to-refresh, paged list of trips; and title icons for box,
 * camera and GPS status. Network requests made through InitDataDefaultProtocol report back as
 * Messages to the single handler, which then reads trips from CarLocusDao and car data from
 * CarInfoDao to fill the views. A Timer polls ObdEntity every two seconds and posts online and GPS
 * codes to the same handler. Deleting a trip runs on a long press: a confirm dialog, then
 * DelJourneyProtocol on a background thread, then the handler removes the row, starts a local
 * delete task and broadcasts the trip id. State shared across these paths: listCarLocus, mAdapter,
 * LoadSize, and the tripid/site pair.
 */
package com.belroria.carinternet.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.MyHistoryDataActivity;
import com.belroria.carinternet.activity.StopPlaceActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.adapter.JourneyAdapter;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.net.task.DelJourneyTask;
import com.belroria.carinternet.protocol.DelJourneyProtocol;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.IntArrayUtil;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.CalendarItemClickListener;
import com.belroria.carinternet.view.CalendarView;
import com.belroria.carinternet.view.MyProgressDialog;
import com.belroria.carinternet.view.StickyLayout;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.draw.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the StickyLayout touch arbiter, the XListView refresh and load-more listener, and the
 * click handler for every header and title button registered in onCreateView.
 */
public class MainFragment extends Fragment implements StickyLayout.OnGiveUpTouchEventListener, XListView.IXListViewListener, View.OnClickListener {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * List-loading message codes. They share the handler's switch with the GPS, online and
     * delete-protocol codes, so each value routed there must differ from the others.
     */
    private static final int MSG_INIT_LIST = 91001;
    private static final int MSG_REFRESH_LIST = 9092;
    private static final int MSG_LOAD_MORE_LIST = 91003;

    private static final int MSG_REQUEST_FAIL = 9093;

    /**
     * GPS_ERROR is the negation of GPS_SUCCESS and IS_OFFLINE is twice IS_ONLINE, so the four
     * status codes stay distinct.
     */
    private final static int GPS_SUCCESS = 0x100;
    private final static int GPS_ERROR = -GPS_SUCCESS;
    private final static int IS_ONLINE = 0x3E8;
    private final static int IS_OFFLINE = IS_ONLINE * 2;
    private MyProgressDialog myProgressDialog;
    private boolean isShowToast = true;
    /**
     * Set by the IS_ONLINE and IS_OFFLINE messages from the status timer. It decides whether
     * tapping the camera icon opens the live video screen or only shows a toast.
     */
    private boolean camera_isclick = false;
    private MainActivity mContext;
    private XListView mListView;
    private StickyLayout stickyLayout;
    private ImageView iv_top_img_msg, iv_iconStart, iv_top_gps, iv_top_img_left, iv_img_left_map, iv_top_img_right, iv_top_img_right_calendar;
    private LinearLayout ll_imageNum;
    private ImageView iv_carlog, iv_add_odb;
    private TextView tv_carlogname, tv_topcarname, tv_refresh;
    private LinearLayout linlay_first, linlay_null_odbNum;
    private LinearLayout linlay_null_odb;

    private TextView tv_header_hundredliter, tv_header_iolliter;
    private List<CarLocus> listCarLocus;
    private JourneyAdapter mAdapter;
    private CalendarPopupWindow calendarPopupWindow;
    private User user;
    private DisplayImageOptions options;
    private List<CarInfo> listCarInfo;
    private String userId;
    private View rl_title, stickChild;
    private ImageView iv_topcarlog;
    private LinearLayout ll_top_icon_text;
    /**
     * Number of trip rows currently loaded, used as the offset for the next load-more query. It is
     * reset to the list size on initial load, refresh and calendar jump, and advanced by num after
     * each page.
     */
    private int LoadSize = 0;
    /**
     * Step added to LoadSize after a load-more page is appended.
     */
    private int num = 10;
    private JourneyRemoveListener listener;
    /**
     * Highest stored trip id. onCreateView reads it from CarLocusDao before the initial request,
     * which sends it. It keeps its default when no box is bound.
     */
    private String maxId = "0";
    /**
     * tripid and site are set when a delete is confirmed and read back when the DELTRIP_SUCCESS reply
     * arrives. A second confirmed delete before that reply overwrites both.
     */
    private int tripid, site;
    private CalendarView calendarView;
    private String carNumber;
    private String odbId;
    private RelativeLayout rl_top_circular;


    /**
     * The handler is created while the fragment is constructed, so its messages are handled on
     * that thread's looper. That covers messages from the status timer thread, the protocol
     * callbacks and the delete thread, and lets each branch touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GPS_SUCCESS:
                    iv_top_gps.setImageResource(R.drawable.gps_ok);
                    break;
                case GPS_ERROR:
                    iv_top_gps.setImageResource(R.drawable.gps_lost);
                    break;
                case IS_ONLINE:
                    camera_isclick = true;
                    iv_top_img_msg.setImageResource(R.drawable.icon_img_msg);
                    // Only the first online report per process opens the live video screen. The
                    // shared flag is cleared before the activity starts, so later polls only
                    // update the icon.
                    if (Deeper.isFirstShow) {
                        Deeper.isFirstShow = false;
                        Intent i = new Intent(getActivity(), VideoLiveActivity.class);
                        startActivityForResult(i, 100);
                    }
                    break;
                case IS_OFFLINE:
                    camera_isclick = false;
                    iv_top_img_msg.setImageResource(R.drawable.bf_top_camer);
                    break;
                case MSG_REFRESH_LIST:
                    // obj carries the newly received trips. Only the last one is broadcast to the
                    // "ControlService" action with status "file". The visible list is then reread
                    // in full from CarLocusDao rather than taken from obj.
                    List<CarLocus> carLocusList = (List<CarLocus>) msg.obj;
                    if ((carLocusList != null) && (carLocusList.size() > 0)) {
                        CarLocus carLocus = carLocusList.get(carLocusList.size() - 1);
                        Intent intent = new Intent();
                        intent.putExtra("status", "file");
                        intent.setAction("ControlService");
                        intent.putExtra("carLocus", carLocus);
                        mContext.sendBroadcast(intent);
                    }
                    listCarLocus = CarLocusDao.getCarLocusList(userId);
                    // If the reread comes back empty, the adapter keeps its old rows and LoadSize
                    // is left unchanged. The spinner is stopped either way.
                    if (listCarLocus != null && listCarLocus.size() > 0) {
                        linlay_null_odbNum.setVisibility(View.GONE);
                        mAdapter.reloadData(listCarLocus);
                        mAdapter.notifyDataSetChanged();
                        LoadSize = listCarLocus.size();
                    }
                    mListView.stopRefresh();
                    break;

                // Initial-load path. getHttpData renames a MSG_REFRESH_LIST reply to this code,
                // and its no-network branch sends the code directly, so setData builds the adapter
                // in both cases and the picture sync service is started.
                case MSG_INIT_LIST:
                    mContext.startService(new Intent(mContext, SynchronizedPicService.class));
                    mContext.hideProgressBar();
                    setData();
                    break;

                // A failed request still runs setData, so the screen falls back to whatever is
                // stored locally.
                case MSG_REQUEST_FAIL:
                    mContext.hideProgressBar();
                    setData();
                    mListView.stopRefresh();
                    break;

                case MSG_LOAD_MORE_LIST:
                    // listCarLocus was filled by onLoadMore just before this message was sent.
                    // Example: with LoadSize 20 the page read from offset 20 is appended and
                    // LoadSize becomes 30. An empty page instead removes the footer and shows a
                    // toast.
                    if ((listCarLocus != null) && (listCarLocus.size() > 0)) {
                        mAdapter.addData(listCarLocus);
                        mAdapter.notifyDataSetChanged();
                        mListView.stopLoadMore();
                        LoadSize = (LoadSize + num);
                    } else {
                        mListView.removeFootView();
                        ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
                    }
                    break;
                // trip deletion accepted: remove it locally as well
                case DelJourneyProtocol.DELTRIP_SUCCESS:
                    // The dialog may still be open from the delete request. If so only its message
                    // is replaced, because startProgressDialog applies a message only when it
                    // creates the dialog.
                    if (myProgressDialog != null) {
                        myProgressDialog.setMessage("正在删除本地文件..");
                    } else {
                        startProgressDialog("正在删除本地文件..");
                    }
                    new DelJourneyTask(tripid + "", myProgressDialog).execute();

                    // Removes the row by the index saved in site from the adapter's own list
                    // object, so the adapter and listCarLocus see the same removal before
                    // notifyDataSetChanged.
                    listCarLocus = mAdapter.getlistData();
                    listCarLocus.remove(site);
                    mAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction(BroadcastAction.DEL_TRIP);
                    intent.putExtra("trip_id", tripid);
                    mContext.sendBroadcast(intent);

                    break;
                // trip deletion failed
                case DelJourneyProtocol.DELTRIP_FAIL:
                    String strMsg = (String) msg.obj;
                    ToastUtils.showStringToast(mContext, strMsg);
                    stopProgressDialog();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is cast to MainActivity, so the fragment can only be attached to that activity.
        mContext = (MainActivity) getActivity();
        // Polling starts here, before any view exists. restartObdStatusChecker first cancels
        // whatever timers are already in the shared list.
        restartObdStatusChecker();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Polling runs only while the fragment is visible: it is restarted when shown and every
        // timer is cancelled when hidden.
        if (!hidden) {
            restartObdStatusChecker();
        } else {
            stopObdStatusChecker();
        }

        // The logo and series name are refreshed on every hide or show, so changes made on other
        // screens appear when the user returns.
        CarInfo car = CarInfoDao.getCarInfo();
        if (car != null) {
            ImageLoader.getInstance().displayImage(car.brandlogo, iv_carlog, options);
            tv_carlogname.setText(car.series);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, null);

        // Image options for the car logo. A fallback icon is used for an empty URI or a failed
        // load, results are cached in memory and on disk, and RGB_565 halves the bitmap memory
        // compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_titlelog)
                .showImageOnFail(R.drawable.icon_titlelog)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        user = UserDao.getUser();
        // With no stored user, userId, carNumber and odbId stay null. A null odbId then shows the
        // bind panel below, so the network code that reads user fields is never reached.
        if (user != null) {
            userId = user.userid + "";
            carNumber = user.carnumber;
            odbId = user.obdid;
        }

        linlay_first = (LinearLayout) view.findViewById(R.id.linlay_first);
        tv_header_hundredliter = (TextView) view.findViewById(R.id.tv_header_hundredliter);
        tv_header_iolliter = (TextView) view.findViewById(R.id.tv_header_iolliter);
        rl_top_circular = (RelativeLayout) view.findViewById(R.id.rl_top_circular);
        rl_top_circular.setOnClickListener(this);

        mListView = (XListView) view.findViewById(R.id.expandablelist);

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));

        stickyLayout = (StickyLayout) view.findViewById(R.id.sticky_layout);

        ll_imageNum = (LinearLayout) view.findViewById(R.id.ll_imageNum);
        iv_carlog = (ImageView) view.findViewById(R.id.iv_carlog);
        tv_carlogname = (TextView) view.findViewById(R.id.tv_carlogname);
        rl_title = view.findViewById(R.id.rl_title);
        iv_top_img_left = (ImageView) view.findViewById(R.id.iv_img_left);
        iv_img_left_map = (ImageView) view.findViewById(R.id.iv_img_left_map);
        iv_top_img_right = (ImageView) view.findViewById(R.id.iv_img_right);
        iv_top_img_right_calendar = (ImageView) view.findViewById(R.id.iv_img_right_calendar);
        iv_top_gps = (ImageView) view.findViewById(R.id.title_gps);
        iv_top_img_msg = (ImageView) view.findViewById(R.id.iv_img_msg);
        ll_top_icon_text = (LinearLayout) view.findViewById(R.id.ll_icon_text);
        // The compact title (small logo and name) stays hidden until onScroll sees the header
        // collapsed.
        ll_top_icon_text.setVisibility(View.GONE);
        iv_topcarlog = (ImageView) view.findViewById(R.id.iv_topcarlog);
        tv_topcarname = (TextView) view.findViewById(R.id.tv_topcarname);
        iv_iconStart = (ImageView) view.findViewById(R.id.iv_iconStart);
        iv_iconStart.setOnClickListener(this);
        linlay_first.setOnClickListener(this);
        iv_top_img_left.setOnClickListener(this);
        iv_img_left_map.setOnClickListener(this);
        iv_top_img_right.setOnClickListener(this);
        iv_top_img_msg.setOnClickListener(this);
        iv_top_img_right_calendar.setOnClickListener(this);
        iv_top_gps.setOnClickListener(this);
        addListener();

        linlay_null_odbNum = (LinearLayout) view.findViewById(R.id.linlay_null_odbNum);
        linlay_null_odb = (LinearLayout) view.findViewById(R.id.linlay_null_odb);
        tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
        iv_add_odb = (ImageView) view.findViewById(R.id.iv_add_odb);
        iv_add_odb.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);
        // No box bound: only the bind panel is shown. No data is loaded, no adapter is set and the
        // calendar popup is never created.
        if (odbId == null || odbId.length() == 0) {
            linlay_null_odb.setVisibility(View.VISIBLE);

        } else {
            // The max id has to be read before getHttpData, which sends it. initPopupView runs
            // only on this branch, which is why the calendar click checks calendarPopupWindow for
            // null.
            maxId = CarLocusDao.getMaxId();
            getHttpData();
            initPopupView();
            CarCheckDao.deleteFalseData();
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be called before removeTrip, which passes the trip list to this listener without a null
     * check.
     */
    public void setClickListener(JourneyRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Starts two independent requests: the trip sync, whose reply reaches the handler, and a
     * violation query that writes straight to CarViolationDao. It is called only from onCreateView
     * when a box id is present.
     */
    private void getHttpData() {
        if (CommonUtils.hasNetWork(mContext)) {
            mContext.showProgressBar();
            new InitDataDefaultProtocol(maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Failures are forwarded unchanged. A successful reply is renamed to
                    // MSG_INIT_LIST so the first load builds a new adapter through setData instead
                    // of taking the refresh branch, which assumes mAdapter already exists.
                    if (msg.what == MSG_REQUEST_FAIL) {
                        handler.sendMessage(msg);
                        return true;
                    } else if (msg.what == MSG_REFRESH_LIST) {
                        msg.what = MSG_INIT_LIST;
                        handler.sendMessage(msg);
                    }
                    return false;
                }
            }).execute();

            // The violation request uses a five-second timeout. Its reply is stored but not shown
            // here.
            AsyncHttpClient httpViolationData = new AsyncHttpClient();
            RequestParams paramsViolation = new RequestParams();
            paramsViolation.put("userid", user.userid);
            paramsViolation.put("plate_no", user.carnumber);
            httpViolationData.setTimeout(5 * 1000);
            httpViolationData.get(Constant.WEIZHANG, paramsViolation, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if ((response != null) && !"".equals(response.toString())) {
                        if ("0".equals(response.optString("result"))) {
                            // Stored violations are replaced only when the response reports result
                            // "0". They are all deleted first, so a successful reply with an empty
                            // "lists" array leaves none stored.
                            CarViolationDao.deleteAll();
                            JSONArray jsonArray = response.optJSONArray("lists");
                            if ((jsonArray != null) && !"".equals(jsonArray.toString()) && (jsonArray.length() > 0)) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    CarViolation carViolation = CarViolation.fromJSON(jsonObject);
                                    CarViolationDao.addCarViolationDao(carViolation);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Without a network connection a toast is shown, and MSG_INIT_LIST still builds the
            // list from local data.
            ToastUtils.showStringToast(mContext, "请检查您的网络接连状态");
            handler.sendEmptyMessage(MSG_INIT_LIST);
        }
    }

    @SuppressWarnings({"deprecation", "unused"})
    private void createMileageImg(String m_mileage) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.imgnum_width),
                (int) mContext.getResources().getDimension(R.dimen.imgnum_height));
        layoutParams.setMargins(3, 0, 0, 0);
        ll_imageNum.removeAllViews();
        for (int j = 0; j < m_mileage.length(); j++) {
            ImageView iv_mileage = new ImageView(mContext);
            int temp = NumberUtil.parseInt(m_mileage.charAt(j) + "", 0);
            iv_mileage.setBackgroundResource(IntArrayUtil.bitmapArray[temp]);
            iv_mileage.setLayoutParams(layoutParams);
            ll_imageNum.addView(iv_mileage);
        }
    }

    /**
     * Hands the adapter's current list and the adapter itself to the listener registered through
     * setClickListener.
     */
    public void removeTrip() {
        listCarLocus = mAdapter.getlistData();
        listener.removeTrip(listCarLocus, mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // stickChild is looked up only here, as child index 1 of the sticky layout. onScroll
        // ignores scroll events until it is set.
        stickChild = stickyLayout.getChildAt(1);
    }

    private void addListener() {
        // A long press on the camera icon shows a status report for the box, camera, GPS, mobile
        // network and current WiFi. The WiFi name has its double quotes stripped before display.
        iv_top_img_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringBuffer sb = new StringBuffer();
                String s_obd, s_camera, s_gps;
                s_obd = ObdEntity.obdIsOnline ? "正常" : "异常";
                // A null camera ip produces the "no camera found" text instead of an
                // online/offline check.
                if (ObdEntity.ip == null) {
                    s_camera = "未检测到可用摄像头";
                } else {
                    s_camera = ObdEntity.cameIsOnline ? "正常" : "服务异常";
                }
                sb.append("智能盒子：" + s_obd + "\n");
                sb.append("摄像头：" + s_camera + "\n");
                sb.append("GPS：" + ObdEntity.getGpsPrompt() + "\n");
                sb.append("3G网络：" + CommonUtils.getWifiStatus(mContext) + "\n");
                sb.append("当前连接WiFi：" + CommonUtils.getWifiName(mContext).replace("\"", ""));
                new AlertDialog.Builder(mContext).setTitle("硬件环境检测").setMessage(sb.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .show();
                // Returning false leaves the long press unconsumed, so Android may also deliver
                // the normal click on release.
                return false;
            }
        });
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The title bar is switched by the height of the sticky header child, which the
            // StickyLayout shrinks as the list scrolls.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (stickChild != null) {
                    int stickHeight = stickChild.getHeight();
                    // Header still expanded: the full set of title icons shows and the compact
                    // logo and name are hidden.
                    if (stickHeight > 0) {
                        iv_top_img_left.setVisibility(View.VISIBLE);
                        iv_top_img_right.setVisibility(View.VISIBLE);
                        iv_top_img_msg.setVisibility(View.VISIBLE);
                        ll_top_icon_text.setVisibility(View.GONE);
                        iv_top_img_right_calendar.setVisibility(View.GONE);
                    } else {
                        iv_top_img_left.setVisibility(View.VISIBLE);
                        iv_top_img_right.setVisibility(View.GONE);
                        iv_top_img_msg.setVisibility(View.GONE);
                        ll_top_icon_text.setVisibility(View.VISIBLE);
                        iv_top_img_right_calendar.setVisibility(View.VISIBLE);

                        Bitmap bmlogo;
                        BitmapDrawable mBitmapDrawable = (BitmapDrawable) iv_carlog.getDrawable();
                        bmlogo = mBitmapDrawable.getBitmap();
                        iv_topcarlog.setImageBitmap(bmlogo);
                        tv_topcarname.setText(tv_carlogname.getText().toString().trim());
                    }
                    // The start icon shows only while more than 50 px of the header remains
                    // visible.
                    if (stickHeight > 50) {
                        iv_iconStart.setVisibility(View.VISIBLE);
                    } else {
                        iv_iconStart.setVisibility(View.GONE);
                    }

                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions past the adapter data, such as the load-more footer, get no delete
                // dialog.
                if (position > mAdapter.getlistData().size()) {
                    return false;
                }
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle("删除行程");
                builder.setMessage("确定要删除这段行程轨迹吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete needs network, checked when the user confirms rather than
                        // when the dialog opens.
                        if (DeviceUtil.isNetworkConnected(Deeper.context)) {

                            // The adapter index is one less than the list position. The same
                            // offset is stored in site and used later when the DELTRIP_SUCCESS branch removes
                            // the row.
                            site = position - 1;
                            // Any open dialog is dismissed first so that startProgressDialog
                            // creates a new one carrying this message.
                            stopProgressDialog();
                            startProgressDialog("请求删除云端数据..");
                            listCarLocus = mAdapter.getlistData();
                            // The trip id is parsed from the row's l_id string. tripid is read
                            // again later by the background thread and the success branch.
                            tripid = Integer.parseInt(listCarLocus.get(position - 1).l_id);
                            // The protocol runs on a new thread and reports DELTRIP_SUCCESS or
                            // DELTRIP_FAIL through handler, which brings the result back to the UI
                            // thread.
                            new Thread() { public void run() { new DelJourneyProtocol(mContext, handler, user.userid + "", user.carnumber, tripid).execute(); } }.start();
                            dialog.dismiss();

                        } else {
                            ToastUtils.showStringToast(Deeper.context, "请检查您的网络连接");
                        }

                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                return false;
            }
        });

        stickyLayout.setOnGiveUpTouchEventListener(this);
    }

    /**
     * The message is applied only when the dialog is created. Calling this with an existing dialog
     * shows it again with its old text.
     */
    public void startProgressDialog(String strMsg) {
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(strMsg);
        }
        myProgressDialog.show();
    }

    /**
     * Nulling the field makes the next startProgressDialog build a fresh dialog, which is how the
     * new message gets applied.
     */
    public void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        if (CommonUtils.hasNetWork(mContext)) {
            String maxId = CarLocusDao.getMaxId();
            new InitDataDefaultProtocol(maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_REQUEST_FAIL) {
                        handler.sendMessage(msg);
                        return true;
                    } else if (msg.what == MSG_REFRESH_LIST) {
                        // A successful reply keeps its MSG_REFRESH_LIST code and goes to the
                        // refresh branch, which broadcasts the last new trip and rereads the list.
                        handler.sendMessage(msg);
                    }
                    return false;
                }
            }).execute();

        } else {
            // Without network the pull spinner still has to be stopped, or the header would stay
            // in its refreshing state.
            mListView.stopRefresh();
            ToastUtils.showStringToast(mContext, "请检查您的网络接连状态");
        }
    }

    @Override
    public void onLoadMore() {
        listCarLocus = CarLocusDao.getCarLocusList(userId, LoadSize + "");
        handler.sendEmptyMessage(MSG_LOAD_MORE_LIST);
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (mListView.getFirstVisiblePosition() == 0) {
            View view = mListView.getChildAt(0);
            if (view != null && view.getTop() >= 0)
                return true;
        }
        return false;
    }

    /**
     * Fills the header from the stored car records and builds a new trip adapter. Each CarInfo
     * overwrites the same views, so the last record in the list is what stays on screen.
     */
    private void setData() {
        listCarInfo = CarInfoDao.getCarInfoList();

        if ((listCarInfo != null) && (listCarInfo.size() > 0)) {
            for (int i = 0; i < listCarInfo.size(); i++) {
                CarInfo carInfo = listCarInfo.get(i);
                String m_mileage = carInfo.m_mileage;
                // Example: a mileage of "12345.67" draws "12345" through createMileageImg, then
                // appends the digits "6" and "7".
                if (!m_mileage.contains(".")) {
                    createMileageImg(m_mileage);
                } else {
                    // Fraction digits use a fixed 30 by 46 pixel size, while integer digits use
                    // the dimension resources in createMileageImg.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 46);
                    // The fraction is taken after the last dot and the integer part before the
                    // first dot.
                    String point = m_mileage.substring(m_mileage.lastIndexOf(".") + 1, m_mileage.length());
                    String my_mileage = m_mileage.substring(0, m_mileage.indexOf("."));
                    createMileageImg(my_mileage);
                    for (int j = 0; j < point.length(); j++) {
                        ImageView iv_mileage = new ImageView(mContext);
                        int temp = NumberUtil.parseInt(point.charAt(j) + "", 0);
                        iv_mileage.setBackgroundResource(IntArrayUtil.bitmapArray[temp]);
                        iv_mileage.setLayoutParams(layoutParams);
                        ll_imageNum.addView(iv_mileage);
                    }
                }

                String tempOil = carInfo.m_use_oil;
                // Fuel is shown in whole liters by integer division of the part before the dot.
                // Example: "25600.5" becomes 25600 / 1000 = 25.
                if (tempOil.contains(".")) {
                    String oil = tempOil.substring(0, tempOil.indexOf("."));
                    tv_header_iolliter.setText(NumberUtil.parseInt(oil, 0) / 1000 + " 升");
                } else {
                    tv_header_iolliter.setText(NumberUtil.parseInt(tempOil, 0) / 1000 + " 升");
                }

                ImageLoader.getInstance().displayImage(carInfo.brandlogo, iv_carlog, options);
                tv_carlogname.setText(carInfo.series);

                // Consumption per 100 units of mileage. Example: m_use_oil "25600" gives 25.6 L,
                // and with mileage 320 that is 25.6 / 320 * 100 = 8.0 before
                // NumberFormatUtils.reservationOne formats it.
                double tempOilAllL = NumberUtil.parseDouble(carInfo.m_use_oil, 0) / 1000.0;
                double temp_mileage = NumberUtil.parseDouble(m_mileage, 0);
                // Zero or unparsable mileage shows "0" and avoids dividing by zero.
                if (temp_mileage <= 0) {
                    tv_header_hundredliter.setText("0");
                } else {
                    double resultHundred = tempOilAllL / temp_mileage * 100;
                    tv_header_hundredliter.setText("" + NumberFormatUtils.reservationOne(resultHundred + ""));
                }

            }
        }

        listCarLocus = CarLocusDao.getCarLocusList(userId);

        // With stored trips the empty-list panel is hidden and LoadSize starts at the number of
        // rows read.
        if (listCarLocus != null && listCarLocus.size() > 0) {
            linlay_null_odbNum.setVisibility(View.GONE);
            mAdapter = new JourneyAdapter(mContext, listCarLocus, this);
            mListView.setAdapter(mAdapter);
            LoadSize = listCarLocus.size();
        } else {
            // With no trips an adapter over an empty list is still set, so load-more, delete and
            // the start icon always find an adapter once setData has run.
            listCarLocus = new ArrayList<CarLocus>();
            mAdapter = new JourneyAdapter(mContext, listCarLocus, this);
            mListView.setAdapter(mAdapter);
            linlay_null_odbNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                mContext.showProgressBar();
                if (CommonUtils.hasNetWork(mContext)) {
                    // This retry sends "0" as the max id, not the stored value used by the other
                    // two requests. A successful reply goes through the refresh branch, which
                    // assumes mAdapter already exists.
                    new InitDataDefaultProtocol("0", InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == MSG_REQUEST_FAIL) {
                                handler.sendMessage(msg);
                                return true;
                            } else if (msg.what == MSG_REFRESH_LIST) {
                                mContext.hideProgressBar();
                                handler.sendMessage(msg);
                            }
                            return false;
                        }
                    }).execute();
                } else {
                    mContext.hideProgressBar();
                    mListView.stopRefresh();
                    ToastUtils.showStringToast(mContext, "请检查您的网络接连状态");
                }
                break;
            case R.id.iv_img_left:
                mContext.getSlidingMenu().toggle();
                break;

            case R.id.title_gps:
                // GPS_STATUS null shows a fixed fallback text; otherwise ObdEntity supplies the
                // prompt.
                String strJuge = null;
                if (ObdEntity.GPS_STATUS != null) {
                    strJuge = ObdEntity.getGpsPrompt();
                } else {
                    strJuge = "GPS状态码例外！";
                }
                ToastUtils.showStringToast(mContext, strJuge);
                break;
            case R.id.iv_img_right:
                Intent intent = new Intent(mContext, MyHistoryDataActivity.class);
                intent.putExtra("data", "rank");
                startActivity(intent);
                break;
            case R.id.iv_img_right_calendar:
                // The popup exists only when a box was bound in onCreateView, so the button does
                // nothing otherwise.
                if (calendarPopupWindow != null) {
                    if (calendarPopupWindow.isShowing()) {
                        calendarPopupWindow.dismiss();
                    } else {
                        calendarPopupWindow.showAsDropDown(rl_title);
                    }
                }
                break;
            case R.id.iv_img_msg:
                // camera_isclick reflects the last timer poll, up to two seconds old.
                if (camera_isclick) {
                    Intent i = new Intent(mContext, VideoLiveActivity.class);
                    startActivityForResult(i, 100);
                } else {
                    ToastUtils.showStringToast(mContext, "请连接智能盒子");
                }

                break;

            case R.id.rl_top_circular:
                Intent intent2 = new Intent(mContext, MyHistoryDataActivity.class);
                intent2.putExtra("data", "journey");
                startActivity(intent2);
                break;
            case R.id.iv_add_odb:
                Intent intent3 = new Intent(mContext, BindOBDActivity.class);
                startActivity(intent3);
                break;

            case R.id.iv_iconStart:
                // Opens the stop screen for the newest stop. The stay time is row 0's start minus
                // row 1's end, multiplied by 1000 before formatting. Example: start 5000 and end
                // 4400 give 600, passed as 600000. It needs at least two rows.
                if (mAdapter != null) {
                    listCarLocus = mAdapter.getlistData();
                }
                if (listCarLocus != null && listCarLocus.size() > 1) {
                    CarLocus lastCarLocus = listCarLocus.get(0);
                    CarLocus nextCarLocus = listCarLocus.get(1);
                    long lastTime = nextCarLocus.l_end_time;
                    long stayTime = lastCarLocus.l_start_time - lastTime;
                    String stop_img = lastCarLocus.l_img;
                    String stopTime = DateUtil.formatCarLocuStopTime(stayTime * 1000);
                    Intent intentstop = new Intent(mContext, StopPlaceActivity.class);
                    intentstop.putExtra("carLocus", lastCarLocus);
                    intentstop.putExtra("stopTime", stopTime);
                    intentstop.putExtra("location", true);
                    intentstop.putExtra("stop_img", stop_img);
                    intentstop.putExtra("current", true);
                    mContext.startActivity(intentstop);

                }
                break;

            case R.id.linlay_first:
                linlay_first.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    /**
     * Builds the calendar popup. Picking a day checks for trips in that day, replaces the adapter
     * with trips from that day onward and scrolls to the first one.
     */
    private void initPopupView() {
        calendarPopupWindow = new CalendarPopupWindow(mContext);
        calendarView = calendarPopupWindow.getmCalendarView();
        calendarPopupWindow.setOnItemClickListener(new CalendarItemClickListener() {
            @Override
            public void onClick(int position) {
                // The range covers one calendar day: begin is the selected cell's time and end is
                // the same time plus one day, both in milliseconds.
                Calendar calendar = calendarView.getCalendarAtPosition(position);
                long begin = calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, 1);
                long end = calendar.getTimeInMillis();
                boolean flag = CarLocusDao.getDatCarLocus(begin, end, userId);
                if (flag) {
                    // The DAO takes seconds here, which is why begin is divided by 1000.
                    listCarLocus = CarLocusDao.getTimeCarLocusList((begin / 1000), userId);
                    mAdapter = new JourneyAdapter(mContext, listCarLocus, MainFragment.this);
                    mListView.setAdapter(mAdapter);
                    LoadSize = listCarLocus.size();
                    for (int i = 0; i < listCarLocus.size(); i++) {
                        CarLocus carLocus = listCarLocus.get(i);
                        // l_start_time is in seconds and is multiplied by 1000L as a long, so
                        // large values do not overflow int arithmetic.
                        String starttime = DateUtil.getStringYMD(new Date(carLocus.l_start_time * 1000L));
                        String selectTime = calendarView.getStrDateAtPosition(position);
                        if (selectTime.equals(starttime)) {
                            // Selection is offset by one, matching the position - 1 used by the
                            // long-click delete.
                            mListView.setSelection(i + 1);
                            calendarPopupWindow.dismiss();
                            break;
                        }
                    }
                } else {
                    ToastUtils.showStringToast(mContext, "无此日行程相关数据");
                }
            }
        });
    }

    /**
     * Callback through which removeTrip hands the current trip list and adapter to another
     * component.
     */
    public interface JourneyRemoveListener {
        public void removeTrip(List<CarLocus> carLocusList, JourneyAdapter mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Cancelling before starting keeps a show after a hide, or a second onCreate, from running
     * this fragment's old timers alongside the new one.
     */
    private void restartObdStatusChecker() {
        stopObdStatusChecker();
        startObdStatusChecker();
    }

    /**
     * Polls immediately and then every 2000 ms on the Timer's own thread. Every result goes
     * through handler, so no view is touched off the UI thread. Each timer is recorded in
     * MainActivity.TimerList so it can be cancelled later.
     */
    private void startObdStatusChecker() {
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (ObdEntity.getStatues()) {
                    handler.sendEmptyMessage(IS_ONLINE);
                } else {
                    handler.sendEmptyMessage(IS_OFFLINE);
                }
                // The GPS icon shows success only when both fields hold these exact strings; any
                // other combination, including null, counts as lost.
                if ("0".equals(ObdEntity.GPS_STATUS) && "61".equals(ObdEntity.GPS)) {
                    handler.sendEmptyMessage(GPS_SUCCESS);
                } else {
                    handler.sendEmptyMessage(GPS_ERROR);
                }
            }
        }, 0, 2000);
        MainActivity.TimerList.add(mTimer);
    }

    /**
     * Cancels every timer in the activity's shared TimerList, not only those added by this
     * fragment.
     */
    private void stopObdStatusChecker() {
        for (Timer timer : MainActivity.TimerList) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code and result code must be 100. It switches the fragment tagged "MENU" to
        // the navigation tab, which must already exist.
        if (requestCode == 100 && resultCode == 100) {
            MenuFragment menu = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
            menu.onTabSelected(MenuFragment.NAVIGATION);
        }
    }
}
