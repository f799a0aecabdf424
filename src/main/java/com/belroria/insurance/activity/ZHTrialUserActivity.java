/*
 * Shows a list of trial-user records that can be refreshed by pulling down and extended by pulling
 * up, with data fetched by ZHMytrialuserProtocol. Requests start in onCreate, onRefresh and
 * onLoadMore, and each reply comes back as a Message to mHandler, which creates or updates the
 * adapter. The field min_id links the two sides. The handler stores the cursor from msg.arg1,
 * onLoadMore sends it with the next request, and onRefresh resets it to 0 so the next reply
 * replaces the list.
 */
package com.belroria.insurance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.ZHMyTrialUserAdapter;
import com.belroria.insurance.entity.ZHMyTrialUserEntity;
import com.belroria.insurance.protocol.ZHMytrialuserProtocol;

import java.util.List;

public class ZHTrialUserActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**控件相关***/
	private XListView xListView;
	private ImageView iv_back;
	/***标记***/
	private static final String TAG = ZHTrialUserActivity.class.getSimpleName();
	/***数据**/
	private ZHMyTrialUserAdapter mAdapter;
	/**
	 * Cursor from msg.arg1 of the last successful reply; 0 makes the next successful reply count
	 * as a refresh.
	 */
	private int min_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trialuser_activity);
		xListView = (XListView) findViewById(R.id.listview_inout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		iv_back.setOnClickListener(this);
		//获取数据
		getData();
	}
	
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.iv_back:
		  finish();
		  break;
	  }
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHMytrialuserProtocol.SUCCESS: // 获取成功
				if(msg.obj==null){
					ToastUtils.showStringToast(ZHTrialUserActivity.this, getResources().getString(R.string.insurance_getdata_fail));
				}else{
				  @SuppressWarnings("unchecked")
				  List<ZHMyTrialUserEntity> dataList = (List<ZHMyTrialUserEntity>) msg.obj;
				  // The first successful reply only creates and attaches the adapter; the cursor
				  // check below applies to later replies.
				  if(mAdapter==null){
						mAdapter = new ZHMyTrialUserAdapter(dataList,ZHTrialUserActivity.this);
						xListView.setAdapter(mAdapter);
					}else{
						// A non-zero cursor from the previous reply means this is a further page,
						// so it is appended; after onRefresh the cursor is 0 and the list is
						// replaced.
						if(min_id>0){
							xListView.stopLoadMore();
							mAdapter.addData(dataList);
							if(dataList==null || dataList.size()==0){
								xListView.removeFootView();
								ToastUtils.showStringToast(ZHTrialUserActivity.this, getResources().getString(R.string.xlistview_load_nodata));
							}
						}else{
							xListView.stopRefresh();
							mAdapter.reloadData(dataList);
						}
						mAdapter.notifyDataSetChanged();
					}
					// Set after the branch above, so that branch is chosen by the previous reply's
					// cursor, not this one's.
					min_id = msg.arg1;
				}
			   break;
			case ZHMytrialuserProtocol.FAIL: // 获取失败
				// Picks which spinner to stop: a failure carrying an object and a positive arg1
				// counts as a failed load-more, any other as a failed refresh.
				if(msg.obj!=null && msg.arg1>0){
					xListView.stopLoadMore();
				}else{
					xListView.stopRefresh();
				}
				ToastUtils.showStringToast(ZHTrialUserActivity.this, getResources().getString(R.string.insurance_getdata_fail));
				break;
			default:
				break;
			}
		}
	};
	private void getData() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopRefresh();
			ToastUtils.showStringToast(ZHTrialUserActivity.this, getResources().getString(R.string.square_list_no_network));
			return;
		}
		new ZHMytrialuserProtocol(mHandler).execute();
	}
	@Override
	public void onRefresh() {
		min_id = 0;
		getData();
	}
	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopLoadMore();
			ToastUtils.showStringToast(ZHTrialUserActivity.this, getResources().getString(R.string.square_list_no_network));
			return;
		}
		// With nothing loaded there is no cursor to page from, so a first-page request is made
		// instead and the load-more spinner stops at once.
		if(mAdapter==null || mAdapter.getCount()==0){
		  getData();	
		  xListView.stopLoadMore();
		  return;
		}
		new ZHMytrialuserProtocol(mHandler,min_id).execute();
	}
}
