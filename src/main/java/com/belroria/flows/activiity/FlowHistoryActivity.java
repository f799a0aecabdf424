/*
 * Shows the user's charge-order history in a pull-to-refresh XListView with load-more, and opens
 * FlowRechargeActivity for a tapped order. initData, onRefresh and onLoadMore each start a
 * ChargeOrderProtocol. Each protocol callback rewrites the reply's code 200 or 201 to one of this
 * class's INIT_, REFRESH_ or LOAD_ constants and forwards the same Message to handler. handler
 * updates the shared chargeOrderEntityList and flowHistoryAdapter. The adapter only exists after
 * the first non-null initial or refresh result, and load-more does nothing until then.
 */
package com.belroria.flows.activiity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.flows.adapter.FlowHistoryAdapter;
import com.belroria.flows.entity.ChargeOrderEntity;
import com.belroria.flows.protocol.ChargeOrderProtocol;

import java.util.List;

public class FlowHistoryActivity extends BaseActivityMonitorService implements View.OnClickListener, XListView.IXListViewListener{

	private static final String TAG = FlowHistoryActivity.class.getSimpleName();
	private XListView listView;
	/**
	 * Codes used only by handler; every protocol callback rewrites msg.what to one of these before
	 * forwarding.
	 */
	public static final int INIT_SUCCESS = 500;
	public static final int INIT_FAIL = 501;
	public static final int LOAD_FAIL = 502;
	public static final int LOAD_SUCCESS = 503;
	public static final int REFRESH_SUCCESS = 504;
	public static final int REFRESH_FAIL = 505;
	
	private String userID = "";
	private List<ChargeOrderEntity> chargeOrderEntityList;
	private FlowHistoryAdapter flowHistoryAdapter ;
	/**
	 * Runs on the activity's thread and ends the progress indicator in every handled case.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case INIT_SUCCESS :
				hideProgressBar();
				if(msg.obj != null){
					// msg.obj is cast unchecked to the list type the protocol is expected to
					// deliver.
					chargeOrderEntityList = (List<ChargeOrderEntity>) msg.obj;
					// The adapter is created here or on the first successful refresh. The
					// refresh and load-more branches below use it afterwards.
					flowHistoryAdapter = new FlowHistoryAdapter(FlowHistoryActivity.this, chargeOrderEntityList);
					listView.setAdapter(flowHistoryAdapter);
				}else{
					// A null result leaves the adapter unset, so onLoadMore returns at once until
					// a refresh succeeds.
					ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.order_search_null));
				}
				
				break;
			case INIT_FAIL :
				hideProgressBar();
				ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.request_fail));
				break;
			case LOAD_FAIL :
				hideProgressBar();
				listView.stopLoadMore();
				ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.request_fail));
				break;
			case LOAD_SUCCESS :
				hideProgressBar();
				List<ChargeOrderEntity> loadInfolList = (List<ChargeOrderEntity>) msg.obj;
				if(loadInfolList != null){
					// The field takes the list addData returns, so item clicks index the same rows
					// the adapter shows.
					chargeOrderEntityList = flowHistoryAdapter.addData(loadInfolList);
					flowHistoryAdapter.notifyDataSetChanged();
					listView.stopLoadMore();
					
				}else{
					// A null load-more result is treated as the end of the data: the footer is
					// removed instead of merely stopping.
					listView.removeFootView();
					ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.xlistview_load_nodata));
				}
				break;
			case REFRESH_SUCCESS:
				hideProgressBar();
				// The field is replaced only for a non-null result; otherwise the adapter is left
				// unchanged.
				List<ChargeOrderEntity> refreshList = (List<ChargeOrderEntity>) msg.obj;
				if(refreshList != null){
					chargeOrderEntityList = refreshList;
					if(flowHistoryAdapter == null){
						flowHistoryAdapter = new FlowHistoryAdapter(FlowHistoryActivity.this, chargeOrderEntityList);
						listView.setAdapter(flowHistoryAdapter);
					}else{
						flowHistoryAdapter.reloadData(chargeOrderEntityList);
					}
					flowHistoryAdapter.notifyDataSetChanged();
				}else{
					ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.xlistview_refresh_error));
				}
				// Called for both null and non-null results so the pull header always resets.
				listView.stopRefresh();
				break;
			case REFRESH_FAIL:
				hideProgressBar();
				listView.stopRefresh();
				ToastUtils.showStringToast(FlowHistoryActivity.this, getResources().getString(R.string.xlistview_refresh_error));
				break;
			}
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_history);
		userID = String.valueOf(UserDao.getUser().userid);
		listView = (XListView)findViewById(R.id.XListView);
		// Both pull directions are enabled and reported to this activity through onRefresh and
		// onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 位置0为列表头部
				if(position >0 && position <=chargeOrderEntityList.size()){
					// Position 1 maps to index 0; positions beyond the list size, such as the
					// footer, are ignored.
					ChargeOrderEntity entity = chargeOrderEntityList.get(position - 1);
					Intent intent = new Intent(FlowHistoryActivity.this, FlowRechargeActivity.class);
					intent.putExtra("orderid", entity.order_id);
					startActivity(intent);
				}
			
				
			}
		});
		initData();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click finishes the
		// activity.
		finish();
	}
	
	private void initData(){
		// The progress bar is shown before the network check, and the no-network branch hides it
		// again.
		showProgressBar();
		if(CommonUtils.hasNetWork(this)){
			// This dialog is closed by the protocol callback before the result is forwarded.
			showDialog();
			// The third argument is 0 here and in onRefresh, while onLoadMore passes the adapter's
			// minimum id.
			new ChargeOrderProtocol(this.userID, 1, 0, new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					hideDialog();
					// 201: 请求失败, 200: 请求成功
					if(msg.what == 201){
						// A code other than 200 or 201 is not forwarded, so handler never runs and
						// the progress bar stays shown.
						msg.what = INIT_FAIL;
						handler.sendMessage(msg);
						return true;
					}else if(msg.what == 200){		
						msg.what = INIT_SUCCESS;
						handler.sendMessage(msg);
					}
					return false;
				}
			}).execute();
		}else{
			hideProgressBar();
			ToastUtils.showStringToast(this, "请检查您的网络接连状态");
		}
	}

	@Override
	public void onRefresh() {
		// The refresh time label is updated even when no request is sent.
		listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		if(CommonUtils.hasNetWork(this)){
			showProgressBar();
			// Refresh requests the same page as initData but shows only the progress bar, not the
			// dialog.
			new ChargeOrderProtocol(this.userID, 1, 0, new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					
					if(msg.what == 201){
						msg.what = REFRESH_FAIL;
						handler.sendMessage(msg);
						return true;
					}else if(msg.what == 200){	
						msg.what = REFRESH_SUCCESS;
						handler.sendMessage(msg);
					}
					return false;
				}
			}).execute();
		}else{
			listView.stopRefresh();
			ToastUtils.showStringToast(this, "请检查您的网络接连状态");
		}
	}

	@Override
	public void onLoadMore() {
		// Without an adapter there is no minimum id to page from, so the footer is reset and
		// nothing is requested.
		if(flowHistoryAdapter == null){
			listView.stopLoadMore();
			return;
		}
		if(CommonUtils.hasNetWork(this)){
			String minId = flowHistoryAdapter.getMinId();
			showProgressBar();
			// minId goes through NumberUtil.parseInt with 0 as the second argument; 0 is the value
			// initData sends.
			new ChargeOrderProtocol(this.userID, 1, NumberUtil.parseInt(minId, 0), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what == 201){
						msg.what = LOAD_FAIL;
						handler.sendMessage(msg);
						return true;
					}else if(msg.what == 200){
						msg.what = LOAD_SUCCESS;
						handler.sendMessage(msg);
					}
					return false;
				}
			}).execute();
		}else{
			// Without a network the footer is reset so the list does not stay in its loading
			// state.
			listView.stopLoadMore();
			ToastUtils.showStringToast(this, "请检查您的网络接连状态");
		}
	}

}
