package com.belroria.square.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.square.adapter.ChatAdapter;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.protocol.GetChatProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记页的聊天(评论)标签：游记的评论列表，下拉刷新、上拉加载更多，新发的评论加在最上面
 */
public class TripChatFragment extends UmengAnalyticsBaseFragment implements XListView.IXListViewListener {

	private static final int limit = 20;

	private String zjyid;
	private XListView mListView;
	private TextView tv_empty;
	private ChatAdapter mAdapter;
	private List<SquareChat> mListChat = new ArrayList<SquareChat>();

	public void setZjyid(String zjyid) {
		this.zjyid = zjyid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trip_chat, container, false);
		mListView = (XListView) view.findViewById(R.id.chat_lv);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new ChatAdapter(getActivity(), mListChat);
		mListView.setAdapter(mAdapter);
		showEmpty();
		loadData("0", false);
		return view;
	}

	/**
	 * 新发的评论放在最上面
	 */
	public void addData(SquareChat chat) {
		mListChat.add(0, chat);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
			showEmpty();
		}
	}

	private void showEmpty() {
		if (tv_empty != null) {
			tv_empty.setVisibility(mListChat.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @param mid  "0" 第一页，否则为最后一条评论的id
	 * @param more 是否是加载更多
	 */
	private void loadData(final String mid, final boolean more) {
		if (!CommonUtils.hasNetWork(getActivity())) {
			ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
			mListView.stopRefresh();
			mListView.stopLoadMore();
			return;
		}
		new GetChatProtocol(TravelIndexActivity.TYPE_ZJY, limit, zjyid, mid, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!isAdded() || mListView == null) {
					return true;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (msg.what == 200) {
					List<SquareChat> list = (List<SquareChat>) msg.obj;
					if (more) {
						if (list.isEmpty()) {
							ToastUtils.showStringToast(getActivity(), getString(R.string.xlistview_load_nodata));
						}
						mListChat = mAdapter.addData(list);
					} else {
						mListChat = mAdapter.reloadData(list);
						mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
					}
					mAdapter.notifyDataSetChanged();
					showEmpty();
				} else {
					ToastUtils.showStringToast(getActivity(), getString(R.string.square_list_no_network));
				}
				return true;
			}
		}).execute();
	}

	@Override
	public void onRefresh() {
		loadData("0", false);
	}

	@Override
	public void onLoadMore() {
		if (mListChat.isEmpty()) {
			mListView.stopLoadMore();
			return;
		}
		loadData(mListChat.get(mListChat.size() - 1).id, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView = null;
		mAdapter = null;
		tv_empty = null;
	}
}
