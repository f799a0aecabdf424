/*
 * Shows one category of locally stored messages in a list, chosen by the "msg_type" intent extra,
 * or an empty-state view when there are none. onCreate sets the title and loads the list from
 * GreMsgEntityDao for that category. initData then either binds the list through the adapter or
 * shows the empty view.
 */
package com.belroria.insurance.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.adapter.GreenSystemMsgAdapter;
import com.belroria.insurance.dao.GreMsgEntityDao;
import com.belroria.insurance.entity.GreMsgEntity;

import java.util.List;

/**
 * 绿通消息列表
 */
public class PreferMsgListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private static final String TAG = PreferMsgListActivity.class.getSimpleName();
	private Context mContext;

	private XListView listView;
	public List<GreMsgEntity> list;
	private GreenSystemMsgAdapter adapter;
	private LinearLayout li_no_data;

	private int msg_type ;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_msg_list);
		mContext = this;
		// 0 means system messages, 1 dynamic messages and 2 promotions; a missing extra defaults
		// to 0.
		msg_type = getIntent().getIntExtra("msg_type", 0);
		tv_title = (TextView)findViewById(R.id.tv_title);
		listView = (XListView)findViewById(R.id.XListView);
		li_no_data = (LinearLayout)findViewById(R.id.li_no_data);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setFocusable(false);
		listView.setOnItemClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		switch (msg_type) {
		case 0:
			tv_title.setText("系统消息");
			list = GreMsgEntityDao.getSystemMsg();
			break;
		case 1:
			tv_title.setText("动态消息");
			list = GreMsgEntityDao.getDynamicMsg();
			break;
		case 2:
			tv_title.setText("优惠活动");
			list = GreMsgEntityDao.getPreferMsg();
			break;

		}
		initData();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click that reaches here closes the
		// screen.
		finish();
	}

	private void initData(){
		// An empty list shows the no-data layout and leaves the list view without an adapter.
		if(list.size() == 0){
			li_no_data.setVisibility(View.VISIBLE);
		}else{
			adapter = new GreenSystemMsgAdapter(mContext, list);
			listView.setAdapter(adapter);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (list != null && position >= 1 && list.size() < position) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
