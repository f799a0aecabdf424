/*
 * Shows a pull-to-refresh list of activities that have not yet ended, drawn by DriveActionAdapter.
 * The first load, from onCreateView or a tap on tv_refresh, sends two requests, ActionListProtocol
 * of TYPE_LIVE_ACTION and MyActionListProtocol, both answered through mHandler. onRefresh and
 * onLoadMore ask ActionListProtocol for entries bounded by the current list. mHandler branches on
 * msg.arg1: 0 replaces listDetails and the adapter, while 1 and 2 merge a batch through reMove,
 * which drops duplicates by zjyid, sorts and removes entries whose end time has passed. The parent
 * SelfDrivingFragment's loading dialog is shown before the first load and hidden on a full-load
 * reply, on failure and in onDestroy.
 */
package com.belroria.zijiayou.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.adapter.DriveActionAdapter;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.protocol.MyActionListProtocol;
import com.belroria.zijiayou.util.ActionInfoUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LiveActionFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = "DriveActionFragment";
	private DriveActionAdapter mAdapter;
	private MainActivity mContext;
	private XListView mListView;
	/**
	 * Entries currently shown. Null until a full-load reply with a list arrives, and refresh and
	 * load-more refuse to run while it is null or empty.
	 */
	private List<ActionInfo> listDetails;
	/**
	 * Batch from the latest refresh or load-more reply, consumed by reMove.
	 */
	private List<ActionInfo> gainDetails;
	/**
	 * The stored user's id as text, or "0" when there is none, sent with every request.
	 */
	private String userId;
	private int operate;
	private TextView tv_empty, tv_refresh;
	private Bundle bundle;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drive, null);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		mListView = (XListView) view.findViewById(R.id.list_action_drive);
		mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        tv_refresh.setOnClickListener(this);
        mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		if (UserDao.getUser()!=null) {
			userId=UserDao.getUser().userid+"";
		}else{
			userId="0";
		}
		// Without a network nothing is requested, and the empty text and tv_refresh are shown so a
		// tap can retry.
		if (CommonUtils.hasNetWork(mContext)) {
			MyLog.d(TAG, " mProgressDialog = ProgressDialog.show(mContext, null, \"正在加载...\");");
			MyLog.d(TAG, " mProgressDialog = ProgressDialog.show(mContext, null, \"正在加载...\");"+"getParentFragment():"+getParentFragment());
			// Any parent is cast to SelfDrivingFragment; its loading dialog stays up until
			// mHandler or onDestroy hides it.
			if (getParentFragment() != null) {
				SelfDrivingFragment parent = (SelfDrivingFragment) getParentFragment();
				parent.showLoadDataDialog();
			}
			getHttpData();
		} else {
			tv_empty.setVisibility(View.VISIBLE);
			tv_refresh.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: shows the parent's dialog and re-sends both first-load requests.
		case R.id.tv_refresh:
			if (getParentFragment() != null) {
				SelfDrivingFragment parent = (SelfDrivingFragment) getParentFragment();
				parent.showLoadDataDialog();
			}
			getHttpData();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ProtocolConstant.ActionList_SUCCESS:
				operate = msg.arg1;

				if (operate == 0) {
					// A full-load reply replaces the list and adapter. With two first-load
					// requests in flight, each such reply overwrites what the previous one set.
					listDetails = (List<ActionInfo>) msg.obj;
					if (listDetails != null) {
						tv_empty.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.GONE);
						if (getParentFragment() != null) {
							SelfDrivingFragment parent = (SelfDrivingFragment) getParentFragment();
							parent.hideLoadDataDialog();
						}
						// Keeps only activities still running: e.g. an etime ten minutes ago is
						// removed, and one ending tomorrow stays.
						Iterator<ActionInfo> iterator=listDetails.iterator();
						while (iterator.hasNext()) {
							//当前时间超过结束时间，则去除
							if(System.currentTimeMillis()>DateUtil.getLong(iterator.next().etime)) iterator.remove();
						}
					
						// Every entry had already ended, so the empty views return even though the
						// request succeeded.
						if (listDetails.size()==0) {
							tv_empty.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.VISIBLE);
						}
						mAdapter = new DriveActionAdapter(mContext, listDetails);
						mListView.setAdapter(mAdapter);
					}
				} else if (operate == 1) {
					gainDetails = (List<ActionInfo>) msg.obj;
					// A null or empty batch from a refresh stops the header and tells the user the
					// list is current.
					if (gainDetails!=null&&gainDetails.size()>0) {
						reMove();
						mListView.stopRefresh();
					}else{
						mListView.stopRefresh();
						ToastUtils.showStringToast(mContext, "您已经获取了最新信息。");
					}
					
				} else if (operate == 2) {
					gainDetails = (List<ActionInfo>) msg.obj;
					// A null or empty batch ends paging with a toast; the footer is stopped in
					// both branches.
					if (gainDetails!=null&&gainDetails.size()>0) {
						reMove();
						mListView.stopLoadMore();
					}else{
						mListView.stopLoadMore();
						ToastUtils.showStringToast(mContext, "没有更多内容了。");
					}
				}
				break;
			case ProtocolConstant.ActionList_FAILURE:
				if (getParentFragment() != null) {
					SelfDrivingFragment parent = (SelfDrivingFragment) getParentFragment();
					parent.hideLoadDataDialog();
				}
				operate = msg.arg1;
				if (operate == 0) {
					// A failed full load shows the empty views only if no list was ever loaded, so
					// an earlier list stays visible.
					if (listDetails == null) {
						tv_empty.setVisibility(View.VISIBLE);
						tv_refresh.setVisibility(View.VISIBLE);
					}
				} else if (operate == 1) {
					//下拉刷新
					mListView.stopRefresh();
					if (listDetails!=null&&listDetails.size()>0) {
						ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
					}
				} else if (operate == 2) {
					// A failed load-more always shows a toast, whereas a failed refresh shows one
					// only while a list is shown.
					mListView.stopLoadMore();
					ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
				}
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		if(!CommonUtils.hasNetWork(mContext)){
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
			return;
		}
		// The "maxt" bound is computed from listDetails, so with no entries there is nothing to
		// refresh from.
		if (listDetails==null||listDetails.size()==0) {
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
			return;
		}
			Bundle bundle = new Bundle();
			bundle.putString("maxt", ActionInfoUtils.findMaxt(listDetails));
			// operate 1 matches the refresh branch of mHandler.
			bundle.putInt("operate", 1);
			new ActionListProtocol(ActionListProtocol.TYPE_LIVE_ACTION, userId, bundle, mHandler).execute();
	}

	private void getHttpData() {
			// Both requests use "maxt" "0" with no operate key, and each protocol receives its own
			// Bundle instance.
			bundle = new Bundle();
			bundle.putString("maxt", "0");
			new ActionListProtocol(ActionListProtocol.TYPE_LIVE_ACTION, userId, bundle, mHandler).execute();
		bundle = new Bundle();
		bundle.putString("maxt", "0");
		new MyActionListProtocol(userId, bundle, mHandler).execute();
	}


	@Override
	public void onLoadMore() {
		if(!CommonUtils.hasNetWork(mContext)){
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
			return;
		}
		if (listDetails==null||listDetails.size()==0) {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
			return;
		}
		
			Bundle bundle = new Bundle();
			// The "mint" bound comes from ActionInfoUtils.findMint on the current list; operate 2
			// matches mHandler's load-more branch.
			bundle.putString("mint", ActionInfoUtils.findMint(listDetails));
			bundle.putInt("operate", 2);
			new ActionListProtocol(ActionListProtocol.TYPE_LIVE_ACTION, userId, bundle, mHandler).execute();
		
	}
	//合并新数据，去除重复的活动
	private void reMove(){
		// For each fetched entry, deletes every current entry sharing its zjyid; j-- re-examines
		// the slot the next element shifted into, so adjacent duplicates are both removed. E.g.
		// current X,Y,Y with fetched Y,Z becomes X, then X,Y,Z after addAll.
		for (int i=0;i<gainDetails.size();i++) {
			String zjyId=gainDetails.get(i).zjyid;
			for (int j = 0; j < listDetails.size(); j++) {
				if (listDetails.get(j).zjyid.equals(zjyId)) {
					listDetails.remove(j);
					j--;
				}
			}
		}
		listDetails.addAll(gainDetails);
		// Sorted by ActionInfo's natural order, then filtered by end time, so fetched entries get
		// the same filter as a full load.
		Collections.sort(listDetails);
		
		Iterator<ActionInfo> iterator=listDetails.iterator();
		while (iterator.hasNext()) {
			//当前时间超过结束时间，则去除
			if(System.currentTimeMillis()>DateUtil.getLong(iterator.next().etime)) iterator.remove();
		}
		// The adapter from the last full load receives the merged list.
		mAdapter.resetData(listDetails);
	}

	/**
	 * Pushes the logged-in user's sorted collection list into the adapter; skipped when logged
	 * out, when that list is null or empty, or before the view and adapter exist.
	 */
	public void updateData() {
		if (UserDao.isLogin()) {
			List<ActionCollect> listCollActions = CollectActionDao.getActionCollectListSort();
			if (listCollActions != null && listCollActions.size() > 0) {
				if (mListView != null && mAdapter != null) {
					mAdapter.updateData(listCollActions);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the parent's dialog in case a request is still pending when this fragment goes
		// away.
		if (getParentFragment()!=null) {
			SelfDrivingFragment parent=(SelfDrivingFragment) getParentFragment();
			parent.hideLoadDataDialog();
		}
		
	}
}
