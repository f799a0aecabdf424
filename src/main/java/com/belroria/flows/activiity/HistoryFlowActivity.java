/*
 * Displays data usage for one SIM card, identified by the "iccid" intent extra, as a per-day line
 * chart for one month plus summary fields for its plan. onCreate picks the starting month and
 * calls getHttpData. Its PackageTrafficProtocol callback forwards the result to mHandler, which
 * fills flowManage and then calls handleFlowData to draw the chart and labels. The chart's page
 * callbacks, getPrePage and getNextPage, request neighbouring months and redraw only the chart and
 * the month heading, except that moving forward onto the current month goes through getHttpData
 * again. currMonth, a six-character year-then-month string, is the shared cursor that every
 * request and heading is built from.
 */
package com.belroria.flows.activiity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.charting.charts.CustomLineChart;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.mrocker.util.NetWorkUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.LoadingDialog;
import com.belroria.flows.protocol.PackageTrafficProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFlowActivity extends BaseActivityMonitorService implements CustomLineChart.OnPageChangeListener {
    public static final String TAG = HistoryFlowActivity.class.getSimpleName();
    /**
     * Type codes compared against flowManage.type in handleFlowData; of these, only TYPE_OFFICIAL
     * is ever assigned in this class, when the response's "channel" is positive.
     */
    public static final int TYPE_NOTSETTING = 0; // 未设置
    public static final int TYPE_FLOW = 1; // 流量套餐
    public static final int TYPE_MONTH = 2; // 套餐月卡
    public static final int TYPE_OFFICIAL = 3; // 官方套餐
    private CustomLineChart mChart;
    private LoadingDialog dialog;
    private ImageView iv_back;
    private ImageView iv_card;
    private TextView tv_useflow;
    private TextView tv_first_date;
    private TextView tv_last_date;
    private TextView tv_remain_type;
    private TextView tv_cardNumber;
    private TextView tv_history_date;
    private TextView tv_recharge;
    private TextView tv_mall;
    private TextView tv_flow_type;
    private TextView tv_history_flow;
    private String iccid;
    /**
     * onCreate overwrites this initial value before any request is made; headings split it at
     * index 4 into year and month.
     */
    private String currMonth = DateUtil.getNowMonth(); // 当前月份
    /**
     * Set only by a successful full load in mHandler and null until then, which the mall button
     * and the page callbacks check for.
     */
    private FlowManage flowManage;
    /**
     * Per-day values last passed to mChart.initChart; replaced on every successful load or page
     * turn.
     */
    private ArrayList<Float> list = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that constructs the activity, so protocol results
     * forwarded from getHttpData update views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    flowManage = new FlowManage();
                    try {
                        // getString and getJSONArray throw when a key is missing, so a response
                        // lacking "monthtraffice", "usetraffic" or "days" skips the heading update
                        // and every field below. flowManage is then left as a new FlowManage with
                        // only its defaults, which handleFlowData still renders.
                        String month = jsonObject.getString("monthtraffice");
                        String all = jsonObject.getString("usetraffic");
                        // This local array shadows the list field; only its JSON text is kept, in
                        // last_req_data, for handleFlowData to parse into chart values.
                        JSONArray list = jsonObject.getJSONArray("days");
                        int month_used = jsonObject.optInt("monthtraffice", 0);
                        // The heading is the first four characters of currMonth, the year word,
                        // the remaining two characters, the month word, then the used-traffic
                        // text.
                        tv_history_date.setText(currMonth.substring(0, 4) + getResources().getString(R.string.year) + currMonth.substring(4) + getResources().getString(R.string.month) + getResources().getString(R.string.flow_used));
                        tv_history_flow.setText("(" + praseKB2MB(String.valueOf(month_used)) + ")");
                        // Counters that cannot be parsed become -1 rather than failing the whole
                        // load.
                        flowManage.month_used_flow = NumberUtil.parseLong(month, -1L);
                        flowManage.total_used_flow = NumberUtil.parseLong(all, -1L);
                        flowManage.last_req_data = list.toString();
                        flowManage.buyurl = jsonObject.optString("buyurl");
                        if (jsonObject.optString("iccid") != null) {
                            flowManage.sim_num = jsonObject.optString("iccid");
                        }
                        // A missing or non-positive channel leaves type at the value FlowManage
                        // starts with.
                        if (jsonObject.optInt("channel", -1) > 0) {
                            flowManage.type = TYPE_OFFICIAL;
                        }
                        flowManage.expire_date = jsonObject.optString("lastdate", "");
                        flowManage.sim_date = jsonObject.optString("actdate", "");
                        flowManage.surplus_flow = jsonObject.optLong("surptraffic", 0L);
                        flowManage.expire_days = jsonObject.optString("expdays", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException, using whatever fields were parsed before
                    // the exception.
                    handleFlowData();
                }
                break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_FAIL: {

                    ToastUtils.showStringToast(HistoryFlowActivity.this, getResources().getString(R.string.request_fail));
                }
                break;
                case PackageTrafficProtocol.GET_FLOW_STATUS_ERR: {

                    ToastUtils.showStringToast(HistoryFlowActivity.this, getResources().getString(R.string.request_error));
                }
                break;
            }
        }
    };

    /**
     * 获取数据
     */
    private void getHttpData() {
        getHttpData(currMonth);
    }

    /**
     * Performs a full load for a month. It shows the blocking dialog, sends the request with
     * FLAG_FIRST_REQUEST, and forwards whatever message comes back to mHandler, which rebuilds
     * flowManage and all summary views. Without a network connection it only shows a toast and
     * leaves currMonth unchanged.
     */
    private void getHttpData(final String month) {
        if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            showDialog();
            new PackageTrafficProtocol(Deeper.curLoginUserId + "", iccid, month, PackageTrafficProtocol.FLAG_FIRST_REQUEST, new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // dialog is non-null here because showDialog ran before the request was
                    // started.
                    dialog.dismiss();
                    if (msg.what == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
                        // currMonth moves to the requested month only on success, so a failed
                        // request keeps the heading and later page turns anchored to the month
                        // last shown.
                        currMonth = month;
                    }
                    mHandler.sendMessage(msg);
                    return false;
                }
            }).execute();
        } else {
            ToastUtils.showLongToast(HistoryFlowActivity.this, this.getString(R.string.toast_no_network));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_flow);
        initView();
        iccid = getIntent().getStringExtra("iccid");
        String lastdate = null;
        try {
            // Characters 0–3 and 5–6 are joined, so a value shaped like "yyyy-MM…" becomes
            // "yyyyMM". A null extra throws inside the try and leaves lastdate null. A string
            // shorter than seven characters also throws and is kept unchanged.
            lastdate = getIntent().getStringExtra("lastdate");
            lastdate = lastdate.substring(0, 4) + lastdate.substring(5, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a six-character result that passes StringUtils.isValid is used as the month;
        // anything else falls back to DateUtil.getNowMonth(). A six-character extra too short to
        // cut is therefore used as given.
        if (StringUtils.isValid(lastdate) && lastdate.length() == 6) {
            currMonth = lastdate;
        } else {
            currMonth = DateUtil.getNowMonth();
        }
        tv_cardNumber.setText(iccid);
        getHttpData();
    }

    /**
     * Binds the views, wires the back and mall buttons, registers this activity for chart page
     * changes and sets up the text gradient. onCreate calls it before any request, so the views
     * exist before any callback touches them.
     */
    private void initView() {
        mChart = (CustomLineChart) findViewById(R.id.chart1);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_card = (ImageView) findViewById(R.id.iv_card);
        tv_useflow = (TextView) findViewById(R.id.tv_useflow);
        tv_first_date = (TextView) findViewById(R.id.tv_first_date);
        tv_last_date = (TextView) findViewById(R.id.tv_last_date);
        tv_remain_type = (TextView) findViewById(R.id.tv_remain_type);
        tv_cardNumber = (TextView) findViewById(R.id.tv_cardNumber);
        tv_history_date = (TextView) findViewById(R.id.tv_history_date);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
        tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
        tv_history_flow = (TextView) findViewById(R.id.tv_history_flow);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据尚未加载时没有购买地址
                Uri uri = flowManage == null ? null : UrlUtils.getByUrl(flowManage.buyurl);
                // A null Uri, whether from data not yet loaded or from UrlUtils.getByUrl returning
                // null, gives a toast instead of starting an ACTION_VIEW activity.
                if (uri == null) {
                    ToastUtils.showStringToast(HistoryFlowActivity.this, "不能购买");
                } else {
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }
        });
        MyLog.d(TAG, "this:" + this + mChart + mChart);
        // Routes the chart's previous-page and next-page events to getPrePage and getNextPage
        // below.
        mChart.setOnPageChangeListener(this);
        setGradient();
    }

    /**
     * 处理请求返回的数据
     */
    private void handleFlowData() {
        if (flowManage != null) {
            // The chart is redrawn only when the stored days JSON is non-empty; otherwise it keeps
            // what it showed before.
            if (flowManage.last_req_data != null && !flowManage.last_req_data.equals("")) {
                list = flowManage.getFlowList(flowManage.last_req_data);
                mChart.initChart(list, currMonth, DateUtil.getDaysCount(currMonth));
            }
            // Official cards hide the mall button, and every other type makes it visible again,
            // because one type check drives both labels and the button.
            if (flowManage.type == TYPE_OFFICIAL) {
                tv_recharge.setText(getResources().getString(R.string.flow_recharge_card));
                tv_mall.setVisibility(View.INVISIBLE);
                tv_flow_type.setText(getResources().getString(R.string.flow_recharge_card));
            } else {
                tv_recharge.setText(getResources().getString(R.string.flow_recharge_not));
                tv_flow_type.setText(getResources().getString(R.string.flow_recharge_not));
                tv_mall.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isValid(flowManage.sim_date)) {
                // Requires at least ten characters; only the first ten are shown.
                tv_first_date.setText(flowManage.sim_date.substring(0, 10));
            }
            if (StringUtils.isValid(flowManage.expire_date)) {
                tv_last_date.setText(flowManage.expire_date.substring(0, 10));
            }
            // Picks both the label and the figure. Unset plans show the total used, and traffic
            // plans show the allowance minus the total used. Month cards show the monthly limit
            // minus the month's usage, and official cards show the server's surplus. Any other
            // type value leaves both views untouched.
            switch (flowManage.type) {
                case TYPE_NOTSETTING: // 未设置流量
                    tv_remain_type.setText(getResources().getText(R.string.flow_fragment_use_flow));
                    tv_useflow.setText(praseKB2MB("" + flowManage.total_used_flow));
                    break;
                case TYPE_FLOW: // 流量套餐
                    tv_remain_type.setText(getResources().getText(R.string.flow_fragment_surplus));
                    tv_useflow.setText(getRemainFlow(flowManage.flow_allbytes, "" + flowManage.total_used_flow));
                    break;
                case TYPE_MONTH: // 月卡套餐
                    tv_remain_type.setText(getResources().getText(R.string.flow_fragment_surplus_month));
                    tv_useflow.setText(getRemainFlow(flowManage.flow_month_limit + "", flowManage.month_used_flow + ""));
                    break;
                case TYPE_OFFICIAL: // 官方流量
                    tv_remain_type.setText(getResources().getText(R.string.flow_fragment_surplus));
                    tv_useflow.setText(praseKB2MB(flowManage.surplus_flow + ""));
                    break;
            }
        }
    }

    /**
     * Registers a layout listener that rebuilds a vertical two-colour LinearGradient, running from
     * the top of tv_useflow to its current height, on every layout pass. The gradient therefore
     * follows size changes, and the listener is never removed.
     */
    private void setGradient() {
        tv_useflow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, tv_useflow.getHeight(), Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"),
                        Shader.TileMode.CLAMP);
                tv_useflow.getPaint().setShader(shader);
                tv_useflow.getPaint().setStrokeWidth(1);
            }
        });
    }

    /**
     * 将KB转换为M或G显示
     *
     * @param KB
     * @return
     */
    private String praseKB2MB(String KB) {
        // Adding 512 before the integer division by 1024 rounds to the nearest unit. For example,
        // "1536" gives 2048 / 1024 = 2, shown as "2M". Input that cannot be parsed becomes -1,
        // giving 511 / 1024 = 0, so "0M".
        int MB = (NumberUtil.parseInt(KB, -1) + 512) / 1024;
        // Values above 1000 are divided by 1024.0 again: 2048 gives 2.0, which is below 10, so it
        // shows two decimals with the G suffix, while 15360 gives 15.0 and shows one decimal.
        // Values up to 1000 stay whole, followed by a literal "M".
        return (MB > 1000) ? (MB / 1024.0f < 10 ? (NumberFormatUtils.floatTwo(MB / 1024.0f) + getResources().getString(R.string.flow_fragment_company_G))
                : (NumberFormatUtils.floatOne(MB / 1024.0f) + getResources().getString(R.string.flow_fragment_company_G))) : MB + "M";
    }

    /**
     * 剩余天数
     *
     * @param validDays
     * @return
     */
    private int getRemainDays(int validDays) {
        // Moves sim_date by validDays on the Calendar.MONTH field and returns the day offset from
        // now to that point, or 0 once it has passed. It needs a non-null flowManage whose
        // sim_date DateUtil can parse.
        Date date = DateUtil.getDate(new Date(DateUtil.getLongFromYMD(flowManage.sim_date)), Calendar.MONTH, validDays);
        if (new Date().getTime() < date.getTime()) {
            return DateUtil.getDayOffset(new Date(), date);
        }
        return 0;
    }

    /**
     * 剩余流量
     *
     * @param totalFlow
     * @param usedFlow
     * @return
     */
    private String getRemainFlow(String totalFlow, String usedFlow) {
        // totalFlow is scaled by 1024 * 1024 into the units praseKB2MB takes. For example, "1.5"
        // gives 1572864; with 572864 used, the remainder of 1000000 formats as (1000000 + 512) /
        // 1024 = 977, shown as "977M". Negative remainders are clamped to 0, and inputs that
        // cannot be parsed count as 0.
        int total = (int) (NumberUtil.parseFloat(totalFlow, 0) * 1024 * 1024);
        int used = NumberUtil.parseInt(usedFlow, 0);
        int remain = total - used;
        if (remain < 0) {
            remain = 0;
        }
        return praseKB2MB("" + remain);
    }

    @Override
    public void getPrePage() {
        if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            String requestMonth = DateUtil.getPreMonth(currMonth);

            showDialog();
            new PackageTrafficProtocol(Deeper.curLoginUserId + "", iccid, requestMonth, PackageTrafficProtocol.FLAG_NOT_FIRST_REQUEST, new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    dialog.dismiss();
                    if (msg.what == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // A reply whose "month" equals the month already shown is treated as
                        // having no earlier month, so currMonth is not moved.
                        if (currMonth.equals(jsonObject.optString("month", ""))) {
                            ToastUtils.showLongToast(HistoryFlowActivity.this, getResources().getString(R.string.flow_tips_no_perMonth));
                        } else {
                            // currMonth is stepped from its current value rather than copied from
                            // requestMonth; the two agree unless currMonth changed while the
                            // request was pending.
                            currMonth = DateUtil.getPreMonth(currMonth);
                            // optJSONArray returns null when "days" is absent, and the toString
                            // call below needs the array to be present.
                            JSONArray preList = jsonObject.optJSONArray("days");
                            int month_used = jsonObject.optInt("monthtraffice", 0);
                            // Uses flowManage from the first full load, or a new one if that load failed, to parse the days array.
                            list = (flowManage != null ? flowManage : new FlowManage()).getFlowList(preList.toString());
                            tv_history_date.setText(currMonth.substring(0, 4) + getResources().getString(R.string.year) + currMonth.substring(4)
                                    + getResources().getString(R.string.month) + getResources().getString(R.string.flow_used));
                            tv_history_flow.setText("(" + praseKB2MB(String.valueOf(month_used)) + ")");
                            mChart.initChart(list, currMonth, DateUtil.getDaysCount(currMonth));
                        }
                    } else { //  如果服务器返回不是约定的code，那么表明没有历史记录，不再往前翻才对
                        ToastUtils.showLongToast(HistoryFlowActivity.this, getResources().getString(R.string.flow_tips_no_perMonth));
                    }
                    return false;
                }
            }).execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.tip_no_net));
        }
    }

    @Override
    public void getNextPage() {
        // Forward paging stops at the current month with a toast and sends no request.
        if (currMonth.equals(DateUtil.getNowMonth())) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.flow_tips_curMonth));
        } else if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            String requestMonth = DateUtil.getNextMonth(currMonth);
            // Landing on the current month uses the full getHttpData load, so flowManage and the
            // summary fields are refreshed too; earlier months use the chart-only request below.
            if (requestMonth.equals(DateUtil.getNowMonth())) {
                getHttpData(requestMonth);
            } else {
                showDialog();
                new PackageTrafficProtocol(Deeper.curLoginUserId + "", iccid, requestMonth, PackageTrafficProtocol.FLAG_NOT_FIRST_REQUEST, new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {

                        dialog.dismiss();
                        if (msg.what == PackageTrafficProtocol.GET_FLOW_STATUS_SUCCESS) {
                            JSONObject jsonObject = (JSONObject) msg.obj;

                            currMonth = DateUtil.getNextMonth(currMonth);
                            JSONArray nextList = jsonObject.optJSONArray("days");
                            int month_used = jsonObject.optInt("monthtraffice", 0);
                            list = (flowManage != null ? flowManage : new FlowManage()).getFlowList(nextList.toString());

                            // Makes the heading visible before setting it, which the backward path
                            // does not do.
                            tv_history_date.setVisibility(View.VISIBLE);
                            tv_history_date.setText(currMonth.substring(0, 4) + getResources().getString(R.string.year) + currMonth.substring(4)
                                    + getResources().getString(R.string.month) + getResources().getString(R.string.flow_used));
                            tv_history_flow.setText("(" + praseKB2MB(String.valueOf(month_used)) + ")");
                            mChart.initChart(list, currMonth, DateUtil.getDaysCount(currMonth));
                        } else {
                            // On failure it only shows a toast, so currMonth and the chart stay on
                            // the month already shown.
                            ToastUtils.showStringToast(HistoryFlowActivity.this, getString(R.string.request_fail));
                        }
                        return false;
                    }
                }).execute();
            }
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.tip_no_net));
        }
    }

    @Override
    public void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
