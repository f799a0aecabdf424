/*
 * Manages the withdrawal accounts bound to the current user: it lists them from local storage,
 * deletes one by swipe, and opens CashTransferActivity to add one. onCreate sets the user id and
 * title, builds the views, then getData sends an AntWithDrawProtocol "read" request. onResume and
 * every handler result call initData, which rebuilds the list from CashEntityDao and does not use
 * the message contents. The swipe menu's delete item sends a "delete" request for the swiped
 * entry. Adding goes through startActivityForResult with REQUEST_CODE, and onActivityResult
 * reloads the list and passes a returned account on as this screen's result.
 */
package com.belroria.insurance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.CashStyleAdapter;
import com.belroria.insurance.dao.CashEntityDao;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.AntWithDrawProtocol;
import com.belroria.insurance.swipemenulistview.SwipeMenu;
import com.belroria.insurance.swipemenulistview.SwipeMenuCreator;
import com.belroria.insurance.swipemenulistview.SwipeMenuItem;
import com.belroria.insurance.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class CashStyleActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "CashStyleActivity";
	
	private final int REQUEST_CODE = 102;

	private Context context;
	private RelativeLayout ll_zhifubao;
	private RelativeLayout ll_bank;
	private SwipeMenuListView mlistView;
	private ImageView iv_back;
	private TextView tv_title;
	private CashStyleAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private List<GetCashEntity> getCashList;
	private View pre,aft;
	private int type;//表明是否是从理赔中跳转过来的，100：理赔跳转过来，显示的是添加账号
	/**
	 * Stays "0" when no user is logged in. Otherwise it holds the user's numeric id as text, used
	 * for both the network requests and the CashEntityDao lookup.
	 */
	private String userid = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash_style);
		context = this;
		if (UserDao.getUser()!=null) {
			userid = UserDao.getUser().userid+"";
		}
		
		type = getIntent().getIntExtra("type", 0);
		initView();
		// Only type 100 changes the title. Any other value, including the default 0, keeps the
		// layout's own title.
		if (type==100) {
			tv_title.setText(getString(R.string.insurance_claims_add_account));
		}
		//请求数据。
		getData();
	}

	private void initView() {
		ll_zhifubao = (RelativeLayout) findViewById(R.id.ll_zhifubao);
		ll_bank = (RelativeLayout) findViewById(R.id.ll_bank);
		mlistView = (SwipeMenuListView) findViewById(R.id.listview);
		pre = findViewById(R.id.listview_pre);
		aft = findViewById(R.id.listview_aft);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_zhifubao.setOnClickListener(this);
		// The ll_zhifubao row keeps its click listener but is hidden, so only ll_bank is left
		// visible to open CashTransferActivity.
		ll_zhifubao.setVisibility(View.GONE);  //隐藏
		ll_bank.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		initHeaderView();
		initListViewClick();
		
	}

	
	private void initHeaderView() {
		View header = new View(this);
		// The spacer is 10dp high, converted to pixels for the device's density by DensityUtil.
		AbsListView.LayoutParams par = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10));
		header.setLayoutParams(par);
		header.setBackgroundColor(getResources().getColor(R.color.gray_f1));
		
		// The header is added here, before initData calls setAdapter from onResume; older ListView
		// versions require that order for header views.
		mlistView.addHeaderView(header);
	}

	private void initListViewClick() {
		// Raise menu.创建上滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(context, 50));
				// set item title font color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				deleteItem.setTitleSize(15);
				// set item title
				deleteItem.setTitle(getResources().getString(R.string.del_info));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mlistView.setMenuCreator(creator);
		
		mlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Guards the index: a swipe at a position equal to or past the list size sends
				// nothing.
				if (getCashList!=null&&getCashList.size()>position) {
					if (CommonUtils.hasNetWork(context)) {
						mProgressDialog = ProgressDialog.show(context, null, "正在删除数据...");
						// The entry object itself goes into the request. The row is not removed
						// here; the handler's reply triggers a reload from CashEntityDao instead.
						new AntWithDrawProtocol("delete",userid, getCashList.get(position),mHandler).execute();
					} else {
						ToastUtils.showStringToast(CashStyleActivity.this, getResources().getString(R.string.toast_no_network));
					}
				}

				return false;
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so on first start the stored accounts appear before the "read"
		// request answers. Coming back from CashTransferActivity also refreshes the list through
		// this call.
		initData();
	}
	
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case AntWithDrawProtocol.SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Here msg.obj is read as a message string. It is shown as a toast only when it is
				// non-null and StringUtils accepts it.
				if (msg.obj!=null&&StringUtils.isValid((String) msg.obj)) {
					ToastUtils.showStringToast(CashStyleActivity.this, (String) msg.obj);
				}
				initData();
				break;
			case AntWithDrawProtocol.FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				 // The list is reloaded before the failure toast, so a failed delete still redraws
				 // from stored data.
				 initData();
				if (msg.obj!=null&&StringUtils.isValid((String) msg.obj)) {
					ToastUtils.showStringToast(CashStyleActivity.this, msg.obj+",删除数据失败！");
				}else {
					 ToastUtils.showStringToast(CashStyleActivity.this, getResources().getString(R.string.square_list_fail));
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// One intent serves both rows, and each branch sets its "type" extra: 1 for ll_zhifubao
		// and 2 for ll_bank. Both use REQUEST_CODE, so onActivityResult handles either one.
		Intent intent = new Intent(this,CashTransferActivity.class);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_zhifubao:
			intent.putExtra("type", 1);
			startActivityForResult(intent,REQUEST_CODE);
			break;
			
		case R.id.ll_bank:
			intent.putExtra("type", 2);
			startActivityForResult(intent,REQUEST_CODE);
			break;

		default:
			break;
		}
	}
	
	
	//网络数据请求
	private void getData(){
		//发送请求查询当前有哪些类别是已经绑定过的，并且更新到界面。
		if (CommonUtils.hasNetWork(context)) {
			mProgressDialog = ProgressDialog.show(context, null, "正在获取数据...");
			new AntWithDrawProtocol("read",userid, null,mHandler).execute();
		}else {
			// Without a network the stored accounts are still shown. Because onResume also calls
			// initData, a first start while offline loads them twice.
			initData();
			ToastUtils.showStringToast(this, getResources().getString(R.string.toast_no_network));
		}
		
	}
	
	
	//初始化界面
	private void initData() {
		
		// The old list is emptied before the field is pointed at the new list loaded for userid.
		if (getCashList!=null&&getCashList.size()>0) {
			getCashList.clear();
		}
		
		getCashList = CashEntityDao.getCashEntityListSortById(userid);
		
		if (getCashList!=null&&getCashList.size()>0) {
			pre.setVisibility(View.VISIBLE);
			aft.setVisibility(View.VISIBLE);
			// The adapter is created once, on the first non-empty load. Later loads pass it the
			// new list through resetData and invalidate its views.
			if (mAdapter==null) {
				mAdapter = new CashStyleAdapter(this, getCashList,mProgressDialog,mHandler);
				mlistView.setAdapter(mAdapter);
			}else {
				mAdapter.resetData(getCashList);
				mAdapter.notifyDataSetInvalidated();
			}
		}else {
			// An empty result hides both separator views until a later reload finds entries.
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}
			pre.setVisibility(View.GONE);
			aft.setVisibility(View.GONE);
			// An empty result shows this toast on every initData run, including from onResume and
			// after a delete empties the list.
			ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_tost));
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked. A result carrying a non-null "data" extra reloads the list
		// and is passed on as this screen's result, the account picked for a withdrawal.
		if (requestCode==REQUEST_CODE) {  //请求码一致
			if (data!=null) {  //数据有更改，需要刷新列表
				if (data.getSerializableExtra("data")!=null) {
					initData();  //重新获得数据
					setResult(100, data);
				}
				
			}
		}
	}
}
