/*
 * Lists the car models of the series passed in the Intent, lets the user check one, and passes
 * brand, series and chosen model to the next screen. The models are fetched once in onCreate with
 * a GET to CAR_BRAND carrying type "2" and the series id. They are parsed into listCarModel and
 * shown through CarTypeAdapter, and each CarModel's flag holds its checked state. On save, the
 * brand and series screens are handed to findFinishActivity. The app then opens SetCarInfoActivity
 * when the "position" extra is 1, otherwise SetCarInfoanotherActivity, after first handing any
 * open instance of that target to findFinishActivity.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.CarTypeAdapter;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.CarModel;
import com.belroria.carinternet.bean.CarSeries;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private static final String TAG = CarTypeActivity.class.getSimpleName();

	private Context mContext;
	private ImageView back;
	private TextView save;
	private ListView listView;
	private CarTypeAdapter mAdapter;
	/**
	 * Sent as the "type" query parameter; this screen always requests "2".
	 */
	private static final String TYPE = "2";
	/**
	 * The "position" extra defaults to 0. A value of 1 relabels the save button and selects
	 * SetCarInfoActivity as the target. The onItemClick parameter of the same name shadows this
	 * field.
	 */
	private int position;
	private String carSeries_id;
	private CarBrand carBrand;
	private CarSeries carSeries;
	/**
	 * Set by the save loop and cleared only after the navigation block completes without an
	 * exception.
	 */
	private boolean isSelect = false;
	private CarModel intent_carModel = null;

	/**
	 * Static, so one client is shared by every instance of this activity.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	/**
	 * Scratch field, overwritten for each parsed model.
	 */
	private CarModel carModel = null;

	private List<CarModel> listCarModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartype);
		mContext = this;
		carBrand = (CarBrand) getIntent().getSerializableExtra("carbrand");
		carSeries = (CarSeries) getIntent().getSerializableExtra("carseries");
		position = getIntent().getIntExtra("position", 0);
		// Without a "carseries" extra, carSeries_id stays null and is sent as the "id" parameter
		// as is.
		if (carSeries != null) {
			carSeries_id = carSeries.getId();
		}
		initView();
		getData();
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.backbutton);
		back.setOnClickListener(this);
		save = (TextView) findViewById(R.id.save);
		if (position == 1) {

			save.setText("确定");
		}
		save.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_view);

	}

	public void getData() {

		if (CommonUtils.hasNetWork(mContext)) {

			RequestParams rp = new RequestParams();
			rp.put("type", TYPE);
			rp.put("id", carSeries_id);

			httpClient.get(Constant.CAR_BRAND, rp, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// progressDialog comes from the base class; onFinish below dismisses it.
					progressDialog.setMessage("正在加载数据");
					progressDialog.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null && !"".equals(response.toString())) {

						int result = response.optInt("result");

						if (result == 0) {

							JSONArray jsonArray = response.optJSONArray("model");
							// A missing or empty "model" array sets no data and shows no toast.
							// listCarModel then keeps its earlier value, which is null on first
							// load.
							if (jsonArray != null && jsonArray.length() > 0) {

								listCarModel = new ArrayList<CarModel>();

								// Every model starts with flag false, so nothing is preselected.
								for (int i = 0; i < jsonArray.length(); i++) {

									carModel = new CarModel();
									JSONObject jsonObject = jsonArray.optJSONObject(i);

									carModel.setSid(jsonObject.optString("sid"));
									carModel.setBid(jsonObject.optString("bid"));
									carModel.setDischarge(jsonObject.optString("discharge"));
									carModel.setId(jsonObject.optString("id"));
									carModel.setYear(jsonObject.optString("year"));
									carModel.setFid(jsonObject.optString("fid"));
									carModel.setName(jsonObject.optString("name"));
									carModel.setGearbox(jsonObject.optString("gearbox"));
									carModel.setFlag(false);

									listCarModel.add(carModel);

								}

								setData(listCarModel);

							}

						} else {

							ToastUtils.showStringToast(mContext, "获取数据失败");
						}
					} else {

						ToastUtils.showStringToast(mContext, "获取数据失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtils.showStringToast(mContext, "获取数据失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					ToastUtils.showStringToast(mContext, "获取数据失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					ToastUtils.showStringToast(mContext, "获取数据失败");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The dialog is dismissed only if it is still showing.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		} else {

			ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.toast_no_network));
		}
	}

	/**
	 * Builds a fresh adapter over the list each time. The click handler works on the same list
	 * object, so flags set here are what the save loop reads.
	 */
	private void setData(final List<CarModel> listCarModel) {

		if (listCarModel != null && listCarModel.size() > 0) {

			mAdapter = new CarTypeAdapter(listCarModel, mContext);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's tag holds its ViewHolder, so the check image can be changed at
					// once, before notifyDataSetChanged redraws the list.
					CarTypeAdapter.ViewHolder viewHolder = (CarTypeAdapter.ViewHolder) view.getTag();
					// The clicked row's flag is read before setAllNotCheck runs, so the toggle
					// follows the state the user saw. Tapping a checked row unchecks it, and
					// tapping an unchecked row checks it.
					boolean flag = listCarModel.get(position).isFlag();
					mAdapter.setAllNotCheck();
					if (flag) {
						viewHolder.choose.setImageResource(R.drawable.not_choose);
						listCarModel.get(position).setFlag(false);
					} else {
						viewHolder.choose.setImageResource(R.drawable.yes_choose);
						listCarModel.get(position).setFlag(true);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backbutton: // 返回上一页

			CarTypeActivity.this.finish();
			break;

		case R.id.save: // 保存车辆信息

			// When nothing has loaded, listCarModel is null and the loop does not run, so the
			// toast below appears. If several rows were flagged, the last wins: flags at 1 and 3
			// pick item 3.
			for (int i = 0; listCarModel != null && i < listCarModel.size(); i++) {

				if (listCarModel.get(i).isFlag()) {

					intent_carModel = listCarModel.get(i);
					isSelect = true;
				}
			}

			if (isSelect) {
				try {
					// The brand and series screens are looked up by class name and passed to
					// findFinishActivity before moving on.
					Class clazz1 = Class.forName("com.belroria.carinternet.activity.SelectBrandActivity");
					Class clazz2 = Class.forName("com.belroria.carinternet.activity.SelectSeriesActivity");
					AppManager.getAppManager().findFinishActivity(clazz1);
					AppManager.getAppManager().findFinishActivity(clazz2);

					// Position 1 goes to SetCarInfoActivity and any other value goes to
					// SetCarInfoanotherActivity. Both receive the same three extras.
					if (position == 1) {

						try {
							// 关闭已打开的车辆信息设置页面
							Class clazz = Class.forName("com.belroria.carinternet.activity.SetCarInfoActivity");
							AppManager.getAppManager().findFinishActivity(clazz);

							Intent intent = new Intent(this, SetCarInfoActivity.class);
							intent.putExtra("carbrand", carBrand);
							intent.putExtra("carseries", carSeries);
							intent.putExtra("carmodel", intent_carModel);
							mContext.startActivity(intent);
							finish();
						} catch (ClassNotFoundException e) {
							MyLog.printStackTrace(e);
						}
					} else {
						Class clazz3 = Class.forName("com.belroria.carinternet.activity.SetCarInfoanotherActivity");
						AppManager.getAppManager().findFinishActivity(clazz3);
						Intent intent = new Intent(this, SetCarInfoanotherActivity.class);
						intent.putExtra("carbrand", carBrand);
						intent.putExtra("carseries", carSeries);
						intent.putExtra("carmodel", intent_carModel);
						mContext.startActivity(intent);
						finish();

					}

					// Reset so the next tap on save re-evaluates the flags.
					isSelect = false;
				} catch (ClassNotFoundException e) {
					MyLog.printStackTrace(e);
				}
			} else {

				ToastUtils.showStringToast(mContext, "请选择一种车型");
			}
			break;
		}

	}
}
