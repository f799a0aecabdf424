/*
 * Lists the user's vehicles in a swipe list, lets a row be deleted by swiping and one row be
 * chosen by tapping, and returns the choice to the caller. Loading and deleting both use
 * OperVehicleProtocol with the same handler, which treats every SUCCESS reply as the new vehicle
 * list and replaces the adapter. The tap handler relies on the single header view added in
 * initHeaderView to map list positions to carEntities indexes.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.insurance.adapter.InsuranceListAdapter;
import com.belroria.insurance.entity.CarEntity;
import com.belroria.insurance.protocol.OperVehicleProtocol;
import com.belroria.insurance.swipemenulistview.SwipeMenu;
import com.belroria.insurance.swipemenulistview.SwipeMenuCreator;
import com.belroria.insurance.swipemenulistview.SwipeMenuItem;
import com.belroria.insurance.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class CarListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private SwipeMenuListView mListView;
	private String userId;
	private List<CarEntity> carEntities;
	private ImageView iv_chk;
	/**
	 * Stays null until a row is tapped; tv_complete then returns a null "entity" extra.
	 */
	private CarEntity selectCar;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OperVehicleProtocol.SUCCESS:
				// The dialog is shown only for the first load, so a delete reply may find it
				// already hidden.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any successful reply, including one to a delete, replaces the list and rebuilds
				// the adapter.
				carEntities = (List<CarEntity>) msg.obj;
				mListView.setAdapter(new InsuranceListAdapter(CarListActivity.this, carEntities));
				break;
			case OperVehicleProtocol.FAIL:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_insurance_list);
		mListView = (SwipeMenuListView) findViewById(R.id.list);
		findViewById(R.id.tv_complete).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		initHeaderView();
		initListViewClick();

		userId = UserDao.getUser().userid + "";
		new OperVehicleProtocol(handler, userId).execute();
		// The request is started before the dialog shows; the handler only dismisses it if still
		// showing.
		progressDialog.setMessage("正在加载数据...");
		progressDialog.show();
	}

	/**
	 * Adds a 10dp grey spacer as the list's only header, which shifts every row position by one.
	 */
	private void initHeaderView() {
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10)));
		view.setBackgroundColor(getResources().getColor(R.color.gray_f1));
		mListView.addHeaderView(view);
	}

	private void initListViewClick() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(DensityUtil.dip2px(context, 50));
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				deleteItem.setTitleSize(15);
				deleteItem.setTitle(getResources().getString(R.string.del_info));
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				CarEntity carEntity = carEntities.get(position);
				// 删除车辆
				new OperVehicleProtocol(handler, userId, carEntity.plate, carEntity.engineNo).execute();
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the header are ignored.
				if (position < mListView.getHeaderViewsCount()) {
					return;
				}
				// Hides the check mark on the previously tapped row so only one row looks
				// selected.
				if (iv_chk != null) {
					iv_chk.setVisibility(View.INVISIBLE);
				}
				iv_chk = (ImageView) view.findViewById(R.id.iv_chk);
				if (iv_chk != null) {
					iv_chk.setVisibility(View.VISIBLE);
				}
				// Subtracts the one header to get the carEntities index, e.g. list position 1 is
				// the first vehicle.
				selectCar = carEntities.get(position - 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_complete:// 完成
			setResult(RESULT_OK, new Intent().putExtra("entity", selectCar));
			finish();
			break;
		}
	}
}
