/*
 * Lists the activities the current user created, read from the local CreateActionDao store. When
 * the store holds none at view creation, MyActionListProtocol is run and mHandler rereads the
 * store once it succeeds. Later pages come from the store, keyed by the last entry's l_stime. Two
 * broadcast receivers are registered on the host activity in onCreate and unregistered in
 * onDestroy. They pass cover and edit changes to the adapter by zjyid. An activity created in
 * ActionAddActivity comes back in onActivityResult as a zjyid, and that row is read from the store
 * and added to the list.
 */
package com.belroria.zijiayou.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.activity.ActionAddActivity;
import com.belroria.zijiayou.activity.ActionManageActivity;
import com.belroria.zijiayou.adapter.MyActionAdapter;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.protocol.MyActionListProtocol;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.ArrayList;
import java.util.List;

/**
 *我的活动列表
 */
public class MyActionFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	public static final String TAG = "MyActionFragment";
	/**
	 * Set in onCreate by casting the host, so this fragment only works inside
	 * ActionManageActivity; a different host throws ClassCastException.
	 */
	private ActionManageActivity mContext;
	private ImageView iv_action_manage;
	private XListView mListView;
	/**
	 * Stays null until a non-empty list is shown or an action is created; both receivers call it
	 * directly.
	 */
	private MyActionAdapter mAdapter;
	/**
	 * The list given to the adapter; onLoadMore reads its paging cursor from the last element.
	 */
	private List<ActionCreate> listActions;
	private String userId;

	/**
	 * Broadcast actions this fragment listens for; senders put the activity's id under the "zjyid"
	 * extra, and cover updates also put "thumb".
	 */
	public static final String ACTION = "MyActionFragment.updateActCoverReceiver";
	public static final String MODIFY_ACTION = "MyActionFragment.modifyMyActionReceiver";
	/**
	 * Request code for ActionAddActivity, matched again in onActivityResult.
	 */
	public static final int ACTIONADD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (ActionManageActivity) this.getActivity();
		// Registering here and unregistering in onDestroy keeps the receivers alive for the
		// fragment's whole life, not only while its view exists.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaction, null);
		// Looked up in the activity's layout, not in the inflated fragment view.
		iv_action_manage=(ImageView) getActivity().findViewById(R.id.action_manage);
		mListView = (XListView) view.findViewById(R.id.list_action_mine);
		// Pull-to-refresh is off, which is why onRefresh is empty; only load-more paging is
		// offered.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		userId = "" + UserDao.getUser().userid;
		listActions = CreateActionDao.getActionCreateListLimit(userId);
		if (listActions != null && listActions.size() > 0) {
			mAdapter = new MyActionAdapter(mContext, listActions);
			mListView.setAdapter(mAdapter);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("limit", 0);
			new MyActionListProtocol(userId, bundle, mHandler).execute();
		}
		iv_action_manage.setOnClickListener(this);
		return view;
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		mContext.registerReceiver(updateActCoverReceiver, filter);
		IntentFilter modifyFilter = new IntentFilter();
		modifyFilter.addAction(MODIFY_ACTION);
		mContext.registerReceiver(modifyMyActionReceiver, modifyFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_manage:
			Intent intent = new Intent(mContext, ActionAddActivity.class);
			// Started from the fragment so the result is delivered to this fragment's
			// onActivityResult.
			startActivityForResult(intent, ACTIONADD);
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Paging cursor: the l_stime of the last loaded entry. An empty list has no cursor, so
		// loading stops there.
		if (listActions == null || listActions.isEmpty()) {
			mListView.stopLoadMore();
			return;
		}
		String l_stime = String.valueOf(listActions.get(listActions.size() - 1).l_stime);
		List<ActionCreate> gainlistActions = CreateActionDao.getActionCreateListLimit(userId, l_stime);
		// A null or empty page ends paging with a toast; otherwise the rows are handed to the
		// adapter to append.
		if (gainlistActions != null && gainlistActions.size() > 0) {
			mAdapter.loadMore(gainlistActions);
			mListView.stopLoadMore();
		} else {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "没有更多内容了。");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling or returning without data leaves the list unchanged; only ACTIONCREATE with
		// an Intent is handled.
		if (requestCode == ACTIONADD && resultCode == ActionAddActivity.ACTIONCREATE && data != null) {
			String zjyId = data.getExtras().getString("zjyid");
			ActionCreate actionCreate = CreateActionDao.getMyActionById(userId, zjyId);
			// An adapter exists only if a list was already shown; otherwise a list holding just
			// the new row is built and attached.
			if (mAdapter != null) {
				mAdapter.createAction(actionCreate);
			} else {
				if (listActions == null) {
					listActions = new ArrayList<ActionCreate>();
				}
				listActions.add(actionCreate);
				mAdapter = new MyActionAdapter(mContext, listActions);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver updateActCoverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String zjyId = bundle.getString("zjyid");
			String thumb = bundle.getString("thumb");
			// Changes the cover of the row with this zjyid to the new thumb.
			mAdapter.updateActCover(zjyId, thumb);
		}
	};
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver modifyMyActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String zjyId = bundle.getString("zjyid");
			// Asks the adapter to refresh the row with this zjyid.
			mAdapter.modifyAction(zjyId);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling each receiver after unregistering keeps a second pass from unregistering it
		// again.
		if (updateActCoverReceiver != null) {
			mContext.unregisterReceiver(updateActCoverReceiver);
			updateActCoverReceiver = null;
		}
		if (modifyMyActionReceiver != null) {
			mContext.unregisterReceiver(modifyMyActionReceiver);
			modifyMyActionReceiver = null;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProtocolConstant.MyActionList_SUCCESS:// 从服务器获得我的活动
				// On success the local store is read again rather than msg.obj, so the server data
				// is expected to have been saved there; an empty result removes the list footer.
				listActions = CreateActionDao.getActionCreateListLimit(userId);
				if (listActions != null && listActions.size() > 0) {
					mAdapter = new MyActionAdapter(mContext, listActions);
					mListView.setAdapter(mAdapter);
				} else {
					mListView.removeFootView();
				}
				break;
			case ProtocolConstant.MyActionList_FAILURE:
				// The toast uses the application-wide Deeper.context, not the hosting activity.
				ToastUtils.showStringToast(Deeper.context, "获取服务器数据失败。");
				break;
			}

		}
	};

}
