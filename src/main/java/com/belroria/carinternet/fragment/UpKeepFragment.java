/*
 * Maintenance screen. A header inside the XListView shows the current mileage and the distance
 * left before the next service, and the list below holds the current user's CarMaintenance
 * records. The right icon opens AddUpKeepActivity and the mileage icon opens SetMileageActivity,
 * both for a result. A result code of 1 only updates the mileage text, and any other code that
 * comes with data reloads the list. onHiddenChanged re-reads the mileage from CarInfoDao.
 */
package com.belroria.carinternet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.AddUpKeepActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetMileageActivity;
import com.belroria.carinternet.adapter.UpKeepAdapter;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarMaintenanceDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.view.XListView;

import java.util.List;

public class UpKeepFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = UpKeepFragment.class.getSimpleName();
	private ImageView iv_setMile, iv_top_left_menu, iv_top_right_menu;
	private MainActivity mContext;
	private XListView lv_upkeep;
	private LinearLayout linlay_null;
	private TextView tv_current_mileage, tv_next_Upkeep;
	private View viewHeader;
	private List<CarMaintenance> listCarMaintenance;
	private UpKeepAdapter mAdapter;
	private List<CarInfo> listCarInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_upkeep, null);
		iv_top_left_menu = (ImageView) view.findViewById(R.id.iv_left_menu);
		iv_top_right_menu = (ImageView) view.findViewById(R.id.iv_right_menu);
		iv_top_left_menu.setOnClickListener(this);
		iv_top_right_menu.setOnClickListener(this);

		// The header is inflated on its own, and its child views are looked up here before it is
		// attached to the list.
		viewHeader = LayoutInflater.from(mContext).inflate(R.layout.listview_header, null);
		iv_setMile = (ImageView) viewHeader.findViewById(R.id.iv_setMile);
		tv_current_mileage = (TextView) viewHeader.findViewById(R.id.tv_current_mileage);
		linlay_null = (LinearLayout) viewHeader.findViewById(R.id.linlay_null_keep);
		tv_next_Upkeep = (TextView) viewHeader.findViewById(R.id.tv_next_Upkeep);

		lv_upkeep = (XListView) view.findViewById(R.id.lv_upkeep);
		// Pull-to-refresh and load-more are both off, so the list changes only through
		// refreshData.
		lv_upkeep.setPullRefreshEnable(false);
		lv_upkeep.setPullLoadEnable(false);
		// The header is added as not selectable, so taps on it do not act as list item clicks.
		lv_upkeep.addHeaderView(viewHeader, null, false);

		iv_setMile.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loop writes the two header texts for every CarInfo, so the last entry's values are
		// the ones left on screen. A blank next_by_mileage or mileage counts as 0. For example,
		// next_by_mileage "5000" and mileage "3200" show "1800.0". A value that is not a number
		// makes Float.parseFloat throw.
		listCarInfo = CarInfoDao.getCarInfoList();
		if (listCarInfo != null && listCarInfo.size() > 0) {
			for (int i = 0; i < listCarInfo.size(); i++) {
				CarInfo carInfo = listCarInfo.get(i);
				if (carInfo.next_by_mileage == null || carInfo.next_by_mileage.trim().length() <= 0) {
					carInfo.next_by_mileage = "0";
				}
				// The raw mileage is shown as stored; only the subtraction below uses the "0"
				// default.
				tv_current_mileage.setText(carInfo.mileage);
				String mileage = (carInfo.mileage == null || carInfo.mileage.trim().length() <= 0) ? "0"
						: carInfo.mileage;
				tv_next_Upkeep.setText((Float.parseFloat(carInfo.next_by_mileage) - Float
						.parseFloat(mileage)) + "");
			}
		}
		refreshData();
	}

	private void refreshData() {
		// Requires a stored user. The user id is turned into a String for the DAO query.
		listCarMaintenance = CarMaintenanceDao.getCarMaintenanceList(UserDao.getUser().userid + "");
		// A new adapter is built on every refresh, replacing the previous one along with its list.
		mAdapter = new UpKeepAdapter(mContext, listCarMaintenance);
		lv_upkeep.setAdapter(mAdapter);
		// 显示和隐藏没有数据的view
		if (listCarMaintenance != null && listCarMaintenance.size() > 0) {
			linlay_null.setVisibility(View.GONE);
		} else {
			linlay_null.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs both when the fragment is hidden and when it is shown. If no CarInfo is stored, the
		// previous text is kept.
		CarInfo carInfo = CarInfoDao.getCarInfo();
		if (carInfo != null) {
			tv_current_mileage.setText(carInfo.mileage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_menu:
			mContext.getSlidingMenu().toggle();
			break;
		case R.id.iv_right_menu:
			Intent intent = new Intent(mContext, AddUpKeepActivity.class);
			// Request codes 3 and 1 are sent, but onActivityResult branches on resultCode, not
			// requestCode.
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_setMile:
			Intent intentMileage = new Intent(mContext, SetMileageActivity.class);
			startActivityForResult(intentMileage, 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent is ignored, even if the list might have changed.
		if (data != null) {
			switch (resultCode) {
			case 1: {
				// resultCode 1 carries the new mileage under the "mileage" key. Only the text
				// changes; the remaining-distance figure is not recomputed.
				String mileage = data.getStringExtra("mileage");
				tv_current_mileage.setText(mileage);
				break;
			}
			default:
				refreshData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
