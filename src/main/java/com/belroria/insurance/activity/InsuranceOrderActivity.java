/*
 * Drives the review-and-pay screen of an insurance order. It shows premiums, coverage periods,
 * masked vehicle data and a payment countdown, and collects the insured person (owner block) and
 * the applicant (other block). onCreate fills the activity state in one of two ways: from quote
 * entities cached in InsuranceDao and then initData, or from an order passed in the intent, whose
 * server detail reaches the handler, which fills the fields and then calls initData.
 * writeJsonArray turns the form into the JSON objects sent by the save and submit protocols, and
 * the handler routes each protocol result, with nextStep chaining submission, payment and the web
 * payment page. ID-card photos return through onActivityResult, go to OCR, and fill the block
 * chosen by isOwner, while term confirmations persist in Deeper.preferences under userid plus
 * tOrderNo.
 */
package com.belroria.insurance.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.adapter.CarFirstGridAdapter;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.RandomUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.carinternet.view.draw.CarNumDialog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;
import com.belroria.insurance.entity.InsuranceOrderEntity;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insurance.entity.QueryInsurance;
import com.belroria.insurance.entity.SuborderEntity;
import com.belroria.insurance.protocol.GetInsuranceOrderInfoProtocol;
import com.belroria.insurance.protocol.InsuranceOcrIdCardProtocol;
import com.belroria.insurance.protocol.PolicyStaffInfoProtocol;
import com.belroria.insurance.protocol.SubPaypolicyPrtotocol;
import com.belroria.insurance.protocol.SubpolicyPrtotocol;
import com.belroria.insuranceclaims.activity.TakePictureActivity;
import com.belroria.insuranceclaims.utils.Base64Util;
import com.belroria.newui.activiity.PhoneBindActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceOrderActivity extends InsuranceFloatingViewActivity implements OnClickListener {
    private String TAG = "InsuranceOrderActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode
     * against them to decide which screen returned.
     */
    private final int WebViewContentInsureGZD = 101;
    private final int WebViewTaxInsureGZD = 102;
    private final int BindPhoneYZM = 103;   //绑定手机
    /**
     * Values stored in needInvoice and sent with every save and submit call; initData shows the
     * invoice text when the value is 1.
     */
    private final int NONEEDINVOLCE = 0;
    private final int NEEDINVOLCE = 1;
    /**
     * Request codes for the ID-card capture screen, one per block, so onActivityResult can accept
     * either before starting OCR.
     */
    private final int PROFILE_OWNER = 778;
    private final int PROFILE_OTHER = 779;
    private TextView tv_atb;
    private TextView tv_zjb;
    /**
     * Date used to seed the DatePickerDialog in setTimeDialog; the month is kept 1-based here and
     * reduced by one when passed to the dialog.
     */
    private int birthYear;
    private int birthMonthOfYear;
    private int birthdDayOfMonth;
    private TextView tv_owner_name;
    private EditText tv_owner_no;
    private TextView tv_identity_no;
    private EditText et_host_name;
    private TextView tv_select_other;
    private TextView tv_engine_no;
    private TextView tv_plate_no;
    private TextView tv_confirm_bus;
    private TextView tv_confirm_traffic;
    private ImageView iv_ensure;
    private RelativeLayout rl_read;
    private RelativeLayout rl_bind_phone;
    private RelativeLayout rl_insurance_statement;
    private RelativeLayout rl_zjb_statement;
    /**
     * Toggled by rl_read; checkData refuses to continue while it is false, and the same toggle
     * enables the pay button.
     */
    private boolean isRead = false; // 推送阅读的标识符
    private EditText et_host_phone;
    private EditText et_host_IDCard;
    private TextView tv_start_date_other;
    private TextView tv_end_date_other;
    private EditText et_applicant_name;
    private EditText et_applicant_IDCard;
    private EditText et_applicant_phone;
    private EditText et_host_address;
    private EditText et_post;
    private EditText et_host_email;
    private EditText et_applicant_email;
    private EditText et_applicant_address;
    private EditText et_applicant_post;
    private TextView zjb_desc;
    private LinearLayout ll_other;

    private View view_carPerson;
    private View view_carOther;

    private TextView tv_pay_money;
    private TextView tv_money;
    private TextView tv_money_count;
    private TextView tv_totalPrm;
    private TextView tv_totalTax;
    private TextView tv_time;
    private TextView tv_timeTax;
    private LinearLayout ll_tax;
    /**
     * Order time in milliseconds, parsed from the order passed in the intent.
     */
    private Long sysOrderTime;
    /**
     * Deadline of the payment countdown in milliseconds: order time plus one day on the intent
     * path, or the suborder's expectedTime on the cached path.
     */
    private Long endTime;
    /**
     * Bound mobile number shown in tv_phone; it starts empty so the length check in onClick never
     * sees null before a value is assigned.
     */
    private String bindMobile = "";  //手机号
    /**
     * Text shown when tapping a phone that is already bound; it comes from the server detail or is
     * built once in onClick and then reused.
     */
    private String bindMobileDesc;
    /**
     * A value of 1 makes a tap on tv_phone open PhoneBindActivity even when a number is present.
     */
    private int bindMobileType;
    /**
     * Either NONEEDINVOLCE or NEEDINVOLCE, changed by the invoice action sheet and by the server
     * order detail.
     */
    private int needInvoice = 0;
    /**
     * When a flag is 0, initData hides that insurance section and disables its confirm button;
     * both flags are also passed to the submit and pay protocols.
     */
    private int traFlag;
    private int busiFlag;
    /**
     * Summed into totalTax by initData, for example realPrm 1200.5 and type3sum 950 give 2150.5.
     */
    private double realPrm;
    private double type3sum;
    private String insureBeginTime;
    private String insureEndTime;
    private String traBeginTime;
    private String traEndTime;
    private String tOrderNo;
    /**
     * Order type; only types 1 and 2 keep the bind-phone row visible, and checkData requires a
     * valid bound phone only for them.
     */
    private int type;
    private TextView tv_invoice;
    private TextView tv_phone;
    /**
     * Identifies the order in every protocol call made from this screen.
     */
    private String sysOrderNo;
    private TextView tv_save;
    private ImageView iv_profile_head_owner;
    private ImageView iv_profile_reverse_owner;
    private ImageView iv_profile_head_other;
    private ImageView iv_profile_reverse_other;
    private TextView tv_nationality_owner;
    private TextView tv_issue_owner;
    private TextView tv_start_date_owner;
    private TextView tv_end_date_owner;
    private TextView tv_profile_owner;
    private TextView et_address_owner;

    private TextView tv_nationality_other;
    private TextView tv_issue_other;
    private TextView et_address_other;
    private TextView tv_profile_other;
    private LinearLayout li_profile_other;
    private LinearLayout li_profile_owner;
    private Context context;
    private TextView tv_applicant_statement;
    private TextView tv_insure;
    private LinearLayout ll_time;
    private TextView tv_hour;
    private TextView tv_min;
    private TextView tv_sec;
    /**
     * Countdown started by initData when the deadline is still ahead; onDestroy cancels it.
     */
    private TimeCount timeCount;
    private LinearLayout li_calculation;
    private TextView tv_bus_exchange;
    private TextView tv_traffic_exchange;
    private String userid;
    /**
     * Holds only the vehicle owner's credentialNo and name; it is refreshed wherever icCard or
     * name change and is sent only with SubpolicyPrtotocol.
     */
    private JSONObject vehicleOwnerJson;
    /**
     * Set once the commercial terms page has returned RESULT_OK, or restored from preferences in
     * initData.
     */
    private boolean confirmBus;

    /**
     * Insured JSON built from the owner block and applicant JSON built from the other block;
     * writeJsonArray rebuilds both before every send.
     */
    private JSONObject vehicleInsurance;
    private JSONObject vehicleOtherJson;

    /**
     * True means the applicant equals the insured, so writeJsonArray sends the insured JSON in
     * both places and checkData skips the applicant fields; it starts true to match the hidden
     * applicant block.
     */
    private boolean isOther = true;
    /**
     * Decides which block the OCR result fills; it is set to true before a PROFILE_OWNER capture
     * and to false before a PROFILE_OTHER capture.
     */
    private boolean isOwner = true;

    /**
     * Step code for nextStep; the handler overwrites it with msg.arg1 from a successful submit.
     */
    private int stat;
    /**
     * Vehicle and owner data shown in the header and sent to the protocols, filled on either
     * creation path; the empty defaults keep string concatenation free of null text.
     */
    private String plate = "";
    private String vin = "";
    private String engineNo = "";
    private String name = "";
    private String icCard = "";
    /**
     * Payment page address; the handler sets a plain one, and nextStep rebuilds it with a
     * signature before opening it.
     */
    private String url;
    /**
     * Most recent OCR result from InsuranceOcrIdCardProtocol.
     */
    private InsuranceOrderDetailEntity.PersonBean personInfo;

    private void logD(Object msg) {
        MyLog.d(TAG, "" + msg);
    }

    /**
     * Set only when the user confirms leaving; it makes the save result open the order list and
     * finish instead of staying on this screen.
     */
    private boolean isBack = false;

    /**
     * Photos returned by TakePictureActivity; the first two entries are the images sent to OCR.
     */
    private ArrayList<PictureTypeEntity> pictureTypeEntities;

    /**
     * 1-based position in R.array.nationality chosen in selectNationality, sent as nIndex; 1 is
     * the first entry.
     */
    private int nationality_owner=1;

    private int nationality_other=1;


    /**
     * Picks the data source: a cached car entity means a fresh quote, and a missing one means an
     * existing order opened from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_order);
        context = this;
        vehicleOwnerJson = new JSONObject();
        // With no logged-in user the id is "0", which still forms the preference keys and the
        // quoteInfo preferences name.
        if (UserDao.getUser() == null) {
            userid = "0";
        } else {
            userid = "" + UserDao.getUser().userid;
        }
        // Views must be bound before either path runs, because both paths write into the form
        // fields.
        initView();
        CarEntity carEntity = InsuranceDao.getCarEntity();
        // No cached car: the order comes from the "orderInfo" extra and its details are fetched
        // remotely, so initData runs only after GetInsuranceOrderInfoProtocol.SUCCESS reaches the
        // handler.
        if (carEntity == null) {
            InsuranceOrderEntity orderInfo = getIntent().getParcelableExtra("orderInfo");
            sysOrderNo = orderInfo.getSysOrderId();
            sysOrderTime = DateUtil.getLong(orderInfo.getSysOrderTime());
            // 86,400,000 ms is 24 hours, so the countdown ends one day after the order time.
            endTime = sysOrderTime + 86400000L;
            stat = orderInfo.getStat();
            type = orderInfo.getType();
            progressDialog.setMessage("正在获取订单信息，请稍候...");
            progressDialog.show();
            new GetInsuranceOrderInfoProtocol("" + UserDao.getUser().userid, "t", sysOrderNo, handler).execute();
        } else {
            // Quote path: all data comes from InsuranceDao entities, which onDestroy clears when
            // this screen closes.
            SuborderEntity suborderEntity = InsuranceDao.getSuborderEntity();
            QueryInsurance queryInsurance = InsuranceDao.getQueryInsurance();
            long expectedTime = DateUtil.getLong(suborderEntity.expectedTime);
            endTime = expectedTime;
            plate = carEntity.getPlate();
            vin = carEntity.VIN;
            engineNo = carEntity.engineNo;
            icCard = carEntity.icCard;
            logD("icCard:" + icCard);
            name = carEntity.name;
            try {
                // Seeds the owner JSON so it is ready before the first save; writeJsonArray
                // refreshes it from tv_owner_no later.
                vehicleOwnerJson.put("credentialNo", icCard);
                vehicleOwnerJson.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindMobile = suborderEntity.bindMobileNo;
            bindMobileType = suborderEntity.bindFlag;
            sysOrderNo = suborderEntity.sysOrderNo;
            traFlag = queryInsurance.traFlag;
            busiFlag = queryInsurance.busiFlag;
            realPrm = queryInsurance.realPrm;
            type3sum = queryInsurance.type3sum;
            insureBeginTime = queryInsurance.insureBeginTime;
            insureEndTime = queryInsurance.insureEndTime;
            traBeginTime = queryInsurance.traBeginTime;
            traEndTime = queryInsurance.traEndTime;
            type = queryInsurance.type;
            tOrderNo = InsuranceDao.getQueryVehicleEntity().TOrderNo;
            // Prefills the insured name and phone from the car entity; the insured or owner person
            // below can overwrite them.
            et_host_name.setText(name);
            et_host_phone.setText(carEntity.mobile);
            // Priority for the insured block: the insured person if it has a valid name, then the
            // vehicle owner if it has one, otherwise the car's name and ID card.
            if(suborderEntity.getInsured()!=null&& StringUtils.isValid(suborderEntity.getInsured().getName())){
                setVehicleData(suborderEntity.getInsured());
            }else if(suborderEntity.getVehicleOwner()!=null&&StringUtils.isValid(suborderEntity.getVehicleOwner().getName())){
                setVehicleData(suborderEntity.getVehicleOwner());
            }else {
                et_host_name.setText(name);
                et_host_IDCard.setText(icCard);
            }
            // Runs after the insured block is filled, because setApplicantData compares the
            // applicant name against et_host_name to decide whether the applicant block must show.
            if (suborderEntity.getApplicant() != null) {
                //设置投保人数据
                setApplicantData(suborderEntity.getApplicant());
            }
            // Saves the prefilled staff info at once; isBack is still false, so the result only
            // dismisses the progress dialog if it happens to be showing.
            if (writeJsonArray()) {
                new PolicyStaffInfoProtocol(handler, "" + UserDao.getUser().userid, bindMobile, plate, sysOrderNo, name, icCard, needInvoice, vehicleInsurance, vehicleOtherJson).execute();
            }
            initData();
        }
    }


    /**
     * Both person blocks are instances of one included layout with the same child IDs, so each
     * child is looked up through its parent view rather than the activity.
     */
    private void initView() {
        isOther = true;
        tv_owner_no = (EditText) findViewById(R.id.tv_owner_no);
        tv_money_count = (TextView) findViewById(R.id.tv_money_count);
        tv_owner_name = (TextView) findViewById(R.id.tv_owner_name);
        tv_identity_no = (TextView) findViewById(R.id.tv_identity_no);
        tv_engine_no = (TextView) findViewById(R.id.tv_engine_no);
        tv_plate_no = (TextView) findViewById(R.id.tv_plate_no);

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        tv_totalPrm = (TextView) findViewById(R.id.tv_totalPrm);
        tv_totalTax = (TextView) findViewById(R.id.tv_totalTax);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_timeTax = (TextView) findViewById(R.id.tv_timeTax);
        ll_tax = (LinearLayout) findViewById(R.id.ll_tax);
        zjb_desc = (TextView) findViewById(R.id.zjb_desc);
        tv_applicant_statement = (TextView) findViewById(R.id.tv_applicant_statement);
        tv_insure = (TextView) findViewById(R.id.tv_insure);
        tv_atb = (TextView) findViewById(R.id.tv_atb);
        tv_zjb = (TextView) findViewById(R.id.tv_zjb);
        tv_traffic_exchange = (TextView) findViewById(R.id.tv_traffic_exchange);
        tv_bus_exchange = (TextView) findViewById(R.id.tv_bus_exchange);
        tv_confirm_bus = (TextView) findViewById(R.id.tv_confirm_bus);
        tv_confirm_traffic = (TextView) findViewById(R.id.tv_confirm_traffic);
        tv_confirm_bus.setOnClickListener(this);
        tv_confirm_traffic.setOnClickListener(this);
        rl_read = (RelativeLayout) findViewById(R.id.rl_read);
        rl_bind_phone = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        rl_insurance_statement = (RelativeLayout) findViewById(R.id.rl_insurance_statement);
        rl_zjb_statement = (RelativeLayout) findViewById(R.id.rl_zjb_statement);
        // When Deeper.isZjb() is false, the general insurance statement row replaces the zjb
        // statement row.
        if(!Deeper.isZjb()){
            rl_zjb_statement.setVisibility(View.GONE);
            rl_insurance_statement.setVisibility(View.VISIBLE);
        }

        iv_ensure = (ImageView) findViewById(R.id.iv_ensure);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        tv_save = (TextView) findViewById(R.id.tv_save);


        view_carPerson = findViewById(R.id.view_carPerson);
        TextView tv_select_person = (TextView) view_carPerson.findViewById(R.id.tv_select);
        tv_profile_owner = (TextView) view_carPerson.findViewById(R.id.tv_profile);
        et_address_owner = (TextView) view_carPerson.findViewById(R.id.et_address);
        tv_nationality_owner = (TextView) view_carPerson.findViewById(R.id.tv_nationality);

        // Owner-block controls get their own listeners because their IDs match the other block's;
        // the tv_nationality and tv_profile cases in onClick therefore always mean the other
        // block.
        tv_nationality_owner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNationality(tv_nationality_owner);
            }
        });



        tv_issue_owner = (TextView) view_carPerson.findViewById(R.id.tv_issue);
        tv_start_date_owner = (TextView) view_carPerson.findViewById(R.id.tv_start_date);
        tv_end_date_owner = (TextView) view_carPerson.findViewById(R.id.tv_end_date);
        tv_start_date_owner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeDialog(tv_start_date_owner);
            }
        });
        tv_end_date_owner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeDialog(tv_end_date_owner);
            }
        });
        iv_profile_head_owner = (ImageView) view_carPerson.findViewById(R.id.iv_profile_head);
        iv_profile_reverse_owner = (ImageView) view_carPerson.findViewById(R.id.iv_profile_reverse);
        li_profile_owner = (LinearLayout) view_carPerson.findViewById(R.id.li_profile);
        tv_profile_owner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOwner=true;
                Intent intentCert = new Intent(context, TakePictureActivity.class);
                // Type 1004 with onlyProfile is passed to TakePictureActivity, and the photos
                // return under PROFILE_OWNER so the OCR result fills the insured block.
                intentCert.putExtra("type", 1004);
                intentCert.putExtra("onlyProfile", true);
                startActivityForResult(intentCert, PROFILE_OWNER);
            }
        });
        // Only the applicant block offers the same or different person switch, so it is hidden
        // here.
        tv_select_person.setVisibility(View.GONE);
        et_host_name = (EditText) view_carPerson.findViewById(R.id.et_host_name);
        et_host_IDCard = (EditText) view_carPerson.findViewById(R.id.et_identity_no);
        et_host_phone = (EditText) view_carPerson.findViewById(R.id.et_host_phone);
        et_host_email = (EditText) view_carPerson.findViewById(R.id.et_host_email);
        et_host_address = (EditText) view_carPerson.findViewById(R.id.et_host_address);
        et_post = (EditText) view_carPerson.findViewById(R.id.et_post);


        view_carOther = findViewById(R.id.view_carOther);
        TextView tv_name_other = (TextView) view_carOther.findViewById(R.id.tv_name);
        tv_profile_other = (TextView) view_carOther.findViewById(R.id.tv_profile);
        et_address_other = (TextView) view_carOther.findViewById(R.id.et_address);
        tv_nationality_other = (TextView) view_carOther.findViewById(R.id.tv_nationality);
        tv_issue_other = (TextView) view_carOther.findViewById(R.id.tv_issue);
        tv_start_date_other = (TextView) view_carOther.findViewById(R.id.tv_start_date);
        tv_end_date_other = (TextView) view_carOther.findViewById(R.id.tv_end_date);
        iv_profile_head_other = (ImageView) view_carOther.findViewById(R.id.iv_profile_head);
        iv_profile_reverse_other = (ImageView) view_carOther.findViewById(R.id.iv_profile_reverse);

        li_profile_other = (LinearLayout) view_carOther.findViewById(R.id.li_profile);
        tv_name_other.setText(getString(R.string.insuracne_order_other_person));

        tv_select_other = (TextView) view_carOther.findViewById(R.id.tv_select);
        tv_select_other.setOnClickListener(this);

        tv_start_date_other.setOnClickListener(this);
        tv_end_date_other.setOnClickListener(this);
        li_profile_other.setOnClickListener(this);
        tv_nationality_other.setOnClickListener(this);
        tv_profile_other.setOnClickListener(this);

        // Applicant inputs live in the other block under the same IDs the owner block uses for its
        // insured fields.
        et_applicant_name = (EditText) view_carOther.findViewById(R.id.et_host_name);
        et_applicant_name.setHint(getString(R.string.insuracne_order_name_hint));
        et_applicant_IDCard = (EditText) view_carOther.findViewById(R.id.et_identity_no);
        et_applicant_phone = (EditText) view_carOther.findViewById(R.id.et_host_phone);
        et_applicant_email = (EditText) view_carOther.findViewById(R.id.et_host_email);
        et_applicant_address = (EditText) view_carOther.findViewById(R.id.et_host_address);
        et_applicant_post = (EditText) view_carOther.findViewById(R.id.et_post);

        ll_other = (LinearLayout) view_carOther.findViewById(R.id.ll_other);
        // The applicant block starts hidden, matching isOther being true.
        ll_other.setVisibility(View.GONE);


        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        li_calculation = (LinearLayout) findViewById(R.id.li_calculation);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_min = (TextView) findViewById(R.id.tv_min);
        tv_sec = (TextView) findViewById(R.id.tv_sec);
        // The button starts selected and disabled; each rl_read tap sets selected to the old
        // isRead and enabled to its negation, so the button is enabled exactly while isRead is
        // true.
        tv_pay_money.setSelected(true);
        tv_pay_money.setEnabled(false);
        tv_pay_money.setOnClickListener(this);

        rl_read.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        tv_phone.setOnClickListener(this);
        tv_invoice.setOnClickListener(this);
        tv_applicant_statement.setOnClickListener(this);
        tv_insure.setOnClickListener(this);
        tv_atb.setOnClickListener(this);
        tv_zjb.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }


    /**
     * Runs one step of the submit chain. Step 4 submits the policy with fresh form JSON, step 5
     * requests payment, and steps 6 and 7 open the web payment page. A successful submit returns
     * the next step in msg.arg1, and a successful pay call leads to step 6.
     */
    private void nextStep(int stat) {
        logD("stat" + stat);
        progressDialog.setMessage("支付中，请稍候...");
        switch (stat) {
            case 4:
                if (writeJsonArray()) {
                    // Uses the phone shown in tv_phone, which may come from the binding screen,
                    // rather than bindMobile.
                    new SubpolicyPrtotocol(handler, "" + UserDao.getUser().userid, tv_phone.getText().toString(), sysOrderNo, tOrderNo, traFlag, busiFlag, needInvoice, vehicleInsurance, vehicleOtherJson, vehicleOwnerJson).execute();
                }
                break;
            case 5:
                new SubPaypolicyPrtotocol(handler, "" + UserDao.getUser().userid, sysOrderNo, tOrderNo, traFlag, busiFlag).execute();
                break;
            case 6:
            case 7:
                // The sign string is the concatenation of tOrderNo, the trimmed insured ID card
                // and a fixed key, then Base64-encoded and appended as signStr.
                String tOrderNo_IDCard_Key = tOrderNo + et_host_IDCard.getText().toString().trim() + "YOUR_PAY_SIGN_KEY";
                url = "http://e.cic.cn/nsp/payment/wapPayment.do?orderNo=" + tOrderNo + "&&signStr=" + Base64Util.encode(tOrderNo_IDCard_Key.getBytes());
                Intent intent = new Intent(context, WebViewListenerrActivity.class);
                intent.putExtra("title", "支付");
                logD("webUrl:"+url);
                intent.putExtra("webUrl", url);
                // totalTax, computed in initData, is passed to the payment page as "money".
                intent.putExtra("money", totalTax);
                startActivity(intent);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The screen closes after the payment page opens; the return skips the progress
                // dialog below.
                finish();
                return;
            default:
                break;
        }
        // For the request steps the dialog stays up until a handler result dismisses it.
        progressDialog.show();
    }

    /**
     * Copies the ID-card fields of a PersonBean into the owner block when isOwner is true,
     * otherwise into the applicant block, and swaps the capture prompt for the filled profile
     * layout.
     */
    private void setProfileInfo(InsuranceOrderDetailEntity.PersonBean personInfo, boolean isOwner) {
        if (isOwner) {
            et_host_name.setText(personInfo.getName());
            et_host_IDCard.setText(personInfo.credentialNo);
            tv_nationality_owner.setText(personInfo.nationality);
            tv_issue_owner.setText(personInfo.issue);
            et_address_owner.setText(personInfo.card_address);
            tv_start_date_owner.setText(personInfo.getStart_date());
            tv_end_date_owner.setText(personInfo.getEnd_date());
            tv_profile_owner.setVisibility(View.GONE);
            li_profile_owner.setVisibility(View.VISIBLE);
            if (null != pictureTypeEntities && pictureTypeEntities.size() > 1) {
            }
        } else {
            et_applicant_name.setText(personInfo.getName());
            et_applicant_IDCard.setText(personInfo.credentialNo);
            tv_nationality_other.setText(personInfo.nationality);
            tv_issue_other.setText(personInfo.issue);
            et_address_other.setText(personInfo.card_address);
            tv_start_date_other.setText(personInfo.getStart_date());
            tv_end_date_other.setText(personInfo.getEnd_date());
            tv_profile_other.setVisibility(View.GONE);
            li_profile_other.setVisibility(View.VISIBLE);
            if (null != pictureTypeEntities && pictureTypeEntities.size() > 1) {
            }
        }
    }

    // 展示订单信息
    private void initData() {
        // Needs every order field filled first, which is why both creation paths call it last.
        tv_owner_no.setText(icCard);
        tv_owner_name.setText(name);
        // Total payable is the commercial premium plus type3sum, for example 1200.5 + 950 =
        // 2150.5, and it is shown in two formats: rounded half up to two decimals and as money
        // text.
        totalTax = realPrm + type3sum;
        tv_money_count.setText(getResources().getString(R.string.insurance_total) + NumberUtil.getFloatFromDoubletRoundHalfUp(totalTax, 2) + getResources().getString(R.string.insurance_cost_yuan));
        tv_money.setText(StringUtils.getMoneyFromDouble(totalTax, 2) + getResources().getString(R.string.insurance_cost_yuan));
        tv_totalPrm.setText(getResources().getString(R.string.insurance_every) + NumberUtil.getFloatFromDoubletRoundHalfUp(realPrm, 2) + "元");
        // Coverage is shown from hour 0 of the begin date to hour 24 of the end date.
        tv_time.setText(insureBeginTime + " 0时 - " + insureEndTime + " 24时");
        // With no commercial insurance, the calculation block is hidden and its confirm control is
        // made unclickable and recoloured.
        if (busiFlag == 0) {
            li_calculation.setVisibility(View.GONE);
            tv_confirm_bus.setClickable(false);
            tv_confirm_bus.setTextColor(-6710887);
            tv_bus_exchange.setTextColor(-6710887);
        }
        // Same handling for the compulsory part; when present, its period and type3sum are shown
        // and its confirm control stays clickable.
        if (traFlag == 0) {
            ll_tax.setVisibility(View.GONE);
            tv_confirm_traffic.setClickable(false);
            tv_confirm_traffic.setTextColor(-6710887);
            tv_traffic_exchange.setTextColor(-6710887);
        } else {
            ll_tax.setVisibility(View.VISIBLE);
            tv_timeTax.setText(traBeginTime + " 0时 - " + traEndTime + " 24时");
            tv_totalTax.setText(getResources().getString(R.string.insurance_every) + NumberUtil.getFloatFromDoubletRoundHalfUp(type3sum, 2) + "元");
            tv_confirm_traffic.setClickable(true);
        }
        tv_plate_no.setText(plate);
        // VIN and engine number are masked through StringUtils.passWordString before display.
        tv_identity_no.setText(StringUtils.passWordString(vin));
        tv_engine_no.setText(StringUtils.passWordString(engineNo));
        tv_phone.setText(bindMobile);
        // Remaining time in milliseconds; for example, a deadline one hour ahead gives 3,600,000
        // and a countdown ticking each second, while a passed deadline hides the timer.
        long time = endTime - System.currentTimeMillis();
        if (time < 0) {
            ll_time.setVisibility(View.GONE);
        } else {
            ll_time.setVisibility(View.VISIBLE);
            timeCount = new TimeCount(time, 1000);
            timeCount.start();
        }
        //缓存中读取 是否点过确认核保
        confirmBus = Deeper.preferences.getBoolean(userid + tOrderNo + "bus", false);
        if (confirmBus) {
            tv_confirm_bus.setTextColor(getResources().getColor(R.color.blue_049));
            tv_confirm_bus.setText(R.string.insurance_order_already_confirm);
            tv_confirm_bus.setClickable(false);
        }
        // Same lookup for the compulsory confirmation, using the "traffic" suffix.
        if (Deeper.preferences.getBoolean(userid + tOrderNo + "traffic", false)) {
            tv_confirm_traffic.setText(R.string.insurance_order_already_confirm);
            tv_confirm_traffic.setTextColor(getResources().getColor(R.color.blue_049));
            tv_confirm_traffic.setClickable(false);
        }
        // Types 1 and 2 keep the bind-phone row and the zjb description; every other type hides
        // both.
        if (type == 1 || type == 2) {
        } else {
            rl_bind_phone.setVisibility(View.GONE);
            zjb_desc.setVisibility(View.GONE);
        }
        // needInvoice is 0 by default, or the server value on the order path.
        if(1==needInvoice){
            tv_invoice.setText("开具发票");
        }else {
            tv_invoice.setText("不开具发票");
        }

    }

    /**
     * Fills the insured contact fields, then setProfileInfo rewrites name and ID and also fills
     * nationality, issuer, card address and validity dates.
     */
    private void setVehicleData(InsuranceOrderDetailEntity.PersonBean vehicleBean) {
        et_host_name.setText(vehicleBean.name);
        et_host_IDCard.setText(vehicleBean.credentialNo);
        et_host_phone.setText(vehicleBean.mobile);
        et_host_email.setText(vehicleBean.email);
        et_host_address.setText(vehicleBean.address);
        et_post.setText(vehicleBean.zipCode);
        setProfileInfo(vehicleBean, true);
    }

    private void setApplicantData(InsuranceOrderDetailEntity.PersonBean application) {
        // Both names must be non-empty and differ before the applicant block opens; for example,
        // insured "A" with applicant "B" shows it and sets isOther to false, so writeJsonArray
        // sends the applicant separately and checkData validates it.
        if ((StringUtils.isValid(et_host_name.getText().toString().trim())&&StringUtils.isValid(application.name))&& !et_host_name.getText().toString().trim().equals(application.name)) {
            ll_other.setVisibility(View.VISIBLE);
            tv_select_other.setText("不同被保险人");
            isOther = false;
        }
        // Fills the applicant ID-card fields, then the lines below set the contact fields.
        setProfileInfo(application, false);
        et_applicant_name.setText(application.name);
        et_applicant_IDCard.setText(application.credentialNo);
        et_applicant_phone.setText(application.mobile);
        et_applicant_email.setText(application.email);
        et_applicant_address.setText(application.address);
        et_applicant_post.setText(application.zipCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Asks before leaving; on confirm, isBack makes both the save success and the save
                // failure open the order list and finish.
                DialogUtil.showRemindDialogView(this, "放弃支付", "您的订单尚未完成支付，如继续返回，下次可从订单列表继续进行支付操作", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.setMessage("正在保存订单信息，请稍候...");
                        progressDialog.show();
                        isBack = true;
                        if (writeJsonArray()) {
                            new PolicyStaffInfoProtocol(handler, "" + UserDao.getUser().userid, tv_phone.getText().toString(), plate, sysOrderNo, name, icCard, needInvoice, vehicleInsurance, vehicleOtherJson).execute();
                        }

                    }
                });
                break;
            case R.id.tv_phone:
                // Binding is required when the server marks bindMobileType as 1 or no number is
                // bound; the new number returns as "phoneNum" under BindPhoneYZM.
                if(bindMobileType==1||!StringUtils.isValid(bindMobile)){
                    Intent intentPhone=new Intent(context, PhoneBindActivity.class);
                    intentPhone.putExtra("plate", plate);
                    startActivityForResult(intentPhone,BindPhoneYZM);
                }else if(StringUtils.isEmpty(bindMobileDesc)){
                    // Masks characters 4 to 7 of the bound number, so "13812345678" becomes
                    // "138****5678"; a number shorter than 7 characters shows nothing, and the
                    // text is stored so it is built only once.
                    bindMobileDesc="\t车牌:"+plate+"\n该车辆当前已经绑定到手机号"+(bindMobile.length()>=7?bindMobile.substring(0, 3)+"****"+bindMobile.substring(7):"")+"上, 您可以使用该手机号登录按天保APP";
                    DialogUtil.showToastDialog(InsuranceOrderActivity.this, "温馨提示", bindMobileDesc);
                }else {
                    DialogUtil.showToastDialog(InsuranceOrderActivity.this, "温馨提示", bindMobileDesc);
                }

                break;
            // Saves without leaving; isBack stays false, so a successful save only dismisses the
            // dialog.
            case R.id.tv_save:
                progressDialog.setMessage("正在保存订单信息，请稍候...");
                progressDialog.show();
                if (writeJsonArray()) {
                    new PolicyStaffInfoProtocol(handler, "" + UserDao.getUser().userid, tv_phone.getText().toString(), plate, sysOrderNo, name, icCard, needInvoice, vehicleInsurance, vehicleOtherJson).execute();
                }
                break;
            case R.id.tv_applicant_statement:
                Intent intent = new Intent(context, WebViewActivity.class);
                // getInsuranceUrl returns a title and a URL; a null result means the tap does
                // nothing.
                String[] strings = UrlUtils.getInsuranceUrl(0);
                if (strings != null) {
                    intent.putExtra("title", strings[0]);
                    intent.putExtra("webUrl", strings[1]);
                    startActivity(intent);
                }
                break;
            case R.id.tv_insure:
                Intent intent1 = new Intent(context, WebViewActivity.class);
                String[] strings1 = UrlUtils.getInsuranceUrl(1);
                if (strings1 != null) {
                    intent1.putExtra("title", strings1[0]);
                    intent1.putExtra("webUrl", strings1[1]);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_atb:
                Intent intent2 = new Intent(context, WebViewActivity.class);
                String[] strings2 = UrlUtils.getInsuranceUrl(2);
                if (strings2 != null) {
                    intent2.putExtra("title", strings2[0]);
                    intent2.putExtra("webUrl", strings2[1]);
                    startActivity(intent2);
                }
                break;
            case R.id.tv_zjb:
                Intent intent3 = new Intent(context, WebViewActivity.class);
                String[] strings3 = UrlUtils.getInsuranceUrl(11);
                if (strings3 != null) {
                    intent3.putExtra("title", strings3[0]);
                    intent3.putExtra("webUrl", strings3[1]);
                    startActivity(intent3);
                }
                break;
            // Submission starts at step 4 only after every checkData rule passes.
            case R.id.tv_pay_money:
                if (checkData()) {
                    nextStep(4);
                }
                break;
            case R.id.tv_invoice:
                // Each sheet item sets needInvoice and the label; the value is sent on the next
                // save or submit.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getResources().getString(R.string.insurance_invoice_no), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog
                                .OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                needInvoice = NONEEDINVOLCE;
                                tv_invoice.setText(R.string.insurance_invoice_no);
                            }
                        }).addSheetItem(getResources().getString(R.string.insurance_invoice_yes), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog
                        .OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        needInvoice = NEEDINVOLCE;
                        tv_invoice.setText(R.string.insurance_invoice_yes);
                    }
                }).show();
                break;
            case R.id.tv_confirm_bus:
                Intent intent4 = new Intent(context, WebViewListenerrActivity.class);
                String[] strings4 = UrlUtils.getInsuranceUrl(7);
                // The page URL is the base string with tOrderNo appended, plus businessCode 11 and
                // a t value from RandomUtils.getInt(1000); RESULT_OK from WebViewListenerrActivity
                // marks the terms confirmed.
                String webUrl = strings4[1] + tOrderNo + "&businessCode=11&t=" + RandomUtils.getInt(1000);
                logD("webUrl:" + webUrl);
                if (strings4 != null) {
                    intent4.putExtra("title", strings4[0]);
                    intent4.putExtra("webUrl", webUrl);
                    startActivityForResult(intent4, WebViewContentInsureGZD);
                }
                break;
            case R.id.tv_confirm_traffic:
                Intent intent5 = new Intent(context, WebViewListenerrActivity.class);
                String[] strings5 = UrlUtils.getInsuranceUrl(8);
                // Same pattern for the compulsory terms, with businessCode 12 and the
                // WebViewTaxInsureGZD request code.
                String webUrlTra = strings5[1] + tOrderNo + "&businessCode=12&t=" + RandomUtils.getInt(1000);
                if (strings5 != null) {
                    intent5.putExtra("title", strings5[0]);
                    intent5.putExtra("webUrl", webUrlTra);
                    startActivityForResult(intent5, WebViewTaxInsureGZD);
                }
                break;
            case R.id.rl_read:
                // Flips the read flag and its check icon together; the pay button state follows
                // the rule described in initView.
                if (isRead) {
                    iv_ensure.setImageResource(R.drawable.in_chk_n);
                } else {
                    iv_ensure.setImageResource(R.drawable.in_chk_select);
                }
                tv_pay_money.setSelected(isRead);
                tv_pay_money.setEnabled(!isRead);
                isRead = !isRead;
                break;
            // Registered only on the applicant block; showing the block makes isOther false, so
            // the applicant is sent and validated separately.
            case R.id.tv_select:
                if (!isOther) {
                    ll_other.setVisibility(View.GONE);
                    tv_select_other.setText("同被保险人");
                } else {
                    ll_other.setVisibility(View.VISIBLE);
                    tv_select_other.setText("不同被保险人");
                }
                isOther = !isOther;
                break;
            // Both IDs here belong to the applicant block, so isOwner is cleared before capture.
            case R.id.tv_profile:
            case R.id.li_profile:
                isOwner=false;
                Intent intentCert = new Intent(context, TakePictureActivity.class);
                intentCert.putExtra("type", 1004);
                intentCert.putExtra("onlyProfile", true);
                startActivityForResult(intentCert, PROFILE_OTHER);
                break;
            case R.id.tv_nationality:
                selectNationality(tv_nationality_other);
                break;

            // The clicked view is passed on, so the chosen date lands in whichever block's field
            // was tapped.
            case R.id.tv_start_date:
            case R.id.tv_end_date:
                setTimeDialog((TextView) v);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the nationality names in an 8-column grid dialog; the selected position plus one is
     * stored for the block identified by comparing tv with tv_nationality_other, for example the
     * third item stores 3.
     */
    private void selectNationality(final TextView tv) {
        final String[] nationality = getResources().getStringArray(R.array.nationality);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(8);
        gridView.setCacheColorHint(getResources().getColor(R.color.transparent_name));
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(5);
        final CarFirstGridAdapter adapter = new CarFirstGridAdapter(this, nationality);
        gridView.setAdapter(adapter);
        final CarNumDialog carNumDialog = new CarNumDialog(this);
        carNumDialog.setContentView(gridView);
        carNumDialog.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logD("position:"+position);
                if(tv==tv_nationality_other){
                    nationality_other=position+1;
                }else {
                    nationality_owner=position+1;
                }
                tv.setText(adapter.getItem(position).toString());
                carNumDialog.dismiss();
            }
        });


    }

    /**
     * Opens a date picker seeded from the field's text, split on "-" into year, month and day, for
     * example "2020-03-15" opens on 2020, month index 2, day 15. An empty field uses 1 January
     * 1990, and 1990, 1 and 1 are also the fallbacks passed to NumberUtil.parseInt.
     */
    private void setTimeDialog(final TextView tvStart) {
        String date = tvStart.getText().toString().trim();
        if (StringUtils.isValid(date)) {
            birthYear = NumberUtil.parseInt(date.split("-")[0], 1990);
            birthMonthOfYear = NumberUtil.parseInt(date.split("-")[1], 1);
            birthdDayOfMonth = NumberUtil.parseInt(date.split("-")[2], 1);
        } else {
            birthYear = 1990;
            birthMonthOfYear = 1;
            birthdDayOfMonth = 1;
        }
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tvStart.setText(getStartDay(year, monthOfYear, dayOfMonth));
            }
        }, birthYear, birthMonthOfYear - 1, birthdDayOfMonth);
        dateDialog.show();
    }

    /**
     * Receives the 0-based month from DatePickerDialog, sets it into a Calendar unchanged, and
     * formats the result with DateUtil.getYearMonthDay.
     */
    private String getStartDay(int year, int monthOfYear, int dayOfMonth) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, monthOfYear);
        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return DateUtil.getYearMonthDay(instance.getTimeInMillis());
    }

    /**
     * Returns the characters at indexes 3 to 6, so "13812345678" gives "1234"; a string shorter
     * than 7 characters throws.
     */
    private String changePhoneSceret(String moblie) {
        return moblie.substring(3, 7);
    }

    /**
     * Set by initData and passed to the payment page as its amount.
     */
    private double totalTax;

    /**
     * Rebuilds every payload from the form. icCard is re-read from the editable tv_owner_no, the
     * owner JSON is refreshed, fresh applicant and insured objects are created with credential
     * code "01", and ID numbers are upper-cased, so a trailing "x" is sent as "X".
     */
    private boolean writeJsonArray() {
        icCard = tv_owner_no.getText().toString().trim();
        try {
            vehicleOwnerJson.put("credentialNo", icCard);
            vehicleOwnerJson.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String owner_name = et_host_name.getText().toString().trim();        //被保险人信息
        String owner_card = et_host_IDCard.getText().toString().trim();
        String owner_phone = et_host_phone.getText().toString().trim();
        String owner_email = et_host_email.getText().toString().trim();
        String owner_address = et_host_address.getText().toString().trim();
        String owner_post = et_post.getText().toString().trim();
        String owner_card_address = et_address_owner.getText().toString().trim();
        String owner_nationality = tv_nationality_owner.getText().toString().trim();
        String owner_issue = tv_issue_owner.getText().toString().trim();
        String owner_date_start = tv_start_date_owner.getText().toString().trim();
        String owner_date_end = tv_end_date_owner.getText().toString().trim();

        String other_name = et_applicant_name.getText().toString().trim();        //投保人信息
        String other_card = et_applicant_IDCard.getText().toString().trim();
        String other_phone = et_applicant_phone.getText().toString().trim();
        String other_email = et_applicant_email.getText().toString().trim();
        String other_address = et_applicant_address.getText().toString().trim();
        String other_post = et_applicant_post.getText().toString().trim();
        String other_card_address = et_address_other.getText().toString().trim();
        String other_nationality = tv_nationality_other.getText().toString().trim();
        String other_issue = tv_issue_other.getText().toString().trim();
        String other_date_start = tv_start_date_other.getText().toString().trim();
        String other_date_end = tv_end_date_other.getText().toString().trim();
        try {
            vehicleOtherJson = new JSONObject();
            vehicleOtherJson.put("name", other_name);
            vehicleOtherJson.put("credentialCode", "01");
            vehicleOtherJson.put("credentialNo", other_card.toUpperCase());
            vehicleOtherJson.put("mobile", other_phone);
            vehicleOtherJson.put("email", other_email);
            vehicleOtherJson.put("address", other_address);
            vehicleOtherJson.put("zipcode", other_post);
            vehicleOtherJson.put("faddr", other_card_address);
            vehicleOtherJson.put("certauth", other_issue);
            vehicleOtherJson.put("idstartdate", other_date_start);
            vehicleOtherJson.put("idenddate", other_date_end);
            vehicleOtherJson.put("nationality", other_nationality);
            vehicleOtherJson.put("nIndex", nationality_other);
            vehicleInsurance = new JSONObject();
            vehicleInsurance.put("name", owner_name);
            vehicleInsurance.put("credentialCode", "01");
            vehicleInsurance.put("credentialNo", owner_card.toUpperCase());
            vehicleInsurance.put("mobile", owner_phone);
            vehicleInsurance.put("email", owner_email);
            vehicleInsurance.put("address", owner_address);
            vehicleInsurance.put("zipcode", owner_post);
            vehicleInsurance.put("faddr", owner_card_address);
            vehicleInsurance.put("certauth", owner_issue);
            vehicleInsurance.put("idstartdate", owner_date_start);
            vehicleInsurance.put("idenddate", owner_date_end);
            vehicleInsurance.put("nationality", owner_nationality);
            // On a JSON error the failure is only logged, so the objects may hold only the fields
            // put before the error.
            vehicleInsurance.put("nIndex",nationality_owner);        } catch (JSONException e) {
            MyLog.d(TAG, "writeJsonArray:", e);
        }
        // When the applicant is the insured, both parameters end up referencing the same insured
        // object.
        if (isOther) {
            vehicleOtherJson = vehicleInsurance;
        }
        return true;
    }

    /**
     * 校验被保险人、投保人信息及绑定手机是否填写完整且格式正确
     */
    private boolean checkData() {
        String owner_name = et_host_name.getText().toString().trim();//被保险人信息
        String owner_card = et_host_IDCard.getText().toString().trim();
        String owner_phone = et_host_phone.getText().toString().trim();
        String owner_email = et_host_email.getText().toString().trim();
        String owner_post = et_post.getText().toString().trim();
        String owner_address = et_host_address.getText().toString().trim();

        String other_name = et_applicant_name.getText().toString().trim();//投保人信息
        String other_card = et_applicant_IDCard.getText().toString().trim();
        String other_phone = et_applicant_phone.getText().toString().trim();
        String other_email = et_applicant_email.getText().toString().trim();
        String other_address = et_applicant_address.getText().toString().trim();
        String other_post = et_applicant_post.getText().toString().trim();
        String bind_phone = tv_phone.getText().toString().trim();
        // Rules are checked in order and the first failure shows its toast: insured name,
        // 18-character ID, mobile, email containing "@", address, bound phone for types 1 and 2,
        // read confirmation, then the applicant fields only when isOther is false.
        if (StringUtils.isEmpty(owner_name)) {
            ToastUtils.showStringToast(this, R.string.insuracne_order_name_tip);
            return false;
        } else if (StringUtils.isEmpty(owner_card) || owner_card.length() != 18) {
            ToastUtils.showStringToast(this, R.string.insurance_order_number_hint);
            return false;
        } else if (StringUtils.isEmpty(owner_phone) || !StringUtils.isMobileNO(owner_phone)) {
            ToastUtils.showStringToast(this, R.string.insurance_order_phone_tip);
            return false;
        } else if (StringUtils.isEmpty(owner_email) || !owner_email.contains("@")) {
            ToastUtils.showStringToast(this, R.string.insurance_order_email_hint);
            return false;
        } else if (StringUtils.isEmpty(owner_address)) {
            ToastUtils.showStringToast(this, R.string.insurance_order_address_tip);
            return false;
        } else if ((StringUtils.isEmpty(bind_phone) || !StringUtils.isMobileNO(bind_phone)) && (type == 1 || type == 2)) {
            ToastUtils.showStringToast(this, R.string.insurance_phone_bind_tip);
            return false;
        }else if (!isRead) {
            ToastUtils.showStringToast(this, R.string.insurance_order_push_read);
            return false;
        } else if (!isOther) {
            if (StringUtils.isEmpty(other_name)) {
                ToastUtils.showStringToast(this, R.string.insuracne_order_name_hint);
                return false;
            } else if (StringUtils.isEmpty(other_card) || other_card.length() != 18) {
                ToastUtils.showStringToast(this, R.string.insurance_order_number_hint);
                return false;
            } else if (StringUtils.isEmpty(other_phone) || !StringUtils.isMobileNO(other_phone)) {
                ToastUtils.showStringToast(this, R.string.insurance_order_phone_tip);
                return false;
            } else if (StringUtils.isEmpty(other_email) || !other_email.contains("@")) {
                ToastUtils.showStringToast(this, R.string.insurance_order_email_hint);
                return false;
            } else if (StringUtils.isEmpty(other_address)) {
                ToastUtils.showStringToast(this, R.string.insurance_order_address_tip);
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels the countdown and clears the cached quote entities that onCreate read on the quote
     * path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
        InsuranceDao.clearAllData();
    }

    /**
     * Pads a value to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private String getTime(long time) {
        if (time >= 10) {
            return "" + time;
        } else {
            return "0" + time;
        }
    }

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds each second, for example
     * 3,725,000 ms shows 01:02:05. Hours are not wrapped at 24, and the timer row is hidden when
     * the countdown finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            ll_time.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long hour = millisUntilFinished / 1000 / 60 / 60;
            long min = millisUntilFinished / 1000 / 60 % 60;
            long sec = millisUntilFinished / 1000 % 60;
            tv_hour.setText(getTime(hour));
            tv_min.setText(getTime(min));
            tv_sec.setText(getTime(sec));
        }
    }

    /**
     * Receives every protocol result on the thread that created the activity, so view updates here
     * need no thread switching.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The server decides the next step; its code arrives in arg1 and runs through
                // nextStep.
                case SubpolicyPrtotocol.SUCCESS:
                    stat = msg.arg1;
                    nextStep(stat);
                    break;
                case GetInsuranceOrderInfoProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    InsuranceOrderDetailEntity insuranceOrderDetailEntity = (InsuranceOrderDetailEntity) msg.obj;
                    InsuranceOrderDetailEntity.VehicleBean vehicleBean = insuranceOrderDetailEntity.vehicle;
                    tOrderNo = insuranceOrderDetailEntity.TOrderNo;
                    // A plain payment address; nextStep builds the signed one before opening it.
                    url = "http://e.cic.cn/nsp/payment/wapPayment.do?orderNo=" + tOrderNo;
                    // The compulsory flag comes from the insurance info's rtaFlag, while busiFlag
                    // sits on the detail itself.
                    traFlag = insuranceOrderDetailEntity.insurInfo.rtaFlag;
                    busiFlag = insuranceOrderDetailEntity.busiFlag;
                    plate = vehicleBean.getPlate();
                    vin = vehicleBean.VIN;
                    engineNo = vehicleBean.engineNo;
                    name = vehicleBean.name;
                    icCard = vehicleBean.idcard;
                    try {
                        vehicleOwnerJson.put("credentialNo",icCard);
                        vehicleOwnerJson.put("name", name);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    bindMobile = insuranceOrderDetailEntity.getBindMobileNo();
                    InsuranceOrderDetailEntity.InsurInfoBean insurInfoBean = insuranceOrderDetailEntity.getInsurInfo();
                    insureBeginTime = insurInfoBean.insurBeginTime;
                    insureEndTime = insurInfoBean.insurEndTime;
                    if (insuranceOrderDetailEntity.getInsured() != null) {
                        setVehicleData(insuranceOrderDetailEntity.getInsured());
                    }
                    if (insuranceOrderDetailEntity.getApplicant() != null) {
                        setApplicantData(insuranceOrderDetailEntity.getApplicant());
                    }
                    // The commercial premium here is the sum of type1sum and type2sum.
                    realPrm = insuranceOrderDetailEntity.type1sum + insuranceOrderDetailEntity.type2sum;
                    type3sum = insuranceOrderDetailEntity.type3sum;
                    bindMobileType = insuranceOrderDetailEntity.bindMobileType;
                    bindMobileDesc=insuranceOrderDetailEntity.bindMobileDesc;
                    insureBeginTime = insurInfoBean.insurBeginTime;
                    // Each raw time is parsed to milliseconds with DateUtil.getLong and
                    // reformatted with getYMDString, so initData shows date-only strings.
                    insureBeginTime = DateUtil.getYMDString(DateUtil.getLong(insureBeginTime));
                    insureEndTime = insurInfoBean.insurEndTime;
                    insureEndTime = DateUtil.getYMDString(DateUtil.getLong(insureEndTime));
                    traBeginTime = insurInfoBean.traffBeginTime;
                    traBeginTime = DateUtil.getYMDString(DateUtil.getLong(traBeginTime));
                    traEndTime = insurInfoBean.traffEndTime;
                    traEndTime = DateUtil.getYMDString(DateUtil.getLong(traEndTime));
                    needInvoice=insuranceOrderDetailEntity.needInvoice;
                    // Shows the order only after every field above is set.
                    initData();
                    break;
                case GetInsuranceOrderInfoProtocol.FAIL:
                case GetInsuranceOrderInfoProtocol.ERROR:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(context, "获取订单信息失败");
                    break;
                // A save failure while leaving still toasts and leaves, starting the order list
                // only when it is not already running; otherwise only the dialog closes.
                case PolicyStaffInfoProtocol.FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isBack) {
                        ToastUtils.showStringToast(context, R.string.insurance_order_save_error);
                        boolean isRunnin = AppManager.getAppManager().isRunningActivity(InsuranceOrderListActivity.class);
                        if (!isRunnin) {
                            startActivity(new Intent(context, InsuranceOrderListActivity.class));
                        }
                        finish();
                    }
                    break;
                // Fills the block chosen by isOwner, which was set before the capture started.
                case InsuranceOcrIdCardProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    personInfo = (InsuranceOrderDetailEntity.PersonBean) msg.obj;
                    if (personInfo != null){
                        setProfileInfo(personInfo, isOwner);
                    }
                    break;


                // A successful save while leaving opens the order list if needed and finishes;
                // otherwise the user stays on this screen.
                case PolicyStaffInfoProtocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isBack) {
                        boolean isRunning = AppManager.getAppManager().isRunningActivity(InsuranceOrderListActivity.class);
                        if (!isRunning) {
                            startActivity(new Intent(context, InsuranceOrderListActivity.class));
                        }
                        finish();
                    }


                    break;
                // Shows the server message from msg.obj when it is non-empty, otherwise the
                // default failure text.
                case SubPaypolicyPrtotocol.FAIL:
                case SubpolicyPrtotocol.FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String toast = (String) msg.obj;
                    if(StringUtils.isEmpty((String)msg.obj))
                        toast = getResources().getString(R.string.insurance_apply_fail);
                    DialogUtil.showToastDialog(InsuranceOrderActivity.this, "温馨提示",toast);
                    break;
                // After a successful pay request, the stored quote preferences for this user are
                // cleared before the payment page opens through step 6.
                case SubPaypolicyPrtotocol.SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    SharedPreferences.Editor edit = getSharedPreferences("quoteInfo" + userid, Context.MODE_PRIVATE).edit();
                    edit.clear().commit();
                    nextStep(6);
                    break;
                case InsuranceOcrIdCardProtocol.FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so cancelled screens change nothing.
        if (RESULT_OK == resultCode) {
            if (requestCode == WebViewContentInsureGZD) {
                confirmBus = true;
                tv_confirm_bus.setTextColor(getResources().getColor(R.color.blue_049));
                tv_confirm_bus.setText(R.string.insurance_order_already_confirm);
                tv_confirm_bus.setClickable(false);
                // Persists the confirmation under the same key initData reads, so reopening the
                // order keeps the button disabled.
                Deeper.editor.putBoolean(userid + tOrderNo + "bus", true);
                Deeper.editor.commit();
                logD("bus:" + Deeper.preferences.getBoolean(userid + tOrderNo + "bus", false));
            } else if (requestCode == WebViewTaxInsureGZD) {
                tv_confirm_traffic.setText(R.string.insurance_order_already_confirm);
                tv_confirm_traffic.setTextColor(getResources().getColor(R.color.blue_049));
                tv_confirm_traffic.setClickable(false);
                Deeper.editor.putBoolean(userid + tOrderNo + "traffic", true);
                Deeper.editor.commit();
            }else if(requestCode == BindPhoneYZM){
                // The binding screen returns the new number as "phoneNum", which later save and
                // submit calls read from tv_phone.
                tv_phone.setText(data.getStringExtra("phoneNum"));
            }else if(requestCode == PROFILE_OWNER||requestCode == PROFILE_OTHER){
                if(null != data) {
                    if(null != pictureTypeEntities){
                        pictureTypeEntities.clear();
                    }
                    // The returned photo list replaces the previous one; a missing list stops
                    // here, and fewer than two photos asks for both ID sides and stops.
                    pictureTypeEntities = (ArrayList<PictureTypeEntity>) data.getSerializableExtra("pic");
                    if (pictureTypeEntities == null){
                        return;
                    }
                    if(pictureTypeEntities.size() < 2){
                        ToastUtils.showStringToast(InsuranceOrderActivity.this,
                                "请同时拍摄身份证正反面");
                        return;
                    }
                }
                progressDialog.setMessage("正在识别身份信息，请稍候...");
                progressDialog.show();
                // The last pictures of the first two entries are sent to OCR, and the result
                // returns as InsuranceOcrIdCardProtocol.SUCCESS or FAIL in the handler.
                new InsuranceOcrIdCardProtocol(pictureTypeEntities.get(0).getLastPic(),
                        pictureTypeEntities.get(1).getLastPic(), handler).execute();
            }

        }

    }

}
