/*
 * Shows the current user's travel notes, read from the local CreateActionDao store.
 * MyActionListProtocol fetches from the server only when the store is empty at creation, and its
 * success code 11071 reloads the list from the store. onLoadMore pages through the store using the
 * l_stime of the last item in listActions. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, pass cover uploads and note changes to the adapter. onActivityResult
 * adds a note created in AddTravelActivity. mAdapter stays null until a non-empty list exists, so
 * every updater checks it first.
 */
package com.belroria.square.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.XListView;
import com.belroria.square.adapter.MyTravelAdapter;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.protocol.MyActionListProtocol;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游记
 * 
 */
public class MyTravelActivity extends BaseActivityMonitorService implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * 广播action
	 */
	public static final String ACTION = "MyActionFragment.updateActCoverReceiver";
	/**
	 * This action is handled by modifyMyActionReceiver, and ACTION by updateActCoverReceiver.
	 */
	public static final String MODIFY_ACTION = "MyActionFragment.modifyMyActionReceiver";

	private static final String TAG = MyTravelActivity.class.getSimpleName();
	/**
	 * Request code for AddTravelActivity; onActivityResult checks it together with
	 * AddTravelActivity.ACTIONCREATE.
	 */
	public static final int ACTIONADD = 0x01;

	private XListView mListView;
	private MyTravelAdapter mAdapter;
	private AlphaImageView iv_back;
	private ImageView iv_add;

	private String userId;
	private List<ActionCreate> listActions;
	/**
	 * MyActionListProtocol sends its codes straight to this handler, which was created on the
	 * thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11071:// 获取成功

				// On success the list is read back from CreateActionDao, not taken from msg.
				listActions = CreateActionDao
						.getActionCreateListLimit(userId);
				if (listActions != null && listActions.size() > 0) {
					mAdapter = new MyTravelAdapter(MyTravelActivity.this,
							listActions);
					mListView.setAdapter(mAdapter);
				} else {
					// If the store is still empty after the fetch, no adapter is set and only the
					// footer is removed.
					mListView.removeFootView();
				}
				break;
			case 11082:// 获取失败

				ToastUtils.showStringToast(Deeper.context, "获取服务器数据失败。");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.square_my_zjy);
		
		MobclickAgent.onEvent(Deeper.context, "GC_YOUJI_DETAIL");

		// The receivers are registered before the list is set up; both check mAdapter, so a
		// broadcast that arrives before any list exists is ignored.
		registerReceiver();
		initView();
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System
				.currentTimeMillis()));

		// UserDao.getUser() must return a user here, because its userid is used for every store
		// query.
		userId = UserDao.getUser().userid+"";

		listActions = CreateActionDao.getActionCreateListLimit(userId);
		if (listActions != null && listActions.size() > 0) {
			mAdapter = new MyTravelAdapter(this, listActions);
			mListView.setAdapter(mAdapter);
		} else {

			Bundle bundle = new Bundle();
			// "maxt" set to "0" asks the protocol for the first batch.
			bundle.putString("maxt", "0");
			MyActionListProtocol mMyActionListProtocol = new MyActionListProtocol(
					userId, bundle, mHandler);
			mMyActionListProtocol.execute();
		}
	}

	private void initView() {
		iv_back = (AlphaImageView) findViewById(R.id.back);
		iv_add = (ImageView) findViewById(R.id.add_zjy);
		mListView = (XListView) findViewById(R.id.my_zjy_lv);

		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_zjy:
			Intent intent = new Intent(this, AddTravelActivity.class);
			startActivityForResult(intent, ACTIONADD);
			break;
		}

	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// 游记封面作者上传完成接收器注册
		IntentFilter actCoverFilter = new IntentFilter();
		actCoverFilter.addAction(ACTION);
		registerReceiver(updateActCoverReceiver, actCoverFilter);

		// 修改游记后服务器返回
		IntentFilter modifyActFilter = new IntentFilter();
		modifyActFilter.addAction(MODIFY_ACTION);
		registerReceiver(modifyMyActionReceiver, modifyActFilter);

	}

	@Override
	public void onRefresh() {
		// 目前我的游记不提供刷新功能
	}

	@Override
	public void onLoadMore() {

		// The paging cursor is l_stime of the last loaded item, so nothing more is loaded while
		// listActions is empty.
		if (listActions == null || listActions.isEmpty()) {
			mListView.stopLoadMore();
			return;
		}
		String l_stime = String.valueOf(listActions.get(listActions.size() - 1).l_stime);

		List<ActionCreate> gainlistActions = CreateActionDao
				.getActionCreateListLimit(userId, l_stime);
		if (gainlistActions != null && gainlistActions.size() > 0) {
			// When the store has more rows they are added through the adapter; when it has none, a
			// toast says that there is no more.
			mAdapter.loadMore(gainlistActions);
			mListView.stopLoadMore();
		} else {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(this, "没有更多内容了。");
		}

	}

	private BroadcastReceiver updateActCoverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The broadcast must carry "zjyid"; "thumb" gives the new cover for that note.
			String zjyId = bundle.getString("zjyid");
			String thumb = bundle.getString("thumb");
			if (mAdapter != null) {
				mAdapter.updateActCover(zjyId, thumb);
			}
		}
	};

	private BroadcastReceiver modifyMyActionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String zjyId = bundle.getString("zjyid");
			if (mAdapter != null) {
				mAdapter.modifyAction(zjyId);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful creation started from the add button is handled; other request or
		// result codes are ignored.
		if (requestCode == ACTIONADD && resultCode == AddTravelActivity.ACTIONCREATE) {
			// 创建成功
			if (data != null) {
				Bundle bundle = data.getExtras();
				String zjyId = bundle.getString("zjyid");
				// The new note is looked up in the store by user id and the "zjyid" that
				// AddTravelActivity returned.
				ActionCreate actionCreate = CreateActionDao.getMyActionById(
						userId, zjyId);
				if (mAdapter != null) {
					mAdapter.createAction(actionCreate);
				} else {
					// With no adapter yet, listActions may be null or empty; the note is added to
					// it, or to a new list, and an adapter is built around it.
					if (null == listActions) {
						listActions = new ArrayList<ActionCreate>();
					}
					listActions.add(actionCreate);
					mAdapter = new MyTravelAdapter(this, listActions);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is set to null after it is unregistered, so these checks skip it if
		// onDestroy runs again.
		if (updateActCoverReceiver != null) {
			this.unregisterReceiver(updateActCoverReceiver);
			updateActCoverReceiver = null;
		}
		if (modifyMyActionReceiver != null) {
			this.unregisterReceiver(modifyMyActionReceiver);
			modifyMyActionReceiver = null;
		}
	}
}
