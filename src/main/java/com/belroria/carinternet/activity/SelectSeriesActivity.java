/*
 * Shows the car series of one brand in a list grouped by initial letter, with letter jumping,
 * search, and opening of the next screen. The brand comes from the "carbrand" extra, and its id is
 * sent with type "1" to the brand endpoint. Each object in the "series" array becomes a CarSeries.
 * resetData gives each one a sort letter, CarSeriesComparator sorts them, and a new
 * SelectSeriesAdapter shows them. Side-bar touches jump to the first row for a letter, and typing
 * filters the loaded list. Tapping a row starts CarTypeActivity with the brand, the series and the
 * incoming "position". listCarSeries and mSortAdapter are only set after a successful response, so
 * searching before then changes nothing.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.SelectSeriesAdapter;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.CarSeries;
import com.belroria.carinternet.bean.SortModel;
import com.belroria.carinternet.comparator.CarSeriesComparator;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.CharacterParser;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.CustomSearchEdit;
import com.belroria.carinternet.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择车系列表
 */
public class SelectSeriesActivity extends BaseActivityMonitorService implements View.OnClickListener {

	/**
	 * Created only in onSuccess when the "series" array is non-empty, so it stays null until data
	 * arrives.
	 */
	private SelectSeriesAdapter mSortAdapter;

	private CustomSearchEdit mSearchEdit;

	private TextView mSearchToast;

	private SideBar mSideBar;

	private StickyListHeadersListView mSearchListView;

	private List<SortModel> mDataList;

	/**
	 * Used only to sort listCarSeries before it is handed to the adapter.
	 */
	private CarSeriesComparator mPinyinComparator;
	private Context mContext;
	private ImageView iv_back;
	private CarBrand carBrand;
	/**
	 * Sent as the "id" request parameter; stays null when no "carbrand" extra was passed.
	 */
	private String carBrand_id;
	/**
	 * Full sorted result of the last successful load; filterData always filters from this list,
	 * never from an earlier filtered subset.
	 */
	private List<CarSeries> listCarSeries;
	private static final String TAG = "SelectSeriesActivity";
	/**
	 * Static, so one client is shared by every instance of this screen.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	/**
	 * Sent as the "type" request parameter of the brand endpoint.
	 */
	private static final String TYPE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_series);
		mContext = this;
		// The same object is forwarded unchanged to CarTypeActivity in mItemClickListener.
		carBrand = (CarBrand) getIntent().getSerializableExtra("carbrand");
		if (carBrand != null) {
			carBrand_id = carBrand.getId();
		}
		mPinyinComparator = new CarSeriesComparator();
		// initView must run before getData because the response callbacks use mSearchListView and
		// mSideBar.
		initView();
		getData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mSideBar = (SideBar) findViewById(R.id.search_side_bar);
		mSearchToast = (TextView) findViewById(R.id.search_toast);
		mSideBar.setTextView(mSearchToast);
		mSideBar.setOnTouchingLetterChangedListener(mLetterChangedListener);
		mSearchListView = (StickyListHeadersListView) findViewById(R.id.search_list);
		mSearchListView.setOnItemClickListener(mItemClickListener);
		mSearchEdit = (CustomSearchEdit) findViewById(R.id.search_edit);
		mSearchEdit.addTextChangedListener(mTextWatcher);
	}

	private void getData() {
		// When offline no request is made and only the no-network toast is shown.
		if (CommonUtils.hasNetWork(mContext)) {
			RequestParams rp = new RequestParams();
			rp.put("type", TYPE);
			rp.put("id", carBrand_id);
			httpClient.get(Constant.CAR_BRAND, rp, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							// progressDialog is inherited; onFinish dismisses it after success or
							// failure.
							progressDialog.setMessage("正在加载数据");
							progressDialog.show();
						}

						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// A null or empty response returns without any toast, and the list
							// stays as it was.
							if (response == null || "".equals(response.toString())) {
								return;
							}
							MyLog.d(TAG, "respone----" + response);
							// optInt returns 0 when "result" is missing, so such a response takes
							// the success branch.
							int result = response.optInt("result");
							if (result == 0) {
								JSONArray jsonArray = response.optJSONArray("series");
								// A missing or empty "series" array with result 0 leaves the
								// adapter unset and the side bar not shown.
								if (jsonArray != null && jsonArray.length() > 0) {
									listCarSeries = new ArrayList<CarSeries>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.optJSONObject(i);
										CarSeries carSeries = new CarSeries();
										// optString yields an empty string for absent keys, so
										// every field is non-null.
										carSeries.setLevel(jsonObject.optString("level"));
										carSeries.setTechnology(jsonObject.optString("technology"));
										carSeries.setId(jsonObject.optString("id"));
										carSeries.setBid(jsonObject.optString("bid"));
										carSeries.setBname(jsonObject.optString("bname"));
										carSeries.setModel_num(jsonObject.optString("model_num"));
										carSeries.setFid(jsonObject.optString("fid"));
										carSeries.setName(jsonObject.optString("name"));
										carSeries.setFname(jsonObject.optString("fname"));

										listCarSeries.add(carSeries);
									}
									// resetData returns copies that carry sort letters; these are
									// assigned before sorting and before the adapter is filled.
									listCarSeries = resetData(listCarSeries);
									Collections.sort(listCarSeries, mPinyinComparator);
									// A new adapter replaces any earlier one on each successful
									// load.
									mSortAdapter = new SelectSeriesAdapter(mContext, 0);
									mSortAdapter.addAll(listCarSeries);
									mSearchListView.setAdapter(mSortAdapter);
									MyLog.d(TAG, listCarSeries.toString());
									// The side bar is only made visible once there are rows to
									// jump to.
									mSideBar.setVisibility(View.VISIBLE);
								}
							} else {
								ToastUtils.showStringToast(mContext, "请求失败");
							}
						}

						// The three onFailure overloads cover plain-text, JSON-object and
						// JSON-array error bodies, and each shows the same toast.
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							ToastUtils.showStringToast(mContext, "网络请求失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							ToastUtils.showStringToast(mContext, "网络请求失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							ToastUtils.showStringToast(mContext, "网络请求失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
		} else {
			ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.toast_no_network));
		}
	}

	private SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = mSortAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				mSearchListView.setSelection(position);
			}
		}

	};

	/**
	 * Builds a new list of field-by-field copies of the input. Each copy gets a sort letter: the
	 * first character of CharacterParser's spelling of its name, uppercased. A spelling starting
	 * with "b" gives "B", while one starting with "3" fails the [A-Z] match and gives "#".
	 */
	private List<CarSeries> resetData(List<CarSeries> list) {
		List<CarSeries> carSeriesList = new ArrayList<CarSeries>();
		for (int i = 0; i < list.size(); i++) {
			CarSeries carSeries = new CarSeries();
			carSeries.setLevel(list.get(i).getLevel());
			carSeries.setTechnology(list.get(i).getTechnology());
			carSeries.setId(list.get(i).getId());
			carSeries.setBid(list.get(i).getBid());
			carSeries.setBname(list.get(i).getBname());
			carSeries.setModel_num(list.get(i).getModel_num());
			carSeries.setFid(list.get(i).getFid());
			carSeries.setName(list.get(i).getName());
			carSeries.setFname(list.get(i).getFname());
			// 汉字转换成拼音
			String sortString = CharacterParser.getInstance().getSelling(carSeries.getName()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				carSeries.setSortLetters(sortString.toUpperCase());
			} else {
				carSeries.setSortLetters("#");
			}
			carSeriesList.add(carSeries);
		}
		return carSeriesList;
	}

	/**
	 * An empty filter shows the whole loaded list. Otherwise a series is kept if its uppercased
	 * name contains the uppercased filter, or the spelling of that name starts with it. For
	 * example, filter "ba" becomes "BA" and matches a name containing "BA" or one whose spelling
	 * starts with "BA".
	 */
	private void filterData(String filterStr) {
		// 数据尚未加载完成时不做过滤
		if (mSortAdapter == null || listCarSeries == null) {
			return;
		}
		List<CarSeries> filterDateList = new ArrayList<CarSeries>();

		if (TextUtils.isEmpty(filterStr)) {
			// Uses the shared list itself, not a copy.
			filterDateList = listCarSeries;
		} else {
			filterDateList.clear();
			for (CarSeries carSeries : listCarSeries) {
				String name = carSeries.getName().toUpperCase();
				String sell = CharacterParser.getInstance().getSelling(name).toUpperCase();
				String filter = filterStr.toString().toUpperCase();
				if (name.indexOf(filter) != -1 || sell.startsWith(filter)) {
					filterDateList.add(carSeries);
				}
			}
		}

		// Matches are added in listCarSeries order, so the filtered rows keep the sorted order.
		mSortAdapter.updateListView(filterDateList);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is read from the adapter, which holds the currently filtered list, so the
			// position matches what is on screen.
			CarSeries carSeries = (CarSeries) mSortAdapter.getItem(position);
			Intent intent = new Intent(SelectSeriesActivity.this, CarTypeActivity.class);
			intent.putExtra("carbrand", carBrand);
			intent.putExtra("carseries", carSeries);
			// Passes on the "position" extra this screen received, defaulting to 0.
			intent.putExtra("position", getIntent().getIntExtra("position", 0));
			startActivity(intent);
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filtering runs on every text change, including deletions back to empty, which
			// restores the full list.
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		// Only the back icon is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
