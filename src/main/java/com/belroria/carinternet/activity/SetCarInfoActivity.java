/*
 * Edits the user's car record. onCreate fills the screen from the first stored CarInfo and the
 * stored User: purchase time as a seconds string, VIN, engine number and plate. When brand, series
 * and model extras all arrive, it shows them and writes them into the in-memory CarInfo. Taps open
 * mileage entry (request 100), brand selection, plate editing, or a date picker capped at today.
 * The picker sets timeStr and l_buy_time. Save validates, posts JSON to BINDAUTO, and on result 0
 * persists the CarInfo through CarInfoDao and purchase time, engine and VIN through UserDao.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户车辆信息 类
 */
public class SetCarInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SetCarInfoActivity";

	private RelativeLayout rl_car_brand, rl_mileage, rl_update_carnumber;
	private AlphaImageView iv_back;
	private TextView tv_car_number, tv_mileage, tv_carinfo, tv_buytime, tv_preserve;
	private EditText et_engine_no, et_vin_no;
	private CarBrand carBrand;
	private Context mContext;
	private CarSeries carSeries;
	private CarModel carModel;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_carinfo);
		mContext = this;
		// Reused by the date picker, so it must exist before any tap on the purchase-time field.
		calendar = Calendar.getInstance();
		iv_back = (AlphaImageView) findViewById(R.id.back);
		rl_update_carnumber = (RelativeLayout) findViewById(R.id.rl_update_carnumber);
		rl_car_brand = (RelativeLayout) findViewById(R.id.rl_car_brand);
		tv_carinfo = (TextView) findViewById(R.id.tv_carinfo);
		rl_mileage = (RelativeLayout) findViewById(R.id.rl_mileage);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		et_engine_no = (EditText) findViewById(R.id.et_engine_no);
		et_vin_no = (EditText) findViewById(R.id.et_vin_no);
		tv_buytime = (TextView) findViewById(R.id.tv_buytime);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_preserve = (TextView) findViewById(R.id.tv_preserve);
		View line = findViewById(R.id.line);

		// 使用软件层绘制
		line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		rl_car_brand.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_update_carnumber.setOnClickListener(this);
		rl_mileage.setOnClickListener(this);
		tv_preserve.setOnClickListener(this);
		tv_buytime.setOnClickListener(this);
		// Only the first stored record is used; carInfo stays null when there is none.
		List<CarInfo> listCarInfo = CarInfoDao.getCarInfoList();
		if (listCarInfo != null && listCarInfo.size() > 0) {
			carInfo = listCarInfo.get(0);
		}
		if (carInfo != null) {
			/** 显示车的里程 名称 */
			tv_mileage.setText(carInfo.mileage + "km");
			tv_carinfo.setText(carInfo.series);
		}

		// The stored values are kept in buyTime, vin_no and engine_no so the save button can tell
		// whether anything changed.
		user = UserDao.getUser();

		buyTime = user.buy_time;
		vin_no = user.vin_no;
		engine_no = user.engine_no;
		String carnumber = user.carnumber;

		/** 如果用户已经设置了这些参数再显示出来 */
		if (buyTime != null && !"".equals(buyTime)) {
			// buy_time is stored as seconds; a value that does not parse becomes 0, and
			// non-positive values leave the field blank. For example, "1500000000" becomes new
			// Date(1500000000000L).
			long time = NumberUtil.parseLong(buyTime, 0L);
			if (time > 0){
				
				Date date = new Date(1000L * time);

				tv_buytime.setText(DateUtil.getStringYMD(date));
			}
		}
		if (vin_no != null && !"".equals(vin_no)) {
			et_vin_no.setText(vin_no);
		}else{
			// An empty VIN is shown as "0". Because "0" does not equal a null or empty vin_no,
			// saving is then not reported as "no changes".
			et_vin_no.setText("0");
		}
		if (engine_no != null && !"".equals(engine_no)) {
			et_engine_no.setText(engine_no);
		}else{
			et_engine_no.setText("0");
		}

		if (carnumber != null && !"".equals(carnumber)) {
			tv_car_number.setText(carnumber);
		}
		carBrand = (CarBrand) getIntent().getSerializableExtra("carbrand");
		carSeries = (CarSeries) getIntent().getSerializableExtra("carseries");
		carModel = (CarModel) getIntent().getSerializableExtra("carmodel");
		// All three extras are needed; with any missing, the stored series text stays shown.
		if (carBrand != null && carSeries != null && carModel != null) {
			tv_carinfo.setText(carBrand.getName() + "  " + carSeries.getName());
			// The change is only in memory here; it is written to CarInfoDao after a successful
			// save.
			if (carInfo != null) {
				carInfo.brandlogo = carBrand.getLogo();
				carInfo.series = carSeries.getName();
				carInfo.model = carModel.getName();
			}
		}
	}

	/**
	 * Non-null only after a date is picked; the save paths treat it as the "purchase time changed"
	 * flag.
	 */
	private String timeStr;
	/**
	 * Seconds since the epoch, the same unit onCreate reads back from user.buy_time.
	 */
	private long l_buy_time;
	private Calendar calendar;
	private String buyTime, vin_no, engine_no;
	private User user;
	private CarInfo carInfo;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.rl_mileage: // 跳转设置是当前车型的里程
			Intent intent1 = new Intent(this.getApplicationContext(), SetMileageActivity.class);
			// Request code 100 marks the mileage result in onActivityResult.
			startActivityForResult(intent1, 100);
			break;

		case R.id.rl_car_brand:

			Intent intent = new Intent(this.getApplicationContext(), SelectBrandActivity.class);
			// Passes position 1 into the selection chain; SelectSeriesActivity forwards its
			// "position" extra onward.
			intent.putExtra("position", 1);
			startActivity(intent);

			break;

		case R.id.rl_update_carnumber:

			// 跳转设置是当前车辆的车牌号
			Intent intent_carnum = new Intent(this.getApplicationContext(), SetCarNumActivity.class);
			startActivity(intent_carnum);
			break;

		case R.id.tv_buytime:
			Time time = new Time();
			// The picker opens on today's date; Time.month is zero-based, like the DatePicker
			// month.
			time.setToNow();

			DatePickerDialog dateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so 1 is added for display; month index 2 shows as
					// 3.
					tv_buytime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					calendar.set(year, monthOfYear, dayOfMonth);
					timeStr = DateUtil.getString_yyyyMMdd(calendar.getTime());
					// Only year, month and day are set, so calendar keeps the current time of day;
					// dividing by 1000 gives seconds.
					l_buy_time = calendar.getTimeInMillis() / 1000;
				}
			}, time.year, time.month, time.monthDay);

			// 购车时间不能晚于今天
			dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			dateDialog.show();
			break;

		case R.id.tv_preserve:
			// Blank or whitespace-only engine or VIN text blocks saving.
			if (et_engine_no.getText().toString().trim().length() == 0 || et_vin_no.getText().toString().trim().length() == 0) {
				ToastUtils.showStringToast(mContext, "修改项不能为空");

			} else if ((carModel == null && timeStr == null) && (et_engine_no.getText().toString().equals(engine_no) && et_vin_no.getText().toString().equals(vin_no))) {
				ToastUtils.showStringToast(mContext, "没有修改项");
			} else {
				setCarInfoData();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code other than 100 is treated as a plate-number result. The mileage is only
		// displayed here and is not part of the save request.
		if (requestCode == 100) {
			if (data != null) {
				/** 得到用户设置的行驶里程 */
				String mileage = data.getStringExtra("mileage");
				tv_mileage.setText(mileage + "km");
			}
		} else {
			if (data != null) {
				/** 得到用户设置的车牌号 */
				String carnumber = data.getStringExtra("carnumber");
				tv_car_number.setText(carnumber);
			}
		}

	}

	/** 提交车辆信息数据 */
	private void setCarInfoData() {
		if (CommonUtils.hasNetWork(mContext)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();

			HttpEntity entity = null;

			try {
				JSONObject jsonObject = new JSONObject();
				// A freshly loaded User supplies userid and the stored plate; the plate text shown
				// on screen is not sent.
				User user = UserDao.getUser();
				jsonObject.put("userid", user.userid);
				jsonObject.put("plate_no", user.carnumber);
				// Brand, series and model ids are only sent when a model was picked.
				if (carModel != null) {
					jsonObject.put("bid", carModel.getBid());
					jsonObject.put("sid", carModel.getSid());
					jsonObject.put("mid", carModel.getId());
				}
				jsonObject.put("engine_no", et_engine_no.getText().toString());
				jsonObject.put("vin_no", et_vin_no.getText().toString());
				// Sent as the formatted date string, while the local copy below is stored as
				// seconds.
				if (timeStr != null) {
					jsonObject.put("buy_time", timeStr);
				}
				// If building the JSON or encoding fails, the exception is logged and entity is
				// still null when posted.
				entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");

			} catch (JSONException e) {
				MyLog.printStackTrace(e);
			} catch (UnsupportedEncodingException e) {
				MyLog.printStackTrace(e);
			}
			httpClient.post(SetCarInfoActivity.this, Constant.BINDAUTO, entity, "application/json", new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog.setMessage("正在提交数据");
							progressDialog.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (response != null && !"".equals(response.toString())) {
								int result = response.optInt("result");
								// Only result 0 updates local storage; any other value shows the
								// save-failed toast.
								if (result == 0) {
									ToastUtils.showStringToast(mContext, "车辆信息修改成功");
									if (carBrand != null && carSeries != null && carModel != null) {
										if (carInfo != null) {
											carInfo.brandlogo = carBrand.getLogo();
											carInfo.series = carSeries.getName();
											carInfo.model = carModel.getName();

											CarInfoDao.updateCarInfoDao(carInfo);
										} else {
											MyLog.e(TAG, "carInfo == null");
										}
									}
									if (timeStr != null) {
										// Stored as the seconds string that onCreate parses back
										// with NumberUtil.parseLong.
										user.buy_time = "" + l_buy_time;
									}
									user.engine_no = et_engine_no.getText().toString().trim();
									user.vin_no = et_vin_no.getText().toString().trim();
									// Writes the User field loaded in onCreate, since the User
									// read in the try block above is local to that block.
									UserDao.updateUser(user);
								} else {
									ToastUtils.showStringToast(mContext, "车辆信息保存失败");
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							ToastUtils.showStringToast(mContext, "车辆信息保存失败");
						}

						@Override
						public void onFinish() {
							// Runs after success or failure and dismisses the dialog opened in
							// onStart.
							super.onFinish();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
		} else {
			ToastUtils.showStringToast(this, "请您检查网络");
		}

	}
}
