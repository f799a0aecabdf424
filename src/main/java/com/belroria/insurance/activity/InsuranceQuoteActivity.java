/*
 * Collects vehicle and owner details for a car-insurance quote, restores and saves them per user
 * in SharedPreferences, and sends them to a vehicle query before opening the quote-cost screen.
 * onCreate binds the views. initData then starts the city-list and order-list requests and
 * restores the last input. Network protocols report back through the shared handler, which fills
 * fields, the car-type list and the unfinished-order banner. Clicks open pickers and other
 * screens, whose results come back in onActivityResult. putData validates the form and may
 * redirect to the order list; otherwise it sends the query whose success stores the entities in
 * InsuranceDao and opens InsuranceQueryCostActivity.
 */
package com.belroria.insurance.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.SelectBrandActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.CarModel;
import com.belroria.carinternet.bean.CarSeries;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.insurance.adapter.CarTypeListAdapter;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.entity.CarTypeEntity;
import com.belroria.insurance.entity.CityEntity;
import com.belroria.insurance.entity.InsuranceOrderEntity;
import com.belroria.insurance.entity.QueryVehicleRequestEntity;
import com.belroria.insurance.protocol.GetCityListProtocol;
import com.belroria.insurance.protocol.GetInsuranceOrderListProtocol;
import com.belroria.insurance.protocol.GetVehicleInfoProtocol;
import com.belroria.insurance.protocol.InsuranceJdyQueryVehicleProtocol;
import com.belroria.insurance.protocol.QueryVehicleProtocol;
import com.belroria.square.view.FixHeightListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class InsuranceQuoteActivity extends InsuranceFloatingViewActivity implements View
        .OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Car types from the latest plate lookup or car-type failure message. onItemClick indexes this
     * same list by list position, so it must stay in step with the adapter's data.
     */
    private List<CarTypeEntity> carTypeEntities;
    private String TAG = InsuranceQuoteActivity.class.getSimpleName();
    private FixHeightListView carTypeList;
    private TextView tv_selectCar, tv_modelName, tv_modelNameClick;
    private TextView tv_carModel, tv_family_name, tv_remark, tv_exhaust;
    private ImageView iv_car_card2;
    private EditText et_plate_no, et_owner_name, et_engine_no, et_identity_no, et_car_type,
            et_owner_iccard;
    private TextView tv_platePre, tv_city, tv_sex, tv_zhbx, tv_age, tv_message_count, tv_phone,
            tv_owner_card, tv_quote, tv_RegistrationDay, tv_calculation_time, tv_tax_time, tv_beneficiary;
    private ImageView iv_read, iv_tax, iv_calculation;
    private LinearLayout li_car_type, li_RegistrationDay;
    private List<CityEntity> cityEntityList = new ArrayList<>();
    // 输入内容
    private String plate, platePre = "京", age_code, bid, sid, mid, ivId, cityCode, auto_model_code, sexStr;
    private Context mContext;
    private CarEntity carOwnerEntity, carEntity;
    private CarTypeEntity carTypeEntity;
    private int userId, insurerId;
    private CharSequence[] items;
    private String[] ages;
    private String[] age_codes;
    private CityEntity cityEntity;
    private List<String> ageList;
    private Dialog dialog_call;
    private List<InsuranceOrderEntity> unFinishOrderList = new ArrayList<InsuranceOrderEntity>();
    private int unfinish_order_num = 0;
    private CarTypeListAdapter carTypeListAdapter;
    private RelativeLayout rl_message;
    /**
     * When true, the plate field shows "*-*" and is not editable, and the car-type row replaces
     * the registration-day row. putData then requires a car type and lets an invalid registration
     * day through.
     */
    private boolean isRead = false;
    /**
     * busiFlag and traFlag: while true, the matching date field is clickable and its date is sent;
     * when false, putData clears that date and passes 0 in CarEntity. Each is toggled by its check
     * icon.
     */
    private boolean busiFlag = true;
    private boolean traFlag = true;
    private SharedPreferences quoteShare;
    private ScrollView scrollView;
    /**
     * Last dates picked in each date dialog, kept in DatePicker form (month 0-based) so the dialog
     * can reopen on them.
     */
    private int yearSelect, monthSelect, daySelect, yearSelectTax, monthSelectTax, daySelectTax;
    private String startTime, taxStartTime;
    /**
     * Tomorrow at the current time of day, in milliseconds, set once in initData. It is the
     * minimum of both quote-date pickers and the default date when a saved car has no date.
     */
    private long startLong;

    /**
     * Created on the thread running onCreate, so protocol results are handled on the UI thread
     * where views can be touched. Each case is keyed by a protocol's message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetCityListProtocol.SUCCESS://获取城市列表
                    // With a non-empty list, the first city becomes the default selection and its
                    // code is used for later requests.
                    cityEntityList = (List<CityEntity>) msg.obj;
                    if (cityEntityList != null && cityEntityList.size() > 0) {
                        cityEntity = cityEntityList.get(0);
                        cityCode = cityEntity.cityCode;
                        tv_city.setText(cityEntity.prov);
                    }
                    // insurerId defaults to 1 and is replaced by the company code held in
                    // InsuranceDao when one is set.
                    insurerId = 1;
                    if (InsuranceDao.getInsurerCompanyEntity() != null) {
                        insurerId = InsuranceDao.getInsurerCompanyEntity().insurerCode;
                    }
                    break;

                case GetCityListProtocol.FAIL://获取城市列表失败
                    DialogUtil.showToastDialog(InsuranceQuoteActivity.this, "温馨提示", "城市信息获取失败！");
                    break;

                case GetVehicleInfoProtocol.SUCCESS:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        String modelName = jsonObject.optString("modelName");
                        tv_modelName.setText(modelName);
                    }
                    break;

                case InsuranceJdyQueryVehicleProtocol.SUCCESS:
                    // Result of the lookup fired by the TextWatcher when the plate reaches six
                    // characters. carEntity is kept because putData reads the real engine number,
                    // VIN and registration date from it when the fields still hold masked text.
                    carEntity = (CarEntity) msg.obj;
                    if (carEntity != null) {
                        et_owner_name.setText(carEntity.name);
                        // Fields are shown through StringUtils.passWordString; putData treats any
                        // value containing "*" as masked and substitutes the carEntity value.
                        et_engine_no.setText(StringUtils.passWordString(carEntity.engineNo));
                        et_identity_no.setText(StringUtils.passWordString(carEntity.VIN));
                        tv_RegistrationDay.setText(StringUtils.passWordString(carEntity.regDate));
                        // The first car type becomes the default selection, filling the brand,
                        // plate-model and displacement labels. Displacement gets an "L" suffix, so
                        // a value of 1.6 shows as "1.6L".
                        carTypeEntities = carEntity.carTypeEntities;
                        if (carTypeEntities!=null && carTypeEntities.size() != 0) {
                            carTypeEntity = carTypeEntities.get(0);
                            auto_model_code = carTypeEntity.auto_model_code;
                            tv_family_name.setText(carTypeEntity.family_name);
                            tv_remark.setText(carTypeEntity.remark);
                            tv_exhaust.setText(carTypeEntity.getVehicle_exhaust() + "L");
                            // If an adapter already exists, its list contents are replaced with
                            // the new car types, as in case 6000.
                            if (carTypeListAdapter == null) {
                                carTypeListAdapter = new CarTypeListAdapter(mContext, carTypeEntities);
                                carTypeList.setVisibility(View.VISIBLE);
                                carTypeList.setAdapter(carTypeListAdapter);
                            } else {
                                carTypeListAdapter.resetData(carTypeEntities);
                                carTypeListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case QueryVehicleProtocol.SUCCESS://进入下个页面
                    // putData opened the progress dialog before sending the query, so both
                    // outcomes close it.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A non-empty plate string in the response replaces the plate that putData
                    // stored in carOwnerEntity, for example when the request was sent with "*-*".
                    if (msg.obj != null && StringUtils.isValid((String) msg.obj)) {
                        carOwnerEntity.plate = (String) msg.obj;
                    }
                    // The next screen reads the car and the selected car type from InsuranceDao,
                    // so both must be set before it starts.
                    InsuranceDao.setCarEntity(carOwnerEntity);
                    InsuranceDao.setCarTypeEntity(carTypeEntity);
                    //进入车险报价页面
                    Intent intent = new Intent(InsuranceQuoteActivity.this, InsuranceQueryCostActivity.class);
                    // Request code 400 is checked in onActivityResult, which closes this screen
                    // when the quote screen returns result 400.
                    startActivityForResult(intent, 400);
                    break;

                case QueryVehicleProtocol.FAIL://车辆信息查询失败
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToastDialog(InsuranceQuoteActivity.this, "温馨提示", (String) msg.obj);
                    break;

                case GetInsuranceOrderListProtocol.SUCCESS://车险历史订单列表
                    hideDialog();
                    List<InsuranceOrderEntity> list = (List<InsuranceOrderEntity>) msg.obj;
                    // An order counts as unfinished when its stat is below 8, it is not a stat-6
                    // order with pay action 1, and it was placed within the last 24 hours. Matches
                    // are added to unFinishOrderList, which putData scans by engine number.
                    if (list.size() > 0) {
                        int count = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getStat() >= 8)
                                    || (list.get(i).getStat() == 6 && list.get(i).getPayAction() == 1)) {
                                continue;
                            }
                            // Order time plus one day minus now is positive only for orders less
                            // than a day old. An order placed 10 hours ago gives -10h + 24h = 14h
                            // and is counted; one placed 30 hours ago gives -6h and is skipped.
                            if ((DateUtil.getLong(list.get(i).getSysOrderTime()) - System.currentTimeMillis() + 24 * 60 * 60 * 1000) > 0) {
                                count++;
                                unFinishOrderList.add(list.get(i));
                            }
                        }
                        // The banner stays hidden when no order qualifies. Otherwise it shows the
                        // count, and the scroll view is re-anchored below it so the banner does
                        // not cover the form.
                        if (count != 0) {
                            rl_message.setVisibility(View.VISIBLE);
                            unfinish_order_num = count;
                            tv_message_count.setText(unfinish_order_num + "");
                            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                            relativeLayout.addRule(RelativeLayout.BELOW, R.id.rl_message);
                            scrollView.setLayoutParams(relativeLayout);
                        }
                    }
                    break;
                case GetInsuranceOrderListProtocol.ERROR:
                case GetInsuranceOrderListProtocol.FAIL:
                    hideDialog();
                    break;
                case QueryVehicleProtocol.CAR_TYPE_FAIL:
                    // Handled like the plate-lookup success case, but without filling owner
                    // fields: the list that came with the failed query still supplies the default
                    // car type and the adapter.
                    carTypeEntities = (List<CarTypeEntity>) msg.obj;
                    if (carTypeEntities != null && carTypeEntities.size() != 0) {
                        carTypeEntity = carTypeEntities.get(0);
                        auto_model_code = carTypeEntity.auto_model_code;
                        tv_family_name.setText(carTypeEntity.family_name);
                        tv_remark.setText(carTypeEntity.remark);
                        tv_exhaust.setText(carTypeEntity.getVehicle_exhaust() + "L");
                        if (carTypeListAdapter == null) {
                            carTypeListAdapter = new CarTypeListAdapter(mContext, carTypeEntities);
                            carTypeList.setVisibility(View.VISIBLE);
                            carTypeList.setAdapter(carTypeListAdapter);
                        }else {
                            carTypeListAdapter.resetData(carTypeEntities);
                            carTypeListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_quote);
        // initView and initData depend on the layout set above. initData must follow initView
        // because resetData writes into the bound views and reads the age arrays loaded there.
        mContext = this;

        initView();
        initData();
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        carTypeList = (FixHeightListView) findViewById(R.id.carTypeList);
        et_plate_no = (EditText) findViewById(R.id.et_plate_no);//车牌号
        et_owner_iccard = (EditText) findViewById(R.id.et_owner_iccard);//车主身份证
        et_owner_name = (EditText) findViewById(R.id.et_owner_name);//车主姓名
        et_engine_no = (EditText) findViewById(R.id.et_engine_no);//发动机号
        et_identity_no = (EditText) findViewById(R.id.et_identity_no);//识别代码
        et_car_type = (EditText) findViewById(R.id.et_car_type);//车登记证书的车辆型号
        tv_city = (TextView) findViewById(R.id.tv_city);//城市
        tv_selectCar = (TextView) findViewById(R.id.tv_selectCar);//我的车辆

        tv_platePre = (TextView) findViewById(R.id.tv_platePre);//车牌号前缀
        tv_quote = (TextView) findViewById(R.id.tv_quote);//快速报价
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);//未完成订单数量
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);//未完成订单
        tv_phone = (TextView) findViewById(R.id.tv_phone);//电话
        tv_remark = (TextView) findViewById(R.id.tv_remark);//号牌型号
        tv_carModel = (TextView) findViewById(R.id.tv_carModel);//品牌车系车型
        iv_car_card2 = (ImageView) findViewById(R.id.iv_car_card2);//行驶证照片
        tv_RegistrationDay = (TextView) findViewById(R.id.tv_RegistrationDay);//注册日期
        tv_sex = (TextView) findViewById(R.id.tv_sex);//车主性别
        tv_age = (TextView) findViewById(R.id.tv_age);//车主年龄
        tv_modelName = (TextView) findViewById(R.id.tv_modelName);//车辆型号
        tv_modelNameClick = (TextView) findViewById(R.id.tv_modelNameClick);//车辆型号点击事件
        tv_zhbx = (TextView) findViewById(R.id.tv_zhbx);
        tv_calculation_time = (TextView) findViewById(R.id.tv_calculation_time);//试算日
        tv_tax_time = (TextView) findViewById(R.id.tv_tax_time);//购税日
        tv_beneficiary = (TextView) findViewById(R.id.tv_beneficiary);//第一受益人
        tv_family_name = (TextView) findViewById(R.id.tv_family_name);//品牌
        tv_exhaust = (TextView) findViewById(R.id.tv_exhaust);//排量
        tv_owner_card = (TextView) findViewById(R.id.tv_owner_card);//上传身份证照
        iv_read = (ImageView) findViewById(R.id.iv_read);//只读
        iv_calculation = (ImageView) findViewById(R.id.iv_calculation);//试算日
        iv_tax = (ImageView) findViewById(R.id.iv_tax);//购税日
        li_car_type = (LinearLayout) findViewById(R.id.li_car_type);
        li_RegistrationDay = (LinearLayout) findViewById(R.id.li_RegistrationDay);
        tv_city.setOnClickListener(this);
        tv_RegistrationDay.setOnClickListener(this);
        tv_modelNameClick.setOnClickListener(this);
        iv_car_card2.setOnClickListener(this);
        tv_carModel.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_quote.setOnClickListener(this);
        tv_selectCar.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        tv_zhbx.setOnClickListener(this);
        iv_read.setOnClickListener(this);
        iv_tax.setOnClickListener(this);
        iv_calculation.setOnClickListener(this);
        tv_calculation_time.setOnClickListener(this);
        tv_tax_time.setOnClickListener(this);
        tv_owner_card.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        et_plate_no.addTextChangedListener(mTextWatcher);
        // ages and age_codes are parallel arrays: the label at index i belongs to the code at
        // index i. resetData, the age sheet and onActivityResult all rely on this.
        items = mContext.getResources().getStringArray(R.array.city);
        ages = mContext.getResources().getStringArray(R.array.age);
        age_codes = mContext.getResources().getStringArray(R.array.age_code);
        carTypeList.setOnItemClickListener(this);
    }

    private void initData() {
        ageList = new ArrayList<String>();
        for (int i = 0; i < ages.length; i++) {
            ageList.add(ages[i]);
        }
        // userId names the preferences file in resetData, so it is read before resetData runs.
        userId = UserDao.getUser().userid;
        sexStr = "M";
        resetData();
        /**
         * 获取城市列表
         */
        new GetCityListProtocol(userId, handler).execute();
        /**
         * 获取历史订单列表
         */
        if (CommonUtils.hasNetWork(this)) {
            // The order list is fetched only with a network connection; its handler cases hide
            // this dialog on success, error or fail.
            showDialog();
            new GetInsuranceOrderListProtocol(userId + "", "", handler).execute();
        } else {
            ToastUtils.showStringToast(this, R.string.toast_no_network);
        }
        //车险试算日，必须大于当前日期 ，
        Calendar calendar = Calendar.getInstance();
        // Quote dates must be after today, so the window starts one day from now with the time of
        // day kept; created at 15:00, it holds tomorrow at 15:00.
        calendar.add(Calendar.DATE, 1);
        startLong = calendar.getTimeInMillis();//+1时间
    }

    public void setQuoteInfo() {
        // Writes the current form under fixed keys to the per-user file opened in resetData; the
        // back icon handler calls it before finish. Plate, VIN and ID card are upper-cased before
        // saving.
        SharedPreferences.Editor edit = quoteShare.edit();
        plate = et_plate_no.getText().toString().toUpperCase();
        String name = et_owner_name.getText().toString();
        String engineNo = et_engine_no.getText().toString();
        String vin = et_identity_no.getText().toString().toUpperCase();
        String icCard = et_owner_iccard.getText().toString().toUpperCase();
        String registrationDay = tv_RegistrationDay.getText().toString();
        String carType = et_car_type.getText().toString();

        edit.putString("plate", plate);
        edit.putString("name", name);
        edit.putString("engineNo", engineNo);
        edit.putString("vin", vin);
        edit.putString("icCard", icCard);
        edit.putString("registrationDay", registrationDay);
        edit.putString("carType", carType);

        edit.putString("ivId", ivId);
        edit.putString("age_code", age_code);
        edit.putString("cityCode", cityCode);
        edit.putString("city", tv_city.getText().toString().trim());
        edit.putString("sexStr", sexStr);
        edit.putString("startTime", startTime);
        edit.putString("taxStartTime", taxStartTime);

        edit.putBoolean("isRead", isRead);
        edit.putBoolean("busiFlag", busiFlag);
        edit.putBoolean("traFlag", traFlag);
        // commit writes synchronously, so the values are stored before the back handler calls
        // finish.
        edit.commit();
    }

    public void resetData() {
        // One file per user, named from the prefix plus userId, keeps different accounts' inputs
        // apart. Every read has a default, so a first run gives empty text, male, and both date
        // flags true.
        quoteShare = getSharedPreferences("quoteInfo" + userId, Context.MODE_PRIVATE);
        plate = quoteShare.getString("plate", "");
        et_owner_name.setText(quoteShare.getString("name", ""));
        et_owner_iccard.setText(quoteShare.getString("icCard", ""));
        // Masked values need carEntity to be read back, which is not restored, so they are cleared.
        String savedEngineNo = quoteShare.getString("engineNo", "");
        et_engine_no.setText(savedEngineNo.contains("*") ? "" : savedEngineNo);
        String savedVin = quoteShare.getString("vin", "");
        et_identity_no.setText(savedVin.contains("*") ? "" : savedVin);

        tv_city.setText(quoteShare.getString("city", ""));
        cityCode = quoteShare.getString("cityCode", "");
        String savedRegDay = quoteShare.getString("registrationDay", "");
        tv_RegistrationDay.setText(savedRegDay.contains("*") ? "" : savedRegDay);
        et_car_type.setText(quoteShare.getString("carType", ""));

        // Any stored value other than "F" shows the male label.
        sexStr = quoteShare.getString("sexStr", "M");
        tv_sex.setText(sexStr.equals("F") ? "女" : "男");

        age_code = quoteShare.getString("age_code", "");
        taxStartTime = quoteShare.getString("taxStartTime", "");
        startTime = quoteShare.getString("startTime", "");
        isRead = quoteShare.getBoolean("isRead", false);
        busiFlag = quoteShare.getBoolean("busiFlag", true);
        traFlag = quoteShare.getBoolean("traFlag", true);

        // Maps the stored age code to its label through the parallel arrays. With no match, such
        // as the empty default, tv_age keeps its layout text.
        for (int i = 0; i < age_codes.length; i++) {
            if (age_codes[i].equals(age_code)) {
                tv_age.setText(ages[i]);
            }
        }
        ivId = quoteShare.getString("ivId", "");

        // These apply the restored flags to the views, so they run after isRead, plate and the
        // dates are restored. initCarType also writes the restored plate into the plate field,
        // which can trigger the six-character lookup.
        initCarType();
        initCalculation();
        initTax();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setQuoteInfo();
                finish();
                break;

            case R.id.tv_phone:
                String number = tv_phone.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent telIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + number));
                startActivity(telIntent);
                break;

            case R.id.iv_read:
                // Toggling rebuilds the plate area: switching to "*-*" mode saves the typed plate,
                // and switching back restores it.
                isRead = !isRead;
                initCarType();
                break;

            case R.id.tv_selectCar://选择我的车辆
                startActivityForResult(new Intent(mContext, CarListActivity.class), 100);
                break;

            case R.id.rl_message://未完成订单列表
                startActivity(new Intent(this, InsuranceOrderListActivity.class));
                break;

            case R.id.tv_carModel:///选车型

                //调到品牌选择页面
                Intent intent = new Intent(getApplicationContext(), SelectBrandActivity.class);
                // Position 2 is passed to the brand screen; its result arrives under request code
                // 200 with brand, series and model extras.
                intent.putExtra("position", 2);
                startActivityForResult(intent, 200);
                break;

            case R.id.tv_city:
                // Shows a sheet with one item per city, in list order. The callback's which is
                // used as 1-based, so the first item maps to index 0. Choosing a city also updates
                // platePre and the shown prefix.
                if (cityEntityList.size() == 0) {
                    DialogUtil.showToastDialog(InsuranceQuoteActivity.this, "温馨提示", "城市信息获取失败！");
                } else {
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext).builder();
                    for (final CityEntity entity : cityEntityList) {
                        actionSheetDialog.addSheetItem(entity.prov, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cityEntity = cityEntityList.get(which - 1);
                                cityCode = cityEntity.cityCode;
                                tv_city.setText(cityEntity.prov);
                                platePre = cityEntity.platePre;
                                tv_platePre.setText(platePre);
                            }
                        });
                    }
                    actionSheetDialog.show();
                }
                break;

            case R.id.iv_car_card2:
                // Inflates an image layout into a dialog sized to Deeper.displayMetrics so it
                // fills the screen; a tap anywhere on the view dismisses it.
                final View view = LayoutInflater.from(mContext).inflate(R.layout.view_image, null);
                final Dialog dialog1 = DialogUtil.showDialog(mContext, view);
                Window dialogWindow = dialog1.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.height = Deeper.displayMetrics.heightPixels;
                p.width = Deeper.displayMetrics.widthPixels;
                dialogWindow.setAttributes(p);
                dialog1.show();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                break;

            case R.id.tv_modelNameClick:
                plate = et_plate_no.getText().toString();
                String engineNo = et_engine_no.getText().toString();
                String vin = et_identity_no.getText().toString();
                // Plate, engine number and VIN are checked in that order, and only the first empty
                // one is reported. All three, with the city, insurer and prefixed plate, go to
                // GetVehicleInfoProtocol, whose result fills tv_modelName.
                if (StringUtil.isEmpty(plate)) {
                    ToastUtils.showStringToast(mContext, R.string.insurance_quote_carnumber_hint);
                } else if (StringUtil.isEmpty(engineNo)) {
                    ToastUtils.showStringToast(mContext, R.string.engine_number_note);
                } else if (StringUtil.isEmpty(vin)) {
                    ToastUtils.showStringToast(mContext, R.string.insurance_quote_card_hint);
                } else {
                    new GetVehicleInfoProtocol(userId + "", insurerId + "", cityCode, platePre + plate, engineNo, vin, handler).execute();
                }
                break;
            case R.id.tv_RegistrationDay:
                setTimeDialog();
                break;

            case R.id.tv_calculation_time://试算日
                // Both quote-date fields share the dialog overload that takes a TextView and
                // stores the result by that view's id.
                setTimeDialog(tv_calculation_time);
                break;

            case R.id.iv_calculation:
                // The flag toggles, and initCalculation redraws the check icon and clickability;
                // the date is cleared only later, in putData.
                busiFlag = !busiFlag;
                initCalculation();
                break;

            case R.id.tv_tax_time://购税日
                setTimeDialog(tv_tax_time);
                break;

            case R.id.iv_tax:
                traFlag = !traFlag;
                initTax();
                break;

            case R.id.tv_sex:
                new ActionSheetDialog(mContext).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(mContext.getResources().getString(R.string.sex_male),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        tv_sex.setText(mContext.getResources().getString(R.string.sex_male));
                                        sexStr = "M";
                                    }
                                })
                        .addSheetItem(mContext.getResources().getString(R.string.sex_female),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        tv_sex.setText(mContext.getResources().getString(R.string.sex_female));
                                        sexStr = "F";
                                    }
                                }).show();
                break;

            case R.id.tv_age:
                ActionSheetDialog actionSheetAgeDialog = new ActionSheetDialog(mContext).builder();
                for (final String entity : ageList) {
                    actionSheetAgeDialog.addSheetItem(entity, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            tv_age.setText(entity);
                            age_code = age_codes[which - 1];
                        }
                    });
                }
                actionSheetAgeDialog.show();
                break;

            case R.id.tv_owner_card://上传身份证
                startActivityForResult(new Intent(this, InsurancePushIdCardActivity.class), 300);
                break;

            case R.id.tv_zhbx:
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                // UrlUtils.getInsuranceUrl returns the title at index 0 and the URL at index 1;
                // with null, nothing opens.
                String[] strings = UrlUtils.getInsuranceUrl(4);
                if (strings != null) {
                    intent1.putExtra("title", strings[0]);
                    intent1.putExtra("webUrl", strings[1]);
                    startActivity(intent1);
                }
                break;

            case R.id.tv_quote:
                putData();
                break;
        }
    }

    private void initCarType() {
        // With isRead false, the plate field shows the saved plate and accepts input.
        // setFocusable(false) in the other branch also clears focusable-in-touch-mode, so both are
        // restored here.
        if (!isRead) {
            iv_read.setImageResource(R.drawable.in_chk_n);
            li_car_type.setVisibility(View.GONE);
            li_RegistrationDay.setVisibility(View.VISIBLE);
            tv_platePre.setVisibility(View.VISIBLE);
            et_plate_no.setText(plate);
            et_plate_no.setFocusable(true);
            et_plate_no.setFocusableInTouchMode(true);
            et_plate_no.requestFocus();
        } else {
            iv_read.setImageResource(R.drawable.in_chk_select);
            li_car_type.setVisibility(View.VISIBLE);
            li_RegistrationDay.setVisibility(View.GONE);
            // The typed plate is saved before being replaced by "*-*", so leaving this mode puts
            // it back. Setting "*-*" (three characters) never triggers the six-character lookup.
            plate = et_plate_no.getText().toString();
            et_plate_no.setText("*-*");
            et_plate_no.setFocusable(false);
            tv_platePre.setVisibility(View.INVISIBLE);
        }
    }

    private void initCalculation() {
        // busiFlag true shows the unchecked icon and an editable date filled with startTime. False
        // shows the checked icon and stops clicks while leaving the text in place.
        if (busiFlag) {//不选中
            iv_calculation.setImageResource(R.drawable.in_chk_n);
            tv_calculation_time.setClickable(true);
            tv_calculation_time.setText(startTime);
        } else {//选中
            iv_calculation.setImageResource(R.drawable.in_chk_select);
            tv_calculation_time.setClickable(false);
        }
    }

    private void initTax() {
        // Same pattern as initCalculation, driven by traFlag and taxStartTime.
        if (traFlag) {//不选中
            iv_tax.setImageResource(R.drawable.in_chk_n);
            tv_tax_time.setClickable(true);
            tv_tax_time.setText(taxStartTime);
        } else {//选中
            iv_tax.setImageResource(R.drawable.in_chk_select);
            tv_tax_time.setClickable(false);
        }
    }

    private void setTimeDialog() {
        // The registration-day picker opens on the date of the calendar that DateUtil.getInstance
        // returns, and writes the pick as year-month-day without zero padding.
        Calendar calendar = DateUtil.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so 1 is added: month index 2 and day 5
                        // give "Y-3-5". putData later reads the year from the part before the
                        // first "-".
                        tv_RegistrationDay.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        //设置最大值 为两年后的年底
        calendar.add(Calendar.YEAR, 2);//两年后
        // Calendar months are 0-based, so 11 is December; the maximum is the last day of the year
        // two years ahead. The minimum is January 1 of a fixed early year, built on a fresh
        // calendar.
        calendar.set(Calendar.MONTH, 11);//12月
        calendar.set(Calendar.DAY_OF_MONTH, 31);//本月最后一天
        long maxMillis = calendar.getTimeInMillis();//最大值
        //设置最小值 为1990年1月1号
        calendar = DateUtil.getInstance();
        calendar.set(Calendar.YEAR, 1990);//1990
        calendar.set(Calendar.MONTH, 0);//1月
        calendar.set(Calendar.DAY_OF_MONTH, 1);//本月第一天
        long minMillis = calendar.getTimeInMillis();//最小值
        dateDialog.getDatePicker().setMaxDate(maxMillis);
        dateDialog.getDatePicker().setMinDate(minMillis);
        dateDialog.show();
    }

    private void setTimeDialog(final TextView tvStart) {
        Calendar calendar = DateUtil.getInstance();
        // Opens on the last date picked for the same field, read from the matching select fields.
        // The picked date is saved back to those fields and formatted by getStartDay into
        // startTime or taxStartTime.
        DatePickerDialog dateDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (tvStart.getId() == tv_calculation_time.getId()) {
                            yearSelect = year;
                            monthSelect = monthOfYear;
                            daySelect = dayOfMonth;
                            startTime = getStartDay(year, monthOfYear, dayOfMonth);
                            tvStart.setText(startTime);
                        } else if (tvStart.getId() == tv_tax_time.getId()) {
                            yearSelectTax = year;
                            monthSelectTax = monthOfYear;
                            daySelectTax = dayOfMonth;
                            taxStartTime = getStartDay(year, monthOfYear, dayOfMonth);
                            tvStart.setText(taxStartTime);
                        }
                    }
                },
                tvStart.getId() == tv_calculation_time.getId() ? yearSelect : yearSelectTax,
                tvStart.getId() == tv_calculation_time.getId() ? monthSelect : monthSelectTax,
                tvStart.getId() == tv_calculation_time.getId() ? daySelect : daySelectTax);
        //设置最大值 为起始日89天后
        long maxMillis;
        // Both bounds come from startLong: the minimum is startLong itself and the maximum is 89
        // days later, so 90 days are selectable counting both ends.
        calendar.setTimeInMillis(startLong);
        calendar.add(Calendar.DATE, 89);//89天
        maxMillis = calendar.getTimeInMillis();//最大值
        //设置最小值 为+1后的时间
        long minMillis;
        calendar = DateUtil.getInstance();
        calendar.setTimeInMillis(startLong);
        minMillis = calendar.getTimeInMillis();//最小值
        dateDialog.getDatePicker().setMaxDate(maxMillis);
        dateDialog.getDatePicker().setMinDate(minMillis);
        dateDialog.show();
    }

    private String getStartDay(int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment and overwrites year, month and day, so the time of day is
        // kept; DateUtil.getYearMonthDay then formats the result.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, monthOfYear);
        instance.set(Calendar.DATE, dayOfMonth);
        return DateUtil.getYearMonthDay(instance.getTimeInMillis());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lookup fires whenever the text length becomes exactly 6, including when code sets
            // the text, and uses the current platePre. A longer or shorter plate sends nothing,
            // and reaching 6 again sends another request.
            int length = s.length();
            if (length == 6) {
                //  请求车辆信息
                new InsuranceJdyQueryVehicleProtocol(userId, platePre + "" + s.toString(), handler).execute();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 点击报价按钮，输出数据
     */
    private void putData() {
        // Values are trimmed; all except the name, car type and dates are also upper-cased, so
        // comparisons with upper-cased order engine numbers work.
        plate = et_plate_no.getText().toString().toUpperCase().trim();
        String name = et_owner_name.getText().toString().trim();
        String engineNo = et_engine_no.getText().toString().toUpperCase().trim();
        // Text containing "*" is the masked value from the plate lookup, so the real engine
        // number, VIN and registration date are read from carEntity instead.
        if (engineNo.contains("*")) {
            engineNo = carEntity.engineNo;
            MyLog.d(TAG, "engineNo:" + engineNo);
        }
        String vin = et_identity_no.getText().toString().toUpperCase().trim();
        if (vin.contains("*")) {
            vin = carEntity.VIN;
        }
        String icCard = et_owner_iccard.getText().toString().toUpperCase().trim();
        String registrationDay = tv_RegistrationDay.getText().toString().trim();
        if (registrationDay.contains("*")) {
            registrationDay = carEntity.regDate;
        }
        String carType = et_car_type.getText().toString().trim();

        String busiDate = tv_calculation_time.getText().toString().trim();
        String traDate = tv_tax_time.getText().toString().trim();
        String firstBene = tv_beneficiary.getText().toString().trim();

        if (StringUtil.isEmpty(plate)) {
            ToastUtils.showStringToast(mContext, R.string.insurance_quote_carnumber_hint);
        } else if (StringUtil.isEmpty(name)) {
            ToastUtils.showStringToast(mContext, R.string.insurance_quote_name_hint);
        } else if (StringUtil.isEmpty(engineNo)) {
            ToastUtils.showStringToast(mContext, R.string.engine_number_note);
        } else if (StringUtil.isEmpty(vin)) {
            ToastUtils.showStringToast(mContext, R.string.insurance_quote_card_hint);
        } else if (StringUtil.isEmpty(registrationDay) || NumberUtil.parseInt(registrationDay.split("-")[0], 0) < 1990) {
            // Outside "*-*" mode, an invalid registration day stops with a toast. In that mode the
            // date is not required, but a car type is.
            if (!isRead) {//新车不校验注册日期
                ToastUtils.showStringToast(mContext, R.string.insurance_order_registration_day);
            } else {
                if (StringUtil.isEmpty(carType)) {
                    ToastUtils.showStringToast(mContext, R.string.insurance_quote_car_type_init);
                } else {
                    // If an unfinished order has the same engine number, and either getRtaFlag()
                    // is positive while traFlag is set or getBusiNum() is positive while busiFlag
                    // is set, the order list opens with the count and engine number and no quote
                    // is requested.
                    for (InsuranceOrderEntity unFinishOrder : unFinishOrderList) {
                        if (unFinishOrder.getEngineNo().toUpperCase().equals(engineNo)) {
                            if ((unFinishOrder.getRtaFlag() > 0 && traFlag)
                                    || (unFinishOrder.getBusiNum() > 0 && busiFlag)) {
                                Intent intent = new Intent(mContext, InsuranceOrderListActivity.class);
                                intent.putExtra("un_finish_order_num", unfinish_order_num);
                                intent.putExtra("un_finish_order_plate", engineNo);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    progressDialog.setMessage("正在报价，请稍候...");
                    progressDialog.show();

                    // Unselected dates are sent as empty strings; the flags also go into CarEntity
                    // as 1 or 0.
                    if (!busiFlag) {
                        busiDate = "";
                    }
                    if (!traFlag) {
                        traDate = "";
                    }
                    // carOwnerEntity always gets platePre prepended, while the request plate gets
                    // it only outside "*-*" mode. The handler's success case may replace
                    // carOwnerEntity's plate with the returned one.
                    carOwnerEntity = new CarEntity(vin, ivId, engineNo, "", name, platePre + plate, age_code, registrationDay, cityCode, sexStr, icCard, carType, busiDate, traDate, busiFlag ? 1 : 0, traFlag ? 1 : 0);
                    if (!"*-*".equals(plate)) {
                        plate = platePre + plate;
                    }
                    JSONObject jsonObject = new QueryVehicleRequestEntity(userId, insurerId, cityCode, plate, name, UserDao.getUser().mobile, engineNo,
                            vin, bid, sid, mid, sexStr, age_code, registrationDay, icCard, carType, busiDate,traDate,firstBene,auto_model_code).jsonObject();

                    new QueryVehicleProtocol(jsonObject, sexStr, handler,isRead).execute();
                }
            }
        } else if (!isRead || (isRead && !StringUtil.isEmpty(carType))) {
            for (InsuranceOrderEntity unFinishOrder : unFinishOrderList) {
                if (unFinishOrder.getEngineNo().toUpperCase().equals(engineNo)) {
                    if ((unFinishOrder.getRtaFlag() > 0 && traFlag)
                            || (unFinishOrder.getBusiNum() > 0 && busiFlag)) {
                        Intent intent = new Intent(mContext, InsuranceOrderListActivity.class);
                        intent.putExtra("un_finish_order_num", unfinish_order_num);
                        intent.putExtra("un_finish_order_plate", engineNo);
                        startActivity(intent);
                        return;
                    }
                }
            }
            progressDialog.setMessage("正在报价，请稍候...");
            progressDialog.show();

            if (!busiFlag) {
                busiDate = "";
            }
            if (!traFlag) {
                traDate = "";
            }
            carOwnerEntity = new CarEntity(vin, ivId, engineNo, "", name, platePre + plate, age_code, registrationDay, cityCode, sexStr, icCard, carType, busiDate, traDate, busiFlag ? 1 : 0, traFlag ? 1 : 0);
            if (!"*-*".equals(plate)) {
                plate = platePre + plate;
            }
            JSONObject jsonObject = new QueryVehicleRequestEntity(userId, insurerId, cityCode, plate, name, UserDao.getUser().mobile, engineNo, vin,
                    bid, sid, mid, sexStr, age_code, registrationDay, icCard, carType, busiDate, traDate,firstBene,auto_model_code).jsonObject();
            new QueryVehicleProtocol(jsonObject, sexStr, handler,isRead).execute();
        } else {
            // Only reached in "*-*" mode with a valid registration day and no car type.
            ToastUtils.showStringToast(mContext, R.string.insurance_quote_car_type_init);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The quote screen finished with result 400, so this screen closes too; the later checks
        // still run in the same call.
        if (requestCode == 400 && resultCode == 400) {//从报价页面返回
            finish();
        }

        if (data != null) {
            if (requestCode == 100) {//接收我的车辆数据
                if (data.getSerializableExtra("entity") != null) {
                    CarEntity carEntity = (CarEntity) data.getSerializableExtra("entity");
                    // A "*-*" plate switches to "*-*" mode. Otherwise the first character is
                    // dropped so the field holds the plate without its prefix: a seven-character
                    // plate leaves six, and initCarType writing it triggers the plate lookup.
                    if ("*-*".equals(carEntity.getPlate())) {//是否为新车
                        isRead = true;
                        plate = carEntity.getPlate();
                    } else {
                        isRead = false;
                        plate = carEntity.getPlate().substring(1);
                    }
                    // For an unset date, the flag is cleared and the field text defaults to
                    // startLong's day, formatted; otherwise the flag is set and the stored date is
                    // shown.
                    if ("1992-08-02".equals(carEntity.busiDate)) {//默认日期表示未设置试算日
                        busiFlag = false;
                        startTime = DateUtil.getYearMonthDay(startLong);
                    } else {
                        busiFlag = true;
                        startTime = carEntity.busiDate;
                    }
                    initCalculation();
                    if ("1992-08-02".equals(carEntity.traDate)) {//默认日期表示未设置购税日
                        traFlag = false;
                        taxStartTime = DateUtil.getYearMonthDay(startLong);
                    } else {
                        traFlag = true;
                        taxStartTime = carEntity.traDate;
                    }
                    initTax();
                    // initCarType runs after plate and isRead are set, so it writes the right
                    // plate and mode.
                    initCarType();

                    et_owner_name.setText(carEntity.name);
                    et_owner_iccard.setText(carEntity.icCard);
                    et_engine_no.setText(carEntity.engineNo);
                    et_identity_no.setText(carEntity.VIN);
                    tv_carModel.setText(carEntity.mname);
                    tv_city.setText(carEntity.cityName);
                    tv_RegistrationDay.setText(carEntity.regDate);
                    // The literal text "null", as produced for a missing JSON value, shows as
                    // empty.
                    et_car_type.setText(carEntity.model_desc.equals("null")?"":carEntity.model_desc);
                    sexStr = carEntity.sex;
                    tv_sex.setText(sexStr.equals("F") ? "女" : "男");
                    if (StringUtils.isValid(carEntity.age)) {
                        age_code = carEntity.age;
                        // Parallel-array lookup as in resetData; an invalid age leaves age_code
                        // and tv_age unchanged.
                        for (int i = 0; i < age_codes.length; i++) {
                            if (age_codes[i].equals(age_code)) {
                                tv_age.setText(ages[i]);
                            }
                        }
                    }
                    // cityCode is taken from the city list entry matching carEntity.cityName,
                    // falling back to the last city chosen in the sheet.
                    if (cityEntity!=null)
                        cityCode = cityEntity.cityCode;
                    // The last city whose cityName equals the car's city wins; platePre is not
                    // changed here.
                    for (CityEntity city : cityEntityList) {
                        if (city.cityName.equals(carEntity.cityName)) {
                            cityEntity = city;
                            cityCode = city.cityCode;
                        }
                    }

                    bid = carEntity.bid;
                    sid = carEntity.sid;
                    mid = carEntity.mid;
                    ivId = carEntity.iv_id;
                }
            } else if (requestCode == 200 && data != null) {//车型回调
                // All three extras are cast and used directly, so the brand screen is expected to
                // return brand, series and model. The display text is the series name followed by
                // the model name, with no separator.
                CarBrand carBrand = (CarBrand) data.getSerializableExtra("carbrand");
                CarSeries carSeries = (CarSeries) data.getSerializableExtra("carseries");
                CarModel carModel = (CarModel) data.getSerializableExtra("carmodel");
                bid = carBrand.getId();
                sid = carSeries.getId();
                mid = carModel.getId();
                tv_carModel.setText(carSeries.getName() + carModel.getName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending protocol messages so none reach views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row in the adapter and makes that car type current, updating the same
        // labels as the handler; notifyDataSetChanged redraws the selection.
        carTypeListAdapter.setSelected(position);
        carTypeEntity = carTypeEntities.get(position);
        auto_model_code = carTypeEntity.auto_model_code;
        tv_family_name.setText(carTypeEntity.family_name);
        tv_remark.setText(carTypeEntity.remark);
        tv_exhaust.setText(carTypeEntity.getVehicle_exhaust() + "L");
        carTypeListAdapter.notifyDataSetChanged();
    }
}
