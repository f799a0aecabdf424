/*
 * Shows a pull-to-refresh list of activities whose end time has already passed, fetched through
 * ActionListProtocol and drawn by HistoryActionAdapter. onCreateView starts the first full load,
 * and onRefresh and onLoadMore request entries bounded by the current list. Every reply reaches
 * mHandler, which branches on msg.arg1: 0 replaces the list and adapter, while 1 and 2 merge a
 * batch through reMove. The parent SelfDrivingFragment's loading dialog is shown before a full
 * load and hidden on a full-load reply, on failure or in onDestroy. updateData lets outside code
 * push the logged-in user's sorted collection list into the adapter.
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
import com.belroria.zijiayou.adapter.HistoryActionAdapter;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.util.ActionInfoUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HistoryActionFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG="HistoryActionFragment";
	private MainActivity mContext;
	private HistoryActionAdapter mAdapter;
	/**
	 * Entries currently shown. Stays null until a full-load reply with a list arrives, and refresh
	 * and load-more refuse to run while it is null or empty.
	 */
	private List<ActionInfo> listHistory;
	/**
	 * Batch from the latest refresh or load-more reply, consumed by reMove.
	 */
	private List<ActionInfo> gainHistory;
	private XListView mXListView;
	private TextView tv_empty,tv_reference;
	/**
	 * Sent with every request: the stored user's id as text, or "0" when no user is stored.
	 */
	private String userId;
	/**
	 * Last msg.arg1 seen by mHandler, which decides how a reply is applied.
	 */
	private int operate;
	private Bundle bundle;
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=(MainActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_history, null);
		mXListView = (XListView) view.findViewById(R.id.list_action_history);
		tv_empty=(TextView) view.findViewById(R.id.tv_empty);
		tv_reference=(TextView) view.findViewById(R.id.tv_refresh);
		mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        tv_reference.setOnClickListener(this);
        mXListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        if (UserDao.getUser()!=null) {
			userId=UserDao.getUser().userid+"";
		}else{
			userId="0";
		}
		// Without a network no request is made, and the empty text and tv_refresh are shown so the
		// user can retry by tapping.
		if (CommonUtils.hasNetWork(mContext)) {
			MyLog.d(TAG, " mProgressDialog = ProgressDialog.show(mContext, null, \"正在加载...\");");
			// Any parent is cast to SelfDrivingFragment; its dialog stays up until mHandler or
			// onDestroy hides it.
			if (getParentFragment() != null) {
				SelfDrivingFragment parent = (SelfDrivingFragment) getParentFragment();
				parent.showLoadDataDialog();
			}
			getHttpData();
		} else {
			tv_empty.setVisibility(View.VISIBLE);
			tv_reference.setVisibility(View.VISIBLE);
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a missing network or failed load: shows the parent's dialog and re-runs the
		// full load.
		case R.id.tv_refresh:
			MyLog.d(TAG, " mProgressDialog = ProgressDialog.show(mContext, null, \"正在加载...\");"+"getParentFragment():"+getParentFragment());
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
	@Override
	public void onLoadMore() {
		if(!CommonUtils.hasNetWork(mContext)){
			mXListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
			return;
		}
		// The "mint" bound is computed from listHistory, so with no entries there is nothing to
		// page from and the footer is stopped at once.
		if (listHistory==null||listHistory.size()==0) {
			mXListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
			return;
		}
			Bundle bundle = new Bundle();
			bundle.putString("mint", ActionInfoUtils.findMint(listHistory));
			// operate 2 matches the load-more branch of mHandler, which stops the footer.
			bundle.putInt("operate", 2);
			new ActionListProtocol(3, userId, bundle, mHandler).execute();
	}
	@Override
	public void onRefresh() {
		if(!CommonUtils.hasNetWork(mContext)){
			mXListView.stopRefresh();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
			return;
		}
		// Same guard for pull-down refresh, whose "maxt" bound also comes from listHistory.
		if (listHistory==null||listHistory.size()==0) {
			ToastUtils.showStringToast(mContext, "抱歉，目前无更多数据。");
			mXListView.stopRefresh();
			return;
		}
			Bundle bundle = new Bundle();
			bundle.putString("maxt", ActionInfoUtils.findMaxt(listHistory));
			bundle.putInt("operate", 1);
			new ActionListProtocol(3, userId, bundle, mHandler).execute();
	}
	private void getHttpData() {
		// Full load: "maxt" is "0" and no operate key is put, unlike onRefresh (1) and onLoadMore
		// (2).
		bundle = new Bundle();
		bundle.putString("maxt", "0");
		new ActionListProtocol(3, userId, bundle, mHandler).execute();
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
	/**
	 * Bound to the looper of the thread that created the fragment; every request in this class
	 * posts its reply here.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ProtocolConstant.ActionList_SUCCESS:
				operate=msg.arg1;
				if (operate==0) {
					// A full-load reply replaces listHistory and gets a fresh adapter; a null list
					// leaves the views as they were.
					listHistory = (List<ActionInfo>) msg.obj;
					if (listHistory!=null) {
						tv_empty.setVisibility(View.GONE);
						tv_reference.setVisibility(View.GONE);
						if (getParentFragment()!=null) {
							SelfDrivingFragment parent=(SelfDrivingFragment) getParentFragment();
							parent.hideLoadDataDialog();
						}
						// Drops entries whose end time is still ahead of now, so only finished
						// activities remain; e.g. an etime one hour from now is removed.
						Iterator<ActionInfo> iterator=listHistory.iterator();
						while (iterator.hasNext()) {
							//尚未结束的活动则去除
							if(System.currentTimeMillis()<DateUtil.getLong(iterator.next().etime)) iterator.remove();
						}
						// Every entry was filtered out, so the empty views return even though the
						// load succeeded.
						if (listHistory.size()==0) {
							tv_empty.setVisibility(View.VISIBLE);
							tv_reference.setVisibility(View.VISIBLE);
						}
						mAdapter = new HistoryActionAdapter(mContext, listHistory);
						mXListView.setAdapter(mAdapter);
					}
				}else if (operate==1) {
					gainHistory = (List<ActionInfo>)msg.obj; 
					// A null or empty batch means nothing newer; the header spinner is stopped in
					// both branches.
					if (gainHistory!=null&&gainHistory.size()>0) {
						reMove();
						mXListView.stopRefresh();
					}else{
						mXListView.stopRefresh();
						ToastUtils.showStringToast(mContext, "您已经获取了最新信息。");
					}
				}else if (operate==2) {
					gainHistory = (List<ActionInfo>)msg.obj; 
					if (gainHistory!=null&&gainHistory.size()>0) {
						reMove();
						mXListView.stopLoadMore();
					}else{
						mXListView.stopLoadMore();
						ToastUtils.showStringToast(mContext, "没有更多内容了。");
					}
				}
				break;
			case ProtocolConstant.ActionList_FAILURE:
				if (getParentFragment()!=null) {
					SelfDrivingFragment parent=(SelfDrivingFragment) getParentFragment();
					parent.hideLoadDataDialog();
				}
				operate=msg.arg1;
				if (operate==0) {
					// A failed full load shows the empty views only if nothing was ever loaded, so
					// an earlier list stays on screen.
					if (listHistory==null) {
						tv_empty.setVisibility(View.VISIBLE);
						tv_reference.setVisibility(View.VISIBLE);
					}
				}else if (operate==1) {
					mXListView.stopRefresh();
					// A failed refresh shows a toast only while a list is shown.
					if (listHistory!=null&&listHistory.size()>0) {
						ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
					}
				}else if (operate==2) {
					mXListView.stopLoadMore();
					ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Passes the user's sorted collection list to the adapter; does nothing when logged out, when
	 * that list is null or empty, or before the view and adapter exist.
	 */
	public void updateData() {
		if (UserDao.isLogin()) {
			List<ActionCollect> listCollActions = CollectActionDao.getActionCollectListSort();
			if (listCollActions != null && listCollActions.size() > 0) {
				if (mXListView != null && mAdapter != null) {
					mAdapter.updateData(listCollActions);
				}
			}
		}
	}
	//合并新数据，去除重复的活动
	private void reMove(){
		// For each fetched entry, removes every current entry with the same zjyid; j-- re-checks
		// the index the next element shifted into. E.g. current A,B,B with fetched B,C leaves A,
		// then A,B,C after addAll.
		for (int i=0;i<gainHistory.size();i++) {
			String zjyId=gainHistory.get(i).zjyid;
			for (int j = 0; j < listHistory.size(); j++) {
				if (listHistory.get(j).zjyid.equals(zjyId)) {
					listHistory.remove(j);
					j--;
				}
			}
		}
		listHistory.addAll(gainHistory);
		// Sorted by ActionInfo's natural order, then filtered by end time, so fetched entries get
		// the same filter as a full load.
		Collections.sort(listHistory);
		
		Iterator<ActionInfo> iterator=listHistory.iterator();
		while (iterator.hasNext()) {
			//尚未结束的活动则去除
			if(System.currentTimeMillis()<DateUtil.getLong(iterator.next().etime)) iterator.remove();
		}
		// The adapter created by the last full load receives the merged list.
		mAdapter.resetData(listHistory);
	}
}
