/*
 * Shows the insurance quote stored by InsuranceDao, lets the user estimate the reward for not
 * driving, and submits the order. onCreate binds the shared views and calls initData, which fills
 * the premium sections and then calls setDeviceView. setDeviceView inflates a reward panel chosen
 * by the quote type and appends it to ll_insurance_include. The day and mileage pickers write
 * stopDay and stopMile and post DAY_UPDATE or MILE_UPDATE, so one handler recomputes the totals.
 * Submitting runs SuborderProtocol, whose SUCCESS or FAIL message comes back through that same
 * handler, and a result code of 400 closes this screen.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.insurance.adapter.CalculationAdapter;
import com.belroria.insurance.adapter.CalculationProfitAdapter;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.protocol.SuborderProtocol;
import com.belroria.square.view.FixHeightListView;
import com.belroria.zijiayou.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * progressDialog is used below for the submit wait but is not declared here, so it comes from
 * InsuranceFloatingViewActivity or one of its superclasses. The class registers itself as the
 * single click listener and tells views apart by id in onClick.
 */
public class CalculationResultActivity extends InsuranceFloatingViewActivity implements View.OnClickListener {
    private String                TAG              = "CalculationResultActivity";
    /**
     * These codes share one switch with SuborderProtocol.SUCCESS and FAIL in the handler. Java
     * rejects duplicate case labels, so none of them can equal those two constants.
     */
    private final int             SCROLLDOWN       = 1111;
    private final int             DAY_UPDATE       = 1112;                       //滑动天数撤单的更新
    private final int             MILE_UPDATE      = 1113;        //滑动里程撤单的更新
    private final int             GONE             = 1114;        //一定时间后隐藏撤单
    /**
     * initData overwrites both bounds with queryInsurance.lowMile and highMile before any picker
     * is built. The values written here only last until then.
     */
    private int                   MIN_MILE         = 5000;        // 最低里程
    private int                   MAX_MILE         = 20000;        // 最高里程
    /**
     * These are default picker indexes, not amounts. dayDefult later becomes totalReturnDays,
     * which is the index of the last day entry because the day list starts at "0".
     */
    private int                   dayDefult        = 100;
    private int                   mileDefult       = 5;
    /**
     * Flipped by the iv_read checkbox. tv_write can be clicked only while this is true.
     */
    private boolean               isRead           = false;
    /**
     * Both values are sent unchanged with the order in the SuborderProtocol request.
     */
    private int                   camNum           = 0;
    private int                   camPrice         = 0;
    // 撤单需要
    private float                 threshold;
    /**
     * The number of days selected on the day picker. It also caps the mileage reward, because
     * getSaveMileDay converts mileage into a share of the days still left (totalReturnDays -
     * stopDay).
     */
    private int                   stopDay          = 100;
    private int                   stopMile         = 20000;        // 默认20000
    /**
     * Set from queryInsurance.redPacket in setDeviceView and added directly to every reward total.
     */
    private int                   redPacket        = 0;
    /**
     * The yearly device reward, derived from the first device's price. It stays 0 when deviceList
     * is empty, so totals then omit it.
     */
    private float                 atb_price_year;
    private String                descMile;
    private int                   isTraditional    = 0;    //0 无测评或者选择安e宝 1 选择传统险
    /**
     * These values are compared with queryInsurance.type in both switches of setDeviceView. Any
     * other value falls to the default branch, which builds the same panel as
     * QUERY_INSURANCE_TYPE_UNSUPPORT.
     */
    public static final int QUERY_INSURANCE_TYPE_ATB      = 1;
    public static final int QUERY_INSURANCE_TYPE_LOW      = 2;
    public static final int QUERY_INSURANCE_TYPE_UNSUPPORT= 3;
    public static final int QUERY_INSURANCE_TYPE_USER_ZJB = 4;
    public static final int QUERY_INSURANCE_TYPE_USER_QUDAO = 5;
    public static final int QUERY_INSURANCE_TYPE_USER_TRIAL    = 6; //订阅用户试用字段
    /**
     * fixListView_main shows kindMainItems and fixListView shows kindItems. The USER_ZJB panel
     * looks up its own profit list inside the inflated view rather than using fixListView_profit.
     */
    FixHeightListView             fixListView;
    FixHeightListView             fixListView_main;
    FixHeightListView             fixListView_profit;
    private LinearLayout          ll_insurance_include;
    private TextView              tv_time;
    private LinearLayout          li_calculation;
    private LinearLayout          li_write;
    private RelativeLayout        rl_other, rl_insurance_title,rl_atb;
    private LinearLayout          li_read, li_atb, ll_tax;
    private RelativeLayout        rl_prefer_atb, rl_prefer_tra;
    private LinearLayout          lin_prefer_atb;
    private RelativeLayout        rel_prefer_tra;
    private ImageView             iv_prefer_atb, iv_prefer_tra;
    private ImageView             iv_read;
    private TextView              tv_write, tv_totalMain, tv_totalOther, tv_totalAll, tv_totalTax, tv_totalPay,
            tv_allMoney, tv_realMoney, tv_deviGoodsDesc;
    private TextView              tv_prefer_atb, tv_prefer_tra, tv_timeTax, tv_otherMoney;
    private ImageView             reset_cal;
    private TextView              tv_day;
    private TextView              tv_price_mileage, price_mileage, price_hundred, total_back, percentage;
    private ArrayList<String>     dataMile, data;
    /**
     * Both pickers, and the reward labels the handler updates, are bound only when setDeviceView
     * inflates a picker panel (types ATB, LOW and USER_TRIAL).
     */
    private ScrollerNumberPicker dayPicker, milePicker;
    private LinearLayout li_reset_cal;
    private ScrollView            scrollView;
    private boolean scrollAble = false;
    private QueryInsurance queryInsurance;
    private Context mContext;
    /**
     * The Handler is created with its no-arg constructor while the activity is being built, so it
     * is tied to the UI thread's Looper. Picker callbacks and SuborderProtocol results therefore
     * all touch views on that thread.
     */
    private Handler               handler          = new Handler() {

                                                       @Override
                                                       public void handleMessage(Message msg) {
                                                           super.handleMessage(msg);
                                                           switch (msg.what) {
                                                           // This message is posted 100 ms after the reset
                                                           // panel opens, so the scroll runs after the taller
                                                           // layout has been measured and can reach the new
                                                           // bottom.
                                                           case SCROLLDOWN:
                                                               scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                                               break;
                                                           // DAY_UPDATE is only ever followed by MILE_UPDATE in
                                                           // the day picker callback. Both recompute the same
                                                           // total, so the final text matches whichever one
                                                           // runs last.
                                                           case DAY_UPDATE:
                                                               // 修改撤单天数，更新第2，3，4条信息
                                                               tv_day.setText("停驶" + stopDay
                                                                           + "天奖励");
                                                               price_hundred.setText(StringUtils.getMoneyFromDouble(stopDay
                                                                       * threshold, 2) + "元");
                                                               // Example trace: redPacket 10, atb_price_year 600,
                                                               // stopDay 40, mileage bounds 5000 to 20000, stopMile
                                                               // 8000, totalReturnDays 100 and threshold 0.5.
                                                               // getSaveMileDay gives 48, so the total is 10 + 600
                                                               // + (40 + 48) * 0.5 = 654.0.
                                                               float total_back_d = NumberUtil.getFloatFromFloatRoundHalfUp(redPacket
                                                                       + atb_price_year
                                                                       + (stopDay + getSaveMileDay(stopMile))
                                                                       * threshold, 2);
                                                               total_back.setText("合计："
                                                                       + StringUtils.getMoneyFormat(total_back_d) + "元");

                                                               // The total as a percentage of the real premium,
                                                               // rounded to 1 decimal. For example, 654 / 3000 *
                                                               // 100 = 21.8.
                                                               percentage.setText(NumberUtil
                                                                       .getFloatFromFloatRoundHalfUp(total_back_d
                                                                               / queryInsurance.realPrm * 100, 1)
                                                                       + "");
                                                               break;
                                                           // Mileage changes only the mileage row, the total
                                                           // and the percentage. The day row does not depend on
                                                           // stopMile.
                                                           case MILE_UPDATE:
                                                               tv_price_mileage.setText("行驶<" + stopMile
                                                                       + "公里奖励");
                                                               price_mileage.setText(StringUtils.getMoneyFromDouble(getSaveMileDay(stopMile)
                                                                       * threshold, 2) + "元");

                                                               // 合计价格=红包+设备年度奖励+（停驶天数+里程折算天数）*每天奖励
                                                               float total_back_m = NumberUtil
                                                                       .getFloatFromFloatRoundHalfUp(redPacket
                                                                               + atb_price_year
                                                                               + (stopDay + getSaveMileDay(stopMile))
                                                                               * threshold, 2);
                                                               total_back.setText("合计："
                                                                       + StringUtils.getMoneyFormat(total_back_m) + "元");
                                                               // 获得本人的收益百分比
                                                               percentage.setText(NumberUtil
                                                                       .getFloatFromFloatRoundHalfUp(total_back_m
                                                                               / queryInsurance.realPrm * 100, 1)
                                                                       + "");
                                                               break;
                                                           // setDeviceView posts this message 1 second after
                                                           // building the picker panel, so the reset panel
                                                           // starts open and then collapses.
                                                           case GONE: // 隐藏撤单列表
                                                               li_reset_cal.setVisibility(View.GONE);
                                                               break;
                                                           // A successful submit opens the order page and sets
                                                           // result 400 before finish, so the screen that
                                                           // started this one also gets 400.
                                                           case SuborderProtocol.SUCCESS:
                                                               // The check avoids dismissing a dialog that is no
                                                               // longer shown, for example after the user has
                                                               // already closed it.
                                                               if (progressDialog.isShowing())
                                                                   progressDialog.dismiss();
                                                               Intent intent = new Intent(CalculationResultActivity.this,
                                                                       InsuranceOrderActivity.class);
                                                               startActivityForResult(intent, 400);
                                                               setResult(400);
                                                               finish();
                                                               break;
                                                           case SuborderProtocol.FAIL:
                                                               if (progressDialog.isShowing())
                                                                   progressDialog.dismiss();
                                                               // When the protocol gives no reason, the generic
                                                               // apply-failed string is shown, so the cast on the
                                                               // next line always gets a String.
                                                               if (msg.obj == null)
                                                                   msg.obj = getResources().getString(
                                                                           R.string.insurance_apply_fail);
                                                               DialogUtil.showToastDialog(
                                                                       CalculationResultActivity.this, "温馨提示",
                                                                       (String) msg.obj);
                                                               break;
                                                           default:
                                                               break;
                                                           }
                                                       }
                                                   };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_insurance_calculation);
        mContext = this;
        tv_time = (TextView) findViewById(R.id.tv_time);
        fixListView = (FixHeightListView) findViewById(R.id.fixListView);
        fixListView_main = (FixHeightListView) findViewById(R.id.fixListView_main);
        fixListView_profit = (FixHeightListView) findViewById(R.id.fixListView_profit);
        ll_insurance_include = (LinearLayout) findViewById(R.id.ll_insurance_include);
        li_calculation = (LinearLayout) findViewById(R.id.li_calculation);
        li_write = (LinearLayout) findViewById(R.id.li_write);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        rl_insurance_title = (RelativeLayout) findViewById(R.id.rl_insurance_title);
        rl_prefer_atb = (RelativeLayout) findViewById(R.id.rl_prefer_atb);
        rl_prefer_tra = (RelativeLayout) findViewById(R.id.rl_prefer_tra);
        rl_atb = (RelativeLayout) findViewById(R.id.rl_atb);
        li_atb = (LinearLayout) findViewById(R.id.li_atb);
        ll_tax = (LinearLayout) findViewById(R.id.ll_tax);
        li_read = (LinearLayout) findViewById(R.id.li_read);
        tv_totalMain = (TextView) findViewById(R.id.tv_totalMain);
        tv_totalOther = (TextView) findViewById(R.id.tv_totalOther);
        tv_totalAll = (TextView) findViewById(R.id.tv_totalAll);
        tv_totalTax = (TextView) findViewById(R.id.tv_totalTax);
        tv_totalPay = (TextView) findViewById(R.id.tv_totalPay);
        tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
        tv_deviGoodsDesc = (TextView) findViewById(R.id.tv_deviGoodsDesc);
        tv_realMoney = (TextView) findViewById(R.id.tv_realMoney);
        tv_prefer_atb = (TextView) findViewById(R.id.tv_prefer_atb);
        tv_prefer_tra = (TextView) findViewById(R.id.tv_prefer_tra);
        iv_prefer_atb = (ImageView) findViewById(R.id.iv_prefer_atb);
        iv_prefer_tra = (ImageView) findViewById(R.id.iv_prefer_tra);
        tv_write = (TextView) findViewById(R.id.tv_write);
        // The quote must already be stored in InsuranceDao. initData and setDeviceView dereference
        // it without a null check.
        queryInsurance = InsuranceDao.getQueryInsurance();
        iv_read = (ImageView) findViewById(R.id.iv_read);
        tv_timeTax = (TextView) findViewById(R.id.tv_timeTax);
        tv_otherMoney = (TextView) findViewById(R.id.tv_otherMoney);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The submit button starts disabled, and its selected state is paired with the disabled
        // look. The iv_read toggle reverses both together.
        tv_write.setEnabled(false);
        tv_write.setSelected(true);
        iv_read.setOnClickListener(this);
        tv_write.setOnClickListener(this);
        tv_otherMoney.setOnClickListener(this);
        rl_prefer_tra.setOnClickListener(this);
        rl_prefer_atb.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // For non-Zjb builds, the other-coverage row, the title and the rules link are shown.
        // initData and setDeviceView may still hide them again depending on the quote.
        if (!Deeper.isZjb()) {
            rl_other.setVisibility(View.VISIBLE);
            rl_insurance_title.setVisibility(View.VISIBLE);
            tv_otherMoney.setVisibility(View.VISIBLE);
        }
        // initData runs after every shared view is bound, because it and setDeviceView write into
        // those views.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        // 立即投保的动作
        case R.id.tv_write:
            // The dialog stays up until the handler receives SUCCESS or FAIL from the protocol.
            progressDialog.setMessage("正在提交订单，请稍候...");
            progressDialog.show();
            // isTraditional carries the last choice made through selectPreferAtb, or 0 when the
            // user never chose. The car plate and user id are read from their DAOs at the moment
            // of submission.
            new SuborderProtocol(handler, UserDao.getUser().userid + "", InsuranceDao.getInsurerID(), camNum, camPrice,
                    isTraditional, InsuranceDao.getCarEntity().plate, queryInsurance).execute();
            break;
        case R.id.tv_otherMoney:
            Intent intent = new Intent(this, WebViewActivity.class);
            // The URL helper returns the title at index 0 and the address at index 1. When it
            // returns null, the click does nothing.
            String[] strings = UrlUtils.getInsuranceUrl(9);
            if (strings != null) {
                intent.putExtra("title", strings[0]);
                intent.putExtra("webUrl", strings[1]);
                startActivity(intent);
            }
            break;
        case R.id.rl_prefer_atb: // 点击安e宝
            selectPreferAtb(true);
            break;
        case R.id.rl_prefer_tra: // 点击传统险
            selectPreferAtb(false);
            break;
        case R.id.iv_read:
            // The old value of isRead decides the branch and is flipped only afterwards.
            // Unchecking therefore disables the button again, and checking enables it.
            if (isRead) {
                iv_read.setImageResource(R.drawable.in_chk_n);
                tv_write.setEnabled(false);
                tv_write.setSelected(true);
            } else {
                iv_read.setImageResource(R.drawable.in_chk_select);
                tv_write.setEnabled(true);
                tv_write.setSelected(false);
            }
            isRead = !isRead;
            break;

        case R.id.tv_tip_zjb:
            // Shows the rule of the first entry in deviceList, when there is one.
            if (queryInsurance.deviceList != null && queryInsurance.deviceList.size() > 0)
                DialogUtil.showToastDialog(this, "规则说明", queryInsurance.deviceList.get(0).desc);
            break;

        case R.id.tv_mileage:
            // This listener is set only on the picker panel, so the click can arrive only when
            // that layout was inflated.
            DialogUtil.showToastDialog(this, "规则说明", queryInsurance.getMileRule());
            break;

        case R.id.tv_dayMoney:
            // The text presents the daily value as totalReturnMoney / 365. The number printed
            // after "=" is threshold, which comes from onedayReturnMoney, so the dialog shows the
            // server's daily amount.
            DialogUtil.showTipDialog(
                    this,
                    "温馨提示",
                    getString(R.string.insurance_calculation_return_tip) + queryInsurance.totalReturnMoney + "元"
                            + getString(R.string.insurance_calculation_day_return) + queryInsurance.totalReturnMoney
                            + "/365=" + threshold + "元" + getString(R.string.insurance_calculation_tip)
                            );


            break;
        case R.id.reset_cal:
            // The scroll is posted before the visibility changes, with a delay, so the layout pass
            // runs first.
            handler.sendEmptyMessageDelayed(SCROLLDOWN, 100);
            // Opening the panel hides the read and submit rows, so the user cannot submit while
            // the estimate panel is open. Closing the panel brings both rows back.
            if (li_reset_cal.getVisibility() != View.VISIBLE) {
                reset_cal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_calcul_up));
                li_reset_cal.setVisibility(View.VISIBLE);
                dayPicker.setVisibility(View.VISIBLE);
                li_read.setVisibility(View.GONE);
                li_write.setVisibility(View.GONE);
            } else {
                li_reset_cal.setVisibility(View.GONE);
                reset_cal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_calcul_reset));
                li_read.setVisibility(View.VISIBLE);
                li_write.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }


    // 用户选择了哪个优惠
    private void selectPreferAtb(boolean isAtb) {
        // This method writes the isTraditional value that tv_write sends. lin_prefer_atb and
        // rel_prefer_tra are assigned only in setDeviceView's picker branch, so these clicks
        // depend on that panel having been built.
        if (isAtb) {
            isTraditional = 0;
            tv_prefer_atb.setTextColor(getResources().getColor(R.color.yellow));
            tv_prefer_tra.setTextColor(getResources().getColor(R.color.white));
            iv_prefer_atb.setImageResource(R.drawable.insurance_prefer_selected);
            iv_prefer_tra.setImageResource(R.drawable.insurance_prefer_unselect);
            lin_prefer_atb.setVisibility(View.VISIBLE);
            rel_prefer_tra.setVisibility(View.GONE);
        } else {
            isTraditional = 1;
            tv_prefer_tra.setTextColor(getResources().getColor(R.color.yellow));
            tv_prefer_atb.setTextColor(getResources().getColor(R.color.white));
            iv_prefer_tra.setImageResource(R.drawable.insurance_prefer_selected);
            iv_prefer_atb.setImageResource(R.drawable.insurance_prefer_unselect);
            lin_prefer_atb.setVisibility(View.GONE);
            rel_prefer_tra.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initData fills the fixed sections from the quote, then delegates the type-specific reward
     * panel to setDeviceView at the end.
     */
    private void initData() {

        // An adapter is set only when the list has items. Otherwise the list view keeps no adapter
        // and shows nothing.
        if(queryInsurance.kindMainItems!=null && queryInsurance.kindMainItems.size()>0){
            CalculationAdapter calculationAdapter = new CalculationAdapter(this, queryInsurance.kindMainItems);
            fixListView_main.setAdapter(calculationAdapter);
        }

        if(queryInsurance.kindItems!=null && queryInsurance.kindItems.size()>0){
            CalculationAdapter calculationAdapter = new CalculationAdapter(this, queryInsurance.kindItems);
            fixListView.setAdapter(calculationAdapter);
        }

        int busiFlag = queryInsurance.busiFlag;
        int traFlag = queryInsurance.traFlag;
        // When busiFlag is below 1, the commercial section is hidden, including
        // ll_insurance_include. setDeviceView still appends its panel to that container, but the
        // panel stays invisible.
        if (busiFlag < 1) {
            ll_insurance_include.setVisibility(View.GONE);
            li_calculation.setVisibility(View.GONE);
        }

        // Either condition, traFlag below 1 or type3sum equal to 0, hides the compulsory-insurance
        // and tax block. Neither check reverses the other.
        if (traFlag < 1) {
            ll_tax.setVisibility(View.GONE);
        }

        // The mileage bounds must be set here, before setDeviceView builds the mileage list and
        // before getSaveMileDay divides by their difference.
        MAX_MILE = queryInsurance.highMile;
        MIN_MILE = queryInsurance.lowMile;
        if (queryInsurance.type3sum==0) {
            ll_tax.setVisibility(View.GONE);
        }else {
            // Two rows, compulsory premium and vehicle tax, are filled from separate included
            // views. They reuse the tv_name and tv_prem ids and get slightly different background
            // shades so they read as separate rows.
            tv_totalTax.setText(getResources().getString(R.string.insurance_totalSmall) + queryInsurance.type3sum + getResources().getString(R.string.insurance_cost_yuan));
            View view_tra = findViewById(R.id.view_tra);
            view_tra.setBackgroundColor(Color.rgb(248, 251, 254));
            TextView tv_name = (TextView) view_tra.findViewById(R.id.tv_name);
            TextView tv_prem = (TextView) view_tra.findViewById(R.id.tv_prem);
            tv_name.setText(getResources().getString(R.string.insurance_tra));
            tv_prem.setText(queryInsurance.traRealPrm + getResources().getString(R.string.insurance_cost_yuan));
            View view_tax = findViewById(R.id.view_tax);
            view_tax.setBackgroundColor(Color.rgb(243, 246, 249));
            TextView tv_tax_name = (TextView) view_tax.findViewById(R.id.tv_name);
            TextView tv_tax_prem = (TextView) view_tax.findViewById(R.id.tv_prem);
            tv_tax_name.setText(getResources().getString(R.string.insurance_tax));
            tv_tax_prem.setText(queryInsurance.taxRealPrm + getResources().getString(R.string.insurance_cost_yuan));
        }
        tv_deviGoodsDesc.setText(queryInsurance.deviGoodsDesc);
        tv_time.setText(queryInsurance.insureBeginTime+" 0时 - "+queryInsurance.insureEndTime+" 24时");
        // The payable amount is the discounted premium plus the compulsory and tax sum, rounded
        // half-up to 2 decimals. For example, 3000.5 + 950 = 3950.5. The same value is shown as
        // the total and as the amount to pay.
        float total_price = NumberUtil.getFloatFromDoubletRoundHalfUp(queryInsurance.realPrm + queryInsurance.type3sum,2);
        tv_totalAll.setText("合计："+total_price+"元");

        // The compulsory-insurance period is written only when that block has a sum, which matches
        // the hiding rule above.
        if (queryInsurance.type3sum > 0) {
            tv_timeTax.setText(queryInsurance.traBeginTime+" 0时 - "+queryInsurance.traEndTime+" 24时");
        }
        tv_otherMoney.setText("按天保险种保费奖励规则");
        tv_totalMain.setText(getResources().getString(R.string.insurance_totalSmall) + queryInsurance.type1sum + getResources().getString(R.string.insurance_cost_yuan));
        // A zero other-coverage subtotal hides its row, even when onCreate made that row visible.
        if (queryInsurance.type2sum == 0) {
            rl_other.setVisibility(View.GONE);
        }else {
            tv_totalOther.setText("小计："+queryInsurance.type2sum + "元");
        }
        tv_allMoney.setText("原价："+queryInsurance.prm + "元");
        // The original premium is struck through. The realPrm shown next is the discounted price
        // used in every later calculation.
        tv_allMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_realMoney.setText("合计："+queryInsurance.realPrm + "元");
        tv_totalPay.setText(total_price+"元");
        // setDeviceView runs last because it reads the mileage bounds set above and because its
        // panel goes below the sections filled here.
        setDeviceView();
    }

    /**
     * setDeviceView uses two switches on queryInsurance.type. The first inflates a layout and sets
     * visibility. The second binds reward values into that layout. Only types ATB, LOW, USER_TRIAL
     * and USER_ZJB get values from the second switch.
     */
    private void setDeviceView() {
        View view;
        switch (queryInsurance.type) {
            // Subscription and trial users share one layout. The second switch also gives LOW its
            // picker logic, so the LOW camera layout must contain the same view ids.
            case QUERY_INSURANCE_TYPE_ATB: //订阅用户
            case QUERY_INSURANCE_TYPE_USER_TRIAL:
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_zjb, null);
                break;
            case QUERY_INSURANCE_TYPE_LOW:
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_camer, null);
                break;
            case QUERY_INSURANCE_TYPE_USER_ZJB:
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_user, null);
                // For this type, the shared device row is hidden and the inflated user panel takes
                // its place.
                rl_atb.setVisibility(View.GONE);
                break;
            case QUERY_INSURANCE_TYPE_UNSUPPORT:
                // The unsupported panel shows a flat profit of realPrm * discount. For example,
                // 3000 * 0.1 gives 300, formatted by floatTwo.
                tv_otherMoney.setVisibility(View.GONE);
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_normal, null);
                TextView tv_realPrm_unsu = (TextView) view.findViewById(R.id.tv_realPrm);
                TextView tv_profit_unsu = (TextView) view.findViewById(R.id.tv_profit);
                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                rl_atb.setVisibility(View.GONE);
                if (queryInsurance.desc != null) {
                    tv_desc.setText(queryInsurance.desc);
                }
                tv_realPrm_unsu.setText(queryInsurance.realPrm+getResources().getString(R.string.insurance_cost_yuan));
                tv_profit_unsu.setText(queryInsurance.realPrm+"*"+queryInsurance.discount+"="+NumberFormatUtils.floatTwo(queryInsurance.realPrm*queryInsurance.discount)+getResources().getString(R.string.insurance_cost_yuan));
                break;
            case QUERY_INSURANCE_TYPE_USER_QUDAO:  //渠道用户
                // Channel users return before any panel is inflated. Nothing is added to
                // ll_insurance_include, and threshold and redPacket keep their initial values.
                tv_otherMoney.setVisibility(View.GONE);
                rl_atb.setVisibility(View.VISIBLE);
                tv_deviGoodsDesc.setVisibility(View.VISIBLE);
                return;
            // The default branch repeats the unsupported branch line for line, so unknown types
            // render the same flat-discount panel.
            default:  // 视同第3种类型
                tv_otherMoney.setVisibility(View.GONE);
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_normal, null);
                TextView tv_realPrm_nor = (TextView) view.findViewById(R.id.tv_realPrm);
                TextView tv_profit_nor = (TextView) view.findViewById(R.id.tv_profit);
                rl_atb.setVisibility(View.GONE);
                TextView tv_desc_nor = (TextView) view.findViewById(R.id.tv_desc);
                if (queryInsurance.desc != null) {
                    tv_desc_nor.setText(queryInsurance.desc);
                }
                tv_realPrm_nor.setText(queryInsurance.realPrm+getResources().getString(R.string.insurance_cost_yuan));
                tv_profit_nor.setText(queryInsurance.realPrm+"*"+queryInsurance.discount+"="+ NumberFormatUtils.floatTwo(queryInsurance.realPrm*queryInsurance.discount)+getResources().getString(R.string.insurance_cost_yuan));
                break;
        }

            List<QueryInsurance.Device> deviceList =  queryInsurance.deviceList;

            // threshold and redPacket are set for every type that reaches this point. The handler
            // later reuses both fields.
            threshold = NumberUtil.getFloatFromDoubletRoundHalfUp(queryInsurance.onedayReturnMoney, 2);
            redPacket = queryInsurance.redPacket;

            switch (queryInsurance.type) {
                case QUERY_INSURANCE_TYPE_ATB:
                case QUERY_INSURANCE_TYPE_LOW:
                case QUERY_INSURANCE_TYPE_USER_TRIAL: {
                    // This panel uses fields, not locals, for the reward labels because the
                    // handler rewrites them after each picker move.
                    li_atb.setVisibility(View.VISIBLE);
                    TextView day_back_num = (TextView) view.findViewById(R.id.day_back_num);
                    TextView tv_deviceName = (TextView) view.findViewById(R.id.tv_deviceName);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    TextView price_year = (TextView) view.findViewById(R.id.price_year);
                    TextView tv_tip_red = (TextView) view.findViewById(R.id.tv_tip_red);
                    TextView tv_red_value = (TextView) view.findViewById(R.id.tv_red_value);
                    TextView price_red = (TextView) view.findViewById(R.id.price_red);
                    TextView tv_insurance_money = (TextView) view.findViewById(R.id.tv_insurance_money);
                    TextView tv_insurance_money_tra = (TextView) view.findViewById(R.id.tv_insurance_money_tra);
                    TextView tv_insurance_tra_desc = (TextView) view.findViewById(R.id.tv_insurance_tra_desc);  // 传统险描述
                    RelativeLayout rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);
                    RelativeLayout rl_red_value = (RelativeLayout) view.findViewById(R.id.rl_red_value);
                    // These two containers are stored in fields so selectPreferAtb can swap their
                    // visibility later.
                    rel_prefer_tra = (RelativeLayout) view.findViewById(R.id.rel_prefer_tra);//点击的框
                    lin_prefer_atb = (LinearLayout) view.findViewById(R.id.lin_prefer_atb);//点击的框
                    total_back = (TextView) view.findViewById(R.id.total_back);
                    TextView tv_dayMoney = (TextView) view.findViewById(R.id.tv_dayMoney);
                    TextView tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);

                    TextView tv_tip_zjb = (TextView) view.findViewById(R.id.tv_tip_zjb);
                    tv_tip_zjb.setVisibility(View.VISIBLE);
                    tv_tip_zjb.setOnClickListener(this);
                    tv_tip_red.setOnClickListener(this);
                    // 撤单的数据更新
                    tv_day = (TextView) view.findViewById(R.id.tv_day);
                    price_mileage = (TextView) view.findViewById(R.id.price_mileage);
                    tv_price_mileage = (TextView) view.findViewById(R.id.tv_price_mileage);
                    price_hundred = (TextView) view.findViewById(R.id.price_hundred);
                    li_reset_cal = (LinearLayout)view.findViewById(R.id.li_reset_cal);
                    reset_cal = (ImageView) view.findViewById(R.id.reset_cal);
                    percentage = (TextView) view.findViewById(R.id.percentage);
                    // 防止点击穿透
                    li_reset_cal.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            li_reset_cal.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    });
                    // This posts the delayed GONE message that collapses the panel, and the click
                    // listeners registered below let the user reopen it through reset_cal.
                    handler.sendEmptyMessageDelayed(GONE, 1000);
                    tv_dayMoney.setOnClickListener(this);
                    tv_mileage.setOnClickListener(this);
                    reset_cal.setOnClickListener(this);

                    // The day list runs from "0" to totalReturnDays inclusive, so each index
                    // equals its day count. For example, 100 days give 101 entries. stopDay starts
                    // at the maximum.
                    data = new ArrayList<String>();
                    dayDefult = queryInsurance.totalReturnDays;
                    stopDay = dayDefult;
                    for (int i = 0; i <= queryInsurance.totalReturnDays; i++) {
                        data.add(i + "");
                    }
                    dataMile = new ArrayList<String>();
                    // The mileage list steps by 1000 from MIN_MILE up to but not including
                    // MAX_MILE, then MAX_MILE is appended. Bounds of 5000 and 20000 give 5000 to
                    // 19000 plus 20000, which is 16 entries. A low bound of 5500 gives 5500 to
                    // 19500, then 20000.
                    for (int i = MIN_MILE; i < MAX_MILE; i = i + 1000) {
                        dataMile.add(i + "");
                    }
                    dataMile.add(MAX_MILE + "");
                    dayPicker = (ScrollerNumberPicker) view.findViewById(R.id.day_num);
                    dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                        @Override
                        public void endSelect(int id, String text) {
                            // The selected index is looked up in data. Because index equals day
                            // count, this yields the same number. MILE_UPDATE is sent too, because
                            // the mileage reward depends on totalReturnDays - stopDay.
                            stopDay = NumberUtil.parseInt(data.get(dayPicker.getSelected()), 1);
                            handler.sendEmptyMessage(DAY_UPDATE);
                            handler.sendEmptyMessage(MILE_UPDATE);
                        }
                        @Override
                        public void selecting(int id, String text) {

                        }
                    });


                    milePicker = (ScrollerNumberPicker) view.findViewById(R.id.mileage_num);
                    milePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                        @Override
                        public void endSelect(int id, String text) {
                            MyLog.d(TAG, "id:" + id + ",text:" + text);
                            // The first and last positions map straight to the bounds. Middle
                            // positions parse the selected list entry.
                            if (id == 0) { // 首
                                stopMile = MIN_MILE;
                            } else if (id == milePicker.getListSize() - 1) { // 尾
                                stopMile = MAX_MILE;
                            } else {
                                stopMile = NumberUtil.parseInt(dataMile.get(milePicker.getSelected()), 20000);
                            }
                            handler.sendEmptyMessage(MILE_UPDATE);
                        }
                        @Override
                        public void selecting(int id, String text) {

                        }
                    });

                    milePicker.setData(dataMile);
                    // The default index is measured from the fixed 20000, which matches stopMile's
                    // initial value. With MIN_MILE 5000 it is 15, the index of "20000" in the
                    // 16-entry list.
                    mileDefult = (20000 - MIN_MILE) / 1000;
                    milePicker.setDefault(mileDefult);
                    dayPicker.setData(data);
                    // Setting the default to totalReturnDays selects the last day entry, which
                    // matches stopDay set above.
                    dayPicker.setDefault(dayDefult);

                    // Only the first device is used. With an empty list, the reward labels keep
                    // their layout text until a picker update rewrites them.
                    if (deviceList != null && deviceList.size() > 0) {
                        QueryInsurance.Device device = deviceList.get(0);
                        tv_deviceName.setText(device.deviceName);
                        tv_price.setText(getResources().getString(R.string.insurance_price_buss) + device.devicePrice + getResources().getString(R.string.insurance_cost_yuan));
                        // Math.round of price / 20, times 10, gives about half the price rounded
                        // to tens. For example, 1199 / 20 = 59.95, which rounds to 60, giving 600.
                        atb_price_year = (float) (Math.round(device.devicePrice / 20.0f)) * 10;
                        price_year.setText(StringUtils.getMoneyFormat(atb_price_year) + "元");

                        // These first values use the same formulas as the handler, so the panel
                        // already shows the state for the default picker positions.
                        tv_dayMoney.setText(StringUtils.getMoneyFromDouble(threshold, 2) + "元/天");
                        price_hundred.setText(StringUtils.getMoneyFromDouble(stopDay * threshold, 2) + "元");
                        // 里程：计算得出多少天。
                        price_mileage.setText(StringUtils.getMoneyFromDouble(getSaveMileDay(stopMile) * threshold, 2)
                                + "元");

                        // 合计价格
                        float total_back_s = NumberUtil.getFloatFromFloatRoundHalfUp(redPacket + atb_price_year
                                + (stopDay + getSaveMileDay(stopMile)) * threshold, 2);
                        total_back.setText("合计：" + StringUtils.getMoneyFormat(total_back_s) + "元");
                        // 获得本人的收益百分比
                        percentage.setText(NumberUtil.getFloatFromFloatRoundHalfUp(total_back_s / queryInsurance.realPrm
                                * 100, 1)
                                + "");
                    }

                    // 对比安e宝的数据修改
                    tv_insurance_money.setText(queryInsurance.realPrm + "元");
                    tv_insurance_tra_desc.setText(queryInsurance.traditionDesc);
                    // The traditional alternative is shown as 20 percent of the premium, computed
                    // as realPrm / 5. For example, 3000 gives 600.0.
                    tv_insurance_money_tra.setText(queryInsurance.realPrm + "*20%="
                            + NumberUtil.getFloatFromFloatRoundHalfUp(queryInsurance.realPrm / 5.0f, 2) + "元");
                    tv_price_mileage.setText("行驶<" + stopMile + "公里奖励");
                    tv_day.setText("停驶" + stopDay + "天奖励");

                    // The red-packet rows are hidden when there is none, but their text is still
                    // written below. The totals add redPacket either way.
                    if (redPacket <= 0) { // 隐藏红包
                        rl_red.setVisibility(View.GONE);
                        rl_red_value.setVisibility(View.GONE);
                    }
                    tv_red_value.setText(redPacket + "");
                    price_red.setText(redPacket + "元");
                    day_back_num.setText(queryInsurance.totalReturnDays+"");
                    break;
                }
                case QUERY_INSURANCE_TYPE_USER_ZJB: {
                    // The locals here shadow the fields of the same names. The handler never
                    // updates this panel, and selectPreferAtb's containers stay unbound for this
                    // type.
                    TextView tv_dayMoney = (TextView) view.findViewById(R.id.tv_dayMoney);
                    TextView tv_day_back_num = (TextView) view.findViewById(R.id.tv_day_back_num);
                    TextView tv_day_back = (TextView) view.findViewById(R.id.tv_day_back);
                    TextView tv_tip_zjb = (TextView) view.findViewById(R.id.tv_tip_zjb);
                    TextView day_num = (TextView) view.findViewById(R.id.day_num);
                    TextView price_back = (TextView) view.findViewById(R.id.price_back);
                    TextView price_red = (TextView) view.findViewById(R.id.price_red);
                    TextView total_back = (TextView) view.findViewById(R.id.total_back);
                    TextView percentage = (TextView) view.findViewById(R.id.percentage);
                    RelativeLayout rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);
                    RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
                    RelativeLayout rl_total = (RelativeLayout) view.findViewById(R.id.rl_total);
                    LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
                    TextView tv_red_value = (TextView) view.findViewById(R.id.tv_red_value);
                    tv_tip_zjb.setVisibility(View.VISIBLE);
                    tv_tip_zjb.setOnClickListener(this);
                    tv_dayMoney.setOnClickListener(this);
                    tv_dayMoney.setText(threshold + "元/天");
                    tv_red_value.setText(redPacket + "");
                    FixHeightListView fixListView_profit = (FixHeightListView) view
                            .findViewById(R.id.fixListView_profit);
                    threshold = NumberUtil.getFloatFromDoubletRoundHalfUp(queryInsurance.onedayReturnMoney, 2);
                    List<String> data = new ArrayList<String>();
                    // Without a red packet, the profit table gets a header row and one row joined
                    // by full-width commas: days, reward money and percent of premium. For
                    // example, 100 days at 2.5 with premium 3000 give 250 and 8.33 before each is
                    // converted to int.
                    if (redPacket <= 0) { // 隐藏红包
                        rl_red.setVisibility(View.GONE);
                        ll_back.setVisibility(View.GONE);
                        rl_total.setVisibility(View.GONE);
                        data.add(StringUtils.getString(this, R.string.insurance_calculation_profit_top));
                        data.add(queryInsurance.totalReturnDays + "，"
                                + NumberUtil.convertDoubleToInt(threshold * queryInsurance.totalReturnDays) + "，"
                                + NumberUtil.convertDoubleToInt((queryInsurance.onedayReturnMoney * queryInsurance.totalReturnDays)
                                        / queryInsurance.realPrm * 100));
                        fixListView_profit.setAdapter(new CalculationProfitAdapter(this, data));
                    } else {
                        // With a red packet, the summary rows replace the table. The total is
                        // round2(threshold * days) + redPacket, so 2.5 * 100 + 50 = 300. The
                        // percentage is 300 / 3000 * 100 = 10.0, kept to 2 decimals.
                        rl_back.setVisibility(View.GONE);
                        day_num.setText("不开车天数上限" + queryInsurance.totalReturnDays + "天奖励");
                        price_back.setText(NumberUtil.convertDoubleToInt(threshold * queryInsurance.totalReturnDays)
                                + "元");
                        price_red.setText(redPacket + "元");
                        float total_back_money = NumberUtil.getFloatFromDoubletRoundHalfUp(threshold
                                * queryInsurance.totalReturnDays, 2)
                                + redPacket;
                        total_back.setText("合计：" + total_back_money + "元");
                        percentage.setText((NumberUtil.getFloatFromDoubletRoundHalfUp(total_back_money
                                / queryInsurance.realPrm * 100, 2))
                                + " ");
                    }

                    tv_day_back_num.setText(queryInsurance.totalReturnDays+"");
                    tv_day_back.setText("您投保车辆奖励");
                    break;
                }
                default:
                    break;
            }
        // Every type except channel users reaches this line, so exactly one panel is appended per
        // setDeviceView call.
        ll_insurance_include.addView(view);
    }

    // 停驶天数对应的收益百分比
    private int getSavePercent(int day) {
        float money = day * queryInsurance.onedayReturnMoney;
        float total = money + Math.round(queryInsurance.deviceList.get(0).devicePrice / 2);
        return NumberUtil.convertDoubleToInt(total / queryInsurance.realPrm * 100);
    }

    /**
     * 通过里程换算停驶天数：(最高里程 - 行驶里程) / (最高里程 - 最低里程) * (总奖励天数 - 停驶天数)
     *
     * @param stopMile
     *                 行驶里程
     * @return 折算的天数
     */
    private float getSaveMileDay(int stopMile) {
        float mile = (float) (MAX_MILE - stopMile) / (MAX_MILE - MIN_MILE);
        return NumberUtil.getFloatFromFloatRoundHalfUp(mile * (queryInsurance.totalReturnDays - stopDay), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 400) {// 接收取消页面返回的数据
            finish();
        }
    }
}
