/*
 * Lets the user review and change an insurance quote request, then sends it for recalculation. It
 * loads the vehicle query and car entity from InsuranceDao, fills the coverage lists and the car
 * model choice, and sets start dates for commercial and compulsory cover before it calls
 * QueryInsuranceCostProtocol. Changing the commercial start date or the car sends
 * GetSchemeProtocol; on success the lists are reloaded, and on failure the dates roll back. Both
 * protocols report to one shared handler. A successful quote is stored in InsuranceDao and opens
 * CalculationResultActivity, and a result code of 400 from that screen closes this one as well.
 */
package com.belroria.insurance.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.carinternet.view.ActionSheetDialog.OnSheetItemClickListener;
import com.belroria.carinternet.view.ActionSheetDialog.SheetItemColor;
import com.belroria.insurance.adapter.InsuranceQueryCostAdapter;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.entity.QueryVehicleEntity;
import com.belroria.insurance.protocol.GetSchemeProtocol;
import com.belroria.insurance.protocol.QueryInsuranceCostProtocol;
import com.belroria.square.view.FixHeightListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * progressDialog is not declared here, so it comes from InsuranceFloatingViewActivity; every
 * network request shows it first, and each handler result case dismisses it.
 */
public class InsuranceQueryCostActivity extends InsuranceFloatingViewActivity implements View.OnClickListener {

    private String TAG = "InsuranceQueryCostActivity";

    private RelativeLayout rl_car, rl_window, rl_atb, rl_other, rl_typeTax;
    private ScrollView scrollView;


    private FixHeightListView fixListView, fixListView_main;
    private TextView tv_get, tv_date, tv_endDay, tv_car, tv_car_money, tv_dateTax, tv_taxEndDay, tv_motionType, tv_window, tv_invoice;
    private TextView tv_insurance_title, tv_insurance;
    private LinearLayout layout_typeTax, li_invoice, ll_tax, li_insurance;
    private EditText et_identity_no;
    private EditText et_cert_no;


    /**
     * Candidate car models taken from queryVehicleEntity; carListDialog indexes its choices by
     * position in this list.
     */
    List<CarEntity> carEntityList;

    private String ivID, startTime, endTime, taxStartTime, taxEndTime;
    public String cityCode;

    /**
     * The currently chosen car and its index in carEntityList; if no car is marked recommended,
     * the position stays 0 and the entity stays null.
     */
    private CarEntity VehicleCarEntity;
    /**
     * fuelType is set from the power-type sheet to 0 through 4 in the order of its items and
     * defaults to 0, which matches the first item.
     */
    private int VehicleCarPosition, fuelType;

    /**
     * Date picker seed values for the commercial start; the month is zero-based, as Calendar and
     * DatePicker expect.
     */
    private int yearSelect, monthSelect, daySelect;
    private int yearSelectTax, monthSelectTax, daySelectTax;


    private QueryVehicleEntity queryVehicleEntity;
    private CarEntity carEntity;

    /**
     * traFlag and busiFlag hold the compulsory and commercial opt-in choices: 0 means the user
     * declined and 1 means opted in, although initial values come from carEntity and are tested as
     * greater than zero.
     */
    private int traFlag;
    private int busiFlag;

    /**
     * Only assigned when a new car with compulsory cover passes validation in onClick; otherwise
     * it keeps whatever value it already had when the quote is sent.
     */
    private String icCard;

    private Context context;

    /**
     * Message code for scrolling to the bottom; it shares the handler switch with the protocol
     * codes, so it must not equal any of them.
     */
    private final int SCROLLDOWN = 1111;
    /**
     * Stays 0 when UserDao has no user.
     */
    private int userid = 0;
    private boolean isNewCar;
    /**
     * Earliest selectable compulsory start date, fixed in onCreate.
     */
    private long startTraEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_query);
        context = this;
        User user = UserDao.getUser();
        if (user != null) {
            userid = user.userid;
        }
        // carEntity supplies cityCode, the two opt-in flags and the preset busiDate and traDate
        // used below.
        carEntity = InsuranceDao.getCarEntity();
        cityCode = carEntity.cityCode;
        busiFlag = carEntity.busiFlag;
        // initView must run first because every later step reads the views; initDataView must run
        // before initCarInfo and the date logic, since it loads queryVehicleEntity.
        initView();
        initDataView();
        initTaxView();
        initCarInfo();
        initClick();
        layout_typeTax.setVisibility(View.VISIBLE);
        rl_typeTax.setVisibility(View.VISIBLE);
        // Tomorrow at the current time of day is the default earliest start for both kinds of
        // cover.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        startBusEnd = calendar.getTimeInMillis();

        startTime = DateUtil.getYMDString(startBusEnd);
        endTime = getEndDay(startBusEnd);   //转换结束时间并赋值
        // A preset commercial date later than tomorrow wins; only without one is the previous
        // policy end lastBusEnd considered, and it too must be later than tomorrow.
        if (carEntity.busiFlag > 0 && carEntity.busiDate != null && DateUtil.getLongFromYMD(carEntity.busiDate) > startBusEnd) {
            startTime = DateUtil.getYMDString(DateUtil.getLongFromYMD(carEntity.busiDate));
            endTime = getEndDay(DateUtil.getLongFromYMD(carEntity.busiDate));
        } else {
            if (queryVehicleEntity.lastBusEnd != null && DateUtil.getLongFromYMD(queryVehicleEntity.lastBusEnd) > startBusEnd) {
                startTime = DateUtil.getYMDString(DateUtil.getLongFromYMD(queryVehicleEntity.lastBusEnd));
                endTime = getEndDay(DateUtil.getLongFromYMD(queryVehicleEntity.lastBusEnd));   //转换结束时间并赋值
            }
        }
        // Snapshot used to restore the commercial dates when GetSchemeProtocol fails.
        lastStartTime = startTime;
        lastendTime = endTime;

        // startTime is "/"-separated year, month and day; a month part of "03" parses to 3 and is
        // stored as 2 for the picker, with 2016 and 1 passed as parse defaults.
        yearSelect = NumberUtil.parseInt(startTime.split("/")[0], 2016);
        monthSelect = NumberUtil.parseInt(startTime.split("/")[1], 1) - 1;
        daySelect = NumberUtil.parseInt(startTime.split("/")[2], 1);

        tv_date.setText(startTime);
        tv_endDay.setText("0时起 至 " + endTime + " 24时止");

        //交强险时间获取
        startTraEnd = calendar.getTimeInMillis();
        taxStartTime = DateUtil.getYMDString(startTraEnd);
        taxEndTime = getEndDay(startTraEnd);   //转换结束时间并赋值
        if (carEntity.traFlag > 0 && carEntity.traDate != null && DateUtil.getLongFromYMD(carEntity.traDate) > startTraEnd) {
            taxStartTime = DateUtil.getYMDString(DateUtil.getLongFromYMD(carEntity.traDate));
            taxEndTime = getEndDay(DateUtil.getLongFromYMD(carEntity.traDate));   //交强险时间转换
        }
        // This check is not in an else branch, so a later lastTraEnd overrides a later traDate
        // when both are present.
        if (queryVehicleEntity.lastTraEnd != null && DateUtil.getLongFromYMD(queryVehicleEntity.lastTraEnd) > startTraEnd) {
            taxStartTime = DateUtil.getYMDString(DateUtil.getLongFromYMD(queryVehicleEntity.lastTraEnd));
            taxEndTime = getEndDay(DateUtil.getLongFromYMD(queryVehicleEntity.lastTraEnd));   //交强险时间转换
        }
        yearSelectTax = NumberUtil.parseInt(taxStartTime.split("/")[0], 2016);
        monthSelectTax = NumberUtil.parseInt(taxStartTime.split("/")[1], 1) - 1;
        daySelectTax = NumberUtil.parseInt(taxStartTime.split("/")[2], 1);

        tv_dateTax.setText(taxStartTime);
        tv_taxEndDay.setText("0时起 至 " + taxEndTime + " 24时止");


    }

    /**
     * Lower bound of the commercial date picker; timerDialog allows this day plus the next 89.
     */
    private long startBusEnd;

    /**
     * Previous commercial start and end, kept so a failed scheme request can put them back.
     */
    private String lastStartTime;
    private String lastendTime;

    /**
     * 承保1次查询
     */
    private void initDataView() {
        // Also re-run after each GetSchemeProtocol success, so it re-reads queryVehicleEntity and
        // refreshes ivID and isNewCar from the DAO.
        queryVehicleEntity = InsuranceDao.getQueryVehicleEntity();
        ivID = queryVehicleEntity.ivid + "";
        isNewCar = queryVehicleEntity.isNewCar;
        // An adapter is only set when the list is non-empty, so an empty list leaves the previous
        // adapter on screen.
        if (queryVehicleEntity.kindList != null && queryVehicleEntity.kindList.size() > 0) {
            fixListView.setAdapter(new InsuranceQueryCostAdapter(this, queryVehicleEntity.kindList));
        }
        if (queryVehicleEntity.kindMainList != null && queryVehicleEntity.kindMainList.size() > 0) {
            fixListView_main.setAdapter(new InsuranceQueryCostAdapter(this, queryVehicleEntity.kindMainList));
        }
        if (busiFlag == 0) {
            tv_insurance.setText("不投保");
            li_insurance.setVisibility(View.GONE);
        }
        // Each call installs a new listener that replaces the earlier one; the sheet only flips
        // busiFlag and the visibility of the commercial items.
        tv_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ActionSheetDialog(context).builder()
                        .addSheetItem("不投保", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        busiFlag = 0;
                                        tv_insurance.setText("不投保");
                                        li_insurance.setVisibility(View.GONE);
                                    }
                                })
                        .addSheetItem("投保", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        busiFlag = 1;
                                        tv_insurance.setText("投保");
                                        li_insurance.setVisibility(View.VISIBLE);
                                    }
                                }).show();

            }
        });
    }


    private void initCarInfo() {
        carEntityList = queryVehicleEntity.carEntities;
        if (carEntityList != null) {
            for (int i = 0; i < carEntityList.size(); i++) {
                CarEntity carEntity = carEntityList.get(i);
                // The loop does not break, so if several cars are marked recommended, the last one
                // becomes the selection.
                if (carEntity.recommend == 1) {
                    VehicleCarEntity = carEntity;
                    VehicleCarPosition = i;
                }
            }
        }
        if (VehicleCarEntity != null) {
            tv_car.setText(VehicleCarEntity.desp + "   " + VehicleCarEntity.marketYear);
            // The market value string is parsed as a float with 0 passed as the fallback, then
            // shown as an integer.
            tv_car_money.setText("(新车购置价：" + NumberUtil.convertFloatToInt(NumberUtil.parseFloat(VehicleCarEntity.marketValue, 0)) + "元)");
        }
        //隐藏小发票
        if (!isNewCar) {
            // The invoice inputs only matter for new cars, which is also when onClick validates
            // them.
            li_invoice.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one sheet item per car, highlights the current one in blue and the rest in gray.
     */
    private void carListDialog() {
        ActionSheetDialog builder = new ActionSheetDialog(context).builder();
        for (int i = 0; i < carEntityList.size(); i++) {
            SheetItemColor color = null;
            if (i == VehicleCarPosition) {
                color = SheetItemColor.Blue;
            } else {
                color = SheetItemColor.GRAY;
            }
            final CarEntity carEntity = carEntityList.get(i);
            String value = carEntity.desp + "   " + carEntity.marketYear + "\n" + "(新车购置价：" + NumberUtil.convertFloatToInt(NumberUtil.parseFloat(carEntity.marketValue, 0)) + "元)";
            Spannable WordtoSpan = new SpannableString(value);
            // The model line is sized at 15sp and the price line at 13sp; the split falls at the
            // last newline, which is the one inserted before the price.
            WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(15f, context)), 0, value.lastIndexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(13f, context)), value.lastIndexOf("\n"), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView itemText = new TextView(context);
            itemText.setText(WordtoSpan);
            builder.addSheetItem(itemText, color,
                    new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The sheet index is treated as one-based; picking the car that is
                            // already selected sends no request.
                            if (VehicleCarPosition != (which - 1)) {
                                VehicleCarPosition = (which - 1);
                                VehicleCarEntity = carEntityList.get(VehicleCarPosition);
                                progressDialog.setMessage("正在获取报价，请稍候...");
                                progressDialog.show();
                                // Fetches a new scheme for the current commercial start; the reply
                                // arrives on handler as GetSchemeProtocol.SUCCESS or FAIL.
                                new GetSchemeProtocol(userid, ivID, startTime.replace("/", "-") + " 00:00:00", isNewCar, handler).execute();
                                tv_car.setText(VehicleCarEntity.desp + VehicleCarEntity.marketYear);
                                tv_car_money.setText("(新车购置价" + NumberUtil.convertFloatToInt(NumberUtil.parseFloat(carEntity.marketValue, 0)) + "元)");
                            }

                        }
                    });
        }
        builder.show();
    }

    int topAtb;
    /**
     * 处理滚动到底部和报价请求的结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLLDOWN:
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case QueryInsuranceCostProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    QueryInsurance result = (QueryInsurance) msg.obj;

                    // The quote result does not carry the chosen dates and flags, so they are
                    // copied onto it before it is stored for CalculationResultActivity.
                    result.insureBeginTime = startTime;
                    result.insureEndTime = endTime;
                    result.traBeginTime = taxStartTime;
                    result.traEndTime = taxEndTime;
                    result.traFlag = traFlag;
                    result.busiFlag = busiFlag;
                    InsuranceDao.setQueryInsurance(result);
                    // Request code 400; onActivityResult closes this screen when that activity
                    // answers with result 400.
                    startActivityForResult(new Intent(InsuranceQueryCostActivity.this, CalculationResultActivity.class), 400);
                    break;
                case GetSchemeProtocol.SUCCESS:
                    // A new scheme invalidates earlier kind selections, and commercial cover is
                    // switched back on before the lists are rebuilt.
                    InsuranceDao.clearSelectKindItem();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    busiFlag = 1;
                    initDataView();
                    tv_insurance.setText("投保");
                    li_insurance.setVisibility(View.VISIBLE);
                    break;
                case QueryInsuranceCostProtocol.FAIL:            //请求后台数据错误
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Substitutes a default message when the failure carries no text.
                    if (StringUtils.isEmpty((String) msg.obj)) {
                        msg.obj = "获取报价失败";
                    }
                    DialogUtil.showToastDialog(InsuranceQueryCostActivity.this, "温馨提示", (String) msg.obj);
                    break;
                case GetSchemeProtocol.FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Restores the commercial dates saved before the change, including the picker
                    // fields, so the screen matches the last scheme that loaded.
                    startTime = lastStartTime;
                    yearSelect = NumberUtil.parseInt(startTime.split("/")[0], 2016);
                    monthSelect = NumberUtil.parseInt(startTime.split("/")[1], 1) - 1;
                    daySelect = NumberUtil.parseInt(startTime.split("/")[2], 1);
                    endTime = lastendTime;
                    tv_date.setText(startTime);   //设置开始时间
                    tv_endDay.setText("0时起 至 " + endTime + " 24时止");
                    if (StringUtils.isEmpty((String) msg.obj)) {
                        msg.obj = "获取报价失败";
                    }
                    DialogUtil.showToastDialog(InsuranceQueryCostActivity.this, "温馨提示", (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 发票日期选择
     */

    private void setTimeDialog() {
        // Picks the invoice date; unlike timerDialog it sends no request and only fills
        // tv_invoice.
        Calendar date = DateUtil.getInstance();
        DatePickerDialog fromDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based and not zero-padded, so index 2 and day 5 produce
                // year-3-5, separated by "-" rather than "/".
                tv_invoice.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }


        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        Calendar endCalendar = DateUtil.getInstance();
        // Allowed range runs from the first day of 1990 to the last day of the year two years
        // ahead of now.
        endCalendar.add(Calendar.YEAR, 2);
        endCalendar.set(Calendar.MONTH, 11);
        endCalendar.set(Calendar.DATE, 31);
        long endTimest = endCalendar.getTimeInMillis();
        Calendar startCalendar = DateUtil.getInstance();
        startCalendar.set(Calendar.YEAR, 1990);
        startCalendar.set(Calendar.MONTH, 0);
        startCalendar.set(Calendar.DATE, 1);
        long startTimest = startCalendar.getTimeInMillis();
        fromDateDialog.getDatePicker().setMaxDate(endTimest);
        fromDateDialog.getDatePicker().setMinDate(startTimest);
        fromDateDialog.show();
    }

    /**
     * Sets up the compulsory cover and vehicle tax row; its sheet toggles traFlag and the ll_tax
     * details much as initDataView does for commercial cover.
     */
    private void initTaxView() {
        final TextView tv_item = (TextView) findViewById(R.id.tv_item);
        TextView tv_name = (TextView) findViewById(R.id.tv_kindName);
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setText("交强险：国家规定的强制保险\n车船税：以排量为收取标准的国家税收");
        tv_name.setText("交强险和车船税");
        traFlag = carEntity.traFlag;

        if (traFlag > 0) {
            tv_item.setText("投保");
            ll_tax.setVisibility(View.VISIBLE);
        } else {
            tv_item.setText("不投保");
            ll_tax.setVisibility(View.GONE);
        }
        tv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(context).builder()
                        .addSheetItem("不投保", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        traFlag = 0;
                                        tv_item.setText("不投保");
                                        ll_tax.setVisibility(View.GONE);
                                    }
                                })
                        .addSheetItem("投保", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        traFlag = 1;
                                        tv_item.setText("投保");
                                        ll_tax.setVisibility(View.VISIBLE);
                                        // The delay lets ll_tax lay out after becoming visible
                                        // before the view scrolls to the new bottom.
                                        handler.sendEmptyMessageDelayed(SCROLLDOWN,100);
                                    }
                                }).show();
            }
        });
    }

    private void initView() {
        fixListView = (FixHeightListView) findViewById(R.id.fixListView);
        tv_get = (TextView) findViewById(R.id.tv_get);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_endDay = (TextView) findViewById(R.id.tv_endDay);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_car_money = (TextView) findViewById(R.id.tv_car_money);
        rl_car = (RelativeLayout) findViewById(R.id.rl_car);

        fixListView_main = (FixHeightListView) findViewById(R.id.fixListView_main);

        layout_typeTax = (LinearLayout) findViewById(R.id.layout_typeTax);
        li_invoice = (LinearLayout) findViewById(R.id.li_invoice);
        ll_tax = (LinearLayout) findViewById(R.id.ll_tax);
        li_insurance = (LinearLayout) findViewById(R.id.li_insurance);
        tv_dateTax = (TextView) findViewById(R.id.tv_dateTax);
        tv_taxEndDay = (TextView) findViewById(R.id.tv_taxEndDay);
        tv_motionType = (TextView) findViewById(R.id.tv_motionType);
        tv_insurance_title = (TextView) findViewById(R.id.tv_insurance_title);
        rl_window = (RelativeLayout) findViewById(R.id.rl_window);
        rl_atb = (RelativeLayout) findViewById(R.id.rl_atb);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        rl_typeTax = (RelativeLayout) findViewById(R.id.rl_typeTax);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_window = (TextView) findViewById(R.id.tv_window);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        tv_insurance = (TextView) findViewById(R.id.tv_insurance);


        et_identity_no = (EditText) findViewById(R.id.et_identity_no);    //发票代号
        et_cert_no = (EditText) findViewById(R.id.et_cert_no);  //证件号码/所有人证件号码
        // Outside the Deeper.isZjb() case, the title is swapped and the rl_other section is shown.
        if (!Deeper.isZjb()) {
            tv_insurance_title.setText(getString(R.string.insurance_offer_main));
            rl_other.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Records the row's top relative to its parent, which is only known once layout has run.
        topAtb = rl_atb.getTop();
    }

    private void initClick() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_question).setOnClickListener(this);
        tv_get.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_dateTax.setOnClickListener(this);
        tv_motionType.setOnClickListener(this);
        tv_invoice.setOnClickListener(this);
        // Polls the scroll position while a drag or fling settles, to decide whether the floating
        // rl_window header is shown and which label it gets.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;
            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only tracks when commercial cover is on and outside the Deeper.isZjb() case;
                    // in other cases rl_window keeps its last visibility.
                    if (msg.what == touchEventId && busiFlag == 1 && !Deeper.isZjb()) {
                        // While the position keeps changing, the handler re-posts itself every 5
                        // ms; once two reads match, the polling stops.
                        if (lastY != scrollView.getScrollY()) {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scrollView), 5);
                            lastY = scrollView.getScrollY();
                            rl_atb.getLocationOnScreen(location);

                            rl_window.getLocationOnScreen(location2);
                            rl_other.getLocationInWindow(location3);
                            // When rl_window's top reaches or passes rl_atb's top, the header is
                            // shown; it is labelled as the other-commercial section once it is
                            // below rl_other's top, and otherwise as the by-day section.
                            if (location2[1] >= location[1] && location2[1] > location3[1]) {
                                rl_window.setVisibility(View.VISIBLE);
                                tv_window.setText("商业险-其他");
                            } else if (location2[1] >= location[1] && location2[1] <= location3[1]) {
                                rl_window.setVisibility(View.VISIBLE);
                                tv_window.setText("商业险-按天保");
                            } else {
                                rl_window.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };

            private int touchEventId = -9983761;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Message message = handler.obtainMessage(touchEventId, v);


                    handler.sendMessageDelayed(message, 5);


                }
                // Two checks are queued on release, at 5 ms and 50 ms, so a fling that is still
                // moving restarts the polling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = handler.obtainMessage(touchEventId, v);

                    handler.sendMessageDelayed(message, 5);

                    Message messageUp = handler.obtainMessage(touchEventId, v);
                    handler.sendMessageDelayed(messageUp, 50);    //50毫秒执行
                }

                // Returning false leaves the event to the ScrollView so it still scrolls.
                return false;
            }
        });
    }

    //rl_atb在屏幕上的位置
    int[]location=new int[2];
    //浮层rl_window在屏幕上的位置
    int[]location2=new int[2];
    //rl_other在窗口中的位置
    int[]location3=new int[2];


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                InsuranceQueryCostActivity.this.finish();
                break;
            case R.id.tv_date://开始时间
                timerDialog(tv_date, tv_endDay, startBusEnd);
                break;
            case R.id.tv_invoice://发票注册日期
                setTimeDialog();
                break;
            case R.id.iv_question:
                Intent intent = new Intent(context, WebViewActivity.class);
                String[] strings = UrlUtils.getInsuranceUrl(6);
                if (strings != null) {
                    intent.putExtra("title", strings[0]);
                    intent.putExtra("webUrl", strings[1]);

                    startActivity(intent);
                }
                break;
            case R.id.tv_get://保存修改，重新查看报价
                // New cars with compulsory cover need invoice date, invoice code and owner
                // certificate number; the first one left empty shows a toast and stops.
                if (isNewCar && traFlag == 1) {
                    if (StringUtils.isEmpty(tv_invoice.getText().toString().trim())) {
                        ToastUtils.showStringToast(context, R.string.insurance_invoice_date);
                        return;
                    }
                    if (StringUtils.isEmpty(et_identity_no.getText().toString().trim())) {
                        ToastUtils.showStringToast(context, R.string.insurance_invoice_code);
                        return;
                    }
                    if (StringUtils.isEmpty(et_cert_no.getText().toString().trim())) {
                        ToastUtils.showStringToast(context, R.string.insurance_cert_owner_id);
                        return;
                    }
                    icCard = et_cert_no.getText().toString().trim();
                }
                // Insurer code 1 is used when no insurer company entity is stored.
                int Insurerid = 1;
                if (InsuranceDao.getInsurerCompanyEntity() != null) {
                    Insurerid = InsuranceDao.getInsurerCompanyEntity().insurerCode;
                }
                progressDialog.setMessage("承保数据获取中，请稍候...");
                progressDialog.show();
                // The dates are read from the text views and turned from "/" into "-" with
                // midnight appended; the reply reaches handler as
                // QueryInsuranceCostProtocol.SUCCESS or FAIL.
                new QueryInsuranceCostProtocol("" + UserDao.getUser().userid, queryVehicleEntity.TOrderNo, Insurerid,
                        tv_date.getText().toString().replace("/", "-") + " 00:00:00",
                        tv_dateTax.getText().toString().replace("/", "-") + " 00:00:00",
                        fuelType, traFlag, cityCode, handler, et_identity_no.getText().toString().trim(),
                        tv_invoice.getText().toString().trim(), icCard, busiFlag).execute();
                break;
            case R.id.tv_dateTax://交强险开始时间
                timerDialog(tv_dateTax, tv_taxEndDay, startTraEnd);
                break;
            case R.id.tv_motionType://动力类型
                // The sheet cannot be dismissed without a choice; each item sets both the label
                // and the matching fuelType code.
                new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                        addSheetItem("汽油", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_motionType.setText("汽油");
                                fuelType = 0;
                            }
                        }).
                        addSheetItem("柴油", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_motionType.setText("柴油");
                                fuelType = 1;
                            }
                        })
                        .addSheetItem("混合动力", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_motionType.setText("混合油");
                                fuelType = 2;
                            }
                        })
                        .addSheetItem("电动", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_motionType.setText("电动");
                                fuelType = 3;
                            }
                        }).
                        addSheetItem("其他", SheetItemColor.Blue, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_motionType.setText("其他");
                                fuelType = 4;
                            }
                        }).
                        show();
                break;
        }

    }

    boolean isRep;

    /**
     * Shared picker for both start dates; the tapped view decides which fields it updates, and
     * starLong bounds the range.
     */
    private void timerDialog(final TextView tvStart, final TextView tvEnd, long starLong) {
        Calendar date = DateUtil.getInstance();
        // Reset for each dialog and set after the first change, so a repeated onDateSet from the
        // same dialog sends no second scheme request.
        isRep = false;
        DatePickerDialog fromDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                if (tvStart.getId() == tv_date.getId()) {  //商业险时间
                    yearSelect = year;
                    monthSelect = monthOfYear;
                    daySelect = dayOfMonth;
                    String startDay = getStartDay(year, monthOfYear, dayOfMonth);
                    // Only a date that differs from the current start saves the old dates, updates
                    // both labels and requests a new scheme.
                    if (!startTime.equals(startDay)) {
                        lastStartTime = startTime;

                        startTime = getStartDay(year, monthOfYear, dayOfMonth);
                        tvStart.setText(startTime);   //设置开始时间

                        lastendTime = endTime;
                        endTime = getEndDay(year, monthOfYear, dayOfMonth);   //转换结束时间并赋值
                        tvEnd.setText("0时起  至" + endTime + " 24时止");

                        //当前选择完时间之后调用接口请求报价
                        if (!isRep) {
                            progressDialog.setMessage("车辆承保数据查询中，请稍候...");
                            progressDialog.show();
                            new GetSchemeProtocol(userid, ivID, startTime.replace("/", "-") + " 00:00:00", isNewCar, handler).execute();
                        }
                        isRep = true;
                    }

                } else if (tvStart.getId() == tv_dateTax.getId()) {//交强险时间
                    // The compulsory start only updates its fields and labels; no request is sent
                    // until tv_get is pressed.
                    yearSelectTax = year;
                    monthSelectTax = monthOfYear;
                    daySelectTax = dayOfMonth;
                    taxStartTime = getStartDay(year, monthOfYear, dayOfMonth);
                    tvStart.setText(taxStartTime);
                    taxEndTime = getEndDay(year, monthOfYear, dayOfMonth);   //转换结束时间并赋值
                    tvEnd.setText("0时起  至" + taxEndTime + " 24时止");
                }
            }
        }, tvStart.getId() == tv_date.getId() ? yearSelect : yearSelectTax, tvStart.getId() == tv_date.getId() ? monthSelect : monthSelectTax, tvStart.getId() == tv_date.getId() ? daySelect : daySelectTax);
        // Maximum is starLong plus 89 days, so 90 days including the first can be picked.
        date.setTimeInMillis(starLong);
        date.add(Calendar.DATE, 89);
        long endTimest = date.getTimeInMillis();
        Calendar calendar = DateUtil.getInstance();
        calendar.setTimeInMillis(starLong);
        long startTimst = calendar.getTimeInMillis();
        fromDateDialog.getDatePicker().setMaxDate(endTimest);
        fromDateDialog.getDatePicker().setMinDate(startTimst);
        fromDateDialog.show();   //日期选择器
    }

    //取得结束日期,开始日期加一年减一天
    private String getEndDay(long time) {
        // The term is one year minus one day: the day is subtracted first, then the year added, so
        // a start on the first of a month ends on the last day of the previous month one year
        // later.
        Calendar calendar = Calendar.getInstance();
        Date actualDate = new Date(time);
        calendar.setTime(actualDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);   //一天
        calendar.add(Calendar.YEAR, 1);    //一年
        return DateUtil.getYMDString(calendar.getTimeInMillis());
    }

    //取得结束日期,开始日期加一年减一天
    private String getEndDay(int year, int month, int day) {
        // Same one-year-minus-one-day term, built from picker values; month is zero-based and the
        // current time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.DAY_OF_MONTH, -1);   //一天
        calendar.add(Calendar.YEAR, 1);    //一年
        return DateUtil.getYMDString(calendar.getTimeInMillis());
    }

    //开始日期
    private String getStartDay(int year, int month, int day) {
        // Formats picker values through DateUtil.getYMDString, which yields the "/"-separated form
        // compared against startTime in timerDialog.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return DateUtil.getYMDString(calendar.getTimeInMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the 400 result up to the caller and closes this screen as well.
        if (resultCode == 400) {
            setResult(400);
            finish();
        }
    }
}
