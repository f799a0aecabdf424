/*
 * Lets the user pick a destination address and hands it back to the caller as the activity result.
 * Each keystroke sends the trimmed text to AMap's Inputtips, limited to the city stored in shared
 * preferences, and each successful reply rebuilds arrayList and a fresh NavSearchAdapter on the
 * AutoCompleteTextView. Choosing a suggestion or pressing the search icon sets the result code
 * from the "action" extra, puts the address in the "address" extra, and finishes. The embedded
 * MapView receives the activity's lifecycle calls, and a popup lets the user switch map layers
 * while a separate icon toggles traffic.
 */
package com.belroria.navigation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.BaseActivity;
import com.belroria.navigation.adapter.NavSearchAdapter;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EditNavAddressActivity extends BaseActivity implements TextWatcher,View.OnClickListener , GeocoderUtil.OnGeocodeSearchListenerResult ,RadioGroup.OnCheckedChangeListener{

	private AutoCompleteTextView autotv_bourn;
	private ImageView iv_back;
	private GeocoderUtil geocoderUtil;
	private List<NavAddressEntity> arrayList;
	private ImageView iv_navsearch;
	private NavSearchAdapter navSearchAdapter;
	private NavAddressEntity navAddressEntityBean;
	private MapView mapView;
	private LatLonPoint mLatLonPoint;
	private ImageView iv_layerchange;
	private PopupWindow popWindow;
	private ImageView iv_map_traffic;
	/**
	 * Result codes the caller uses to tell which saved address was edited: 1000 when action is
	 * "home", 2000 otherwise.
	 */
	public static final int RESULT_HOME = 1000;
	public static final int RESULT_COMPANY = 2000;
	/**
	 * Comes from the "action" intent extra; only the exact value "home" selects RESULT_HOME, and
	 * any other string selects RESULT_COMPANY.
	 */
	private String action;
	private static final String TAG = EditNavAddressActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnavaddress);
		getFromActivityData();
		initView();
		// Must run after initView, because mapView is only assigned there; AMap's MapView needs
		// onCreate, onResume, onPause and onDestroy forwarded to it.
		mapView.onCreate(savedInstanceState);
		// The list is only read by the suggestion and item-click callbacks, which fire after
		// onCreate has returned.
		arrayList = new ArrayList<NavAddressEntity>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void getFromActivityData() {
		action = getIntent().getStringExtra("action");
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
		iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mapView = (MapView) findViewById(R.id.mapview);
		autotv_bourn.addTextChangedListener(this);
		iv_back.setOnClickListener(this);	
		iv_navsearch.setOnClickListener(this);
		
		iv_layerchange = (ImageView) findViewById(R.id.iv_layerchange);
		iv_map_traffic = (ImageView) findViewById(R.id.iv_map_traffic);
		iv_layerchange.setOnClickListener(this);
		iv_map_traffic.setOnClickListener(this);
		
		autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes arrayList directly, which works because the adapter shown in
				// the dropdown is built from this same list.
				navAddressEntityBean = arrayList.get(position);
				String address_content = navAddressEntityBean.getAddress();
				if(null == address_content || "".equals(address_content)){
					ToastUtils.showStringToast(EditNavAddressActivity.this,"请输入目的地");
				}else{
					Intent intent = new Intent();
					intent.putExtra("address",address_content);
					// For example, action "home" gives result code 1000, and "company" gives 2000,
					// each with the same "address" extra.
					if(action.equals("home")){
						EditNavAddressActivity.this.setResult(RESULT_HOME, intent);
					}else{
						EditNavAddressActivity.this.setResult(RESULT_COMPANY, intent);
					}
					EditNavAddressActivity.this.finish();				
				}	
			}
		});
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Declared final so the Inputtips callback can pass the same query text to the adapter.
		final String text = s.toString().trim();
		String city = (String) SharedPreferencesUtils.getParam(this,"current_city", "");

		// With no network no request is sent, so the dropdown keeps whatever suggestions it last
		// had.
		if (CommonUtils.hasNetWork(this)) {
			Inputtips inputtips = new Inputtips(this, new Inputtips.InputtipsListener() {
				@Override
				public void onGetInputtips(List<Tip> list, int rCode) {
					MyLog.e(TAG, "-------onGetInputtips-----rCode---" + rCode);
					// Only rCode 0 counts as success; any other code leaves the previous
					// suggestions untouched.
					if (rCode == 0) {
						if (arrayList.size() > 0)
							arrayList.clear();
						// A null tip list leaves arrayList empty after the clear, so the new
						// adapter shows no rows.
						for (int i = 0; list != null && i < list.size(); i++) {
							MyLog.e(TAG, "-----list---" + list.get(i).getName());
							arrayList.add(
									new NavAddressEntity(list.get(i).getName(), list.get(i).getDistrict(), list.get(i).getAdcode()));
						}

						// A new adapter is built for every reply and given the query text
						// alongside the refreshed list.
						navSearchAdapter = new NavSearchAdapter(arrayList, EditNavAddressActivity.this, text);
						autotv_bourn.setAdapter(navSearchAdapter);
						navSearchAdapter.notifyDataSetChanged();
					}

				}
			});
			try {
				// Sent asynchronously; a failure here is only printed, and no suggestions arrive.
				inputtips.requestInputtips(text, city);
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_navsearch:
				// Unlike a suggestion click, this returns exactly what was typed, trimmed, without
				// matching it to a tip.
				String address_content = autotv_bourn.getText().toString().trim();
				if(null == address_content || "".equals(address_content)){
					ToastUtils.showStringToast(this,"请输入目的地");
				}else{
					Intent intent = new Intent();
					intent.putExtra("address",address_content);
					if(action.equals("home")){
						EditNavAddressActivity.this.setResult(RESULT_HOME, intent);
					}else{
						EditNavAddressActivity.this.setResult(RESULT_COMPANY, intent);
					}
					finish();
				}
				break;
			case R.id.iv_layerchange:
				showPopWindow(EditNavAddressActivity.this);
				break;
			// The popup's close icon is wired to this listener inside showPopWindow, so popWindow
			// has already been assigned whenever this case runs.
			case R.id.map_layer_change_close:
				popWindow.dismiss();
				break;
			
			case R.id.iv_map_traffic:
				Log.e("=========================:",	"traffic");
				// getMap() may return null, and setTraffic ignores a null map.
				setTraffic(mapView.getMap());
				break;
			default:
				break;
		}
	}

	@Override
	public void getLatLonPoint(LatLonPoint latLonPoint) {
		// Receives a point from the GeocoderUtil listener and only stores it in mLatLonPoint.
		mLatLonPoint = latLonPoint;
	}

	@Override
	public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {

	}
	/**
	 * 展示图层的PopWindow
	 */
	private void showPopWindow(Context context) {
		// Each call inflates a new layer panel and replaces popWindow. The RadioGroup reports to
		// onCheckedChanged and the close icon reports to onClick.
		LayoutInflater inflaterView = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/** 利用layoutInflater获得View **/
		View vPopWindow = inflaterView.inflate(R.layout.dialog_layer_change, null, false);
		// The popup spans the full width and wraps its height. A new window is built on every
		// call.
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		RadioGroup group=(RadioGroup)vPopWindow.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);
		
		ImageView map_layer_change_close = (ImageView) vPopWindow.findViewById(R.id.map_layer_change_close);
		
		map_layer_change_close.setOnClickListener(this);
		int[] location = new int[2];
		iv_layerchange.getLocationOnScreen(location);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		
		// Anchored below the search icon, shifted 5 pixels left and 23 pixels down.
		popWindow.showAsDropDown(iv_navsearch, -5, 23); 

	}
	
	/**
	 * 图层：
	 */
	private void setLayer(String layerName) {
		// Picks the map type by comparing the name with string resources, so callers must pass one
		// of those exact resource strings.
		if (layerName.equals(getString(R.string.normal))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
		} else if (layerName.equals(getString(R.string.satellite))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equals(getString(R.string.night_mode))) {
			mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
			BusLineItem busLineItem = new BusLineItem();
			busLineItem.setCityCode("010");
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Maps each radio button id to a layer name. An unknown id changes nothing.
		switch (i){
			case R.id.iv_layer_3d:
				setLayer(getString(R.string.normal));
				break;
			case R.id.iv_layer_sate:
				setLayer(getString(R.string.satellite));
				break;
			case R.id.iv_layer_gj:
				setLayer(getString(R.string.normal));
				setLayer(getString(R.string.night_mode));
				break;
			default:
				break;
		}
	}
	
	private void setTraffic(AMap aMap) {
		if (aMap != null) {
			// Flips the current traffic overlay state, so two taps return the map to where it
			// started.
			if (aMap.isTrafficEnabled()) {	
				aMap.setTrafficEnabled(false);
			} else {
				aMap.setTrafficEnabled(true);
			}
		}
	}

}
