/*
 * Lists the current user's insurance policies with pull-to-refresh and id-based paging. min_id
 * drives the mode: onCreate and onRefresh leave it at 0 for a first-page ZHUserPolicyProtocol
 * request, and the handler then rebuilds the adapter and stores arg1 as the paging cursor. Once
 * min_id is above zero, onLoadMore sends it with the request and the handler appends the reply to
 * entityList. Pull-up loading is switched on only after the first page succeeds.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.ZHPolicyAdapter;
import com.belroria.insurance.entity.UserPolicyEntity;
import com.belroria.insurance.protocol.ZHUserPolicyProtocol;

import java.util.List;

public class ZHPolicyListA extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
		
	private String TAG = ZHPolicyListA.class.getSimpleName();
	
	private Context context;
	
	private int userid;
	
	private int min_id;
	
	private XListView xListView;
	
	private ProgressDialog mProgressDialog;
	
	private List<UserPolicyEntity> entityList;
	
	private ZHPolicyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zh_policy);
		
		context = this;
		
		xListView = (XListView) findViewById(R.id.XListView);
		xListView.setXListViewListener(this);
		

		userid = UserDao.getUser().userid;

		// ProgressDialog.show creates and displays the dialog at once, so without network it is
		// dismissed straight away.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		
		if (CommonUtils.hasNetWork(this)) {
			new ZHUserPolicyProtocol(userid, handler).execute();
			mProgressDialog.show();
			xListView.setRefreshTime(DateUtil.getRefreshTime(System
					.currentTimeMillis()));
			xListView.setPullRefreshEnable(true);
		} else {
			mProgressDialog.dismiss();
			ToastUtils.showStringToast(this, "连接云端失败，请检查您的网络。");
		}
		
		this.findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	/**
	 * 异步请求处理类
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUserPolicyProtocol.SUCCESS: // 查询我的保单成功

				// min_id above zero marks a page reply; while a refresh has reset it to 0, any
				// reply rebuilds the list.
				if (min_id > 0) {

					xListView.stopLoadMore();
					@SuppressWarnings("unchecked")
					List<UserPolicyEntity> addList = (List<UserPolicyEntity>) msg.obj;
					// An empty page leaves min_id unchanged, so the next pull-up asks for the same
					// page again.
					if (addList != null && addList.size() > 0) {
						// Each page reply replaces the cursor; for example, a reply with arg1 1205
						// makes the next pull-up request from 1205.
						min_id = msg.arg1;
						entityList.addAll(addList);
						adapter.notifyDataSetChanged();
					}
					else {
						ToastUtils.showStringToast(context, "暂无更多数据");
					}
					
					
				} else {

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// Pull-up is enabled only here, after entityList and adapter exist for
					// onLoadMore's replies to extend.
					xListView.setPullLoadEnable(true);// 允许上拉加载
					xListView.stopRefresh();
					// 拿到最后一条数据的id
					min_id = msg.arg1;
					entityList = (List<UserPolicyEntity>) msg.obj;

					adapter = new ZHPolicyAdapter(context, entityList);
					xListView.setAdapter(adapter);
				}

				break;

			case ZHUserPolicyProtocol.FAIL: // 查询失败

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A FAIL reply does not say which request failed, so both indicators are stopped.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				String str = (String) msg.obj;
				if (str != null) {
					ToastUtils.showStringToast(context, str);
				}

				break;

			default:
				break;
			}
		};
	};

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

	@Override
	public void onRefresh() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopRefresh();
			ToastUtils.showStringToast(this, "连接云端失败，请检查您的网络。");
		} else {
			// Resetting the cursor makes the handler treat the reply as a fresh first page instead
			// of appending it.
			min_id = 0;
			xListView.setRefreshTime(DateUtil.getRefreshTime(System
					.currentTimeMillis()));
			new ZHUserPolicyProtocol(userid, handler).execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopLoadMore();
			ToastUtils.showStringToast(this, "连接云端失败，请检查您的网络。");
		} else {

			// The cursor from the last page reply selects which records come next.
			new ZHUserPolicyProtocol(userid, min_id, handler).execute();
		}

	}

}
