/*
 * Lists the logged-in user's withdrawal records and opens DrawCashDetailsActivity for a tapped
 * row. onCreate reads the user id as text, sets the back and row-click listeners, then calls
 * getData. getData shows a progress dialog and starts GetCashListProtocol with mHandler. On
 * SUCCESS the handler sorts the returned list by GetCashEntity's natural order before giving it to
 * CashRecordAdapter. Empty results and failures only show a toast.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.CashRecordAdapter;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.GetCashListProtocol;

import java.util.Collections;
import java.util.List;

public class CashRecordActivity extends BaseActivity{
	
	private ImageView iv_back;
	private ListView listView;
	private ProgressDialog mProgressDialog;
	private List<GetCashEntity> getCashList;
	private CashRecordAdapter mAdapter;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash_record);
		// String concatenation turns the numeric id into the text form GetCashListProtocol takes,
		// e.g. 42 becomes "42".
		userid = UserDao.getUser().userid+"";
		listView = (ListView) this.findViewById(R.id.listview);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CashRecordActivity.this,DrawCashDetailsActivity.class);
				// Only the row index goes into the intent, not the entry itself. No header view is
				// added to this list, so position counts from the first record row.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		getData();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetCashListProtocol.SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				getCashList = (List<GetCashEntity>) msg.obj;
				if (getCashList!=null&&getCashList.size()>0) {
					// The list is sorted in place before the adapter receives it, so rows and
					// click positions follow the sorted order.
					Collections.sort(getCashList);
					mAdapter = new CashRecordAdapter(CashRecordActivity.this, getCashList);
					listView.setAdapter(mAdapter);
				} else {
					ToastUtils.showStringToast(CashRecordActivity.this, getString(R.string.insurance_cash_tost));
				}
				break;

			case GetCashListProtocol.FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(CashRecordActivity.this, getString(R.string.square_list_fail));
				break;
			}
		}
	};
	
	//网络请求
	private void getData() {
		if (CommonUtils.hasNetWork(this)) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
			new GetCashListProtocol(userid,mHandler).execute();
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		}
	}
	
}
