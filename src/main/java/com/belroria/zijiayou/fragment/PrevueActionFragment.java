/*
 * Shows upcoming activities from ActionListProtocol. Each reply reaches mHandler, which reads
 * msg.arg1: 0 is the first load, 1 is pull-to-refresh sent with a maxid, and 2 is load-more sent
 * with a minid. Entries whose stime has already passed are dropped from every reply. Refresh and
 * load-more pages go through getRepetition, which merges them into the list by zjyid, sorts the
 * result and resets the adapter. With no network, an empty notice and a refresh button appear, and
 * the button starts the first load again. The parent calls updateData to push the logged-in user's
 * collected activities into the adapter.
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
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.adapter.PrevueActionAdapter;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.util.ActionInfoUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PrevueActionFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = "PrevueActionFragment";
	/**
	 * Set in onCreate by casting the host, so this fragment expects a MainActivity.
	 */
	private MainActivity mContext;
	private XListView mListView;
	private PrevueActionAdapter mAdapter;
	private TextView tv_empty, tv_refresh;
	/**
	 * Null until the first load succeeds; refresh and load-more only stop their indicator while it
	 * is null.
	 */
	private List<ActionInfo> listPrevues;
	/**
	 * The latest refresh or load-more page, read by getRepetition.
	 */
	private List<ActionInfo> gainPrevues;
	/**
	 * Copied from msg.arg1 to tell which request a reply belongs to.
	 */
	private int operate;
	private ProgressDialog mProgressDialog;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_prevue, null);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		mListView = (XListView) view.findViewById(R.id.list_action_prevue);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		tv_refresh.setOnClickListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		if (UserDao.getUser() != null) {
			userId = "" + UserDao.getUser().userid;
		} else {
			// Without a logged-in user, requests are sent for user "0".
			userId = "0";
		}
		if (CommonUtils.hasNetWork(mContext)) {
			// The dialog is dismissed by mHandler when the first load succeeds or any request
			// fails.
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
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
		case R.id.tv_refresh:
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			getHttpData();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (CommonUtils.hasNetWork(mContext)) {
			// maxid is taken from the loaded items; an empty list asks from "0", like the initial load.
			if (listPrevues != null) {
				Bundle bundle = new Bundle();
				// Example: loaded ids 5 and 9 give maxid from ActionInfoUtils.findMaxId; operate 1
				// routes the reply to the refresh branch.
				bundle.putString("maxid", listPrevues.size() != 0 ? ActionInfoUtils.findMaxId(listPrevues) : "0");
				bundle.putInt("operate", 1);
				new ActionListProtocol(ActionListProtocol.TYPE_PREVUE_ACTION, userId, bundle, mHandler).execute();
			} else {
				mListView.stopRefresh();
			}
		} else {
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		}
	}

	/**
	 * Puts no operate value, unlike refresh and load-more, and starts from maxid "0".
	 */
	private void getHttpData() {
		Bundle bundle = new Bundle();
		bundle.putString("maxid", "0");
		new ActionListProtocol(ActionListProtocol.TYPE_PREVUE_ACTION, userId, bundle, mHandler).execute();
	}

	@Override
	public void onLoadMore() {
		if (CommonUtils.hasNetWork(mContext)) {
			if (listPrevues != null && listPrevues.size() > 0) {
				Bundle bundle = new Bundle();
				// The lowest loaded id marks where the older page starts; operate 2 routes the
				// reply to the load-more branch.
				bundle.putString("minid", ActionInfoUtils.findMinId(listPrevues));
				bundle.putInt("operate", 2);
				new ActionListProtocol(ActionListProtocol.TYPE_PREVUE_ACTION, userId, bundle, mHandler).execute();
			} else {
				mListView.stopLoadMore();
			}
		} else {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		}
	}

	/**
	 * Does nothing unless a user is logged in, the collection list is non-empty and the adapter
	 * already exists.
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

	/**
	 * Needs gainPrevues, listPrevues and mAdapter set. Example: the list holds A and B and the
	 * page holds B' and C. B is removed, the list becomes A, B', C and is sorted with ActionInfo's
	 * natural order.
	 */
	private void getRepetition() {
		Iterator<ActionInfo> it = gainPrevues.iterator();
		while (it.hasNext()) {
			ActionInfo actionInfo = it.next();
			if (System.currentTimeMillis() > DateUtil.getLong(actionInfo.stime)) {
				it.remove();
			}
		}
		for (int i = 0; i < gainPrevues.size(); i++) {
			String zjyid = gainPrevues.get(i).zjyid;
			for (int j = 0; j < listPrevues.size(); j++) {
				if (listPrevues.get(j).zjyid.equals(zjyid)) {
					listPrevues.remove(j);
					// Stepping back re-checks the element that shifted into index j after the
					// removal.
					j--;
				}
			}
		}
		listPrevues.addAll(gainPrevues);
		Collections.sort(listPrevues);
		mAdapter.resetData(listPrevues);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProtocolConstant.ActionList_SUCCESS:// 服务器获取活动列表
				operate = msg.arg1;
				if (operate == 0) {
					// First-load reply replaces the list outright; passed entries are removed
					// before the adapter is built.
					listPrevues = (List<ActionInfo>) msg.obj;
					if (listPrevues != null) {
						tv_empty.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.GONE);
						mProgressDialog.dismiss();
						Iterator<ActionInfo> it = listPrevues.iterator();
						while (it.hasNext()) {
							ActionInfo actionInfo = it.next();
							if (System.currentTimeMillis() > DateUtil.getLong(actionInfo.stime)) {
								it.remove();
							}
						}
						mAdapter = new PrevueActionAdapter(mContext, listPrevues);
						mListView.setAdapter(mAdapter);
					}
				} else if (operate == 1) {// 下拉刷新
					gainPrevues = (List<ActionInfo>) msg.obj;
					if (gainPrevues != null && gainPrevues.size() > 0) {
						getRepetition();
						mListView.stopRefresh();
					} else {
						mListView.stopRefresh();
						ToastUtils.showStringToast(mContext, "您已经获取了最新的活动信息。");
					}
				} else if (operate == 2) {// 上拉加载
					gainPrevues = (List<ActionInfo>) msg.obj;
					if (gainPrevues != null && gainPrevues.size() > 0) {
						getRepetition();
						mListView.stopLoadMore();
					} else {
						mListView.stopLoadMore();
						ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
					}
				}
				break;
			case ProtocolConstant.ActionList_FAILURE:
				mProgressDialog.dismiss();
				operate = msg.arg1;
				if (operate == 0) {
					// A failed first load shows the empty notice only if nothing has been loaded
					// yet.
					if (listPrevues == null) {
						tv_empty.setVisibility(View.VISIBLE);
						tv_refresh.setVisibility(View.VISIBLE);
					}
				} else if (operate == 1) {
					mListView.stopRefresh();
					// A failed refresh stays silent when the list is empty; a failed load-more
					// always shows a toast.
					if (listPrevues != null && listPrevues.size() > 0) {
						ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
					}
				} else if (operate == 2) {
					mListView.stopLoadMore();
					ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
				}
				break;
			}
		}
	};
}
