/*
 * Renders a trip detail screen: a map with the route, a card for the host, and the trip's text
 * fields. onCreate binds the views and sets up the map. If a network is present it requests the
 * route with MapTravelProtocol. It then reads the host list and trip entity from local DAOs and
 * fills the screen through setDatView. Route replies and follow replies both arrive on the shared
 * handler, which caches the route in MapTravelDao for drawLine. When the follow button is pressed,
 * the button and host are kept in selectImage/selectEmcee so the later reply can update the icon
 * and the local friends table.
 */
package com.belroria.square.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.square.dao.EmceeDao;
import com.belroria.square.dao.MapTravelDao;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.EmceeEntity;
import com.belroria.square.entity.MapTravelEntity;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.entity.ZjyIndexEntity;
import com.belroria.square.protocol.AttendProtocol;
import com.belroria.square.protocol.MapTravelProtocol;
import com.belroria.square.protocol.UserInfoProtocol;
import com.belroria.square.view.RoundImageView;
import com.belroria.square.view.WrapLayout;
import com.belroria.zijiayou.util.DialogUtils;

import java.util.List;

/**
 * Handles its own clicks. It forwards MapView lifecycle calls, because the map view does not
 * receive them by itself.
 */
public class TripActionInfoActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private MapView aMapView;
    private AMap aMap;
    private ProgressDialog mProgressDialog;
    private Context mContext;

    private String TAG = "TripActionInfoActivity";
    /**
     * Holds the logged-in user's id as text, or "0" when no user is stored; it is sent with every
     * protocol request.
     */
    private String userid;
    /**
     * Taken from the intent; it is used only when no cached host entities exist, to fetch the
     * host's profile instead.
     */
    private String authorId;
    /**
     * Null until MapTravel_SUCCESS arrives; drawLine reads it and must not run before that.
     */
    private List<MapTravelEntity> travelEntities;

    private LinearLayout layout_map;
    private LinearLayout ll_more;
    private LinearLayout layout_emcee;

    private TextView tv_name, tv_day, tv_more;
    private TextView tv_intro;
    private WrapLayout wrapLayout;
    private TextView tv_attrs, tv_hotel, tv_food, tv_money, tv_tips;

    private ZjyIndexEntity zjyIndexEntity;
    private List<EmceeEntity> emceeEntities;

    /**
     * Set together with selectEmcee in onClick before an AttendProtocol request, so the handler
     * knows which button and host the reply belongs to.
     */
    private ImageView selectImage;
    private EmceeEntity selectEmcee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_trip_action);
        initView();
        aMapView.onCreate(savedInstanceState);
        String zjyid = getIntent().getStringExtra("id");
        authorId = getIntent().getStringExtra("authorId");
        if (UserDao.getUser() != null)
            userid = UserDao.getUser().userid + "";
        else userid = "0";
        AMapUtil.hideZoomView(aMapView);
        layout_map.setOnClickListener(this);
        aMap = aMapView.getMap();

        // Without a network the route is never requested and no progress dialog is shown, so the
        // map stays empty. The host card and text fields are still filled from local data below.
        if (CommonUtils.hasNetWork(this)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new MapTravelProtocol(zjyid, handler).execute();
        } else {
            ToastUtils.showStringToast(this, this.getString(R.string.square_list_no_network));
        }

        // Local data is read whatever the network state, so these fields may be null; setDatView
        // checks both.
        emceeEntities = EmceeDao.getEmcees();
        zjyIndexEntity = ZjyIndexDao.getZjyIndexEntity();
        setDatView();
    }

    private void initView() {
        aMapView = (MapView) findViewById(R.id.amapView);
        layout_map = (LinearLayout) findViewById(R.id.layout_map);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        layout_emcee = (LinearLayout) findViewById(R.id.layout_emcee);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_intro = (TextView) findViewById(R.id.tv_intro);

        tv_more = (TextView) findViewById(R.id.tv_more);
        wrapLayout = (WrapLayout) findViewById(R.id.wrapLayout);
        tv_attrs = (TextView) findViewById(R.id.tv_attrs);
        tv_hotel = (TextView) findViewById(R.id.tv_hotel);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_food = (TextView) findViewById(R.id.tv_food);
        tv_money = (TextView) findViewById(R.id.tv_money);
        AlphaImageView imageView = (AlphaImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    /**
     * Builds the host card and fills the trip text fields. The card is filled either at once from
     * cached host entities or later by a UserInfoProtocol reply. In both cases the follow button's
     * tag ends up holding the host entity that onClick needs.
     */
    private void setDatView() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_trip_host, null);
        ImageView iv_attend = (ImageView) view.findViewById(R.id.iv_attend);
        ImageView iv_car_logo = (ImageView) view.findViewById(R.id.iv_car_logo);
        RoundImageView iv_header = (RoundImageView) view.findViewById(R.id.iv_header);
        TextView tv_host_name = (TextView) view.findViewById(R.id.tv_host_name);
        TextView tv_host_car = (TextView) view.findViewById(R.id.tv_host_car);
        TextView tv_host_fans = (TextView) view.findViewById(R.id.tv_host_fans);

        iv_attend.setOnClickListener(this);
        if (emceeEntities != null && emceeEntities.size() > 0) {

            // Each entity writes into the same card views and overwrites the tag. With several
            // entities, the card shows the last one.
            for (EmceeEntity emceeEntity : emceeEntities) {
                if (!StringUtils.isEmpty(emceeEntity.head))
                    ImageLoader.getInstance().displayImage(emceeEntity.head, iv_header);
                if (!UserDao.isLogin()) {
                    iv_attend.setImageResource(R.drawable.trip_add_unfollow);
                } else {
                    // A logged-in user sees the follow icon for attend "1", the both-follow icon
                    // for "3", and the unfollow icon otherwise.
                    if (emceeEntity.attend.equals("1")) {
                        iv_attend.setImageResource(R.drawable.trip_add_follow);
                    } else if (emceeEntity.attend.equals("3")) {
                        iv_attend.setImageResource(R.drawable.trip_follow_both);
                    } else {
                        iv_attend.setImageResource(R.drawable.trip_add_unfollow);
                    }
                }
                tv_host_name.setText(emceeEntity.getEmceeNameForIndex(this));
                // A car_owner value of 1 shows the car model and brand logo; any other value hides
                // both views instead of leaving them empty.
                if (emceeEntity.car_owner == 1) {
                    tv_host_car.setText(getResources().getString(R.string.zjy_info_car) + emceeEntity.car_model);
                    ImageLoader.getInstance().displayImage(emceeEntity.cbi, iv_car_logo);
                } else {
                    tv_host_car.setVisibility(View.GONE);
                    iv_car_logo.setVisibility(View.GONE);
                }
                tv_host_fans.setText(getResources().getString(R.string.zjy_info_fans) + emceeEntity.fans);
                iv_attend.setTag(emceeEntity);
            }
        } else {
            // The callback is created only once. Because the field stays non-null afterwards, a
            // second call would not start another profile request.
            if (CommonUtils.hasNetWork(this) && callback == null) {
                callback = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case UserInfoProtocol.SUCCESS:
                                final SquareUserEntity squareUserEntity = (SquareUserEntity) msg.obj;
                                // attend is the user's follow count; the follow state is the local friends table's
                                int attend = SquareFriendsDao.isFocus(squareUserEntity.uid) ? 1 : 0;
                                if (!StringUtils.isEmpty(squareUserEntity.head))
                                    ImageLoader.getInstance().displayImage(squareUserEntity.head, iv_header);
                                if (!UserDao.isLogin()) {
                                    iv_attend.setImageResource(R.drawable.trip_add_unfollow);
                                } else {
                                    if (attend == 1) {
                                        iv_attend.setImageResource(R.drawable.trip_add_follow);
                                    } else if (attend == 3) {
                                        iv_attend.setImageResource(R.drawable.trip_follow_both);
                                    } else {
                                        iv_attend.setImageResource(R.drawable.trip_add_unfollow);
                                    }
                                }
                                tv_host_name.setText(squareUserEntity.nick + mContext.getResources().getString(R.string.zjy_info_car_owner));
                                // Only a valid model string shows the car line and logo; otherwise
                                // both are hidden, the same as the cached-entity branch.
                                if (StringUtils.isValid(squareUserEntity.model)) {
                                    tv_host_car.setText(getResources().getString(R.string.zjy_info_car) + squareUserEntity.model);
                                    ImageLoader.getInstance().displayImage(squareUserEntity.logo, iv_car_logo);
                                } else {
                                    tv_host_car.setVisibility(View.GONE);
                                    iv_car_logo.setVisibility(View.GONE);
                                }
                                tv_host_fans.setText(getResources().getString(R.string.zjy_info_fans) + squareUserEntity.fans);
                                // Wraps the fetched profile in an EmceeEntity, with fans and
                                // attend turned to strings. A click on the button can then use
                                // eid, nick and head just as with a cached host.
                                EmceeEntity emceEntity = new EmceeEntity(squareUserEntity.logo, squareUserEntity.fans + "", squareUserEntity.uid, squareUserEntity.nick, squareUserEntity.model, squareUserEntity.head, attend + "");
                                iv_attend.setTag(emceEntity);
                                break;
                            // Returning true tells the Handler that the message is fully handled;
                            // the other cases return false.
                            case UserInfoProtocol.FAIL:
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                };
                new UserInfoProtocol(userid, authorId, "0", 1, callback).execute();
            }
        }
        // The card is attached at once, even when its data is still being fetched. The callback
        // later writes into the same inflated views.
        layout_emcee.addView(view);

        if (zjyIndexEntity != null) {
            tv_name.setText(zjyIndexEntity.name);
            String day = zjyIndexEntity.s_time + " — " + zjyIndexEntity.e_time;

            // When both times split on a space into exactly two parts, only the first part of each
            // is kept. For example, "day time" to "day2 time2" shows as "day — day2". Any other
            // shape shows the full strings.
            if (zjyIndexEntity.s_time.split(" ").length == 2 && zjyIndexEntity.e_time.split(" ").length == 2) {
                day = zjyIndexEntity.s_time.split(" ")[0] + " — " + zjyIndexEntity.e_time.split(" ")[0];
            }
            tv_day.setText(day);
            tv_intro.setText(zjyIndexEntity.intro);
            // The plan is split on commas into one label per stop. Every label but the last gets a
            // trailing icon, and the last is plain. For example, "x,y,z" gives x and y with icons,
            // then z. A plan without a comma shows no labels. Because split drops trailing empty
            // parts, "x,y," gives x with an icon and plain y.
            if (zjyIndexEntity.plan.contains(",") && zjyIndexEntity.plan.split(",").length > 0) {
                String[] plans = zjyIndexEntity.plan.split(",");
                for (int i = 0; i < plans.length - 1; i++) {
                    TextView textView = new TextView(this);
                    textView.setText(plans[i]);
                    Drawable nav_right = getResources().getDrawable(R.drawable.trip_info_icon);
                    // The bounds start at 5dp and end at the icon's minimum width plus 5dp, so the
                    // icon sits 5dp to the right of the text.
                    nav_right.setBounds(DensityUtil.dip2px(this, 5), 0, nav_right.getMinimumWidth() + DensityUtil.dip2px(this, 5), nav_right.getMinimumHeight());

                    textView.setCompoundDrawables(null, null, nav_right, null);
                    textView.setGravity(4);
                    wrapLayout.addView(textView);
                }
                if (plans.length - 1 >= 0) {
                    TextView textView = new TextView(this);
                    textView.setText(plans[plans.length - 1]);
                    wrapLayout.addView(textView);
                }
            }
            tv_attrs.setText(zjyIndexEntity.spot);
            tv_hotel.setText(zjyIndexEntity.hotel);
            tv_food.setText(zjyIndexEntity.cate);
            tv_money.setText(zjyIndexEntity.cost);
            tv_tips.setText(zjyIndexEntity.note);
        }
    }

    /**
     * Adds one labelled start marker per day, plus a red end marker, and extends one shared
     * polyline with each day's points. The shared polyline is added again after each day, so each
     * added line holds all the points so far. The camera then fits the bounds of those points with
     * 15 pixels of padding. Days with a null or empty point list are skipped entirely.
     */
    private void drawLine() {
        PolylineOptions ooPolyline = new PolylineOptions().color(Color.rgb(74, 189, 204)).width(AMapUtil.POLYLINE_OPTIONS_WIDTH);
        LatLng end_latLng = null;
        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
        for (int i = 0; i < travelEntities.size(); i++) {
            MapTravelEntity mapTravelEntity = travelEntities.get(i);
            List<LatLng> latLngs = mapTravelEntity.latLngs;
            if (latLngs != null && latLngs.size() > 0) {
                LatLng start = latLngs.get(0);
                // The day marker is drawn from an inflated layout whose text is the entity's cal
                // value. fromView turns it into a bitmap icon.
                View view = LayoutInflater.from(this).inflate(R.layout.travel_marker_day, null);
                TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
                tv_day.setText(mapTravelEntity.cal);
                aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view))
                        .position(start));
                for (int j = 0; j < latLngs.size(); j++) {
                    LatLng latLng = latLngs.get(j);
                    ooPolyline.add(latLng);
                    latLngBounds.include(latLng);
                }
                // end_latLng changes only when a day has at least two points. A one-point day
                // reuses the previous day's end, or has no end marker on the first day.
                if (latLngs.size() - 1 > 0)
                    end_latLng = latLngs.get(latLngs.size() - 1);
                if (end_latLng != null)
                    aMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_flow_red))
                            .position(end_latLng));

                aMap.addPolyline(ooPolyline);
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 15));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_map:
                // Opens the full line map. The route list was stored in MapTravelDao when it
                // arrived.
                Intent intent = new Intent(this, LineMapActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more:
                ll_more.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_attend:
                // Following requires login. When no host entity is tagged yet, because the profile
                // reply has not come, the click does nothing.
                if (!isLoginRemind()) {
                    EmceeEntity emcee = (EmceeEntity) v.getTag();
                    if (emcee == null) return;

                    selectImage = (ImageView) v;
                    selectEmcee = emcee;
                    if (!CommonUtils.hasNetWork(this)) {
                        ToastUtils.showStringToast(this, this.getString(R.string.square_list_no_network));
                        return;
                    }
                    // The request type comes from the local friends table: 1 when the host has no
                    // entry, 2 when it has one. The handler's reply then updates that table.
                    boolean isForcus = SquareFriendsDao.isFocus(emcee.eid);
                    if (!isForcus) {
                        new AttendProtocol(userid, emcee.eid, 1, handler).execute();
                    } else {
                        new AttendProtocol(userid, emcee.eid, 2, handler).execute();
                    }
                }
                break;
        }
    }

    /**
     * Serves both AttendProtocol and MapTravelProtocol replies. Every branch runs on the thread
     * that created the handler, so it can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AttendProtocol.SUCCESS:
                    // A relation of 1 or 3 shows the follow icon and stores the host as a friend,
                    // stamped with the current time. Any other value shows the unfollow icon and
                    // deletes the host's entry. selectEmcee must already be set by onClick.
                    int ship = (Integer) msg.obj;
                    if (ship == 1 || ship == 3) {
                        selectImage.setImageResource(R.drawable.trip_add_follow);
                        String follow_time = DateUtil.getStringByMills(System.currentTimeMillis());
                        SquareFriends squareFriends = new SquareFriends("0", selectEmcee.eid, selectEmcee.nick, selectEmcee.head, follow_time, ship);
                        SquareFriendsDao.addSquareFriends(squareFriends);
                    } else {
                        selectImage.setImageResource(R.drawable.trip_add_unfollow);
                        SquareFriendsDao.delete(selectEmcee.eid);
                    }
                    break;
                // The dialog is dismissed before drawing. The list is cached in MapTravelDao for
                // the line map screen, then drawn.
                case MapTravelProtocol.MapTravel_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                    travelEntities = (List<MapTravelEntity>) msg.obj;
                    MapTravelDao.setTravelEntities(travelEntities);
                    drawLine();
                    break;
                // A failed or erroneous route request only closes the dialog, and the map stays
                // empty.
                case MapTravelProtocol.MapTravel_FAIL:
                case MapTravelProtocol.MapTravel_ERROR:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Null until setDatView needs a profile fetch; its non-null value also stops a repeat request.
     */
    Handler.Callback callback;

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

    /**
     * Returns true after showing the login prompt, so callers continue only when it returns false.
     */
    private boolean isLoginRemind() {
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(this, 6);
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clears the cached route and drops queued messages, so no pending reply runs on a
        // destroyed screen. A showing dialog is dismissed so its window is not left attached, and
        // the map's markers and lines are removed before the map view is destroyed.
        super.onDestroy();
        MapTravelDao.clearData();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        aMap.clear();
        aMap = null;
        aMapView.onDestroy();
    }
}
