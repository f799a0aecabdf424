/*
 * Shows the current SIM card's data-traffic status and a per-day usage chart, and lets the user
 * page the chart back and forth by month. Each refresh follows the same path: setDataView draws
 * labels from the cached FlowManage, then getHttpData asks PackageTrafficProtocol for fresh data.
 * The protocol's result is routed into mHandler, which reloads FlowManage from FlowManageDao and
 * redraws through handleFlowData. Paging through CustomLineChart's callbacks fetches other months
 * directly and moves currMonth, which records the month the chart shows. The loading dialog is
 * shown before each request and dismissed in that request's callback.
 */
package com.belroria.flows.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.charting.charts.CustomLineChart;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.mrocker.util.NetWorkUtil;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.LoadingDialog;
import com.belroria.flows.activiity.FlowCardListActivity;
import com.belroria.flows.activiity.FlowManageActivity;
import com.belroria.flows.activiity.PushDialogActivity;
import com.belroria.flows.protocol.PackageTrafficProtocol;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowFragment extends UmengAnalyticsBaseFragment implements View.OnClickListener, CustomLineChart.OnPageChangeListener {
    private static final String TAG = "FlowFragment";
    private ImageView iv_left_menu;

    /**
     * Set when FlowManageActivity is launched, so that onResume refreshes the data once after the
     * user returns from it; onResume then clears it.
     */
    private boolean isFlowManage;
    /**
     * Package kinds held in FlowManage.type; changeFlowView relies on their order, because every
     * value below TYPE_OFFICIAL takes the user-configured branch.
     */
    public static final int TYPE_NOTSETTING = 0;
    public static final int TYPE_FLOW = 1;
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_OFFICIAL = 3;
    private LinearLayout ll_flow_add, ll_flow, ll_first_use, ll_last_use, ll_flow_recharge, ll_flow_expire_day,
            ll_flow_total, ll_flow_setting;
    private RelativeLayout rl_flow_limit, rl_circle_bg;
    private TextView tv_useflow, tv_flow_type, tv_month_usedflow, tv_expire_day, tv_first_date, tv_last_date,
            tv_remain_type, tv_more, tv_cardNumber, tv_recharge, tv_history_date, tv_mall;
    private LoadingDialog dialog;
    private CustomLineChart mChart;
    private Context mContext;
    private FlowManage flowManage;
    /**
     * Selects the history layout in changeFlowView and keeps real chart data in handleFlowData
     * even when the cached data is from an earlier month.
     */
    private boolean isHistory = false;
    /**
     * Request mode passed to every PackageTrafficProtocol call; it starts as FLAG_FIRST_REQUEST in
     * onCreateView and becomes FLAG_NOT_FIRST_REQUEST after the first successful status request.
     */
    private int flag;
    /**
     * Message codes; only NOT_HAS_NETWORK is posted by this class, and both it and the protocol's
     * result codes are dispatched by mHandler.
     */
    public static final int HISTORY_SUCCESS = 800;
    public static final int HISTORY_FAIL = 801;
    public static final int NOT_HAS_NETWORK = 669;
    /**
     * Daily values for the month the chart shows, in the units produced by getFlowList; it is
     * replaced on each load, never appended to.
     */
    private ArrayList<Float> list = new ArrayList<>();
    /**
     * Created once and reused, so setGradient can remove it before adding it again and it is never
     * registered twice.
     */
    private ViewTreeObserver.OnGlobalLayoutListener gradientListener;
    /**
     * Month the chart shows; the paging code reads its first four characters as the year and the
     * rest as the month, and it is reset to the current month after each getHttpData result.
     */
    private String currMonth = DateUtil.getNowMonth();
    /**
     * Receives the results of getHttpData and the no-network case. Every branch reloads FlowManage
     * from FlowManageDao, so the screen falls back to the last stored values when a request fails.
     * Only the success branch also calls setDataView, after handleFlowData, to refresh the
     * type-specific layout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOT_HAS_NETWORK:
                    hintToast(NOT_HAS_NETWORK);
                    flowManage = FlowManageDao.getFlowManage();
                    handleFlowData();
                    break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_FAIL:
                    hintToast(PackageTrafficProtocol.GET_FLOW_STATUS_FAIL);
                    // Read straight from the DAO rather than from flowManage, which is only
                    // reloaded two statements later; the last query time is shown only when it is
                    // non-empty.
                    String searchTime = FlowManageDao.getFlowManage().lastTime;
                    if (searchTime != null && !"".equals(searchTime))
                        ToastUtils.showStringToast(mContext, getResources()
                                .getString(R.string.flow_fragment_last_searchTime)
                                +searchTime);
                    flowManage = FlowManageDao.getFlowManage();
                    handleFlowData();
                    break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS:
                    // Later requests go out as not-first once one has succeeded.
                    flag = PackageTrafficProtocol.FLAG_NOT_FIRST_REQUEST;
                    flowManage = FlowManageDao.getFlowManage();
                    handleFlowData();
                    setDataView();
                    break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_ERR:
                    flowManage = FlowManageDao.getFlowManage();
                    handleFlowData();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the toast and Intent code in callbacks uses it as its Context.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow, container, false);
        initView(view);
        addListener();
        // Draws an empty chart sized to the current month's day count until the first result
        // arrives through handleFlowData.
        mChart.initChart(list,currMonth, DateUtil.getDaysCount(currMonth));
        flag = PackageTrafficProtocol.FLAG_FIRST_REQUEST;
        return view;
    }

    private void addListener() {
        ll_flow_setting.setOnClickListener(this);
        ll_flow_add.setOnClickListener(this);
        ll_flow_recharge.setOnClickListener(this);
        iv_left_menu.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        rl_circle_bg.setOnClickListener(this);
        mChart.setOnPageChangeListener(this);
        tv_mall.setOnClickListener(this);
    }


    private void initView(View view) {
        mChart = (CustomLineChart) view.findViewById(R.id.chart1);
        iv_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);
        ll_flow_add = (LinearLayout) view.findViewById(R.id.ll_flow_add);
        ll_flow = (LinearLayout) view.findViewById(R.id.ll_flow);
        ll_first_use = (LinearLayout) view.findViewById(R.id.ll_first_use);
        ll_last_use = (LinearLayout) view.findViewById(R.id.ll_last_use);
        ll_flow_recharge = (LinearLayout) view.findViewById(R.id.ll_flow_recharge);
        ll_flow_expire_day = (LinearLayout) view.findViewById(R.id.ll_flow_expire_day);
        ll_flow_total = (LinearLayout) view.findViewById(R.id.ll_flow_total);
        rl_flow_limit = (RelativeLayout) view.findViewById(R.id.rl_flow_limit);
        tv_useflow = (TextView) view.findViewById(R.id.tv_useflow);
        tv_flow_type = (TextView) view.findViewById(R.id.tv_flow_type);
        tv_month_usedflow = (TextView) view.findViewById(R.id.tv_month_usedflow);
        tv_expire_day = (TextView) view.findViewById(R.id.tv_expire_day);
        ll_flow_setting = (LinearLayout) view.findViewById(R.id.ll_flow_setting);
        tv_first_date = (TextView) view.findViewById(R.id.tv_first_date);
        tv_last_date = (TextView) view.findViewById(R.id.tv_last_date);
        tv_remain_type = (TextView) view.findViewById(R.id.tv_remain_type);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_cardNumber = (TextView) view.findViewById(R.id.tv_cardNumber);
        tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
        tv_history_date = (TextView) view.findViewById(R.id.tv_history_date);
        rl_circle_bg = (RelativeLayout) view.findViewById(R.id.rl_circle_bg);
        tv_mall = (TextView) view.findViewById(R.id.tv_mall);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mall://前往流量余额商城购买流量
                // UrlUtils.getByUrl yields null when the stored buy URL cannot be used, and then a
                // toast is shown instead of an Intent.
                Uri uri = UrlUtils.getByUrl(flowManage.buyurl);
                if (uri == null){
                    ToastUtils.showStringToast(mContext,"不能购买");
                    return;
                }
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // No installed app may handle the VIEW Intent, so a failure is caught, reported to
                // analytics together with the device model, and shown as a toast.
                try {
                    startActivity(it);
                } catch (Exception e) {
                    ToastUtils.showStringToast(mContext,R.string.flow_error_mall);
                    MobclickAgent.reportError(mContext,"Buy flow at mall throw exception"+", mobile model is "+ android.os.Build.MODEL);
                }
                break;
            // Tapping the circle and the settings row both open FlowManageActivity; handleFlowData
            // enables the circle only for TYPE_NOTSETTING.
            case R.id.rl_circle_bg://流量设置
            case R.id.ll_flow_setting:
                isFlowManage = true;
                Intent intent = new Intent(mContext, FlowManageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more://流量充值,流量卡界面
                Intent intent2 = new Intent(mContext, FlowCardListActivity.class);
                intent2.putExtra("buyurl",flowManage.buyurl);
                startActivity(intent2);
                break;
            case R.id.iv_left_menu:
                getActivity().finish();
                break;
            case R.id.ll_flow_add:
                isFlowManage = true;
                Intent intent1 = new Intent(mContext, FlowManageActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_flow_recharge:
                Intent intent2_ = new Intent(mContext, FlowCardListActivity.class);
                intent2_.putExtra("buyurl",flowManage.buyurl);
                startActivity(intent2_);
                break;
            default:
                break;
        }
    }

    /**
     * Reshowing a hidden fragment redraws from the cache at once, then requests fresh data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setDataView();
            getHttpData();
        }
    }

    /**
     * Sets the two type labels for the package kind and then lays out the rest through
     * changeFlowView. When called before any request has returned, it loads FlowManage from
     * FlowManageDao first. A type outside the four constants changes nothing.
     */
    private void setDataView() {
        if (flowManage == null){
            flowManage = FlowManageDao.getFlowManage();
        }
        int type = flowManage.type;
        switch (type) {
            case TYPE_NOTSETTING:
                tv_remain_type.setText(getResources().getText(R.string.flow_fragment_use_flow));
                tv_flow_type.setText(getResources().getText(R.string.flow_fragment_click_set));
                changeFlowView(type);
                break;
            case TYPE_FLOW:
                // The label is built from the package's month count and its total in G, with each
                // unit taken from string resources.
                tv_flow_type.setText(flowManage.month
                        + getResources().getString(R.string.flow_fragment_month)
                        + flowManage.flow_allbytes
                        + getResources().getString(R.string.flow_fragment_company_G));
                tv_remain_type.setText(getResources().getText(R.string.flow_fragment_surplus));
                changeFlowView(type);
                break;
            case TYPE_MONTH:
                tv_remain_type.setText(getResources()
                        .getText(R.string.flow_fragment_surplus_month));
                tv_flow_type.setText(getResources()
                        .getText(R.string.flow_fragment_month_limit)
                        + Float.toString(flowManage.flow_month_limit)
                        + getResources().getString(R.string.flow_fragment_company_G));
                changeFlowView(type);
                break;
            case TYPE_OFFICIAL:
                tv_remain_type.setText(getResources().getText(R.string.flow_fragment_surplus));
                tv_flow_type.setText(getResources().getString(R.string.flow_fragment_support_recharge));
                changeFlowView(type);
                break;
        }
    }


    /**
     * Switches the panel between the live layout and the history layout. In the live layout,
     * TYPE_NOTSETTING, TYPE_FLOW and TYPE_MONTH show the settings row and the mall link, and only
     * TYPE_FLOW also shows the remaining days. TYPE_OFFICIAL shows the recharge row and the
     * server's expire_days and hides the mall link. The history layout shows the month title and
     * the card's first and last dates.
     */
    private void changeFlowView(int type) {
        if (!isHistory) {
            ll_first_use.setVisibility(View.INVISIBLE);
            ll_last_use.setVisibility(View.INVISIBLE);
            tv_history_date.setVisibility(View.GONE);// 月份标题
            ll_flow_total.setVisibility(View.VISIBLE);
            // The gradient has to be reapplied after layout, because its height comes from the
            // measured text view.
            setGradient();
            rl_flow_limit.setVisibility(View.VISIBLE);
            ll_flow.setVisibility(View.GONE);
            if (type < TYPE_OFFICIAL) {
                ll_flow_expire_day.setVisibility(View.INVISIBLE);
                ll_flow_recharge.setVisibility(View.INVISIBLE);
                ll_flow_setting.setVisibility(View.VISIBLE);
                if (type == TYPE_FLOW) {
                    tv_expire_day.setText("" + getRemainDays(flowManage.month));
                    ll_flow_expire_day.setVisibility(View.VISIBLE);
                }
                tv_recharge.setText(getResources().getString(R.string.flow_recharge_not));
                tv_mall.setVisibility(View.VISIBLE);
            }else {// 官方云卡
                ll_flow_recharge.setVisibility(View.VISIBLE);
                ll_flow_setting.setVisibility(View.GONE);
                ll_flow_total.setVisibility(View.VISIBLE);
                tv_recharge.setText(getResources().getString(R.string.flow_recharge_card));
                tv_expire_day.setText(flowManage.expire_days);
                ll_flow_expire_day.setVisibility(View.VISIBLE);
                tv_mall.setVisibility(View.INVISIBLE);
            }
        }else {
            ll_flow_expire_day.setVisibility(View.INVISIBLE);
            ll_flow_recharge.setVisibility(View.INVISIBLE);
            ll_flow_setting.setVisibility(View.INVISIBLE);
            tv_history_date.setVisibility(View.VISIBLE);
            tv_history_date.setText(flowManage.month + getResources().getString(R.string.month));
            ll_first_use.setVisibility(View.VISIBLE);
            ll_last_use.setVisibility(View.VISIBLE);
            tv_first_date.setText(flowManage.sim_date);
            // An empty expire date or the value "-1" is shown as the unknown text instead of being
            // printed.
            if (StringUtil.isEmpty(flowManage.expire_date) || "-1".equals(flowManage.expire_date)){
                tv_last_date.setText("未知");
            }else {
                tv_last_date.setText(flowManage.expire_date);
            }
        }
    }

    /**
     * Asks for the current status of the logged-in user. A month is sent only when
     * FlowManageDao.getFlag() is 1, and otherwise it is null. With no connection it posts
     * NOT_HAS_NETWORK, so the screen still redraws from the cache.
     */
    private void getHttpData() {
        if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            String month = null;
            if (FlowManageDao.getFlag() == 1) {
                month = DateUtil.getNowMonth();
            }
            showDialog();
            new PackageTrafficProtocol(""+ Deeper.curLoginUserId, month, flag,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Closes the dialog opened by showDialog, forwards the result to
                            // mHandler on the main thread and moves the chart back to the current
                            // month.
                            dialog.dismiss();
                            mHandler.sendMessage(msg);
                            currMonth = DateUtil.getNowMonth();
                            return false;
                        }
                    }).execute();
        } else {
            mHandler.sendEmptyMessage(NOT_HAS_NETWORK);
        }
    }

    /**
     * Redraws the chart and the numbers from flowManage, which must be non-null. The chart is
     * reloaded only when last_req_data is non-empty. Outside history mode, data whose lastTime is
     * not in the current month is replaced by 31 zero days, so an earlier month's usage is not
     * shown as this month's.
     */
    private void handleFlowData() {
        MyLog.d(TAG, flowManage.toString());
        if (flowManage.last_req_data != null
                && !flowManage.last_req_data.equals("")){
            list = getFlowList(flowManage.last_req_data);
            if (!isHistory && !DateUtil.isCurMonth(flowManage.lastTime)) {
                list = new ArrayList<>();
                for (int i = 0; i < 31; i++) {
                    list.add(0.00f);
                }
            }
            mChart.initChart(list,currMonth, DateUtil.getDaysCount(currMonth));
        }
        // Month usage is shown through prase, which rounds to whole MB before formatting.
        tv_month_usedflow.setText("("
                + prase(flowManage.month_used_flow + "") + ")");
        tv_cardNumber.setText(flowManage.sim_num);
        // Disabled by default, so only the TYPE_NOTSETTING branch below makes the circle open
        // settings.
        rl_circle_bg.setEnabled(false);
        switch (flowManage.type) {
            case TYPE_NOTSETTING:
                tv_flow_type.setText(getResources().getText(
                        R.string.flow_fragment_click_set));
                tv_useflow.setText(praseKB2MB(flowManage.total_used_flow + ""));
                rl_circle_bg.setEnabled(true);
                break;
            case TYPE_FLOW:
                tv_flow_type.setText(flowManage.month
                        + getResources().getString(R.string.flow_fragment_month)
                        + flowManage.flow_allbytes
                        + getResources().getString(R.string.flow_fragment_company_G));
                tv_expire_day.setText(getRemainDays(flowManage.month)+"");
                MyLog.d(TAG,getRemainFlow(flowManage.flow_allbytes, flowManage.total_used_flow+""));
                // Remaining traffic is the package total, given in G, minus the total used, given
                // in KB, computed by getRemainFlow.
                tv_useflow.setText(getRemainFlow(flowManage.flow_allbytes, flowManage.total_used_flow+""));
                break;
            case TYPE_MONTH:
                tv_flow_type.setText(getResources().getText(
                        R.string.flow_fragment_month_limit)
                        + Float.toString(flowManage.flow_month_limit)
                        + getResources().getString(R.string.flow_fragment_company_G));
                // TYPE_MONTH measures against the monthly limit and this month's usage instead of
                // the package total.
                tv_useflow.setText(getRemainFlow(flowManage.flow_month_limit+"",flowManage.month_used_flow+""));
                break;
            case TYPE_OFFICIAL:
                tv_expire_day.setText(flowManage.expire_days);
                // TYPE_OFFICIAL shows the server's surplus value directly, with no subtraction.
                tv_useflow.setText(praseKB2MB(flowManage.surplus_flow + ""));
                break;
        }
    }
    /**
     * Turns a JSON array of daily values into chart values by dividing each one by 1024, for
     * example 2048 becomes 2.0. Unparseable text leaves the initial empty array and gives an empty
     * list. An element that is not a number becomes 0.
     */
    private ArrayList<Float> getFlowList(String jsonStr){
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<Float> list = new ArrayList<>();
        for (int i=0;i<jsonArray.length();i++){
            long dayFlow = 0;
            try {
                dayFlow = jsonArray.getLong(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(dayFlow/1024f);
        }
        return list;
    }


    @Override
    public void onResume() {
        // The preference value "1" opens PushDialogActivity each time the fragment resumes.
        String type = Deeper.context.getSharedPreferences("push_userid_type", 0)
                .getString("push_userid_type", null);
        if (!StringUtils.isEmpty(type) && type.equals("1")) {
            Intent intent = new Intent(mContext, PushDialogActivity.class);
            startActivity(intent);
        }
        // Refreshes once after FlowManageActivity closes, because the user may have changed the
        // package settings there.
        if (isFlowManage) {
            setDataView();
            getHttpData();
            isFlowManage = false;
        }

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First refresh when the fragment is attached; flowManage is already loaded from the DAO
        // by setDataView when the reminder check below reads it.
        setDataView();
        getHttpData();
        boolean flow_ck_prompt = Deeper.context
                .getSharedPreferences("push_userid_type", 0)
                .getBoolean("flow_ck_prompt", false);
        // The reminder opens at most once per process, because the static Deeper.isShowFLowRemind
        // is set just after. It is also skipped when the stored flow_ck_prompt preference is true
        // or the card is TYPE_OFFICIAL. It receives the buy URL as the "url" extra.
        if (!Deeper.isShowFLowRemind && !flow_ck_prompt && flowManage != null
                && flowManage.type != TYPE_OFFICIAL) {
            Intent intent = new Intent(mContext, PushDialogActivity.class);
            intent.putExtra("url", flowManage.buyurl);
            startActivity(intent);
        }
        Deeper.isShowFLowRemind = true;
    }

    /**
     * Paints tv_useflow's text with a vertical gradient between two fixed colours, spanning the
     * view's measured height. This runs in a global layout listener because the height is 0 before
     * layout.
     */
    private void setGradient() {
        if (gradientListener == null) {
            gradientListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Shader shader;
                        shader = new LinearGradient(0, 0, 0, tv_useflow.getHeight(), Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                        tv_useflow.getPaint().setShader(shader);

                        tv_useflow.getPaint().setStrokeWidth(1);
                    }
                };
        }
        // Removing before adding keeps repeated calls from stacking duplicate listeners on the
        // observer.
        tv_useflow.getViewTreeObserver().removeGlobalOnLayoutListener(gradientListener);
        tv_useflow.getViewTreeObserver().addOnGlobalLayoutListener(gradientListener);
    }

    /**
     * Maps a result code to its toast; codes that match none of the four show nothing.
     */
    private void hintToast(int type) {
        if (type == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.request_success));
        }
        if (type == PackageTrafficProtocol.GET_FLOW_STATUS_FAIL) {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.request_fail));
        }
        if (type == PackageTrafficProtocol.GET_FLOW_STATUS_ERR){
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.request_error));
        }
        if (type == NOT_HAS_NETWORK) {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.request_networkError));
        }
    }

    /**
     * Converts KB to whole MB, rounded to nearest by adding 512 before the integer division. For
     * example, 1536 KB gives (1536+512)/1024 = 2, shown as "2M". Above 1000 MB it switches to G:
     * 1465 MB gives 1465/1024 ≈ 1.43 with two decimals, and 10 G or more uses one decimal.
     * Unparseable input parses as -1 and gives "0M".
     */
    private String praseKB2MB(String KB) {
        int MB = (NumberUtil.parseInt(KB, -1) + 512) / 1024;
        if (MB > 1000) {
            if (MB / 1024f < 10) {
                return NumberFormatUtils.floatTwo(MB / 1024f)
                        + getResources().getString(R.string.flow_fragment_company_G);
            } else {
                return NumberFormatUtils.floatOne(MB / 1024f)
                        + getResources().getString(R.string.flow_fragment_company_G);
            }
        } else {
            return MB + "M";
        }

    }

    /**
     * Rounds the same way as praseKB2MB, but the division is done in int before the float
     * assignment. The MB value therefore never has a fractional part, and only its format differs.
     */
    private String prase(String KB) {
        float MB;
        MB = (NumberUtil.parseInt(KB, -1) + 512) / 1024;
        if (MB > 1000) {
            return NumberFormatUtils.floatTwo(MB / 1024f)
                    + getResources().getString(R.string.flow_fragment_company_G);
        } else {
            return NumberFormatUtils.floatOne(MB) + "M";
        }
    }

    /**
     * Adds offset months to the SIM activation date and returns the days from now until that date.
     * For example, an offset of 3 counts down to three months after activation. A past end date or
     * an invalid sim_date gives 0.
     */
    private int getRemainDays(int offset) {
        int days = 0;
        if (StringUtils.isValid(flowManage.sim_date)) {
            Date simDate = new Date(DateUtil.getLongFromYMD(flowManage.sim_date));
            simDate = DateUtil.getDate(simDate, Calendar.MONTH, offset);
            if (new Date().getTime() < simDate.getTime()) {
                days = DateUtil.getDayOffset(new Date(), simDate);
            }
        }
        return days;
    }
    /**
     * 
     * @param totalFlow
     * 			单位：G
     * @param usedFlow
     * 			单位：KB
     * @return 剩余流量
     */
    private String getRemainFlow(String totalFlow,String usedFlow){
    	// Converts G to KB by multiplying by 1024 twice, so "2" becomes 2097152. Unparseable text
    	// becomes 0, and the float-to-int cast clamps very large totals to Integer.MAX_VALUE.
    	int total = (int) (NumberUtil.parseFloat(totalFlow, 0f)*1024f*1024f);
    	int used = NumberUtil.parseInt(usedFlow, 0);
    	// With 2 G total and 1048576 KB used, remain is 1048576 KB, which praseKB2MB turns into
    	// 1024 MB and then 1.0 G.
    	int remain = total - used;
    	MyLog.d(TAG, total+"  "+ used+" "+remain);
    	// Usage above the package shows as zero remaining instead of a negative amount.
    	if (remain < 0) {
			remain = 0;
		}
    	return praseKB2MB(remain+"");
    }
	@Override
	public void getPrePage() {
		if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
			final String requestMonth = DateUtil.getPreMonth(currMonth);
			MyLog.d(TAG, "currMonth:" + currMonth + ",requestMonth:" + requestMonth);
			showDialog();
			new PackageTrafficProtocol(""+Deeper.curLoginUserId,flowManage.sim_num,requestMonth,flag,new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					dialog.dismiss();
					if (msg.what == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						// A reply whose month equals the month already shown is treated as having
						// no earlier month, and the chart stays unchanged.
						if (currMonth.equals(jsonObject.optString("month", ""))){
							ToastUtils.showLongToast(getActivity(), getResources().getString(R.string.flow_tips_no_perMonth));
						}else {
							currMonth = DateUtil.getPreMonth(currMonth);
							JSONArray preList = jsonObject.optJSONArray("days");
							list = getFlowList(preList.toString());
							ll_flow_total.setVisibility(View.GONE);
							tv_history_date.setVisibility(View.VISIBLE);
							// The first four characters of currMonth are the year and the rest is
							// the month, each followed by its unit string.
							tv_history_date.setText(currMonth.substring(0,4)
									+getResources().getString(R.string.year)+currMonth.substring(4)
									+getResources().getString(R.string.month));
							mChart.initChart(list, currMonth, DateUtil.getDaysCount(currMonth));
						}
					}else {
						ToastUtils.showLongToast(getActivity(), getResources().getString(R.string.flow_tips_no_perMonth));
					}
					return false;
				}
			}).execute();
		} else {
			mHandler.sendEmptyMessage(NOT_HAS_NETWORK);
		}
	}

	@Override
	public void getNextPage() {
		if (currMonth.equals(DateUtil.getNowMonth())){
			ToastUtils.showLongToast(getActivity(),getResources().getString(R.string.flow_tips_curMonth));
		}else {
			if (NetWorkUtil.checkNetworkConnection(Deeper.context)){
				final String requestMonth = DateUtil.getNextMonth(currMonth);
				if (requestMonth.equals(DateUtil.getNowMonth())){
					tv_history_date.setVisibility(View.GONE);
					ll_flow_total.setVisibility(View.VISIBLE);
					getHttpData();
				}else {
					showDialog();
					new PackageTrafficProtocol("" + Deeper.curLoginUserId, flowManage.sim_num, requestMonth, flag,
							new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									dialog.dismiss();
									if (msg.what == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
										currMonth = DateUtil.getNextMonth(currMonth);
										JSONObject jsonObject = (JSONObject) msg.obj;
										JSONArray nextList = jsonObject.optJSONArray("days");
										list = getFlowList(nextList.toString());
										ll_flow_total.setVisibility(View.GONE);
										tv_history_date.setVisibility(View.VISIBLE);
										tv_history_date.setText(currMonth.substring(0, 4)
												+getResources().getString(R.string.year)+currMonth.substring(4)
												+getResources().getString(R.string.month));
										mChart.initChart(list, currMonth, DateUtil.getDaysCount(currMonth));
									} else {
										ToastUtils.showLongToast(getActivity(), getResources().getString(R.string.flow_tips_no_nextMonth));
									}
									return false;
								}
							}).execute();
				}
			}else {
				mHandler.sendEmptyMessage(NOT_HAS_NETWORK);
			}
		}
	}
    /**
     * Creates the dialog once and reuses it; it cannot be cancelled, so it stays open until a
     * request callback dismisses it. It is shown only when not already showing.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }
}
