/*
 * Shows the user's flow cards in a list fetched from the server, with controls for going back,
 * opening the order history and opening a purchase link. onCreate builds the views and attaches
 * the adapter to an empty list. When a network is available it shows a loading dialog and starts
 * GetCardsProtocol, which reports back through mHandler. mHandler turns the response's "list"
 * array into CardListEntity objects and reloads the adapter. The purchase link comes from the
 * launching Intent's "buyurl" extra and is only used when the buy button is tapped.
 */
package com.belroria.flows.activiity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.UrlUtils;
import com.belroria.flows.adapter.FlowCardListAdapter;
import com.belroria.flows.entity.CardListEntity;
import com.belroria.flows.protocol.GetCardsProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowCardListActivity extends BaseActivityMonitorService implements View.OnClickListener{

	private String userId ;
	private String buyUrl;
	private List<CardListEntity> mCardList;
	private ImageView iv_back;
	private ImageView iv_buyOfficial;
	private TextView tv_history;
	private TextView tv_title;
	private ListView mListView;
	private FlowCardListAdapter mAdapter;

	/**
	 * Receives the GetCardsProtocol result; hideDialog runs before the switch, so the dialog
	 * opened in onCreate closes on success, on failure and on any other message code.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//关闭加载框
			hideDialog();
			switch (msg.what) {
			case GetCardsProtocol.MSG_REQUEST_SUCCESS:		//请求成功
				if(null != msg.obj){
					JSONObject allData = (JSONObject) msg.obj;
					JSONArray cardArray = allData.optJSONArray("list");
					List<CardListEntity> cardList = new ArrayList<CardListEntity>();
					// A missing or empty "list" array leaves cardList empty, so the reload below
					// clears any rows shown before instead of keeping them.
					if(null != cardArray && !"".equals(cardArray) && cardArray.length()>0){
						for(int i=0;i<cardArray.length();i++){
							JSONObject card = 	cardArray.optJSONObject(i);
							CardListEntity cardListEntity = CardListEntity.fromJSON(card);
							cardList.add(cardListEntity);
						}
					}
					// reloadData swaps the adapter's content and notifyDataSetChanged makes the
					// ListView redraw with it.
					mAdapter.reloadData(cardList);
					mAdapter.notifyDataSetChanged();
				}else{
					// A success message without a body shows the same toast as a failed request.
					ToastUtils.showStringToast(FlowCardListActivity.this,getResources().getString(R.string.flow_package_toast));
				}
				break;
			case GetCardsProtocol.MSG_REQUEST_FAIL:		//请求失败
				ToastUtils.showStringToast(FlowCardListActivity.this, getResources().getString(R.string.flow_package_toast));
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_card);
		initView();
		// Requires UserDao.getUser() to return a user here; the id is kept as a string for the
		// protocol.
		userId = UserDao.getUser().userid+"";
		// The adapter starts on an empty list so the ListView is attached before any data arrives.
		mCardList = new ArrayList<CardListEntity>();
		mAdapter = new FlowCardListAdapter(this, mCardList);
		mListView.setAdapter(mAdapter);

		//历史记录
		tv_history.setOnClickListener(this); 
		//返回
		iv_back.setOnClickListener(this);
		//查询流量包
		if(CommonUtils.hasNetWork(this)){
			// The dialog is only shown when a request is actually sent, because only the handler
			// hides it.
			showDialog();
			new GetCardsProtocol(userId,mHandler).execute();
		}else{
			ToastUtils.showStringToast(this, getResources().getString(R.string.flow_package_toast));
		}
		// May be null when the extra is absent; onClick then gets a null Uri from
		// UrlUtils.getByUrl and shows a toast instead of starting a browser.
		buyUrl = getIntent().getStringExtra("buyurl");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_history = (TextView) findViewById(R.id.tv_history);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_buyOfficial = (ImageView) findViewById(R.id.iv_buyOfficial);
		mListView = (ListView) findViewById(R.id.XListView);

		tv_title.setText(R.string.flow_card_title);
		tv_history.setText(R.string.flow_card_history);
		
		// The buy button shares onClick with the back and history controls, which are registered
		// in onCreate.
		iv_buyOfficial.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_history:		//查询历史订单
			it = new Intent(FlowCardListActivity.this,FlowHistoryActivity.class);
			startActivity(it);
			break;
		case R.id.iv_buyOfficial:
			Uri uri = UrlUtils.getByUrl(buyUrl);
			if(null != uri){
				it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}else{
				ToastUtils.showStringToast(this, "不能购买");
			}
			break;
			
		}
	}

}
