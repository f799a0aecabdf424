/*
 * Builds a home screen from a one-page banner pager, two grids of feature tiles and several text
 * views, all filled from the stored user and from network replies. onCreateView loads the user and
 * binds views. onActivityCreated sets context, runs initData and starts the 6-second banner timer.
 * onResume refreshes the message badge. Every protocol reply comes back through the shared
 * handler, which updates the text views and badge counts or dismisses the progress dialog. Tile
 * taps are turned into item codes and passed to jump, which maps each code to an activity or web
 * page.
 */
package com.belroria.insurance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.StopPlaceActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.activity.CalendarActivity;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insurance.activity.GreTraMsgListActivity;
import com.belroria.insurance.activity.MyAccontActivity;
import com.belroria.insurance.activity.PolicyListActivity;
import com.belroria.insurance.adapter.HomeGridAdapter;
import com.belroria.insurance.dao.GreMsgEntityDao;
import com.belroria.insurance.entity.BannerEntity;
import com.belroria.insurance.entity.GreMsgEntity;
import com.belroria.insurance.entity.IndexEntity;
import com.belroria.insurance.protocol.GetGreMsgListProtocol;
import com.belroria.insurance.protocol.GetGreStatusProtocol;
import com.belroria.insurance.protocol.GetMsgInfoSummaryProtocol;
import com.belroria.insurance.protocol.InsuranceIndexProtocol;
import com.belroria.insuranceclaims.activity.ClaimsPhoneActivity;
import com.belroria.newui.activiity.ContentActivity;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;
import com.belroria.newui.activiity.SettingActivity;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, banner page changes and taps on the first grid. The
 * second grid gets a separate listener in initView.
 */
public class HomeFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    private final String TAG = HomeFragment.class.getSimpleName();
    private ViewPager viewPager;//轮播
    private GridView gridViewInsur;//保险
    private GridView gridViewZjb;//政记本
    /**
     * Host activity, set in onActivityCreated; the intents, toasts and progress dialog here all
     * use it, and ViewPagerFragment copies it from this field.
     */
    private Activity context;
    /**
     * Holds the GPS-privacy prompt opened by item code 8, so that dialogListener can dismiss it
     * later.
     */
    private Dialog gPSPrivateDialog;


    private DisplayImageOptions options;
    /**
     * Banner page cursor, written by onPageSelected and advanced by runnableDown, which cycles it
     * 0, 1, 2 and then back to 0.
     */
    private int curPosition = 0;

    private List<BannerEntity> bannerEntities = new ArrayList<>();
    /**
     * Used only for runnableDown; every post is preceded by removeCallbacks, so at most one banner
     * advance is pending.
     */
    private Handler handlerDown = new Handler();

    /**
     * Created and shown only when initData finds a network; closed by the first of the index
     * success, index failure or track-sync finished messages, each of which checks isShowing
     * first.
     */
    public ProgressDialog progressDialog;
    /**
     * Adapter of the first grid, kept in a field because handler and code 13 push badge counts
     * into it; it exists only when the first item list was non-null in initData.
     */
    private HomeGridAdapter homeGridAdapter;//绿色出行的gridadapter
    private LinearLayout li_phone;//客服电话
    private TextView tv_phone;
    private LinearLayout li_qq;//qq
    private TextView tv_stop_day_count;//陪伴天数
    private TextView tv_city;//城市
    private TextView tv_xx_num;//限行数字
    private TextView tv_temperature;//气温
    private TextView tv_fortune;//奖励数额
    private TextView tv_money;//待提现
    private TextView tv_msg_num;//绿色出行消息数量
    private TextView tv_msg_num1;
    private LinearLayout li_msg_num, li_msg_num1;
    private ImageView iv_message, iv_message1;
    private TextView tv_name_fir;
    private TextView tv_name_sec;
    private TextView tv_rewards;
    private RelativeLayout rl_type_zjb;
    private RelativeLayout rl_type_green_travel;
    /**
     * Copied from UserDao.getUser() in onCreateView and left null when no user is stored; jump and
     * the banner click build URLs from these cached values.
     */
    private User user;
    /**
     * A null or empty value means no bound vehicle, and codes 7, 8 and 9 then show a toast instead
     * of opening a screen.
     */
    private String obdid;
    /**
     * Item codes for the two grids, loaded from UserDao slots 0 and 1; a grid position indexes the
     * list, and the stored value is the code passed to jump.
     */
    private List<Integer> gridItemListFir;
    private List<Integer> gridItemListSec;
    private String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ((MainActivity) getActivity()).requestPermission(new String[]{"android.permission.CALL_PHONE"}, 1);
        user = UserDao.getUser();
        if (user != null) {
            // The numeric id is turned into text (42 becomes "42") because every protocol and URL
            // here takes it as a string.
            userid = user.userid + "";
            obdid = user.obdid;
        }


        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before initData, which uses context for the network check and the progress
        // dialog.
        context = getActivity();
        initData();
        // Clearing first leaves a single pending advance if this callback runs again; the first
        // automatic page change comes 6000 ms later.
        handlerDown.removeCallbacks(runnableDown);
        handlerDown.postDelayed(runnableDown, 6000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending advance so that runnableDown cannot touch viewPager after the fragment
        // is destroyed.
        handlerDown.removeCallbacks(runnableDown);
    }

    @Override
    public void onResume() {
        // Refreshes the badge each time the fragment returns to the foreground; the reply goes to
        // handler, and because onResume follows onActivityCreated, homeGridAdapter is already
        // built if the first list existed.
        super.onResume();
        //更新消息数目
        if (UserDao.getUser() != null) {
            (new GetMsgInfoSummaryProtocol(UserDao.getUser().userid + "", handler)).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only looks up views and registers listeners; the grid item lists that the listeners read are
     * assigned later, in initData.
     */
    private void initView(View view) {
        gridViewInsur = (GridView) view.findViewById(R.id.gridview_insurance);
        gridViewZjb = (GridView) view.findViewById(R.id.gridview_zjb);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        li_phone = (LinearLayout) view.findViewById(R.id.li_phone);
        li_qq = (LinearLayout) view.findViewById(R.id.li_qq);
        li_msg_num = (LinearLayout) view.findViewById(R.id.li_msg_num);
        li_msg_num1 = (LinearLayout) view.findViewById(R.id.li_msg_num1);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        iv_message1 = (ImageView) view.findViewById(R.id.iv_message1);

        tv_stop_day_count = (TextView) view.findViewById(R.id.tv_stop_day_count);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_xx_num = (TextView) view.findViewById(R.id.tv_xx_num);
        tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
        tv_fortune = (TextView) view.findViewById(R.id.tv_fortune);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);
        tv_msg_num1 = (TextView) view.findViewById(R.id.tv_msg_num1);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_name_fir = (TextView) view.findViewById(R.id.tv_name_fir);
        tv_name_sec = (TextView) view.findViewById(R.id.tv_name_sec);
        tv_rewards = (TextView) view.findViewById(R.id.tv_rewards);
        rl_type_zjb = (RelativeLayout) view.findViewById(R.id.rl_type_zjb);
        rl_type_green_travel = (RelativeLayout) view.findViewById(R.id.rl_type_green_travel);

        viewPager.setOnPageChangeListener(this);
        li_phone.setOnClickListener(this);
        li_qq.setOnClickListener(this);
        tv_rewards.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        iv_message1.setOnClickListener(this);
        gridViewInsur.setOnItemClickListener(this);
        // The second grid needs its own listener because onItemClick below reads the first list;
        // both listeners turn a position into a code and call jump.
        gridViewZjb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size are ignored: with three codes, a tap on
                // position 3 does nothing.
                if (position < gridItemListSec.size()) {
                    jump(gridItemListSec.get(position));
                }
            }
        });
    }

    /**
     * Without a network, no progress dialog appears and no request is sent, so the text views keep
     * their layout defaults.
     */
    private void initData() {
        // Uses the child fragment manager so that getParentFragment() in each ViewPagerFragment
        // returns this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        gridItemListFir = UserDao.getHomeItemListByNum(0);
        gridItemListSec = UserDao.getHomeItemListByNum(1);
        tv_name_fir.setText(UserDao.getHomeItemNameByNum(0));
        tv_name_sec.setText(UserDao.getHomeItemNameByNum(1));
        // A null list leaves that grid without an adapter; for the first grid it also leaves
        // homeGridAdapter null.
        if (null != gridItemListSec) {
            gridViewZjb.setAdapter(new HomeGridAdapter(getActivity(), gridItemListSec));
        }
        if (null != gridItemListFir) {
            homeGridAdapter = new HomeGridAdapter(getActivity(), gridItemListFir);
            gridViewInsur.setAdapter(homeGridAdapter);
        }
        if (CommonUtils.hasNetWork(context)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在同步数据，请稍候...");
            progressDialog.show();
            // The home data and green-travel message requests need a stored user, while the track
            // sync below runs either way.
            if (UserDao.getUser() != null) {
                (new InsuranceIndexProtocol(UserDao.getUser().userid + "", "39.904987,116.405281", handler)).execute();//获取首页数据,暂时模拟经纬度
                (new GetGreMsgListProtocol(UserDao.getUser().userid + "", 0, handler)).execute();//获取绿色出行消息列表(800/801)
            }
            // The largest stored track id is sent with HID_TYPE_MAX_ID; the callback passes on
            // only MSG_REQUEST_FINISHED to handler, returning true for it and false for anything
            // else.
            String maxId = CarLocusDao.getMaxId();//同步车辆轨迹
            (new InitDataDefaultProtocol(maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    boolean result = false;
                    if (HomeFragment.this.handler != null && message.what == InitDataDefaultProtocol.MSG_REQUEST_FINISHED) {
                        HomeFragment.this.handler.sendMessage(message);
                        result = true;
                    }
                    return result;
                }
            })).execute();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_message:
            // Both message icons open the same list screen.
            case R.id.iv_message1:
                startActivity(new Intent(context, GreTraMsgListActivity.class));
                break;
            case R.id.tv_rewards:
                startActivity(new Intent(context, CalendarActivity.class));
                break;
            case R.id.li_phone:
                // Dials whatever text tv_phone is showing; ACTION_DIAL only opens the dialer with
                // the number filled in and does not place the call.
                String number = tv_phone.getText().toString();
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(telIntent);
                break;
            case R.id.li_qq:
                // Opens the shared web view with a fixed title meaning "contact customer service"
                // and a fixed link.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "联系客服");
                intent.putExtra("webUrl", "http://q.url.cn/s/BKHJ1Xm");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the timer's cursor in step with swipes, so the next automatic advance starts from
        // the page the user left.
        curPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag cancels the pending advance so the pager does not jump under the finger;
        // returning to idle starts a fresh 6000 ms countdown. The settling state changes nothing.
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            handlerDown.removeCallbacks(runnableDown);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            handlerDown.removeCallbacks(runnableDown);
            handlerDown.postDelayed(runnableDown, 6000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same bounds check as the second grid, against the first list.
        if (position < gridItemListFir.size()) {
            jump(gridItemListFir.get(position));
        }
    }

    /**
     * The argument is an item code taken from the grid lists, not a grid position; codes 0 to 13
     * each lead somewhere and any other value does nothing. Codes 1, 10, 12 and 13 read fields of
     * the cached user, so they need a user loaded in onCreateView.
     */
    public void jump(int position) {
        switch (position) {
            case 0://绿色出行
                (new GetGreStatusProtocol(userid, handler)).execute();
                break;
            case 1://朋车购
                Intent intent = new Intent(context, WebViewActivity.class);
                // The array supplies a title and a URL prefix, or is null, in which case nothing
                // opens; the prefix is followed directly by userid, then mobile, reality and t.
                String strings[] = UrlUtils.getInsuranceUrl(16);
                if (strings != null) {
                    intent.putExtra("title", strings[0]);
                    intent.putExtra("webUrl", strings[1] + userid + "&mobile=" + user.mobile + "&reality=" + user.reality + "&t=" + NumberUtil.getRandom(0, 1000));
                    // The logged URL calls getRandom a second time, so its t value can differ from
                    // the one sent.
                    MyLog.d(TAG,"url:"+ strings[1] + userid + "&mobile=" + user.mobile + "&reality=" + user.reality + "&t=" + NumberUtil.getRandom(0, 1000));
                    startActivity(intent);
                }
                break;
            case 2://保险查询
                startActivity(new Intent(context, PolicyListActivity.class));
                break;
            case 3://交强事故
                Intent intent1 = new Intent(context, ClaimsPhoneActivity.class);
                // Codes 3, 4 and 5 open the same activity and are told apart only by the type
                // extra: 0, 1 or 2.
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case 4://商业事故
                Intent intent2 = new Intent(context, ClaimsPhoneActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            case 5://道路救援
                Intent intent3 = new Intent(context, ClaimsPhoneActivity.class);
                intent3.putExtra("type", 2);
                startActivity(intent3);
                break;
            case 6://智能盒子
                Intent intent4 = new Intent(context, SettingActivity.class);
                startActivity(intent4);
                break;
            case 7://实时位置定位
                // With no bound vehicle, code 7 stops at a toast; otherwise ContentActivity opens
                // with content 4.
                if (StringUtils.isEmpty(obdid))
                    ToastUtils.showStringToast(context, "当前车辆未绑定");
                else {
                    Intent intent5 = new Intent(context, ContentActivity.class);
                    intent5.putExtra("content", 4);
                    startActivity(intent5); }
                break;
            case 8://停车位置
                // Reads a fresh user for the GPS-privacy flag; when it is off, a reminder dialog
                // opens and its buttons are handled by dialogListener.
                if(!UserDao.getUser().isGpsPrivateOpen()){
                    gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(),"打开GPS隐私？","当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能",dialogListener);
                    gPSPrivateDialog.show();
                }else {
                    if (StringUtils.isEmpty(obdid))
                        ToastUtils.showStringToast(context, "当前车辆未绑定");
                    else {
                        // The latest stored track for this user has three outcomes. If there is
                        // none, a toast appears. If it was recorded with GPS privacy closed, a
                        // different toast appears. Otherwise StopPlaceActivity gets the record,
                        // its l_img as stop_img, and location and current set to true.
                        CarLocus carLocus = CarLocusDao.getLastCarLocus(userid);
                        if (carLocus == null)
                            ToastUtils.showStringToast(context, "无法获取当前位置");
                        else if (carLocus.isGpsPrivateClose()) {
                            ToastUtils.showStringToast(context, "熄火前未打开GPS，无法获取当前位置");
                        } else {
                            String stop_img = carLocus.l_img;
                            Intent intent6 = new Intent(context, StopPlaceActivity.class);
                            intent6.putExtra("carLocus", carLocus);
                            intent6.putExtra("location", true);
                            intent6.putExtra("stop_img", stop_img);
                            intent6.putExtra("current", true);
                            startActivity(intent6);
                        }
                    }
                }
                break;
            case 9://行车日志
                if (StringUtils.isEmpty(obdid))
                    ToastUtils.showStringToast(context, "当前车辆未绑定");
                else {
                    Intent intent7 = new Intent(context, ContentActivity.class);
                    // Same bound-vehicle check as code 7, but ContentActivity is given content 0.
                    intent7.putExtra("content", 0);
                    startActivity(intent7);
                }
                break;
            case 10://账户余额
                // A channel user is blocked while the isPsw preference is true, and a missing
                // preference counts as true; any other user goes straight to the account screen.
                if (user.isChannelUser() && Deeper.preferences.getBoolean("isPsw", true))
                    ToastUtils.showStringToast(context, "渠道用户查看账户需验证码登录");
                else
                    startActivity(new Intent(context, MyAccontActivity.class));
                break;
            case 11://提现记录
                startActivity(new Intent(context, CashStyleActivity.class));
                break;
            case 12://奖励清单
                // A reality of 0 opens the web page from URL slot 13, the same one the banner
                // opens; any other value opens CalendarActivity, as the rewards text does.
                if (user.reality == 0) {
                    Intent intent8 = new Intent(context, WebViewActivity.class);
                    String strings1[] = UrlUtils.getInsuranceUrl(13);
                    if (strings1 != null) {
                        intent8.putExtra("title", strings1[0]);
                        intent8.putExtra("webUrl", strings1[1] + userid + "&mobile=" + user.mobile + "&reality=" + user.reality + "&t=" + NumberUtil.getRandom(0, 1000));
                        startActivity(intent8);
                    }
                } else
                    startActivity(new Intent(context, CalendarActivity.class));
                break;
            case 13://系统消息
                // Clears the badge before the page opens; the next onResume refresh can set it
                // again from the server count.
                homeGridAdapter.setMsgNum(0);
                Intent intent9 = new Intent(context, WebViewActivity.class);
                intent9.putExtra("title", "系统消息");
                // The user id is appended to a fixed address as its only query value.
                intent9.putExtra("webUrl", "http://msg.example:800/?userid="+user.userid);
                startActivity(intent9);
                break;
        }
    }

    /**
     * A single banner page: a full-size image that opens the slot-13 web page. The lint
     * suppression covers the constructor with an argument; when the framework re-creates the
     * fragment it uses the no-argument one, so position stays 0.
     */
    @SuppressLint("ValidFragment")
    public static class ViewPagerFragment extends Fragment {
        private int position;
        // 所在首页(父fragment)的context与用户
        private Activity context;
        private User user;
        private String userid;

        public ViewPagerFragment(int position) {
            this.position = position;
        }

        public ViewPagerFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast needs the parent to be a HomeFragment. The parent's context is set in
            // onActivityCreated before initData installs the pager adapter, so it is available
            // here for the later click.
            HomeFragment home = (HomeFragment) getParentFragment();
            context = home.context; user = home.user; userid = home.userid;
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.home_tra_bg2);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Same URL slot and query layout as item code 12; a null array makes the tap
                    // do nothing.
                    String strings[] = UrlUtils.getInsuranceUrl(13);
                    if (null != strings) {
                        intent.putExtra("title", strings[0]);
                        intent.putExtra("webUrl", strings[1] + userid + "&mobile=" + user.mobile + "&reality=" + user.reality + "&t=" + NumberUtil.getRandom(0, 1000));
                        startActivity(intent);
                    }
                }
            });
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
    }

    /**
     * Serves exactly one page, so the timer's 0, 1, 2 cycle has only this page to show;
     * FragmentPagerAdapter calls getItem only when it has no fragment for that position yet.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new ViewPagerFragment(position);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Receives every protocol reply for this fragment and routes it by msg.what; all the constants
     * share one switch, so they must be distinct values or the class would not compile.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetGreStatusProtocol.SUCCESS:
                case GetGreStatusProtocol.FAIL://获取绿茵状态
                    // Both outcomes reload the user so that the URL carries the latest reality
                    // value; userid still comes from the cached field.
                    user = UserDao.getUser();
                    MyLog.d("GetGreStatusProtocol", "reality:" + user.reality);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    String strings[] = UrlUtils.getInsuranceUrl(12);
                    if (strings != null) {
                        intent.putExtra("title", strings[0]);
                        intent.putExtra("webUrl", strings[1] + userid + "&reality=" + user.reality + "&mobile=" + user.mobile + "&t=" + NumberUtil.getRandom(0, 1000));
                        startActivity(intent);
                    }
                    break;
                case InsuranceIndexProtocol.SUCCESS://更新首页数据成功
                    // Success and failure of the home request both close the dialog, but only
                    // success fills the text views.
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                    IndexEntity indexEntity = (IndexEntity) msg.obj;
                    if (null != indexEntity) {
                        tv_stop_day_count.setText(indexEntity.umStopDays + "");
                        tv_city.setText(indexEntity.city);
                        tv_xx_num.setText(indexEntity.limitNo);
                        // Temperature shows as low~high: 3 and 12 display as "3~12".
                        tv_temperature.setText(indexEntity.lowtemp + "~" + indexEntity.hightemp);
                        // The fortune text comes from the static IndexEntity.getXc(), not from the
                        // received object.
                        tv_fortune.setText(IndexEntity.getXc());
                        tv_money.setText(indexEntity.sumIncome + "");
                    }
                    break;
                case InsuranceIndexProtocol.FAIL:
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtils.showStringToast(context, "首页数据更新失败");
                    break;
                case GetMsgInfoSummaryProtocol.SUCCESS:
                case GetMsgInfoSummaryProtocol.FAIL: //获取消息列表总数目
                    // Both outcomes carry a count in msg.obj and the cast unboxes it, so the
                    // protocol must send a non-null Integer; whichever badge update arrives last
                    // is what the grid shows.
                    int num = (int) msg.obj;
                    homeGridAdapter.setMsgNum(num);
                    break;
                case GetGreMsgListProtocol.SUCCESS:
                case GetGreMsgListProtocol.FAIL:
                    // A non-empty reply string is shown as a toast before the badge is recomputed.
                    String responseStr = (String) msg.obj;
                    if (StringUtils.isValid(responseStr))
                        ToastUtils.showStringToast(context, responseStr);
                    List<GreMsgEntity> list = GreMsgEntityDao.getAllMsg();
                    int messageNum = 0;
                    if (list.size() == 0)
                        messageNum = 0;
                    else {
                        // The badge counts stored messages beyond Deeper.getGreenMsgNum(), floored
                        // at 0: 5 stored and 3 counted gives 2, and 2 stored and 4 counted gives
                        // 0.
                        messageNum = list.size() - Deeper.getGreenMsgNum();
                        if (messageNum < 0)
                            messageNum = 0;
                    }
                    homeGridAdapter.setMsgNum(messageNum);
                    break;
                case InitDataDefaultProtocol.MSG_REQUEST_FINISHED:
                    // The end of the track sync also closes the dialog, so it can disappear before
                    // the home data arrives.
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
            }
        }
    };

    View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // OK opens the GPS privacy settings and then falls through to the cancel case, so
                // either button dismisses the dialog.
                case R.id.tv_ok:
                    getActivity().startActivity(new Intent(getContext(), GPSPrivateSettingActivity.class));
                case R.id.tv_cancel:
                    gPSPrivateDialog.dismiss();
                    break;
            }
        }
    };

    //定时器,滑动
    private Runnable runnableDown = new Runnable() {
        @Override
        public void run() {
            // Advances the banner one step and wraps after 2: a curPosition of 2 becomes -1, then
            // 0. It does not post itself again; the next run is scheduled when
            // onPageScrollStateChanged sees the pager return to idle.
            if (curPosition > 1)
                curPosition = -1;
            ++curPosition;
            viewPager.setCurrentItem(curPosition);
        }
    };
}
