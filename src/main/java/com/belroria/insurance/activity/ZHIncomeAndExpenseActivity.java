/*
 * Shows a pull-to-refresh list of income and expense records and opens a detail screen for a
 * tapped row. onCreate, onRefresh and an empty-list onLoadMore all go through getData, which
 * starts a ZHInoutProtocol with no id; otherwise onLoadMore passes the id of the adapter's last
 * entry. Replies reach mHandler, which reads arg1 above zero as a load-more reply and anything
 * else as a refresh, stopping the matching list indicator. The adapter is built on the first
 * successful reply and is then appended to or reloaded.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.ZHInoutAdapter;
import com.belroria.insurance.entity.ZHInoutEntity;
import com.belroria.insurance.protocol.ZHInoutProtocol;

import java.util.List;

/**
 * 收支明细
 */
public class ZHIncomeAndExpenseActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = "ZHIncomeAndExpenseActivity";
	private XListView xListView;
	private ZHInoutAdapter mAdapter;
	private ImageView iv_back;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHInoutProtocol.SUCCESS: {
				hideProgressMsgDialog();
				// A SUCCESS message without a list counts as a failure: the indicator chosen by
				// arg1 is stopped and the failure toast is shown.
				if (msg.obj == null) {
					if (msg.arg1 > 0) {
						xListView.stopLoadMore();
					} else {
						xListView.stopRefresh();
					}
					ToastUtils.showStringToast(ZHIncomeAndExpenseActivity.this,
							getResources().getString(
									R.string.insurance_getdata_fail));
					return;
				}
				@SuppressWarnings("unchecked")
				List<ZHInoutEntity> dataList = (List<ZHInoutEntity>) msg.obj;
				// The first list received builds the adapter whatever arg1 says, so even a
				// load-more reply becomes the initial content.
				if (mAdapter == null) {
					xListView.stopRefresh();
					mAdapter = new ZHInoutAdapter(dataList,
							ZHIncomeAndExpenseActivity.this);
					xListView.setAdapter(mAdapter);
				} else {
					int type = msg.arg1;
					if (type > 0) {
						xListView.stopLoadMore();
						mAdapter.appendList(dataList);
						// An empty page removes the footer view and shows the no-more-data toast.
						if (dataList == null || dataList.size() == 0) {
							xListView.removeFootView();
							ToastUtils
									.showStringToast(
											ZHIncomeAndExpenseActivity.this,
											getResources()
													.getString(
															R.string.xlistview_load_nodata));
						}
					} else {
						xListView.stopRefresh();
						mAdapter.reloadList(dataList);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			case ZHInoutProtocol.FAIL: {
				hideProgressMsgDialog();
				int type = msg.arg1;
				// The footer spinner is stopped when arg1 > 0. In every other
				// case the refresh header is stopped.
				if (type > 0) {
					xListView.stopLoadMore();
				} else {
					xListView.stopRefresh();
				}
				ToastUtils.showStringToast(ZHIncomeAndExpenseActivity.this,
						getResources().getString(R.string.insurance_getdata_fail));
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_inout_viw);
		xListView = (XListView) findViewById(R.id.listview_inout);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyLog.d(TAG, "position:" + position + ",id:" + id);
				// The row id, cast to int, is used as the adapter index, so this depends on the
				// adapter's getItemId returning each item's index.
				ZHInoutEntity inoutEntity = (ZHInoutEntity) mAdapter
						.getItem((int) id);
				Intent intent = new Intent(ZHIncomeAndExpenseActivity.this,
						ZHInoutDetailActivity.class);
				// putExtra only accepts this entity if ZHInoutEntity is Serializable or
				// Parcelable; the detail screen reads it under the key "data".
				intent.putExtra("data", inoutEntity);
				startActivity(intent);
			}

		});
		iv_back.setOnClickListener(this);
		getData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}
	}

	private void getData() {
		// Without network only the refresh header is stopped; when getData is reached from
		// onLoadMore, the caller stops the footer itself.
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopRefresh();
			ToastUtils.showStringToast(this,
					getResources().getString(R.string.square_list_no_network));
			return;
		}
		// The dialog shown here is hidden by both the SUCCESS and FAIL branches of mHandler.
		showProgressMsgDialog("正在加载...");
		// 获取数据
		new ZHInoutProtocol(mHandler).execute();
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopLoadMore();
			ToastUtils.showStringToast(this,
					getResources().getString(R.string.square_list_no_network));
			return;
		}
		// With no rows there is no last id to page from, so a full load runs instead and the
		// footer spinner is stopped at once.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			getData();
			xListView.stopLoadMore();
			return;
		}
		showProgressMsgDialog("正在加载...");
		ZHInoutEntity zhInoutEntity = mAdapter.getLastData();
		// The last record's id asks for the records after it; the handler treats such replies as
		// load-more only when they carry arg1 above zero.
		new ZHInoutProtocol(mHandler, zhInoutEntity.id).execute();
	}
}
