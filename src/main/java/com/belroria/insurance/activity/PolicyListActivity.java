/*
 * Lists the signed-in user's insurance policies and opens the detail screen for one that has an
 * electronic policy. onCreate builds the list view and calls getData, which starts PolicyProtocol
 * with the user id and mHandler. The handler receives the result list, stores it in mList and
 * binds it through PolicyAdapter. onItemClick reads from that same mList, so taps do nothing until
 * a result has arrived.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.PolicyAdapter;
import com.belroria.insurance.entity.PolicyEntity;
import com.belroria.insurance.protocol.PolicyProtocol;

import java.util.List;

/**
 * 保单列表
 * 
 */
public class PolicyListActivity extends InsuranceFloatingViewActivity implements OnClickListener, OnItemClickListener {
	private ImageView iv_back;

	private XListView mlistView;
	private ProgressDialog mProgressDialog;
	private PolicyAdapter mAdapter;

	private List<PolicyEntity> mList;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_policy);
		userid = "" + UserDao.getUser().userid;
		initView();
		getData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mlistView = (XListView) findViewById(R.id.listview);
		iv_back.setOnClickListener(this);
		// Pull-to-refresh and load-more are both off, so the list is loaded only once per screen.
		mlistView.setPullLoadEnable(false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();
		}
	}

	private void getData() {
		// Without a network no request is made; a toast is shown and the list stays empty.
		if (CommonUtils.hasNetWork(this)) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
			new PolicyProtocol(userid, mHandler).execute();
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		}
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PolicyProtocol.SUCCESS:// 请求数据成功
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A null list on success is handled like a failure and only shows the error toast.
				mList = (List<PolicyEntity>) msg.obj;
				if (mList != null) {
					mAdapter = new PolicyAdapter(PolicyListActivity.this, mList);
					mlistView.setAdapter(mAdapter);
				} else {
					ToastUtils.showStringToast(PolicyListActivity.this,
							getResources().getString(R.string.insurance_getdata_fail));
				}
				break;
			case PolicyProtocol.FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showStringToast(PolicyListActivity.this,
						getResources().getString(R.string.insurance_getdata_fail));
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are treated as starting at 1: position 1 maps to mList index 0, so with
		// three items positions 1 to 3 are accepted while 0 and 4 are ignored.
		if (mList != null && position >= 1 && mList.size() >= position) {
			PolicyEntity policyEntity = mList.get(position - 1);
			// Policies without an electronic-policy URL are stopped here with a toast, matching
			// the check the detail screen makes before downloading.
			if (StringUtils.isValid(policyEntity.ePolicy)) {
				Intent intent = new Intent(this, PolicyDetailActivity.class);
				intent.putExtra("data", policyEntity);
				startActivity(intent);
			} else {
				ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_order_no_policy));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued results so a late response cannot touch this closed screen's dialog or
		// list.
		mHandler.removeCallbacksAndMessages(null);
	}
}
