/*
 * Lists car brands fetched from the server in a sticky-header list ordered by pinyin, with a side
 * letter bar for jumping and a search box for filtering. getData parses the brand array, resetData
 * derives each brand's sort letter, and the sorted list becomes the adapter's content.
 * listCarBrand stays as the full set that filterData searches. Tapping a brand opens the series
 * screen and passes along the "position" extra this activity received. The side bar is made
 * visible only after a non-empty brand list loads.
 */
package com.belroria.carinternet.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.SelectBrandAdapter;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.SortModel;
import com.belroria.carinternet.comparator.PinyinComparator;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.CharacterParser;
import com.belroria.carinternet.utils.CommonUtils;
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
 * 选择品牌
 */
public class SelectBrandActivity extends BaseActivityMonitorService implements
		View.OnClickListener {

	private static final String TAG = "SelectBrandActivity";
	private Context mContext;
	private StickyListHeadersListView mSearchListView;
	private CustomSearchEdit mSearchEdit;
	private SideBar mSideBar;
	private TextView mSearchToast;
	private PinyinComparator mPinyinComparator;
	private SelectBrandAdapter mSortAdapter;
	private List<SortModel> mDataList;
	private ImageView iv_back;
	private List<CarBrand> listCarBrand;
	private DisplayImageOptions options;
	/**
	 * A single static client is shared by every instance of this activity.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_brand);
		// Image options handed to the adapter. The launcher icon stands in for missing or failed
		// images, and RGB_565 uses half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_launcher)
		// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory()
		// 设置下载的图片是否缓存在内存中
		.cacheOnDisc()
		// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		mContext = this;
		mPinyinComparator = new PinyinComparator();
		// Views must be bound before getData, because its callback sets the adapter on
		// mSearchListView and shows mSideBar.
		initView();
		getData();
	}

	private void getData() {
		if (CommonUtils.hasNetWork(mContext)) {
			httpClient.get(Constant.CAR_BRAND,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog.setMessage("正在加载数据");
							progressDialog.show();
						}

						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (response != null
									&& !"".equals(response.toString())) {
								int result = response
										.optInt("result");
								// Only a "result" of 0 with a non-empty "brand" array fills the
								// list. Any other result, or an empty array, leaves the list empty
								// and shows no toast.
								if (result == 0) {
									JSONArray jsonArray = response
											.optJSONArray("brand");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										// Missing JSON fields become empty strings through
										// optString.
										listCarBrand = new ArrayList<CarBrand>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.optJSONObject(i);
											CarBrand carBrand = new CarBrand();
											carBrand.setCountry(jsonObject
													.optString("country"));
											carBrand.setId(jsonObject
													.optString("id"));
											carBrand.setLogo(jsonObject
													.optString("logo"));
											carBrand.setFirst_letter(jsonObject
													.optString("first_letter"));
											carBrand.setName(jsonObject
													.optString("name"));
											listCarBrand.add(carBrand);
										}
										// resetData returns copies with sort letters set, and the
										// pinyin comparator orders them.
										listCarBrand = resetData(listCarBrand);
										Collections.sort(listCarBrand, mPinyinComparator);
										// A new adapter is built on every successful load and
										// filled with the sorted full list.
										mSortAdapter = new SelectBrandAdapter(
												mContext,0, options);
										mSortAdapter.addAll(listCarBrand);
										mSearchListView
												.setAdapter(mSortAdapter);
										mSideBar.setVisibility(View.VISIBLE);
									}
								} 
							}else {
								// This toast is reached only when the reply object is null or
								// empty, not when "result" is non-zero.
								ToastUtils.showStringToast(mContext,
				                		"请求错误");
							}
						}

						// All three failure overloads show the same toast, whether the error body
						// is plain text, a JSON object or a JSON array.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtils.showStringToast(mContext,
			                		"获取数据失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ToastUtils.showStringToast(mContext,
			                		"获取数据失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							ToastUtils.showStringToast(mContext,
			                		"获取数据失败");
						}

						// onFinish runs after success and after failure, so the dialog opened in
						// onStart is dismissed in both cases.
						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialog.isShowing())
								progressDialog.dismiss();
						}

					});
		}else{
			ToastUtils.showStringToast(mContext,
					mContext.getResources().getString(R.string.toast_no_network));
		}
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

	/**
	 * Copies each brand and sets its sort letter from the first character of the pinyin of its
	 * name, upper-cased. A name whose pinyin starts with "b" gets "B", and one starting with a
	 * digit or another non-letter gets "#".
	 */
	private List<CarBrand> resetData(List<CarBrand> list) {
		String pinyin;
		List<CarBrand> carBrandList = new ArrayList<CarBrand>();
		for (int i = 0; i < list.size(); i++) {
			CarBrand carBrand = new CarBrand();
			carBrand.setCountry(list.get(i).getCountry());
			carBrand.setId(list.get(i).getId());
			carBrand.setLogo(list.get(i).getLogo());
			carBrand.setFirst_letter(list.get(i).getFirst_letter());
			carBrand.setName(list.get(i).getName());
			pinyin = CharacterParser.getInstance()
					.getSelling(carBrand.getName()).substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				carBrand.setSortLetters(pinyin.toUpperCase());
			} else {
				carBrand.setSortLetters("#");
			}
			carBrandList.add(carBrand);
		}
		return carBrandList;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filtering runs on every text change, while the user is still typing.
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Returns early until the first successful load has created both the full list and the
	 * adapter.
	 */
	private void filterData(String filterStr) {
		if (listCarBrand == null || mSortAdapter == null) {
			return;
		}
		List<CarBrand> filterDateList = new ArrayList<CarBrand>();
		// An empty query restores the full list, and the sort below then works on listCarBrand
		// itself rather than on a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listCarBrand;
		} else {
			filterDateList.clear();
			for (CarBrand sortModel : listCarBrand) {
				String name = sortModel.getName().toUpperCase();
				String sell = CharacterParser.getInstance().getSelling(name)
						.toUpperCase();
				String filter = filterStr.toString().toUpperCase();
				// A brand matches when its upper-cased name contains the query anywhere or its
				// pinyin starts with it. For example, "BM" matches a name containing "BM" and any
				// brand whose pinyin begins with "BM".
				if (name.indexOf(filter) != -1 || sell.startsWith(filter)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, mPinyinComparator);
		// Only the adapter's displayed list changes; listCarBrand keeps every brand for the next
		// query.
		mSortAdapter.updateListView(filterDateList);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CarBrand carBrand = (CarBrand) mSortAdapter.getItem(position);
			Intent intent = new Intent(mContext, SelectSeriesActivity.class);
			// Forwards the "position" extra this activity was started with, defaulting to 0, so
			// the series screen receives the same value.
			intent.putExtra("position",getIntent().getIntExtra("position", 0));
			intent.putExtra("carbrand", carBrand);
			startActivity(intent);
		}
	};

	private SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (mSortAdapter.getCount() > 0) {
				// The touched letter's char is passed as the section. A result of -1 leaves the
				// list where it is.
				int position = mSortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSearchListView.setSelection(position);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
