/*
 * Collects a plate number, purchase date and current mileage for a car whose brand, series and
 * model arrive as intent extras, then posts them as JSON to the binding endpoint. Unsubmitted form
 * values are saved to the "userInfo" preferences on each pause and restored on start, until a
 * submit passes validation and clears them. On a zero result code the screen opens the OBD binding
 * page, empties the local car tables and stores the new plate, purchase time and car record. The
 * date picker sets three linked fields: the shown text, the server string and a seconds value.
 */
package com.belroria.carinternet.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.CarModel;
import com.belroria.carinternet.bean.CarSeries;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

//设置里填写车牌号 购买时间 当前行驶里程
public class SetCarInfoanotherActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SetCarInfoanotherActivity";
	
	private Context mContext;
	EditText car_num;//车牌号
	TextView buy_date;//点击进入日期选择框架,显示新车购买时间
	EditText current_km;//当前行驶里程
	TextView save;
	private String car_number;//车号
	private String engine_number;//引擎号
	private String carjia_number;//车架号
	private String current_mileage;
	private String timeDate;
	private SharedPreferences mShared;
	TextView carinfo;
	ImageView add;
	private RelativeLayout rl_select_carinfo;
	private ImageView line ; 

	private LinearLayout ll_result;
	
	/**
	 * Starts true; removeData sets it false so that onPause stops writing drafts once a submit has
	 * passed validation.
	 */
	private boolean isStore = true;
	
	private CarBrand carBrand;
	private CarSeries carSeries;
	private CarModel carModel;
	/**
	 * Seconds since the epoch for the chosen purchase date, stored on the user record after a
	 * successful bind.
	 */
	private long timeValue;
	/**
	 * Purchase date in the server format from DateUtil; save is refused while it is empty.
	 */
	private String timeStr;
	private User user ;
	
	private ImageView mBackImageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcarinfoanother);
		mContext = this;
		// Any of these extras can be null when no selection was made; initView then hides the
		// result area, which in turn blocks save.
		carBrand = (CarBrand) getIntent().getSerializableExtra("carbrand");	
		carSeries = (CarSeries) getIntent().getSerializableExtra("carseries");
		carModel = (CarModel) getIntent().getSerializableExtra("carmodel");
		mShared = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.back);
		mBackImageView.setOnClickListener(this);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		add = (ImageView) findViewById(R.id.add);
		car_num = (EditText) findViewById(R.id.carnum);
		buy_date = (TextView) findViewById(R.id.buy_date);
		current_km = (EditText) findViewById(R.id.current_km);
		//显示品牌车系车型
		carinfo = (TextView) findViewById(R.id.carinfo);
		line =  (ImageView)findViewById(R.id.line);
		rl_select_carinfo = (RelativeLayout) findViewById(R.id.rl_select_carinfo);
		rl_select_carinfo.setOnClickListener(this);
		buy_date.setOnClickListener(this);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		user = UserDao.getUser();
		// All three beans are needed for the summary; the visibility of ll_result set here is what
		// the save check later tests.
		if(carBrand!=null&&carSeries!=null&& carModel!=null){
			line.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.VISIBLE);
			carinfo.setText(carBrand.getName() + "  "+carSeries.getName()+"   "+carModel.getName()+" "+carModel.getYear());
		}else{
			ll_result.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}		
		restoreData();
	}

	private void restoreData(){
		//恢复用户历史上次退出时，没有提交的事件日期
		mShared = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		timeDate = mShared.getString("timeDate", "");
		if(!TextUtils.isEmpty(timeDate)){
			buy_date.setText(timeDate);
		}
		//恢复用户历史上次退出时，没有提交的事件车牌号
		car_number = mShared.getString("car_number", "");
		if(!TextUtils.isEmpty(car_number)){
			car_num.setText(car_number);
		}
		//恢复用户历史上次退出时，没有提交的当前里程
		current_mileage = mShared.getString("current_mileage", "");
		if(!TextUtils.isEmpty(current_mileage)){
			current_km.setText(current_mileage);
		}
		// Restored separately from timeDate because the server string is in a different format.
		timeStr = mShared.getString("timeStr", "");
		// timeValue is rebuilt from the restored date so that it matches timeStr.
		if(!TextUtils.isEmpty(timeDate)){
			// timeDate is "year-month-day" with a 1-based month, so a stored month of 3 becomes
			// Calendar index 2; hour, minute and second keep the current time.
			String[] parts = timeDate.split("-");
			Calendar restored = Calendar.getInstance();
			restored.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
			// Divided by 1000 to give seconds, the same unit the date picker produces.
			timeValue = restored.getTimeInMillis()/1000;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save://保存按钮
				 car_number =  car_num.getText().toString().trim();
				 current_mileage = current_km.getText().toString().trim();
				 // Engine and VIN are not entered on this screen and are sent as empty strings.
				 engine_number = "";
				 carjia_number = "";
				// Passing requires the car summary to be visible, which implies non-null beans for
				// setData, plus a plate, a picked date and a mileage.
				if(ll_result.getVisibility()==View.VISIBLE && 
						!TextUtils.isEmpty(car_number)&&
						!TextUtils.isEmpty(timeStr)	&&
						!TextUtils.isEmpty(current_mileage)){
					// Drafts are cleared and isStore turned off before the request is sent, so
					// they are gone whatever the server answers.
					removeData();
					setData();
				}else{
					ToastUtils.showStringToast(mContext,  "请选择车系车型或填写相应内容");
				}
				break;
			case R.id.back:
				// Back opens the login screen and closes this one rather than returning to the
				// previous screen.
				Intent gotoLogin = new Intent(this, LoginActivity.class);
				startActivity(gotoLogin);
				finish();
				
				break;
			case R.id.rl_select_carinfo:
				Intent intent = new Intent(this,SelectBrandActivity.class);
				// Passes on the caller's position extra, defaulting to 0 when it is absent.
				intent.putExtra("position", getIntent().getIntExtra("position", 0));
				startActivity(intent);
				break;		
			case R.id.buy_date:
				// Used only to open the picker on today's date.
				final Time time = new Time();
				time.setToNow();				
				DatePickerDialog dateDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {	
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {									
									// The picker month is 0-based, hence the +1; this text is the
									// format restoreData later parses.
									timeDate = year + "-" + ((monthOfYear +1)) + "-" + dayOfMonth;
									buy_date.setText(timeDate);
									//设置提交到服务器的时间格式
									calendar = Calendar.getInstance();
									calendar.set(year, monthOfYear, dayOfMonth);
									// Both the server string and the seconds value come from the
									// same Calendar, so they always agree.
									timeStr = DateUtil.getString_yyyyMMdd(calendar.getTime());
									timeValue = calendar.getTimeInMillis()/1000;
								}
					}, time.year, time.month, time.monthDay);
					calendar = Calendar.getInstance();
					// Caps the picker at now so a purchase date cannot lie in the future.
					dateDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
					dateDialog.show();	
				break;
			default:
				break;
		}
	}

	/**
	 * Shared between the picker setup and its listener; each use replaces it with a fresh
	 * instance.
	 */
	private Calendar calendar;
	
	@SuppressWarnings("deprecation")
	private void setData() {	
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		//添加参数
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();	
			jsonObject.put("userid", user.userid);//用户名
			// The model bean carries the brand and series ids as well as its own id.
			jsonObject.put("bid", carModel.getBid());
			jsonObject.put("sid", carModel.getSid());
			jsonObject.put("mid", carModel.getId());
			jsonObject.put("plate_no", car_number);
			jsonObject.put("engine_no", engine_number);
			jsonObject.put("vin_no", carjia_number);
			jsonObject.put("buy_time", timeStr);
			jsonObject.put("current_mileage",current_mileage);		
			// JSON or encoding errors are only logged here; the post below is still made.
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		
		httpClient.post(mContext, Constant.BINDAUTO, entity, "application/json", new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog stays up until onFinish, which runs after both success and
				// failure.
				progressDialog.setMessage("正在提交数据");
				progressDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if ((response == null)||("".equals(response.toString())) ) {
					return;
				}
				int result = response.optInt("result");	
				// Zero means bound: the next screen opens, the local car data tables are emptied
				// and the new values are written.
				if(result == 0){
					ToastUtils.showStringToast(mContext,  "信息提交成功");

					Intent intent = new Intent(mContext,BindOBDActivity.class);
					mContext.startActivity(intent);

					CarInfoDao.deleteAll();
					CarRankDao.deleteAll();
					CarCheckDao.deleteAll();
					CarViolationDao.deleteAll();
					CarMaintenanceDao.deleteAll();
					updateUserAndCarInfo();
				}
				else if(result == 1){
					// Only codes E001 and E002 produce a message; any other code under result 1
					// ends with no feedback.
					String msg = response.optString("msg");
					if(msg !=null){
						if(msg.equals("E001")){
							ToastUtils.showStringToast(mContext,  "用户名不存在!");
						}else if(msg.equals("E002")){
							ToastUtils.showStringToast(mContext,  "该车牌号已绑定，请联系客服。");
						}
					}
				}
				else{
					ToastUtils.showStringToast(mContext,  "信息提交失败!");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Network or parse failures are only logged, so the user sees nothing beyond the
				// dialog closing.
				MyLog.e(TAG, "onFailure----responseString----" + responseString);
				
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});	
		
	}

	/**
	 * Called only after a successful bind and relies on the field values captured at save time.
	 */
	private void updateUserAndCarInfo(){
		//更新user表相应车牌号
		UserDao.updateCarNum(car_number);
		//更新user表
		UserDao.updateCarBuyTime(String.valueOf(timeValue));
		//更新CarINfo表
		CarInfo carInfo = new CarInfo();
		// Each field falls back to an empty string when its bean is missing.
		carInfo.brandlogo = carBrand!=null?carBrand.getLogo():"";
		carInfo.series = carSeries!=null?carSeries.getName():"";
		carInfo.model = carModel!=null?carModel.getName():"";
		carInfo.mileage = current_mileage;
		CarInfoDao.addCarInfoDao(carInfo);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause until a submit passes validation.
		if(isStore){
			SharedPreferences.Editor edit = mShared.edit();
			if(!TextUtils.isEmpty(timeDate)){//设置用户历史上次退出时，没有提交的事件日期
				edit.putString("timeDate", timeDate);
			}
			// Fields are re-read from the views so that drafts reflect the latest typing; empty
			// values are skipped, so clearing a field leaves the older stored value.
			car_number =  car_num.getText().toString().trim();
			if(!TextUtils.isEmpty(car_number)){//设置用户历史上次退出时，没有提交的事件车牌号
				edit.putString("car_number", car_number);
			}
			current_mileage = current_km.getText().toString().trim();
			if(!TextUtils.isEmpty(current_mileage)){//设置用户历史上次退出时，没有提交的当前里程
				edit.putString("current_mileage", current_mileage);
			}
	
			if(!TextUtils.isEmpty(timeStr)){
				edit.putString("timeStr", timeStr);
			}
			
			// commit writes synchronously, so the draft is on disk before the pause finishes.
			edit.commit();
		}

	}
	
	private void removeData(){
		// Clears the whole "userInfo" file, not just the draft keys.
		mShared.edit().clear().commit();
		isStore = false;
	}
}
