/*
 * Shows the list of all drive activities inside MainActivity, loaded from the server. getHttpData
 * requests the first page and the user's own activity list. Refresh sends the id from
 * ActionInfoUtils.findMaxId, and load more sends the id from findMinId. mHandler branches on
 * msg.arg1: 0 replaces the list, while 1 and 2 merge new rows by zjyid, sort them and reset the
 * adapter. updateData passes the locally stored collections to the adapter once it exists.
 */
package com.belroria.zijiayou.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.XListView.IXListViewListener;
import com.belroria.zijiayou.adapter.DriveActionAdapter;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.protocol.MyActionListProtocol;
import com.belroria.zijiayou.util.ActionInfoUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriveActionFragment extends Fragment implements OnClickListener,
		IXListViewListener {
	private static final String TAG = "DriveActionFragment";
	private MainActivity mContext;
	private XListView mListView;
	private TextView tv_empty;
	private TextView tv_refresh;
	private DriveActionAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private Bundle bundle;
	/**
	 * Last msg.arg1 seen by mHandler: 0 for the initial load, 1 for refresh, 2 for load more.
	 */
	private int operate;
	private List<ActionInfo> listDetails;
	private List<ActionInfo> gainDetails;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hosting this fragment in anything other than MainActivity makes the cast throw
		// ClassCastException.
		mContext = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drive, null);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		mListView = (XListView) view.findViewById(R.id.list_action_drive);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		tv_refresh.setOnClickListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System
				.currentTimeMillis()));

		// With no signed-in user, requests go out with userId "0".
		if (UserDao.getUser() != null) {
			userId = UserDao.getUser().userid + "";
		} else {
			userId = "0";
		};
		// Offline, no request is sent and the empty text with its refresh button is shown instead.
		// The progress dialog is only created when a request starts.
		if (CommonUtils.hasNetWork(mContext)) {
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
		// Reloads from scratch with a new progress dialog; unlike onCreateView and onRefresh, it
		// makes no network check first.
		case R.id.tv_refresh:
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			getHttpData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (CommonUtils.hasNetWork(mContext)) {
			Bundle bundle = new Bundle();
			// operate is 1 here, 2 in onLoadMore and absent in getHttpData, matching the three
			// arg1 cases that mHandler handles.
			bundle.putString("maxid", ActionInfoUtils.findMaxId(listDetails));
			bundle.putInt("operate", 1);
			new ActionListProtocol(ActionListProtocol.TYPE_ALL_ACTION, userId, bundle, mHandler).execute();
		} else {
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		}
	}

	private void getHttpData() {
		// Each request gets its own Bundle, so the limit put for the second call cannot alter the
		// arguments already handed to the first.
		bundle = new Bundle();
		// maxid "0" is sent for the initial list, and no operate key is put.
		bundle.putString("maxid", "0");
		new ActionListProtocol(ActionListProtocol.TYPE_ALL_ACTION, userId, bundle, mHandler).execute();

		bundle = new Bundle();
		bundle.putInt("limit", 0);
		new MyActionListProtocol(userId, bundle, mHandler).execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProtocolConstant.ActionList_SUCCESS:// 活动列表获取成功
				operate = msg.arg1;
				// Case 0 replaces the whole list and builds a new adapter; a null payload changes
				// nothing on screen.
				if (operate == 0) {
					listDetails = (List<ActionInfo>) msg.obj;
					if (listDetails != null) {
						tv_empty.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.GONE);
						mProgressDialog.dismiss();
						mAdapter = new DriveActionAdapter(mContext, listDetails);
						mListView.setAdapter(mAdapter);
					}
				} else if (operate == 1) {
					gainDetails = (List<ActionInfo>) msg.obj;
					// Load more needs listDetails from an earlier initial load. A refresh without
					// one starts from an empty list.
					if (gainDetails != null && gainDetails.size() > 0) {
						if (listDetails == null) {
							listDetails = new ArrayList<ActionInfo>();
							tv_empty.setVisibility(View.GONE);
							tv_refresh.setVisibility(View.GONE);
							mAdapter = new DriveActionAdapter(mContext, listDetails);
							mListView.setAdapter(mAdapter);
						}
						// 遍历提取过来的新数据
						for (int i = 0; i < gainDetails.size(); i++) {
							String id = gainDetails.get(i).zjyid;
							// 遍历已有数据，有相同id则删除
							for (int j = 0; j < listDetails.size(); j++) {
								if (listDetails.get(j).zjyid.equals(id)) {
									listDetails.remove(j);
									j--;
								}
							}
						}
						listDetails.addAll(gainDetails);
						Collections.sort(listDetails);
						mAdapter.resetData(listDetails);
						mListView.stopRefresh();
					} else {
						mListView.stopRefresh();
						ToastUtils.showStringToast(mContext, "您已经获取了最新信息。");
					}

				} else if (operate == 2) {
					// Load more uses the same merge but needs listDetails to be non-null, which
					// onLoadMore ensures by sending only when rows exist.
					gainDetails = (List<ActionInfo>) msg.obj;
					if (gainDetails != null && gainDetails.size() > 0) {
						// 遍历提取过来的新数据
						for (int i = 0; i < gainDetails.size(); i++) {
							String id = gainDetails.get(i).zjyid;
							// 遍历已有数据，有相同id则删除
							for (int j = 0; j < listDetails.size(); j++) {
								if (listDetails.get(j).zjyid.equals(id)) {
									listDetails.remove(j);
									j--;
								}
							}
						}
						listDetails.addAll(gainDetails);
						Collections.sort(listDetails);
						mAdapter.resetData(listDetails);
						mListView.stopLoadMore();
					} else {
						mListView.stopLoadMore();
						ToastUtils.showStringToast(mContext, "没有更多内容了。");
					}
				}
				break;
			case ProtocolConstant.ActionList_FAILURE:// 获取失败
				// Every failure dismisses the dialog first, so mProgressDialog must have been
				// created by an earlier request.
				mProgressDialog.dismiss();
				operate = msg.arg1;
				if (operate == 0) {
					/**
					 * 网络不通或连接失败时。
					 */
					if (listDetails == null) {
						tv_empty.setVisibility(View.VISIBLE);
						tv_refresh.setVisibility(View.VISIBLE);
					}
				} else if (operate == 1) {

					mListView.stopRefresh();
					// A failed refresh shows a toast only when rows are already on screen; with
					// none, the views left by the initial load stay as they are.
					if (listDetails != null && listDetails.size() > 0) {
						ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
					}
				} else if (operate == 2) {
					mListView.stopLoadMore();
					ToastUtils.showStringToast(mContext, "连接云端失败，请稍后重试。");
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		if (CommonUtils.hasNetWork(mContext)) {
			// With no rows there is no minid to page from, so no request is sent and loading stops.
			if (listDetails != null && listDetails.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("minid", ActionInfoUtils.findMinId(listDetails));
				bundle.putInt("operate", 2);
				new ActionListProtocol(ActionListProtocol.TYPE_ALL_ACTION, userId, bundle, mHandler).execute();
			} else {
				mListView.stopLoadMore();
			}
		} else {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		}
	}

	public void updateData() {
		// Does nothing for a signed-out user, or before both the list view and the adapter exist.
		// For example, a call made before the first ActionList reply arrives changes nothing.
		if (UserDao.isLogin()) {
			List<ActionCollect> listCollActions = CollectActionDao
					.getActionCollectListSort();
			if (listCollActions != null && listCollActions.size() > 0
					&& mListView != null && mAdapter != null) {
				mAdapter.updateData(listCollActions);
			}
		}
	}
}
