/*
 * Loads one list of cash-back records for the current user when the screen opens and shows it in
 * an XListView with both pull gestures turned off. getData starts ZHCacheBackProtocol with the
 * user id, or with 0 when no user is stored. mHandler reacts to the 40001 and 50001 codes, fills
 * the list on success and hides it when the result is empty or the query fails.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.belroria.insurance.adapter.InsuranceReturnAdapter;
import com.belroria.insurance.entity.ZHCacheBackEntity;
import com.belroria.insurance.protocol.ZHCacheBackProtocol;

import java.util.List;

public class ZHInsuranceReturnActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private XListView listView;
	List<ZHCacheBackEntity> cacheEntities;
	private InsuranceReturnAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private int userid;
	/**
	 * The handler switches only on these two values, so replies posted with other what codes are
	 * ignored.
	 */
	private static final int QUERY_SUCCESS = 40001;
	private static final int QUERY_FAILED = 50001;
	private Context mContext;
	private ImageView nodataImg;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_SUCCESS:
				// The cast is unchecked; an empty list hides the list view and leaves any earlier
				// adapter in place.
				cacheEntities = (List<ZHCacheBackEntity>) msg.obj;
				if (cacheEntities.size() == 0) {
					listView.setVisibility(View.GONE);
					break;
				}
				// The adapter is created once, from the first non-empty list, and is then attached
				// again and refreshed on each success.
				if (mAdapter == null) {
					mAdapter = new InsuranceReturnAdapter(cacheEntities, mContext);
				}
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case QUERY_FAILED:
				// On failure msg.obj is expected to hold the message text, which is shown as it
				// is.
				ToastUtils.showStringToast(mContext, (String)msg.obj);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_return_list);
		mContext = this;

		
		if(UserDao.getUser() != null){
			userid = UserDao.getUser().userid;
		}else{
			// A missing user still sends a query, with id 0.
			userid = 0;
		}
		nodataImg = (ImageView) findViewById(R.id.nodoata_img);
		listView = (XListView) findViewById(R.id.XListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		getData();
	}
	private void getData(){
		// Without network no request is made and the list keeps its layout state; the user only
		// sees a toast.
		if (CommonUtils.hasNetWork(this)) {
			new ZHCacheBackProtocol(userid, mHandler).execute();
		} else {
			ToastUtils.showStringToast(this, getResources().getString(
					R.string.square_list_no_network));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			this.finish();
		}
		
	}

	
}
