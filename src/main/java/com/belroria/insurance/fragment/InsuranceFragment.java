/*
 * Runs the insurance home screen: it binds a header, a banner carousel and a grid menu, then fills
 * them from network replies. onCreateView inflates and binds the views, and onActivityCreated
 * loads the stored user, shows a progress dialog and starts up to three requests in initData.
 * Every reply arrives as a Message on the shared handler, which updates the header, installs the
 * banner adapter, rebuilds the grid or closes dialogs. Grid and view clicks open other screens,
 * after checks for a bound device and the GPS privacy switch. Banner pages are child fragments
 * that read the list, context and handler from this parent, and logging out resets static session
 * state, stops services and returns to login.
 */
package com.belroria.insurance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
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
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pers.medusa.circleindicator.widget.CircleIndicator;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.StopPlaceActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.activity.InsuranceHelpActivity;
import com.belroria.insurance.activity.InsuranceIncomeActivity;
import com.belroria.insurance.activity.InsuranceOrderListActivity;
import com.belroria.insurance.activity.InsuranceQuoteActivity;
import com.belroria.insurance.activity.MaintenanceActivity;
import com.belroria.insurance.activity.MyAccontActivity;
import com.belroria.insurance.activity.PolicyListActivity;
import com.belroria.insurance.activity.WebViewListenerrActivity;
import com.belroria.insurance.adapter.InsuranceGridAdapter;
import com.belroria.insurance.entity.BannerEntity;
import com.belroria.insurance.entity.DevTrialEntity;
import com.belroria.insurance.entity.IndexEntity;
import com.belroria.insurance.protocol.AtbChangePlateProtocol;
import com.belroria.insurance.protocol.DevTrlalProtocol;
import com.belroria.insurance.protocol.GetH5ListProtocol;
import com.belroria.insurance.protocol.InsuranceIndexProtocol;
import com.belroria.insurance.utils.FloatUtil;
import com.belroria.insurance.view.EditDialog;
import com.belroria.insuranceclaims.activity.HistoryClaimsActivity;
import com.belroria.newui.activiity.ContentActivity;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.view.RoundImageView;

import java.util.List;

/**
 * 首页
 */
public class InsuranceFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener {

    private GridView gridView;
    private TextView tv_city, tv_stop_day_count, tv_plate_no, tv_xx_num, tv_temperature, tv_fortune, tv_money, tv_yuan;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private ImageView iv_message, plate_edit;
    /**
     * Shown by initData when the network is available and dismissed only when the sync request
     * reports MSG_REQUEST_FINISHED through handler.
     */
    public ProgressDialog progressDialog;
    private User user;
    private String userid;
    private LinearLayout ll_money;
    /**
     * aliasPlate is filled by getAliasPlate from the edit dialog and then sent by the tv_ok click;
     * obdid comes from the stored user, and an empty value blocks every grid item that needs a
     * bound device.
     */
    private String aliasPlate, obdid;
    private EditDialog editDialog;
    /**
     * Index of the banner page on screen, written by the page listener and advanced by
     * runnableDown.
     */
    private int curPosition = 0;
    /**
     * Selects the menu: the value 1 together with app type 1 gives the short menu and an inactive
     * income area, and any other combination gives the long menu. It is 0 until onActivityCreated
     * reads the stored value.
     */
    private int limitVersion;
    /**
     * Host activity, set in onActivityCreated and null before it; the banner pages copy this field
     * from the parent, so it must already be set when they are created.
     */
    private Activity context;
    private LinearLayout li_phone, li_cs;
    private RoundImageView img_header, img_header_customer;
    private TextView tv_phone, tv_role_value, tv_name_value, tv_set;
    private ImageView in_phone;
    private DisplayImageOptions options;

    private Handler handlerDown = new Handler();
    /**
     * Advances the carousel one page and wraps at index 2: 0 goes to 1, 1 goes to 2, and 2 is
     * reset to -1 and then incremented to 0. The wrap point does not depend on how many banners
     * were loaded.
     */
    private Runnable runnableDown = new Runnable() {
        @Override
        public void run() {
            if (curPosition > 1) {
                curPosition = -1;
            }
            curPosition += 1;
            viewPager.setCurrentItem(curPosition);

        }
    };

    /**
     * Inflates with no parent so the fragment manager attaches the view itself, asks the host for
     * the phone-call permission with request code 1 and binds the views. The host must be
     * MainActivity or the cast fails. Data loading waits for onActivityCreated, because context
     * and the user are only read there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_insurance, null);
        ((MainActivity)getActivity()).requestPermission(new String[]{"android.permission.CALL_PHONE"}, 1);

        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set first because the float helper, the progress dialog, initData and every click
        // handler below read this field.
        context = getActivity();
        FloatUtil.getInstance().addActivity(context);// 添加悬浮窗指定activity
        // With no stored user, userid and obdid stay null; the preference key below then becomes
        // "nulllimitVersion", and every device item in the grid shows the unbound toast.
        user = UserDao.getUser();
        if (user != null) {
            userid = user.userid + "";
            obdid = user.obdid;
        }

        // Per-user key, so user 42 reads "42limitVersion"; a missing key gives 0, which selects
        // the long menu.
        limitVersion = Deeper.preferences.getInt(userid + "limitVersion", 0);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在同步数据，请稍候...");

        // Starts the requests; their replies reach handler, which replaces the grid adapter if the
        // server's limitVersion differs from the value just read.
        initData();

        // Drops any carousel step still queued on handlerDown.
        handlerDown.removeCallbacks(runnableDown);

        tv_role_value.setText(Deeper.preferences.getString("customer", ""));
        tv_name_value.setText(Deeper.preferences.getString("userName", ""));
        // The gradient has to span the measured height, which is zero before layout, so the shader
        // is built in a layout listener. The listener stays registered and rebuilds the shader on
        // every layout pass, so it follows size changes after setText.
        tv_money.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, tv_money.getHeight(), Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_money.getPaint().setShader(shader);
                tv_money.getPaint().setStrokeWidth(1);
            }
        });
        // Same vertical gradient on the currency label, so the amount and its unit are painted
        // alike.
        tv_yuan.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, tv_yuan.getHeight(), Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_yuan.getPaint().setShader(shader);
                tv_yuan.getPaint().setStrokeWidth(1);
            }
        });

        // Two menus share the grid: in limited mode positions 0 to 7 are handled, otherwise 0 to
        // 11, and unknown positions do nothing. Positions map directly to screens, so a change to
        // the adapter's item order has to be mirrored in these cases.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (limitVersion == 1 && Deeper.getAppType() == 1) {
                    switch (position) {
                        case 0:// 保险单
                            startActivity(new Intent(context, PolicyListActivity.class));
                            break;

                        case 1:// 拍单保险
                            Intent intent1 = new Intent(context, com.belroria.carinternet.activity.WebViewActivity.class);
                            // The returned array holds the title at [0] and the page URL at [1]; a
                            // null result makes the tap do nothing.
                            String[] strings = UrlUtils.getInsuranceUrl(3);
                            if (strings != null) {
                                intent1.putExtra("title", strings[0]);
                                intent1.putExtra("webUrl", strings[1]);
                                intent1.putExtra("photo", true);
                                startActivity(intent1);
                            }
                            break;

                        case 2:// 安吧助手
                            startActivity(new Intent(context, InsuranceHelpActivity.class));
                            break;

                        case 3:// 维修连锁
                            startActivity(new Intent(context, MaintenanceActivity.class));
                            break;

                        case 4:// 抬头显示
                            // Each device feature needs a bound device; the int extra tells
                            // ContentActivity which page to open.
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent1 = new Intent(context, ContentActivity.class);
                            intcontent1.putExtra("content", 3);
                            startActivity(intcontent1);
                            break;

                        case 5:// 实时行车
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent2 = new Intent(context, ContentActivity.class);
                            intcontent2.putExtra("content", 4);
                            startActivity(intcontent2);
                            break;

                        case 6://停车场地图
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            // Last recorded position for this user, where null means none is
                            // stored yet. Unlike the parking item in the other menu, this path
                            // checks neither the GPS privacy switch nor whether GPS was closed
                            // before the engine stopped.
                            CarLocus carLocus = CarLocusDao.getLastCarLocus(userid);
                            if(carLocus==null){
                                ToastUtils.showStringToast(context, "无法获取当前位置");
                                return;
                            }
                            String stop_img = carLocus.l_img;
                            Intent  intent6 = new Intent(context, StopPlaceActivity.class);
                            intent6.putExtra("carLocus", carLocus);
                            intent6.putExtra("location", true);
                            intent6.putExtra("stop_img", stop_img);
                            intent6.putExtra("current", true);
                            startActivity(intent6);
                            break;

                        case 7://视频回放
                            // The privacy check runs before the binding check, so a user with GPS
                            // privacy off sees the dialog even without a bound device. The dialog
                            // is kept in gPSPrivateDialog so that dialogListener can dismiss it.
                            if(!UserDao.getUser().isGpsPrivateOpen()) {
                                gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？", "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能", dialogListener);
                                gPSPrivateDialog.show();
                                return;
                            }
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent0 = new Intent(context, ContentActivity.class);
                            intcontent0.putExtra("content", 0);
                            startActivity(intcontent0);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:// 报价
                            startActivity(new Intent(context, InsuranceQuoteActivity.class));
                            break;

                        case 1:// 进度
                            startActivity(new Intent(context, InsuranceOrderListActivity.class));
                            break;

                        case 2:// 保单
                            startActivity(new Intent(context, PolicyListActivity.class));
                            break;

                        case 3:// 理赔记录
                            Intent claimsIt = new Intent(context, HistoryClaimsActivity.class);
                            startActivity(claimsIt);
                            break;

                        case 4:// 安吧助手
                            startActivity(new Intent(context, InsuranceHelpActivity.class));
                            break;

                        case 5:// 维修连锁
                            startActivity(new Intent(context, MaintenanceActivity.class));
                            break;

                        case 6:// 抬头显示
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent1 = new Intent(context, ContentActivity.class);
                            intcontent1.putExtra("content", 3);
                            startActivity(intcontent1);
                            break;

                        case 7:// 实时行车
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent2 = new Intent(context, ContentActivity.class);
                            intcontent2.putExtra("content", 4);
                            startActivity(intcontent2);
                            break;


                        case 8:// 停车场
                            if(!UserDao.getUser().isGpsPrivateOpen()) {
                                gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？", "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能", dialogListener);
                                gPSPrivateDialog.show();
                                return;
                            }
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            CarLocus carLocus = CarLocusDao.getLastCarLocus(userid);
                            if(carLocus==null){
                                ToastUtils.showStringToast(context, "无法获取当前位置");
                                return;
                            }
                            // A locus saved while GPS privacy was closed has no usable position,
                            // so it is refused even though a record exists.
                            if(carLocus.isGpsPrivateClose()) {
                                ToastUtils.showStringToast(context, "熄火前未打开GPS，无法获取当前位置");
                                return;
                            }
                            String stop_img = carLocus.l_img;
                            Intent  intent6 = new Intent(context, StopPlaceActivity.class);
                            intent6.putExtra("carLocus", carLocus);
                            intent6.putExtra("location", true);
                            intent6.putExtra("stop_img", stop_img);
                            intent6.putExtra("current", true);
                            startActivity(intent6);
                            break;

                        case 9:// 视频回放
                            if(!UserDao.getUser().isGpsPrivateOpen()) {
                                gPSPrivateDialog = DialogUtil.showRemindDialog(getActivity(), "打开GPS隐私？", "当打开GPS功能时，智能盒子会记录您的行驶轨迹，并提供停车图片，实时位置查看等功能", dialogListener);
                                gPSPrivateDialog.show();
                                return;
                            }
                            if (StringUtils.isEmpty(obdid)) {
                                ToastUtils.showStringToast(context, "当前车辆未绑定");
                                return;
                            }
                            Intent intcontent0 = new Intent(context, ContentActivity.class);
                            intcontent0.putExtra("content", 0);
                            startActivity(intcontent0);
                            break;

                        case 10:// 我的账户
                            startActivity(new Intent(context, MyAccontActivity.class));
                            break;

                        case 11:
                            Intent intent = new Intent(context,
                                    WebViewListenerrActivity.class);
                            String[] datas = UrlUtils.getInsuranceUrl(10);
                            if (datas != null) {
                                intent.putExtra("title", datas[0]);
                                // The current login id is appended to the URL from entry 10 as it
                                // is, with no separator added here.
                                intent.putExtra("webUrl", datas[1] + Deeper.curLoginUserId);
                                startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Holds only the latest GPS privacy dialog; each blocked tap builds a new one and replaces
     * this reference.
     */
    private Dialog gPSPrivateDialog;
    /**
     * Handles both buttons of that dialog, relying on gPSPrivateDialog being assigned before show,
     * as the grid cases do.
     */
    View.OnClickListener dialogListener =new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_ok:
                    getActivity().startActivity(new Intent( getContext(), GPSPrivateSettingActivity.class));
                    // falls through to dismiss the dialog
                case R.id.tv_cancel:
                    gPSPrivateDialog.dismiss();
                    break;

            }
        }

    };

    /**
     * Pairs with onActivityCreated: unregisters the activity from the float helper and drops any
     * queued carousel step, so none can run against a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatUtil.getInstance().removeActivity(context);
        handlerDown.removeCallbacks(runnableDown);

    }

    /**
     * The float view is shown only while the fragment is resumed and hidden again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatUtil.getInstance().showFloatView(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        FloatUtil.getInstance().hideFloatView(context);
    }

    /**
     * Looks up every view and wires the listeners. The grid adapter built here uses whatever
     * limitVersion holds at this moment, which is 0 on first creation because the stored value is
     * read later in onActivityCreated; handler swaps in a new adapter when the index reply brings
     * a different value.
     */
    private void initView(View view) {
        tv_plate_no = (TextView) view.findViewById(R.id.tv_plate_no);
        tv_stop_day_count = (TextView) view.findViewById(R.id.tv_stop_day_count);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_xx_num = (TextView) view.findViewById(R.id.tv_xx_num);
        tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
        tv_fortune = (TextView) view.findViewById(R.id.tv_fortune);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);
        gridView = (GridView) view.findViewById(R.id.gridview);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        plate_edit = (ImageView) view.findViewById(R.id.plate_edit);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
        ll_money = (LinearLayout) view.findViewById(R.id.ll_money);
        li_phone = (LinearLayout) view.findViewById(R.id.li_phone);
        li_cs = (LinearLayout) view.findViewById(R.id.li_cs);
        in_phone = (ImageView) view.findViewById(R.id.in_phone);

        img_header = (RoundImageView) view.findViewById(R.id.img_header);
        img_header_customer = (RoundImageView) view.findViewById(R.id.img_header_customer);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_role_value = (TextView) view.findViewById(R.id.tv_role_value);
        tv_name_value = (TextView) view.findViewById(R.id.tv_name_value);
        tv_set = (TextView) view.findViewById(R.id.tv_set);

        gridView.setAdapter(new InsuranceGridAdapter(getActivity(), limitVersion));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Remembering the selected page lets runnableDown continue from the page the user
                // swiped to.
                curPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Starting a drag and settling back to idle both cancel any queued auto-advance.
                if (ViewPager.SCROLL_STATE_DRAGGING == i) {
                    handlerDown.removeCallbacks(runnableDown);
                } else if (i == ViewPager.SCROLL_STATE_IDLE) {
                    handlerDown.removeCallbacks(runnableDown);
                }
            }
        });

        // All of these clicks go to this fragment's onClick, which dispatches on the view id.
        ll_money.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        plate_edit.setOnClickListener(this);
        li_phone.setOnClickListener(this);
        tv_set.setOnClickListener(this);


        // The customer-service block is made visible only for app type 2; otherwise it keeps the
        // visibility set in the layout.
        if(Deeper.getAppType()==2){
            li_cs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one page per banner. getCount reads bannerEntities directly, so this adapter is
     * installed only after handler has stored a non-empty list.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for this position already
            // exists in the child fragment manager, so pages are reused after the first visit.
            return new ViewPagerFragment(position);
        }

        @Override
        public int getCount() {
            return bannerEntities.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Written by the banner reply in handler and read by every page fragment through
     * getParentFragment.
     */
    private List<BannerEntity> bannerEntities;

    /**
     * One banner image page, which takes its list, context and handler from the InsuranceFragment
     * that hosts it.
     */
    @SuppressLint("ValidFragment")
    public static class ViewPagerFragment extends Fragment {

        private int position;
        // 所在首页(父fragment)的banner、图片选项、context与handler
        private List<BannerEntity> bannerEntities;
        private DisplayImageOptions options;
        private Activity context;
        private Handler handler;

        // The framework recreates the page with the no-argument constructor after a restore, so the
        // position travels in the arguments.
        public ViewPagerFragment() {
        }

        public ViewPagerFragment(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads from the parent each time the view is created, so a page sees the list the
            // parent holds at that moment. The cast requires the page to live in an
            // InsuranceFragment's child fragment manager, as ViewPagerAdapter arranges; anywhere
            // else it throws ClassCastException, or a null parent fails on the field access.
            position = getArguments().getInt("position");
            InsuranceFragment home = (InsuranceFragment) getParentFragment();
            bannerEntities = home.bannerEntities; context = home.context; handler = home.handler;
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The options use context, so they can only be built after context is copied from the
            // parent just above.
            opt();
            // With no entry for this position the page stays a blank image that ignores clicks.
            if (bannerEntities != null && bannerEntities.size() > position) {

                // An invalid pic becomes an empty string, which the image loader treats as an
                // empty URI, so the placeholder is shown.
                ImageLoader.getInstance().displayImage(StringUtils.isValid(bannerEntities.get(position).pic) ? bannerEntities.get(position).pic : "", imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (bannerEntities != null && bannerEntities.size() > position) {
                            url = bannerEntities.get(position).url;
                        }
                        // Type 1 banners open their url in whatever app handles it. Any other type
                        // requests a device trial, whose reply goes to the parent's handler and
                        // ends in devTrial.
                        if (bannerEntities.get(position).type != 1) {
                            new DevTrlalProtocol(UserDao.getUser().userid, UserDao.getUser().mobile, handler).execute();
                        } else {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    }
                });
            }

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        /**
         * Uses the same placeholder drawable for loading, empty URI and failure, caches in memory
         * and on disk, and decodes with an integer subsampling factor to limit memory.
         */
        private void opt() {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(context.getResources().getDrawable(R.drawable.atb))
                    .showImageForEmptyUri(context.getResources().getDrawable(R.drawable.atb))
                    .showImageOnFail(context.getResources().getDrawable(R.drawable.atb))
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }
    }

    /**
     * Receives every protocol reply on the looper of the thread that constructs the fragment, and
     * updates views directly. The case labels are constants from several protocol classes, and
     * Java rejects duplicate case values, so two protocols sharing a code would stop this from
     * compiling.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InsuranceIndexProtocol.SUCCESS:// 保险首页
                    IndexEntity entity = (IndexEntity) msg.obj;
                    if (entity != null) {
                        tv_stop_day_count.setText("" + entity.umStopDays);
                        tv_city.setText(entity.city);
                        tv_xx_num.setText(entity.limitNo);
                        // Shown as low~high: lowtemp 3 and hightemp 12 give 3~12.
                        tv_temperature.setText(entity.lowtemp + "~" + entity.hightemp);
                        tv_fortune.setText(IndexEntity.getXc());
                        tv_money.setText("" + entity.sumIncome);
                        tv_plate_no.setText(entity.plate);
                        // A plate starting with ls in any letter case is shown as the
                        // unregistered-car text, and only then is the plate edit button made
                        // visible.
                        if (entity.plate.toLowerCase().startsWith("ls")) {
                            tv_plate_no.setText("新车未上牌");
                            plate_edit.setVisibility(View.VISIBLE);
                        }
                        // When the server's value differs, the grid is rebuilt so that its items
                        // and the click mapping use the same mode.
                        if (limitVersion != entity.limitVersion) {
                            limitVersion = entity.limitVersion;
                            gridView.setAdapter(new InsuranceGridAdapter(getActivity(), limitVersion));
                        }
                    }
                    break;

                case GetH5ListProtocol.GET_BANNER_SUCCESS:// 获取banner
                    bannerEntities = (List<BannerEntity>) msg.obj;
                    // An empty or missing list leaves the pager without an adapter, so no page
                    // fragments are created.
                    if (bannerEntities != null && bannerEntities.size() > 0) {
                        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
                        circleIndicator.setViewPager(viewPager);
                    }
                    break;

                case DevTrlalProtocol.GET_Trial_SUCCESS:
                    DevTrialEntity devTrialEntity = (DevTrialEntity) msg.obj;
                    devTrial(devTrialEntity);

                    break;
                case AtbChangePlateProtocol.FAIL:
                    if (msg.obj != null) {
                        ToastUtils.showStringToast(context, (String) msg.obj);
                    }
                    break;
                // Trial and banner failures share one path, and the text is shown only when it is
                // a valid string.
                case DevTrlalProtocol.GET_Trial_FAIL:
                case GetH5ListProtocol.GET_BANNER_FAIL:
                    if (StringUtils.isValid((String)msg.obj)) {
                        ToastUtils.showStringToast(context, (String)msg.obj);
                    }
                    break;

                case InsuranceIndexProtocol.FAIL:
                    ToastUtils.showStringToast(context, "首页数据更新失败");

                    break;
                case AtbChangePlateProtocol.SUCCESS:

                    // editDialog is set here because the change request is only sent from the
                    // tv_ok click, after the dialog was created.
                    editDialog.disMiss();

                    break;
                // 同步完成
                case InitDataDefaultProtocol.MSG_REQUEST_FINISHED:
                    // The index and banner replies leave the progress dialog open; only this
                    // message closes it.
                    progressDialog.dismiss();
                    break;
            }
        }

    };

    /**
     * A valid url opens the trial application page. Without one, types 2 and 3 each get their own
     * toast and any other type shows nothing.
     */
    private void devTrial(DevTrialEntity devTrialEntity) {
        if (StringUtils.isValid(devTrialEntity.url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", "设备试用申请");
            intent.putExtra("webUrl", devTrialEntity.url);
            startActivity(intent);
        } else  {
            if(devTrialEntity.type==2) {
                ToastUtils.showStringToast(context, "已经提交申请");
            }else if(devTrialEntity.type==3) {
                ToastUtils.showStringToast(context, "用户已绑定或者已投过按天保");
            }
        }
    }

    /**
     * Without network only a toast appears and the progress dialog is never shown. The banner and
     * index requests go out only when a user is stored, but the sync request always runs, and its
     * finish message is what closes the dialog.
     */
    private void initData() {
        if (CommonUtils.hasNetWork(context)) {
            progressDialog.show();
            // Fixed coordinates sent to the index request joined as "lat,lng"; no device location
            // is read here.
            String lat = "39.904987";
            String lng = "116.405281";
            if (UserDao.getUser() != null) {
                new GetH5ListProtocol(UserDao.getUser().userid + "", handler).execute(); // banner广告
                new InsuranceIndexProtocol(UserDao.getUser().userid + "", (lat + "," + lng), handler).execute();
            }
            // The sync request gets the highest stored locus id together with the HID_TYPE_MAX_ID
            // mode.
            String maxId = CarLocusDao.getMaxId();
            new InitDataDefaultProtocol(maxId, InitDataDefaultProtocol.HID_TYPE_MAX_ID, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only the finish message is forwarded into handler and reported as consumed;
                    // any other message returns false and goes no further here.
                    if (handler != null && msg.what == InitDataDefaultProtocol.MSG_REQUEST_FINISHED) {
                        handler.sendMessage(msg);
                        return true;
                    }
                    return false;
                }
            }).execute();
        } else {
            ToastUtils.showStringToast(context,  "无网络链接");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_money:
                // In limited mode the income area does nothing.
                if (limitVersion == 1 && Deeper.getAppType() == 1) {
                    return;
                }
                startActivity(new Intent(context, InsuranceIncomeActivity.class));
                break;

            case R.id.iv_message:
                Intent intent = new Intent(context, WebViewActivity.class);
                // Entry 5 supplies the message page title and URL; a null result opens nothing.
                String[] strings = UrlUtils.getInsuranceUrl(5);
                if (strings != null) {
                    intent.putExtra("title", strings[0]);
                    intent.putExtra("webUrl", strings[1]);
                    startActivity(intent);
                }
                break;

            case R.id.tv_set:
                exitLogin();
                break;

            // editDialog is built with this fragment as its listener. Here the typed plate is
            // checked first, and only a valid one is sent together with the user's current
            // carnumber.
            case R.id.tv_ok:
                // 修改车牌
                if (getAliasPlate()) {
                    new AtbChangePlateProtocol(UserDao.getUser().userid + "", UserDao.getUser().carnumber, aliasPlate, handler).execute();
                }
                break;

            case R.id.plate_edit:
                // Created once, sized to the screen width, and reused for later taps.
                if (editDialog == null) {
                    editDialog = new EditDialog(context, Deeper.displayMetrics.widthPixels, this);
                }
                editDialog.show();
                break;
            case R.id.li_phone:
                // ACTION_DIAL only fills the dialer with the number; the user still has to place
                // the call.
                String number = tv_phone.getText().toString();
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the dialog text into aliasPlate and checks it: the plate must be seven characters
     * long, and characters two to seven must be one letter followed by five letters or digits. The
     * first character is not checked. For example XA12B34 passes, while XA1234 (six characters) or
     * X112345 (a digit second) fails and shows a toast.
     */
    public boolean getAliasPlate() {
        boolean result = true;
        if (editDialog != null) {
            aliasPlate = editDialog.getEditText();
        }

        if (aliasPlate.length() != 7 || !aliasPlate.substring(1).matches("[A-Za-z][A-Za-z0-9]{5}$")) {
            ToastUtils.showStringToast(context, "请输入正确的车牌号");
            result = false;
        }

        return result;
    }

    /**
     * 退出登录
     */
    public void exitLogin() {
        // Resets the static OBD session state first so that a later login starts from initial
        // values, then clears the login, stops services, touches the DAOs, drops the cached user,
        // opens the login screen and finishes the host activity.
        ObdService.times = 0;
        ObdService.serviceFirst = true;
        ObdEntity.flowLimitedSend = true;
        ObdEntity.initProperties();
        ObdEntity.listGPS.clear();
        Deeper.clearCurLoginUserId();
        Deeper.clearLogin();
        stopService();
        resetDAO();
        UserDao.userEntity = null;
        Intent intent = Deeper.getLoginIntent(context);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Stops five services by explicit intent; stopService on a service that is not running just
     * returns false.
     */
    private void stopService() {
        context.stopService(new Intent(context, ObdService.class));
        context.stopService(new Intent(context, SynchronizedPicService.class));
        context.stopService(new Intent(context, VoiceRemindService.class));
        context.stopService(new Intent(context, MusicDownloadService.class));
        context.stopService(new Intent(context, SycDataService.class));
    }

    /**
     * Only calls getInstance on each of the three DAOs and discards the returned objects.
     */
    private void resetDAO() {
        SynchronPicDao.getInstance();
        CaptureVideoDao.getInstance();
        CuttingVideoDao.getInstance();

    }
}
