/*
 * Shows the full detail of one car insurance order and, for device-bundled products, an
 * interactive reward calculator. onCreate takes the order summary from the launching Intent and
 * starts GetInsuranceOrderInfoProtocol, which reports back through the shared handler. On success
 * the detail entity is stored and initData fills the common sections, then setDeviceView inflates
 * a panel chosen by the insurance type code and appends it to ll_insurance_include. In the
 * calculator panel two NumberPickers change stopDay and stopMile, and each change posts DAY_UPDATE
 * or MILE_UPDATE so the handler recomputes the reward rows, the total and its share of the
 * premium. Everything after initView reads entity, so it runs only after the request succeeds.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.CalculationProfitAdapter;
import com.belroria.insurance.adapter.InsuranceOrderInfoAdapter;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;
import com.belroria.insurance.entity.InsuranceOrderEntity;
import com.belroria.insurance.protocol.GetInsuranceOrderInfoProtocol;
import com.belroria.square.view.FixHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own views and as the day picker's value listener and
 * formatter; the mileage picker uses a separate anonymous listener instead.
 */
public class InsuranceOrderInfoActivity extends InsuranceFloatingViewActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter {
    private static final String TAG = "InsuranceOrderInfoActivity";
    /**
     * Product type codes compared against insurInfo.type in initData and setDeviceView. Codes 1, 2
     * and 6 share the device calculator panel, 3 and any unlisted code get the discount panel, 4
     * gets the user reward panel, and 5 and 7 get no panel.
     */
    public final int QUERY_INSURANCE_TYPE_ATB = 1;
    public final int QUERY_INSURANCE_TYPE_LOW = 2;
    public final int QUERY_INSURANCE_TYPE_UNSUPPORT = 3;
    public final int QUERY_INSURANCE_TYPE_USER_ZJB = 4;                      //租借宝
    public static final int QUERY_INSURANCE_TYPE_USER_TRIAL = 6;                      //试用
    public final int QUERY_INSURANCE_TYPE_USER_QUDAO = 5;
    public static final int QUERY_INSURANCE_TYPE_USER_GREEN = 7;

    private LinearLayout ll_tax;
    private Context mContext;
    private LinearLayout li_reset_cal;
    private TextView tv_invoice_date, tv_invoice_num;
    private TextView tv_invoice_need;


    /**
     * 标题栏
     */
    private RelativeLayout rl_title;   //标题栏
    private ImageView iv_back;        //返回

    //订单信息
    private RelativeLayout rl_order_no;    //车险+保费
    private TextView tv_order;     //车险订单号
    private TextView tv_order_id;   //车险订单编号
    private TextView tv_order_time;   //车险订单时间
    private TextView tv_drive_area;   //车险适用车辆
    private TextView tv_plate_no;   //车牌号码
    private TextView tv_car_type;  //车型
    private TextView tv_registration_day; //注册日期
    private TextView tv_engine_no; //发动机号
    private TextView tv_identity_no;//车辆识别号
    private TextView tv_deviGoodsDesc;     //签单位置
    private TextView tv_vehicleOwner_name;

    private RelativeLayout ll_insurance_top_back;
    private TextView tv_day_back;
    private TextView tv_day_back_num;
    private ImageView reset_cal;
    /**
     * Calculator rows that the handler rewrites on every picker change; they are bound only in the
     * branch for types 1, 2 and 6.
     */
    private TextView tv_day, tv_price_mileage;
    private TextView price_mileage;
    /**
     * Pickers for stop days and mileage, created only for types 1, 2 and 6.
     */
    private NumberPicker dayPicker, milePicker;
    private TextView total_back;
    private TextView price_hundred;
    private TextView percentage;

    //投保人信息
    private TextView tv_vehicleOwner_no;  //联系电话
    private TextView tv_vehicleOwner_email;//邮箱
    private TextView tv_vehicleOwner_address;  //联系地址
    private TextView tv_applicant_name;  //联系人
    private TextView tv_applicant_idCard;   //身份证号
    private TextView tv_applicant_no;  //联系电话
    private TextView tv_applicant_email; //邮箱
    private TextView tv_applicant_address; //联系地址
    private TextView tv_tip_zjb, tv_tip_zjb4;  //规则说明
    private TextView tv_insurance_money;  //保险费用
    private TextView tv_insurance_tax_money;  //保险费用
    private TextView tv_insurance_time;   //商业险时间
    private TextView tv_policy_no;
    private TextView tv_policy_tax_no;
    private TextView tv_applicant_sex;
    private TextView tv_vehicleOwner_sex;
    private TextView tv_idcard;
    private TextView tv_owner;
    private TextView tv_idCard_no;

    //商业险
    private TextView tv_insurance_taxtime;   //交强险时间
    private TextView tv_insurance_startTime;  //起保时间
    private TextView tv_insurance_stopTime;   //终保时间

    private View layout_vehicle_insurance;
    private View layout_third_party_insurance;
    private View layout_CWD;
    private View layout_traffic_insurance;
    //底部等待支付
    private RelativeLayout rl_order_info;  //底部等待支付
    private TextView tv_wait_pay;

    private ImageView iv_logo;
    private TextView tv_money_count;  //总费用
    private TextView tv_main_money;    //小计主险
    private TextView tv_business_money;  //小计商业

    private RelativeLayout rl_insurance_title, rl_registration_day;
    private RelativeLayout rl_other_title;

    private ScrollView mScrollView;
    /**
     * Message codes local to this activity. They share one switch with the protocol's result
     * codes, so they must differ from those values or the switch will not compile.
     */
    private final int SCROLLDOWN = 1111;
    private final int DAY_UPDATE = 1112;
    private final int MILE_UPDATE = 1113;
    private final int GONE = 1114;

    private RelativeLayout rl_order_bind, rl_invoice_date, rl_invoice_num;
    private TextView tv_bind_mobile;
    private LinearLayout rl_order_bind_info;

    private LinearLayout ll_insurance_include_atb, ll_insurance_include,
            li_calculation;

    /**
     * Yearly device value added to the calculator total; set from the first device's price in
     * setDeviceView and 0 until then.
     */
    private float atb_price_year;
    private FixHeightListView fixListView, fixListView1, fixListView2;


    /**
     * Mileage range bounds in km. The defaults are replaced by insurInfo.lowMile and highMile in
     * initData before setDeviceView builds the mileage list and reward formula from them.
     */
    private int MIN_MILE = 5000;
    private int MAX_MILE = 20000;

    /**
     * Initial picker positions: dayDefult becomes totalReturnDays and mileDefult an index into
     * arrayMile, both set in setDeviceView.
     */
    private int dayDefult = 100;
    private int mileDefult = 5;

    private ArrayList<String> data, dataMile;
    /**
     * Mileage picker labels, one per 1000 km step from MIN_MILE plus MAX_MILE as the final entry;
     * picker values are indices into this array.
     */
    private String[] arrayMile;
    /**
     * Red packet amount from insurInfo, added to every total; zero or less hides its rows but
     * still enters the sums.
     */
    private int redPacket = 0;
    /**
     * Current calculator selections: stopDay is the day picker value and stopMile the kilometres
     * chosen on the mileage picker. The handler reads both on every update.
     */
    private int stopDay = 100;
    private int stopMile = 20000;

    /**
     * Created with the activity on the main thread, so protocol results and update messages all
     * run on the UI thread and may touch views directly. SUCCESS must arrive before any message
     * that reads entity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GetInsuranceOrderInfoProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Storing the entity first matters: initData, setDeviceView and getSaveMileDay
                    // all read this field.
                    entity = (InsuranceOrderDetailEntity) msg.obj;
                    initData();
                    break;
                case GetInsuranceOrderInfoProtocol.FAIL:
                case GetInsuranceOrderInfoProtocol.ERROR:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(InsuranceOrderInfoActivity.this, "获取订单详情失败！");
                    // Without the detail entity the page cannot render, so it closes after the
                    // toast.
                    finish();
                    break;
                // Posted one second after the calculator panel is built, collapsing the reset
                // panel so the picker area starts hidden.
                case GONE:
                    li_reset_cal.setVisibility(View.GONE);
                    break;
                // Posted with a 100 ms delay from the reset toggle, letting the new visibility
                // take effect before scrolling to the bottom.
                case SCROLLDOWN:
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case DAY_UPDATE:
                    tv_day.setText("停驶" + stopDay + "天奖励");
                    // Day reward is stopDay times threshold; 40 days at 1.5 per day shows 60.00.
                    price_hundred.setText(StringUtils.getMoneyFromDouble(stopDay * threshold, 2) + "元");
                    //消费占比
                    float totalBack = NumberUtil.getFloatFromFloatRoundHalfUp(redPacket + atb_price_year + (stopDay + getSaveMileDay(stopMile)) * threshold, 2);
                    total_back.setText("合计：" + StringUtils.getMoneyFormat(totalBack) + "元");
                    // Share of the commercial premium (type1sum + type2sum rounded to 2 places)
                    // that the total represents, to 1 decimal; 434 over 3000 shows 14.5.
                    percentage.setText(NumberUtil.getFloatFromFloatRoundHalfUp((totalBack / NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2)) * 100, 1) + "");
                    break;
                // Recomputes the same total and percentage as DAY_UPDATE because the mileage
                // reward feeds into them too; the two branches must stay in step.
                case MILE_UPDATE:
                    tv_price_mileage.setText("行驶<" + stopMile + "公里奖励");
                    // Mileage reward is the days credited by getSaveMileDay for the chosen mileage
                    // times threshold.
                    price_mileage.setText(StringUtils.getMoneyFromDouble(getSaveMileDay(stopMile) * threshold, 2) + "元");
                    //消费占比
                    float totalBack1 = NumberUtil.getFloatFromFloatRoundHalfUp(redPacket + atb_price_year + (stopDay + getSaveMileDay(stopMile)) * threshold, 2);
                    total_back.setText("合计：" + StringUtils.getMoneyFormat(totalBack1) + "元");
                    percentage.setText(NumberUtil.getFloatFromFloatRoundHalfUp((totalBack1 / NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2)) * 100, 1) + "");
                    break;
                default:
                    break;
            }
        }
    };


    private float threshold;
    /**
     * Detail returned by the request; null until SUCCESS arrives.
     */
    private InsuranceOrderDetailEntity entity;
    private InsuranceOrderEntity orderInfo;
    private String desc;
    private String descMile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_insurance_order_info);
        // The order summary under key "orderInfo" supplies the order id for the request plus the
        // status, payment action and order time shown later, so the Intent must carry it.
        this.orderInfo = getIntent().getParcelableExtra("orderInfo");
        initView();
        progressDialog.setMessage("正在获取订单详情，请稍候...");
        progressDialog.show();
        // Requests the detail for the current user and this order; the handler then receives
        // SUCCESS with the entity in msg.obj, or FAIL or ERROR.
        new GetInsuranceOrderInfoProtocol(UserDao.getUser().userid + "", "t", orderInfo.getSysOrderId(), handler).execute();
    }

    /**
     * Only looks up views and attaches the fixed click listeners; calculator views are absent
     * because they live in the panel inflated later by setDeviceView.
     */
    private void initView() {
        //标题栏
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        //车险订单信息
        rl_order_no = (RelativeLayout) findViewById(R.id.rl_order_no);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_drive_area = (TextView) findViewById(R.id.tv_drive_area);
        tv_plate_no = (TextView) findViewById(R.id.tv_plate_no);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);
        tv_engine_no = (TextView) findViewById(R.id.tv_engine_no);
        tv_identity_no = (TextView) findViewById(R.id.tv_identity_no);
        tv_deviGoodsDesc = (TextView) findViewById(R.id.tv_deviGoodsDesc);
        tv_vehicleOwner_name = (TextView) findViewById(R.id.tv_vehicleOwner_name);
        ll_insurance_top_back = (RelativeLayout) findViewById(R.id.ll_insurance_top_back);
        rl_order_bind = (RelativeLayout) findViewById(R.id.rl_order_bind);
        rl_invoice_date = (RelativeLayout) findViewById(R.id.rl_invoice_date);
        rl_invoice_num = (RelativeLayout) findViewById(R.id.rl_invoice_num);
        rl_registration_day = (RelativeLayout) findViewById(R.id.rl_registration_day);
        rl_insurance_title = (RelativeLayout) findViewById(R.id.rl_insurance_title);
        rl_other_title = (RelativeLayout) findViewById(R.id.rl_other_title);
        tv_idCard_no = (TextView) findViewById(R.id.tv_idCard_no);
        tv_invoice_num = (TextView) findViewById(R.id.tv_invoice_num);
        tv_invoice_need = (TextView) findViewById(R.id.tv_invoice_need);
        tv_invoice_date = (TextView) findViewById(R.id.tv_invoice_date);
        //被保车辆所有人信息
        tv_vehicleOwner_no = (TextView) findViewById(R.id.tv_vehicleOwner_no);
        tv_vehicleOwner_email = (TextView) findViewById(R.id.tv_vehicleOwner_email);
        tv_vehicleOwner_address = (TextView) findViewById(R.id.tv_vehicleOwner_address);
        //投保人信息
        tv_applicant_name = (TextView) findViewById(R.id.tv_applicant_name);
        tv_applicant_idCard = (TextView) findViewById(R.id.tv_applicant_idCard);
        tv_applicant_no = (TextView) findViewById(R.id.tv_applicant_no);
        tv_applicant_email = (TextView) findViewById(R.id.tv_applicant_email);
        tv_applicant_address = (TextView) findViewById(R.id.tv_applicant_address);
        //车险计算底部支付信息
        rl_order_info = (RelativeLayout) findViewById(R.id.rl_order_info);
        tv_wait_pay = (TextView) findViewById(R.id.tv_wait_pay);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_money_count = (TextView) findViewById(R.id.tv_money_count);
        tv_owner = (TextView) findViewById(R.id.tv_owner);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_main_money = (TextView) findViewById(R.id.tv_main_money);
        tv_business_money = (TextView) findViewById(R.id.tv_business_money);
        tv_registration_day = (TextView) findViewById(R.id.tv_registration_day);
        tv_vehicleOwner_sex = (TextView) findViewById(R.id.tv_vehicleOwner_sex);
        tv_policy_no = (TextView) findViewById(R.id.tv_policy_no);
        tv_policy_tax_no = (TextView) findViewById(R.id.tv_policy_tax_no);
        tv_tip_zjb4 = (TextView) findViewById(R.id.tv_tip_zjb4);
        tv_applicant_sex = (TextView) findViewById(R.id.tv_applicant_sex);
        //交强n险信息
        tv_insurance_tax_money = (TextView) findViewById(R.id.tv_insurance_tax_money);
        tv_insurance_money = (TextView) findViewById(R.id.tv_insurance_money);
        tv_insurance_time = (TextView) findViewById(R.id.tv_insurance_time);
        tv_day_back = (TextView) findViewById(R.id.tv_day_back);
        tv_insurance_taxtime = (TextView) findViewById(R.id.tv_insurance_taxtime);
        tv_tip_zjb = (TextView) findViewById(R.id.tv_tip_zjb);
        ll_tax = (LinearLayout) findViewById(R.id.ll_tax);
        rl_order_bind_info = (LinearLayout) findViewById(R.id.rl_order_bind_info);

        ll_insurance_include_atb = (LinearLayout) findViewById(R.id.ll_insurance_include_atb);
        ll_insurance_include = (LinearLayout) findViewById(R.id.ll_insurance_include);
        li_calculation = (LinearLayout) findViewById(R.id.li_calculation);
        //listview
        fixListView = (FixHeightListView) findViewById(R.id.fixListView);
        fixListView1 = (FixHeightListView) findViewById(R.id.fixListView1);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        iv_back.setOnClickListener(this);
        tv_tip_zjb.setOnClickListener(this);
        tv_tip_zjb4.setOnClickListener(this);
        tv_bind_mobile = (TextView) findViewById(R.id.tv_bind_mobile);
        // The two section titles are made visible only when isZjb returns false; otherwise they
        // keep the layout's own visibility.
        if (!Deeper.isZjb()) {
            rl_insurance_title.setVisibility(View.VISIBLE);
            rl_other_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the common order sections from entity and orderInfo, then hands off to setDeviceView;
     * it runs once per successful request.
     */
    public void initData() {
        // Main-kind and other-kind coverage items go to two separate lists, each with its own
        // adapter.
        fixListView.setAdapter(new InsuranceOrderInfoAdapter(this, entity.getInsurInfo().getMainKindItem()));
        fixListView1.setAdapter(new InsuranceOrderInfoAdapter(this, entity.getInsurInfo().getOtherKindItem()));

        // A zero type3sum means no compulsory traffic part, so the whole tax block is hidden;
        // otherwise its two included rows get the traffic premium and the tax on two slightly
        // different background shades.
        if (entity.type3sum == 0) {
            ll_tax.setVisibility(View.GONE);
        } else {
            tv_insurance_tax_money.setText(StringUtils.getMoneyFromDouble(entity.type3sum, 2) + getString(R.string.insurance_cost_yuan));
            tv_policy_tax_no.setText(entity.policyNoTraff);
            View view_tra = findViewById(R.id.view_tra);
            view_tra.setBackgroundColor(Color.rgb(248, 251, 254));
            TextView tv_name = (TextView) view_tra.findViewById(R.id.tv_name);
            TextView tv_prem = (TextView) view_tra.findViewById(R.id.tv_prem);
            tv_name.setText(getResources().getString(R.string.insurance_tra));
            tv_prem.setText(StringUtils.getMoneyFromDouble(entity.traRealPrm, 2) + getString(R.string.insurance_cost_yuan));

            View view_tax = findViewById(R.id.view_tax);
            view_tax.setBackgroundColor(Color.rgb(243, 246, 249));
            TextView tv_tax_name = (TextView) view_tax.findViewById(R.id.tv_name);
            TextView tv_tax_prem = (TextView) view_tax.findViewById(R.id.tv_prem);
            tv_tax_name.setText(getResources().getString(R.string.insurance_tax));
            tv_tax_prem.setText(StringUtils.getMoneyFromDouble(entity.taxRealPrm, 2) + getString(R.string.insurance_cost_yuan));
        }


        View box = findViewById(R.id.li_adb);
        TextView box_name = (TextView) box.findViewById(R.id.tv_name);
        TextView box_prem = (TextView) box.findViewById(R.id.tv_prem);
        // The bundled-device row in li_adb is filled only for types 1, 2 and 6, which also record
        // the first desc for the rule dialog; types 3, 4, 5 and 7 hide its container, and any
        // other code leaves it as the layout defines it.
        switch (entity.getInsurInfo().type) {
            case QUERY_INSURANCE_TYPE_ATB:
            case QUERY_INSURANCE_TYPE_LOW:
            case QUERY_INSURANCE_TYPE_USER_TRIAL:
                if (entity.getInsurInfo().descList != null && entity.getInsurInfo().descList.size() > 0) {
                    box_name.setText(entity.getInsurInfo().descList.get(0).deviceName);
                    desc = entity.getInsurInfo().descList.get(0).desc;
                }
                box_prem.setText("保险期间免费使用");
                break;
            case QUERY_INSURANCE_TYPE_UNSUPPORT:
            case QUERY_INSURANCE_TYPE_USER_ZJB:
            case QUERY_INSURANCE_TYPE_USER_QUDAO:
            case QUERY_INSURANCE_TYPE_USER_GREEN:
                ll_insurance_include_atb.setVisibility(View.GONE);
                break;
        }

        //车险订单信息
        tv_order_id.setText(orderInfo.getSysOrderId());
        // Status mapping: 9 or 10 issued; below 6, or 6 with payAction 0, unpaid with a countdown;
        // 6 with payAction 2, or 7, payment failed; 6 with payAction 1, processing; 8, paid and
        // awaiting issuance. Any other combination keeps the layout's text.
        if (orderInfo.getStat() == 9 || orderInfo.getStat() == 10) {
            tv_wait_pay.setText("出单成功");
        } else if ((orderInfo.getStat() < 6) || (orderInfo.getStat() == 6 && orderInfo.getPayAction() == 0)) {
            // Time left is order time + 24 h − now. An order placed 3 h 20 min ago gives 20 h 40
            // min, shown as 20小时40分; once 24 h have passed the value is negative and the timeout
            // text appears.
            long distanceTime = DateUtil.getLong(orderInfo.getSysOrderTime()) - System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            if (distanceTime < 0) {
                tv_wait_pay.setText("支付超时，请重新投保");
            } else {
                long hour = distanceTime / 1000 / 60 / 60;
                long min = distanceTime / 1000 / 60 % 60;
                tv_wait_pay.setText("剩余支付时间：" + hour + "小时" + min + "分");
            }
        } else if ((orderInfo.getStat() == 6 && orderInfo.getPayAction() == 2) || orderInfo.getStat() == 7) {
            tv_wait_pay.setText("支付失败！请再次尝试支付");
        } else if (orderInfo.getStat() == 6 && orderInfo.getPayAction() == 1) {
            tv_wait_pay.setText("订单正在处理，请稍后查询");
        } else if (orderInfo.getStat() == 8) {
            tv_wait_pay.setText("支付成功，等待出单");
        }
        // Drops the last three characters of the order time string; a string shorter than three
        // characters would throw StringIndexOutOfBoundsException.
        tv_order_time.setText("下单：" + orderInfo.getSysOrderTime().substring(0, orderInfo.getSysOrderTime().length() - 3));

        tv_drive_area.setText(entity.vehicle.cityName);
        tv_deviGoodsDesc.setText(entity.deviGoodsDesc);
        tv_idcard.setText(entity.vehicle.idcard);
        tv_owner.setText(entity.vehicle.name);
        tv_plate_no.setText(entity.getVehicle().getPlate());
        // A plate of "*-*" marks a car without a plate yet: the registration date row is hidden
        // and a note is appended to the plate text.
        if ("*-*".equals(entity.getVehicle().getPlate())) {
            rl_registration_day.setVisibility(View.GONE);
            tv_plate_no.setText(entity.getVehicle().getPlate() + "(新车未上牌)");
        }
        tv_engine_no.setText(entity.getVehicle().getEngineNo());
        tv_identity_no.setText(entity.getVehicle().getVIN());

        tv_insurance_time.setText(DateUtil.getYMDString(DateUtil.getLong(entity.getInsurInfo().insurBeginTime)) + " 0时 - " + DateUtil.getYMDString(DateUtil.getLong(entity.getInsurInfo().insurEndTime)) + " 24时");
        tv_insurance_taxtime.setText(DateUtil.getYMDString(DateUtil.getLong(entity.getInsurInfo().traffBeginTime)) + " 0时 - " + DateUtil.getYMDString(DateUtil.getLong(entity.getInsurInfo().traffEndTime)) + " 24时");
        tv_vehicleOwner_name.setText(entity.getInsured().getName());
        tv_car_type.setText(entity.modelDesc);
        tv_registration_day.setText(entity.getVehicle().regDate);
        // Only the exact value "F" shows 女 and every other value shows 男; equals is called on sex,
        // so it must not be null.
        tv_vehicleOwner_sex.setText(entity.getInsured().sex.equals("F") ? "女" : "男");
        // Commercial premium, type1sum + type2sum rounded to 2 places. Zero or less hides the
        // calculation area and ll_insurance_include, which is also where setDeviceView later adds
        // its panel.
        float busMoney = NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2);
        tv_insurance_money.setText(busMoney + getString(R.string.insurance_cost_yuan));
        if (busMoney <= 0) {
            li_calculation.setVisibility(View.GONE);
            ll_insurance_include.setVisibility(View.GONE);
        }
        tv_policy_no.setText(entity.policyNo);
        tv_idCard_no.setText(entity.getInsured().getCredentialNo());
        //被保险人
        tv_vehicleOwner_address.setText(entity.getInsured().getAddress());
        tv_vehicleOwner_no.setText(entity.getInsured().getMobile());
        tv_vehicleOwner_email.setText(entity.getInsured().getEmail());
        //投保人
        tv_applicant_name.setText(entity.getApplicant().getName());
        tv_applicant_idCard.setText(entity.getApplicant().getCredentialNo());
        tv_applicant_no.setText(entity.getApplicant().getMobile());
        tv_applicant_email.setText(entity.getApplicant().getEmail());
        tv_applicant_address.setText(entity.getApplicant().getAddress());
        tv_applicant_sex.setText(entity.getApplicant().getSex());
        //金额
        tv_money_count.setText("合计: " + NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum + entity.type3sum, 2) + "元");
        tv_main_money.setText("小计: " + NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum, 2) + "元");
        tv_business_money.setText("小计: " + NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type2sum, 2) + "元");
        mScrollView.smoothScrollTo(0, 20);
        //绑定手机号码
        String mobile = entity.getBindMobileNo();
        // Numbers shorter than 7 characters show as empty. Characters 3 to 6 are masked at that
        // position only.
        tv_bind_mobile.setText((mobile.length() < 7) ? "" : mobile.substring(0, 3) + "****" + mobile.substring(7));
        //租借宝起保区间
        MIN_MILE = entity.getInsurInfo().lowMile;
        MAX_MILE = entity.getInsurInfo().highMile;
        //发票日期
        if (StringUtils.isValid(entity.getInsurInfo().cert_date)) {
            tv_invoice_date.setText(entity.getInsurInfo().cert_date);
        } else rl_invoice_date.setVisibility(View.GONE);
        //发票号码
        if (StringUtils.isValid(entity.getInsurInfo().cert_code)) {
            tv_invoice_num.setText(entity.getInsurInfo().cert_code);
        } else rl_invoice_num.setVisibility(View.GONE);
        // Only needInvoice equal to 1 counts as wanting an invoice; any other value shows the
        // opposite text.
        if (1 == entity.needInvoice)
            tv_invoice_need.setText("开具发票");
        else
            tv_invoice_need.setText("不开具发票");
        // Called last so the product panel is built after the mileage bounds and the common views
        // are in place.
        setDeviceView();
    }

    /**
     * 不同产品的展示效果
     */
    private void setDeviceView() {
        // Two switches on the same type: the first picks and prepares the panel layout, the second
        // fills the type-specific parts. Types 5 and 7 return from the first switch, so no panel
        // is added and the second switch never runs for them.
        int type = entity.getInsurInfo().type;
        MyLog.d(TAG, "type:" + type);
        redPacket = entity.getInsurInfo().redPacket;

        // Both start hidden; only the type 4 branch shows tv_tip_zjb4 again, and
        // ll_insurance_top_back stays hidden for every type.
        tv_tip_zjb4.setVisibility(View.GONE);
        ll_insurance_top_back.setVisibility(View.GONE);
        View view = null;
        switch (type) {
            case QUERY_INSURANCE_TYPE_ATB:
            case QUERY_INSURANCE_TYPE_LOW:
            case QUERY_INSURANCE_TYPE_USER_TRIAL:
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_order_info_zjb, null);
                break;
            case QUERY_INSURANCE_TYPE_UNSUPPORT:
                rl_order_bind.setVisibility(View.GONE);//绑定手机
                rl_order_bind_info.setVisibility(View.GONE);
                // Discount panel: shows the commercial premium and a line of the form
                // premium*discount=product, e.g. a premium of 3000.0 with discount 0.85 yields
                // "3000.0*0.85=" followed by 2550 as formatted by floatTwo and the currency
                // suffix.
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_normal, null);
                TextView tv_realPrm = (TextView) view.findViewById(R.id.tv_realPrm);
                TextView tv_profit = (TextView) view.findViewById(R.id.tv_profit);
                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                if (entity.getInsurInfo().descList != null && entity.getInsurInfo().descList.size() > 0
                        && entity.getInsurInfo().descList.get(0).desc != null) {
                    tv_desc.setText(entity.getInsurInfo().descList.get(0).desc);
                }
                tv_realPrm.setText(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) + getResources().getString(R.string.insurance_cost_yuan));
                tv_profit.setText(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) + "*" + entity.discount + "=" +
                        NumberFormatUtils.floatTwo(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) * entity.discount) + getResources().getString(R.string.insurance_cost_yuan));
                break;
            case QUERY_INSURANCE_TYPE_USER_ZJB:   //用户的车险产品
                rl_order_bind.setVisibility(View.GONE);//绑定手机
                rl_order_bind_info.setVisibility(View.GONE);
                tv_tip_zjb4.setVisibility(View.VISIBLE);
                if (entity.getInsurInfo().descList != null && entity.getInsurInfo().descList.size() > 0) {
                    // Stores the rule text that tv_tip_zjb and tv_tip_zjb4 open in onClick.
                    desc = entity.getInsurInfo().descList.get(0).desc;
                }
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_user, null);
                break;
            case QUERY_INSURANCE_TYPE_USER_GREEN:
            case QUERY_INSURANCE_TYPE_USER_QUDAO:
                rl_order_bind.setVisibility(View.GONE);//绑定手机
                rl_order_bind_info.setVisibility(View.GONE);
                return;
            default:
                rl_order_bind.setVisibility(View.GONE);//绑定手机
                rl_order_bind_info.setVisibility(View.GONE);
                // Any unlisted type code gets the same discount panel as type 3.
                view = LayoutInflater.from(this).inflate(R.layout.view_insurance_calculation_normal, null);
                TextView tv_realPrm1 = (TextView) view.findViewById(R.id.tv_realPrm);
                TextView tv_profit1 = (TextView) view.findViewById(R.id.tv_profit);
                TextView tv_desc1 = (TextView) view.findViewById(R.id.tv_desc);
                if (entity.getInsurInfo().descList != null && entity.getInsurInfo().descList.size() > 0) {
                    tv_desc1.setText(entity.getInsurInfo().descList.get(0).desc);
                }
                tv_realPrm1.setText(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) + getResources().getString(R.string.insurance_cost_yuan));
                tv_profit1.setText(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) + "*" + entity.discount + "=" +
                        NumberFormatUtils.floatTwo(NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2) * entity.discount) + getResources().getString(R.string.insurance_cost_yuan));
                break;
        }
        final List<InsuranceOrderDetailEntity.DescBean> deviceList = entity.getInsurInfo().descList;
        // Daily reward amount rounded to 2 places; every reward below is a number of days times
        // this value.
        threshold = NumberUtil.getFloatFromDoubletRoundHalfUp(entity.getInsurInfo().onedayReturnMoney, 2);
        switch (type) {
            case QUERY_INSURANCE_TYPE_ATB:
            case QUERY_INSURANCE_TYPE_LOW:
            case QUERY_INSURANCE_TYPE_USER_TRIAL: {
                TextView day_back_num = (TextView) view.findViewById(R.id.day_back_num);
                TextView tv_deviceName = (TextView) view.findViewById(R.id.tv_deviceName);
                TextView tv_price = (TextView) view.findViewById(R.id.tv_price);

                LinearLayout li_atb = (LinearLayout) view.findViewById(R.id.li_atb);
                li_atb.setVisibility(View.GONE);
                TextView price_year = (TextView) view.findViewById(R.id.price_year);
                total_back = (TextView) view.findViewById(R.id.total_back);

                TextView tv_dayMoney = (TextView) view.findViewById(R.id.tv_dayMoney);
                TextView tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
                TextView view1 = (TextView) view.findViewById(R.id.tv_tip_red);
                RelativeLayout rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);
                RelativeLayout rl_red_value = (RelativeLayout) view.findViewById(R.id.rl_red_value);
                TextView tv_red_value = (TextView) view.findViewById(R.id.tv_red_value);
                TextView price_red = (TextView) view.findViewById(R.id.price_red);
                tv_day = (TextView) view.findViewById(R.id.tv_day);
                price_mileage = (TextView) view.findViewById(R.id.price_mileage);
                tv_price_mileage = (TextView) view.findViewById(R.id.tv_price_mileage);
                price_hundred = (TextView) view.findViewById(R.id.price_hundred);
                li_reset_cal = (LinearLayout) view.findViewById(R.id.li_reset_cal);
                reset_cal = (ImageView) view.findViewById(R.id.reset_cal);
                percentage = (TextView) view.findViewById(R.id.percentage);

                // Collapses li_reset_cal one second after the build, through the handler's GONE
                // case.
                handler.sendEmptyMessageDelayed(GONE, 1000);
                tv_dayMoney.setOnClickListener(this);
                tv_mileage.setOnClickListener(this);
                reset_cal.setOnClickListener(this);
                li_reset_cal.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //让ScrollView不拦截ListView和Button的事件
                        li_reset_cal.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                });
                // The day picker starts at the full number of return days, which makes the
                // mileage-saved days zero until the user lowers it, because getSaveMileDay
                // multiplies by totalReturnDays − stopDay.
                dayDefult = entity.getInsurInfo().totalReturnDays;
                stopDay = dayDefult;

                dataMile = new ArrayList<>();
                // Builds one label per 1000 km from MIN_MILE up to but not including MAX_MILE,
                // then appends MAX_MILE. Bounds 5000 and 20000 give 5000, 6000, …, 19000, 20000,
                // sixteen entries at indices 0 to 15; bounds 5000 and 12500 end with 12000, 12500.
                for (int i = MIN_MILE; i < MAX_MILE; i += 1000) {
                    dataMile.add(i + "");
                }
                dataMile.add(MAX_MILE + "");

                arrayMile = dataMile.toArray(new String[dataMile.size()]);
                dayPicker = (NumberPicker) view.findViewById(R.id.day_num);
                dayPicker.setOnValueChangedListener(this);
                dayPicker.setFormatter(this);
                // Values are plain day counts from 0 to totalReturnDays, shown two-digit padded by
                // format. Wrapping is off so the wheel stops at both ends, and blocked descendant
                // focus keeps the picker's text from being edited by keyboard.
                dayPicker.setMaxValue(entity.getInsurInfo().totalReturnDays);
                dayPicker.setMinValue(0);
                dayPicker.setValue(dayDefult);

                dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                dayPicker.setWrapSelectorWheel(false);

                milePicker = (NumberPicker) view.findViewById(R.id.mileage_num);
                // This picker's values are indices into arrayMile, not kilometres; the listener
                // below maps the index back.
                milePicker.setDisplayedValues(arrayMile);
                milePicker.setMinValue(0);
                milePicker.setMaxValue(arrayMile.length - 1);
                // The default index is where 20000 km would sit in a list starting at MIN_MILE, 15
                // for MIN_MILE 5000. A 5000 to 12500 range has last index 8, so 15 is clamped to 8
                // and stopMile becomes 12500; when the index fits, stopMile keeps its current
                // value, 20000 on first build.
                mileDefult = ((20000 - MIN_MILE) / 1000);
                // When MAX_MILE is below 20000 the last entry is used and stopMile follows it.
                if (mileDefult >= arrayMile.length - 1) {
                    mileDefult = arrayMile.length - 1;
                    stopMile = MAX_MILE;
                }

                milePicker.setValue(mileDefult);
                milePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                milePicker.setWrapSelectorWheel(false);

                milePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The two ends map straight to the bounds; middle indices parse their
                        // label, falling back to 20000 if parsing fails.
                        if (newVal == 0) {
                            stopMile = MIN_MILE;
                        } else if (newVal == dataMile.size() - 1) {
                            stopMile = MAX_MILE;
                        } else {
                            stopMile = NumberUtil.parseInt(dataMile.get(newVal), 20000);
                        }

                        // Only the mileage rows and totals need refreshing here, since stopDay is
                        // unchanged.
                        handler.sendEmptyMessage(MILE_UPDATE);
                    }
                });

                // Without a device entry, atb_price_year keeps its previous value and the reward
                // rows keep the layout's text until a picker change triggers an update.
                if (deviceList != null && deviceList.size() > 0) {
                    InsuranceOrderDetailEntity.DescBean device = deviceList.get(0);
                    tv_deviceName.setText(device.deviceName);
                    tv_price.setText(getResources().getString(R.string.insurance_price_buss) + device.devicePrice + getResources().getString(R.string.insurance_cost_yuan));

                    // Yearly device value is half the price rounded to the nearest 10: a price of
                    // 599 gives 599 / 20 = 29.95, rounded to 30, times 10 = 300.
                    atb_price_year = Math.round(device.devicePrice / 20f) * 10;
                    price_year.setText(StringUtils.getMoneyFormat(atb_price_year) + "元");

                    tv_dayMoney.setText(StringUtils.getMoneyFromDouble(threshold, 2) + "元/天");
                    price_hundred.setText(StringUtils.getMoneyFromDouble(stopDay * threshold, 2) + "元");
                    price_mileage.setText(StringUtils.getMoneyFromDouble(getSaveMileDay(stopMile) * threshold, 2) + "元");

                    //消费占比
                    float totalBack = NumberUtil.getFloatFromFloatRoundHalfUp(redPacket + atb_price_year + (stopDay + getSaveMileDay(stopMile)) * threshold, 2);
                    total_back.setText("合计：" + StringUtils.getMoneyFormat(totalBack) + "元");
                    percentage.setText(NumberUtil.getFloatFromFloatRoundHalfUp((totalBack / NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2)) * 100, 1) + "");
                }
                tv_price_mileage.setText("行驶<" + stopMile + "公里奖励");
                tv_day.setText("停驶" + stopDay + "天奖励");
                // The red packet rows are hidden at zero or less, but the amount still enters
                // every total.
                if (redPacket <= 0) {
                    rl_red.setVisibility(View.GONE);
                    rl_red_value.setVisibility(View.GONE);
                }
                tv_red_value.setText(redPacket + "");
                price_red.setText(redPacket + "元");
                day_back_num.setText(entity.getInsurInfo().totalReturnDays + "");


                break;
            }
            // User product panel: a fixed reward for the full totalReturnDays with no pickers. Its
            // TextViews are locals that shadow the fields, so the handler's update cases never
            // touch this panel.
            case QUERY_INSURANCE_TYPE_USER_ZJB: {
                final TextView tv_dayMoney = (TextView) view.findViewById(R.id.tv_dayMoney);

                final TextView tv_tip_zjb = (TextView) view.findViewById(R.id.tv_tip_zjb);
                TextView day_num = (TextView) view.findViewById(R.id.day_num);
                TextView price_back = (TextView) view.findViewById(R.id.price_back);
                TextView price_red = (TextView) view.findViewById(R.id.price_red);
                TextView total_back = (TextView) view.findViewById(R.id.total_back);
                TextView percentage = (TextView) view.findViewById(R.id.percentage);
                RelativeLayout rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);
                RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
                RelativeLayout rl_total = (RelativeLayout) view.findViewById(R.id.rl_total);
                LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.ll_back);

                final TextView tv_red_value = (TextView) view.findViewById(R.id.tv_red_value);
                tv_day_back_num = (TextView) view.findViewById(R.id.tv_day_back_num);

                tv_tip_zjb.setVisibility(View.VISIBLE);
                tv_tip_zjb.setOnClickListener(this);
                tv_dayMoney.setOnClickListener(this);
                tv_dayMoney.setText(threshold + "元/天");
                tv_red_value.setText(redPacket + "");

                FixHeightListView fixListView_profit = (FixHeightListView) view.findViewById(R.id.fixListView_profit);
                threshold = NumberUtil.getFloatFromDoubletRoundHalfUp(entity.getInsurInfo().onedayReturnMoney, 2);
                List<String> data = new ArrayList<>();
                // Without a red packet the reward appears as one table row under a header row,
                // formatted "days，amount，percent" in whole numbers. Example: 100 days at 1.5 per
                // day against a 3000 premium gives 100，150，5.
                if (redPacket <= 0) {
                    rl_red.setVisibility(View.GONE);
                    ll_back.setVisibility(View.GONE);
                    rl_total.setVisibility(View.GONE);

                    data.add(StringUtils.getString(this, R.string.insurance_calculation_profit_top));
                    data.add(entity.getInsurInfo().totalReturnDays + "，" + NumberUtil.convertDoubleToInt(threshold * entity.getInsurInfo().totalReturnDays) + "，" + NumberUtil.convertDoubleToInt(((threshold * entity.getInsurInfo().totalReturnDays) / NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2)) * 100));
                    fixListView_profit.setAdapter(new CalculationProfitAdapter(this, data));
                } else {
                    // With a red packet the total is the rounded day reward plus redPacket, and
                    // its share of the premium is shown to 2 decimals: 150 + 50 over 3000 gives
                    // 6.67.
                    rl_back.setVisibility(View.GONE);
                    day_num.setText("不开车天数上限" + entity.getInsurInfo().totalReturnDays + "天奖励");
                    price_back.setText(NumberUtil.convertDoubleToInt(threshold * entity.getInsurInfo().totalReturnDays) + "元");
                    price_red.setText(redPacket + "元");
                    float total = (NumberUtil.getFloatFromDoubletRoundHalfUp(threshold * entity.getInsurInfo().totalReturnDays, 2)) + redPacket;
                    total_back.setText("合计：" + total + "元");
                    percentage.setText(NumberUtil.getFloatFromDoubletRoundHalfUp((total / NumberUtil.getFloatFromDoubletRoundHalfUp(entity.type1sum + entity.type2sum, 2)) * 100, 2) + " ");
                }

                tv_day_back_num.setText(entity.getInsurInfo().totalReturnDays + "");
                tv_day_back.setText("您投保车辆奖励");
                break;
            }
        }

        // Reached by every type except 5 and 7, which returned earlier and add nothing.
        ll_insurance_include.addView(view);
    }

    /**
     * Days credited for driving less than MAX_MILE: the unused fraction of the mileage range times
     * the days not already claimed by stopDay, rounded to 2 places. Example: range 5000 to 20000,
     * stopMile 11000, totalReturnDays 100, stopDay 40 gives (9000 / 15000) × 60 = 36.00. At
     * stopMile equal to MAX_MILE or stopDay equal to totalReturnDays it is 0.
     */
    private float getSaveMileDay(int stopMile) {
        return NumberUtil.getFloatFromFloatRoundHalfUp(((float) (MAX_MILE - stopMile) / (MAX_MILE - MIN_MILE)) * (entity.getInsurInfo().totalReturnDays - stopDay), 2);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from both the activity layout and the inflated panel, so the panel's
        // tv_tip_zjb shares a case with the activity view of the same id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_tip_zjb:
            case R.id.tv_tip_zjb4:
                // desc is set only for types 1, 2, 6 and 4, in initData and setDeviceView; for
                // other types it is still null when this dialog opens.
                DialogUtil.showToastDialog(this, "规则说明", desc);
                break;

            case R.id.tv_mileage:
                DialogUtil.showToastDialog(this, "规则说明", entity.getInsurInfo().getMileRule());
                break;
            case R.id.tv_dayMoney:
                // Explains the daily amount as totalReturnMoney/365; the figure printed after the
                // equals sign is threshold, which comes from onedayReturnMoney.
                DialogUtil.showTipDialog(this, "温馨提示",
                        getString(R.string.insurance_calculation_return_tip) + entity.getInsurInfo().totalReturnMoney
                                + "元" + getString(R.string.insurance_calculation_day_return) + entity.getInsurInfo().totalReturnMoney
                                + "/365=" + threshold + "元" + getString(R.string.insurance_calculation_tip));
                break;

            case R.id.reset_cal:  //切换不同的图片
                // The scroll message is posted on both opening and closing.
                handler.sendEmptyMessageDelayed(SCROLLDOWN, 100);
                // Opening swaps to the up arrow and shows the picker panel; closing hides it and
                // restores the reset icon.
                if (li_reset_cal.getVisibility() != View.VISIBLE) {
                    reset_cal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_calcul_up));
                    li_reset_cal.setVisibility(View.VISIBLE);
                    dayPicker.setVisibility(View.VISIBLE);
                } else {
                    li_reset_cal.setVisibility(View.GONE);
                    reset_cal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_calcul_reset));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Day picker only. Changing stop days alters the day reward and, through totalReturnDays −
     * stopDay in getSaveMileDay, the mileage reward, so both updates are queued, day first.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        stopDay = newVal;
        handler.sendEmptyMessage(DAY_UPDATE);
        handler.sendEmptyMessage(MILE_UPDATE);
    }

    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
