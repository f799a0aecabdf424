/*
 * Lists either the people a user follows or that user's followers, picked by the FRIEND_KEY extra
 * (FANS or FOCUS, with FOCUS the default) for the user id in USERID_KEY. onCreate shows a progress
 * dialog, and initData asks FansProtocol for the first page with cursor "0". onLoadMore asks for
 * the next page, using the id of the last loaded entry as the cursor. Both protocol callbacks turn
 * the protocol codes 200, 201 and 202 into this class's own message codes and post them to
 * handler. handler then updates the adapter, the list footer and the toasts. mListFriends and
 * mAdapter are set by the first successful load and are used later by load-more.
 */
package com.belroria.square.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.XListView;
import com.belroria.square.adapter.MyFocusAdapter;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.protocol.FansProtocol;

import java.util.List;

/**
 * 我的关注 我的粉丝
 */
public class MyFocusActivity extends BaseActivityMonitorService implements
		XListView.IXListViewListener ,View.OnClickListener {

	private static final String TAG = MyFocusActivity.class.getSimpleName();

	/**
	 * FOCUS and FANS are the values of the FRIEND_KEY extra, and the same value is passed to
	 * FansProtocol to choose which list it fetches.
	 */
	public static int FOCUS = 1;
	public static int FANS = 2;
	public static String FRIEND_KEY = "friend_KEY";
	public static String USERID_KEY = "userid";
	public static String USERID_NAME = "username";
	public static String IS_FTOM_ACTIVITY = "is_from_activity";// 是否来自活动

	private Context context;
	private XListView mListView;
	private MyFocusAdapter mAdapter;
	private AlphaImageView mBack;
	private TextView tv_title;
	private List<SquareFriends> mListFriends;
	private String userid;
	private String userName;
	private ProgressDialog mProgressDialog;

	/**
	 * These are private codes that the protocol callbacks repost to handler. They are kept apart
	 * from the protocol's own codes 200 to 202.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
	private static final int LOAD_SUCCESS = 503;
	private static final int REFRESH_SUCCESS = 504;
	private static final int REFRESH_FAIL = 505;
	private static final int FINSH = 507;
	private boolean isActivity;
	/**
	 * Passed to the adapter. It is false only when the current user's own follow list is shown,
	 * and true for any follower list and for another user's follow list.
	 */
	private boolean isFans;// 判断是否是粉丝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_focus);
		initView();
		initAction();
		// The dialog is dismissed by the INIT_SUCCESS, INIT_FAIL and FINSH branches of handler.
		mProgressDialog = ProgressDialog.show(context, null, "正在加载...");
		initData();
	}

	private void initView() {
		mBack = (AlphaImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mListView = ((XListView) findViewById(R.id.focus_lv));
	}

	private void initAction() {
		mBack.setOnClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// Pull-to-refresh is off, and onRefresh does nothing; only load-more paging is active.
		mListView.setPullRefreshEnable(false);
	}

	private void initData() {
		userid = getIntent().getStringExtra(USERID_KEY);
		isActivity = getIntent().getBooleanExtra(IS_FTOM_ACTIVITY, false);
		userName = getIntent().getStringExtra(USERID_NAME);
		// The title is chosen in this order: a follower list, then the logged-in user's own follow
		// list (userid matches their id), then another user's follow list titled with userName.
		if (FANS == getIntent().getIntExtra(FRIEND_KEY, FOCUS)) {
			isFans = true;
			tv_title.setText(getResources().getString(R.string.myfans));
		} else if (UserDao.getUser() != null
				&& userid.equals(UserDao.getUser().userid+ "")) {
			isFans = false;
			tv_title.setText(getResources().getString(R.string.myfocus));
		} else {
			isFans = true;
			tv_title.setText(userName+"的关注");
		}
		MyLog.e(TAG, "isActivity=" + isActivity + ";isFans=" + isFans);
		FansProtocol protocol = new FansProtocol(userid, "0", getIntent()
				.getIntExtra(FRIEND_KEY, FOCUS), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The same Message is resent with only its what changed, so the friend list in obj
				// reaches handler.
				switch (msg.what) {
				case 200:// 请求成功
					msg.what = INIT_SUCCESS;
					handler.sendMessage(msg);
					break;
				case 202:// 没有更多数据，只关闭加载框
					msg.what = FINSH;
					handler.sendMessage(msg);
					break;						
				case 201:// 请求失败
					msg.what = INIT_FAIL;
					handler.sendMessage(msg);
					// Only the 201 case returns true, which tells the calling Handler that the
					// message was handled; 200 and 202 reach return false.
					return true;

				}
				return false;
			}
		});
		protocol.execute();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network the footer spinner is stopped and a toast is shown, and no request is
		// sent.
		if (!CommonUtils.hasNetWork(this)) {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(this, "连接云端失败，请检查您的网络。");
			return;
		}
		FansProtocol followlistprotocol = new FansProtocol(userid,
				getMinId(), getIntent().getIntExtra(FRIEND_KEY, FOCUS),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						boolean result = false;
						switch (msg.what) {
						// Only 201 makes this return true.
						case 200:// 请求成功
							msg.what = LOAD_SUCCESS;
							handler.sendMessage(msg);
							break;
						case 202:// 没有更多数据，不需要做任何操作
							// 202 posts an empty LOAD_SUCCESS; its null obj takes handler into the
							// no-more-data branch, which removes the footer and shows a toast.
							handler.sendEmptyMessage(LOAD_SUCCESS);
							break;
						case 201:// 请求失败
							msg.what = LOAD_FAIL;
							handler.sendMessage(msg);
							result = true;
							break;
						}
						return result;
					}
				});
		followlistprotocol.execute();
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * activity, so these UI updates run there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case INIT_SUCCESS:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.obj != null) {
					// The cast assumes that the protocol puts a List<SquareFriends> in obj.
					mListFriends = (List<SquareFriends>) msg.obj;
					mAdapter = new MyFocusAdapter(MyFocusActivity.this,
							mListFriends);
					mAdapter.setIsActivity(isActivity);
					mAdapter.setFans(isFans);
					mListView.setAdapter(mAdapter);
					// A first page with fewer than 15 entries is treated as the last one. With 12
					// entries the footer is removed; with 15 it stays for load-more.
					if (mListFriends.size() < 15) {
						mListView.removeFootView();
					}
				} else { // 没有数据
					mListView.removeFootView();
					ToastUtils.showStringToast(MyFocusActivity.this,
							getResources().getString(R.string.msg_null));
				}

				break;
			case INIT_FAIL:// 加载失败
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mListView.removeFootView();
				ToastUtils.showStringToast(MyFocusActivity.this, getResources()
						.getString(R.string.request_fail));
				break;
			case LOAD_FAIL:// 加载更多数据失败
				mListView.stopLoadMore();
				ToastUtils.showStringToast(MyFocusActivity.this, getResources()
						.getString(R.string.square_list_fail));
				break;
			case LOAD_SUCCESS:// 加载更多数据成功
				List<SquareFriends> addList = (List<SquareFriends>) msg.obj;
				if (addList != null && addList.size() > 0) {
					// The merged list returned by addData replaces mListFriends, so getMinId then
					// returns the id of the newest last entry.
					mListFriends = mAdapter.addData(addList);
					mAdapter.notifyDataSetChanged();
					if (addList.size() < 15) {
						mListView.removeFootView();
					}
				} else {
					// 没有更多数据
					mListView.removeFootView();
					ToastUtils.showStringToast(MyFocusActivity.this, getResources()
							.getString(R.string.xlistview_load_nodata));
				}
				// The load-more spinner is stopped in both branches.
				mListView.stopLoadMore();
				break;
			case REFRESH_FAIL:// 刷新失败
				mListView.stopRefresh();
				ToastUtils.showStringToast(MyFocusActivity.this, getResources()
						.getString(R.string.xlistview_refresh_error));
				break;
			case REFRESH_SUCCESS:// 刷新成功
				mListFriends = (List<SquareFriends>) msg.obj;
				if (mListFriends != null) {
					mAdapter.reloadData(mListFriends);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showStringToast(MyFocusActivity.this, getResources()
							.getString(R.string.xlistview_refresh_error));
				}
				mListView.stopRefresh();
				break;
			case FINSH://没有更多数据，只关闭加载框
				// FINSH comes from code 202 on the first load: no adapter is set, and the list
				// stays empty.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mListView.removeFootView();
				break;
			}
		};
	};

	@Override
	public void onClick(View vID) {
		switch (vID.getId()) {
		case R.id.back:
			// Result code 100 is set only by this button; leaving through the system back key sets
			// none.
			this.setResult(100);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the id of the last loaded friend, or "0" when the list is empty.
	 */
	private String getMinId() {
		String minId = (mListFriends != null && mListFriends.size() > 0) ? mListFriends.get(mListFriends.size() - 1).getId() : "0";
		MyLog.d(TAG, "id：" + minId);
		return minId;
	}
}
