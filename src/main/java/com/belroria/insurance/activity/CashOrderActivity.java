/*
 * Shows a read-only list of withdrawal orders for one user. onCreate settles the user id, wires
 * the back button and turns off both pull gestures on the list, then calls getData. getData shows
 * a progress dialog and starts GetCashOrderProtocol with mHandler. The handler closes the dialog
 * and either fills the list through CashOrderAdapter or shows an empty-result or failure toast.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.CashOrderAdapter;
import com.belroria.insurance.entity.MyCashEntity;
import com.belroria.insurance.protocol.GetCashOrderProtocol;

import java.util.List;

public class CashOrderActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private XListView mListView;
	private ProgressDialog mProgressDialog;
	private CashOrderAdapter mAdapter;
	private List<MyCashEntity> orderList;  //获得的提现订单列表。
	/**
	 * 0 means not set: onCreate replaces it with the logged-in user's id when the intent has no
	 * nonzero "userid" extra.
	 */
	private int userid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_get_cash);
		userid = getIntent().getIntExtra("userid", 0);
		if(userid==0){
			userid = UserDao.getUser().userid;
		}
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mListView = (XListView) this.findViewById(R.id.listview);
		// With pull-to-load and pull-to-refresh both off, the getData call in onCreate is the only
		// load this screen makes.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GetCashOrderProtocol.SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// SUCCESS is expected to carry a List of MyCashEntity in msg.obj, cast unchecked.
				// A null or empty list falls through to the empty-result toast.
				orderList = (List<MyCashEntity>) msg.obj;
				if (orderList!=null&&orderList.size()>0) {
					// A new adapter is built for each result rather than updating an existing one.
					mAdapter = new CashOrderAdapter(orderList, CashOrderActivity.this);
					mListView.setAdapter(mAdapter);
				} else {
					ToastUtils.showStringToast(CashOrderActivity.this, getResources().getString(R.string.insurance_cash_tost));
				}
				break;

			case GetCashOrderProtocol.FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(CashOrderActivity.this, getResources().getString(R.string.square_list_fail));
				break;
			}
		
		}
		
	};
		
		
		private void getData() {
			if (CommonUtils.hasNetWork(this)) {
				mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
				new GetCashOrderProtocol(userid, mHandler).execute();
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
			}
		}
	
}
