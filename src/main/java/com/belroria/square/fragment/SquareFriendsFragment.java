/*
 * Shows a pull-to-refresh list of entries for the signed-in user and the users they follow, with a
 * header showing that user's name, avatar, follow count and fan count. The user id is resolved in
 * onCreate. onCreateView builds the views and, when a network is present, starts the first load.
 * Each request's callback re-tags the protocol's result code with one of this fragment's codes and
 * posts it to mHandler, which updates the views. listHot holds the displayed entries, and its last
 * id is the paging cursor for load-more. onDestroy nulls mHandler, so any response arriving later
 * is dropped.
 */
package com.belroria.square.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.XListView.IXListViewListener;
import com.belroria.platformui.fragment.UmengAnalyticsBaseFragment;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.ImageInfoActivity;
import com.belroria.square.activity.MyFocusActivity;
import com.belroria.square.adapter.SquareFriendsAdapter;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.protocol.HotIndexProtocol;
import com.belroria.square.protocol.UserInfoProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull listener (refresh and load-more), click handler for the header views and
 * retry text, and scroll listener for pausing image loading.
 */
public class SquareFriendsFragment extends UmengAnalyticsBaseFragment implements
		IXListViewListener, OnClickListener, OnScrollListener {

	private static final String TAG = SquareFriendsFragment.class
			.getSimpleName();

	private Context mContext;
	private XListView mListView;
	private View view;
	private TextView tv_focus, tv_focus_num, tv_like, tv_like_num, friends_name,
			tv_empty, tv_reference;
	private ImageView friends_vector, iv_bg;
	private View listHeaderView;
	/**
	 * Static, so every instance shares one value; initView rebuilds it each time a view is
	 * created.
	 */
	private static DisplayImageOptions options;
	private DisplayImageOptions optionsBg;
	private ProgressDialog mProgressDialog;
	private List<SquareHot> listHot;
	private List<SquareFriends> friendsList;
	/**
	 * Ids sent with every list request; getUid refills it as the followed ids plus the user's own
	 * id.
	 */
	private List uid = new ArrayList();

	private ImageInfoEntity imageInfoEntity;
	private SquareFriendsAdapter mSquareFriendsAdapter;

	/**
	 * These codes sit in the 500 range, apart from the protocols' 200/201/202, so a re-tagged
	 * message cannot be read as a raw protocol code.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
	private static final int LOAD_SUCCESS = 503;
	private static final int REFRESH_SUCCESS = 504;
	private static final int REFRESH_FAIL = 505;
	private static final int USER_SUCCESS = 506;
	private static final int FINSH = 507;

	private String userid;
	private String suid;

	/**
	 * Page size passed to every list and user-info request.
	 */
	private static final int limit = 15;
	private SquareUserEntity userEntity;

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * the fragment; protocol callbacks reach the views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response that arrives while the fragment is hidden is dropped entirely, so the
			// dialog, list and footer stay as they were.
			if (!isVisible()) {
				return;
			}
			switch (msg.what) {
			case INIT_SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				List<SquareHot> initList = (List<SquareHot>) msg.obj;
				// A null payload leaves the previous list and the empty hint untouched.
				if (initList != null) {
					listHot = initList;
					tv_empty.setVisibility(View.GONE);
					tv_reference.setVisibility(View.GONE);
					mSquareFriendsAdapter = new SquareFriendsAdapter(
							getActivity(), listHot, false, mHandler);
					mListView.setAdapter(mSquareFriendsAdapter);
				}
				break;
			case INIT_FAIL:// 网络请求失败
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				ToastUtils.showStringToast(mContext,
						getResources().getString(R.string.square_list_fail));
				break;
			case FINSH:// 完成数据加载
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			case LOAD_SUCCESS:// 加载更多
				List<SquareHot> addList = (List<SquareHot>) msg.obj;
				if (addList != null && addList.size() > 0) {
					// The adapter can still be missing when the first load failed, so load-more
					// creates it on demand.
					if (mSquareFriendsAdapter == null) {
						mSquareFriendsAdapter = new SquareFriendsAdapter(
								getActivity(), listHot, false, mHandler);
						mListView.setAdapter(mSquareFriendsAdapter);
					}
					// addData returns the merged list, and keeping it in listHot lets getMinId see
					// the new last entry.
					listHot = mSquareFriendsAdapter.addData(addList);
					mSquareFriendsAdapter.notifyDataSetChanged();
				} else {
					// An empty page is treated as the end of the data, so the footer is removed
					// and no more pages are offered.
					mListView.removeFootView();
					ToastUtils.showStringToast(mContext,
							getResources()
									.getString(R.string.xlistview_load_nodata));
				}
				mListView.stopLoadMore();
				break;
			case REFRESH_SUCCESS:// 刷新
				List<SquareHot> refreshList = (List<SquareHot>) msg.obj;
				// Unlike load-more, a successful refresh replaces the whole list instead of
				// appending to it.
				if (refreshList != null) {
					listHot = refreshList;
					if (mSquareFriendsAdapter == null) {
						mSquareFriendsAdapter = new SquareFriendsAdapter(
								getActivity(), listHot, false, mHandler);
						mListView.setAdapter(mSquareFriendsAdapter);
					} else {
						mSquareFriendsAdapter.reloadData(listHot);
						mSquareFriendsAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtils
							.showStringToast(
									mContext,
									getResources()
											.getString(
													R.string.xlistview_refresh_error));
				}
				mListView.stopRefresh();
				break;
			case LOAD_FAIL:// 加载更多失败
				mListView.stopLoadMore();
				ToastUtils.showStringToast(mContext,
						getResources().getString(R.string.square_list_fail));
				break;
			case REFRESH_FAIL:// 刷新失败
				mListView.stopRefresh();
				ToastUtils.showStringToast(
						mContext,
						getResources().getString(
								R.string.xlistview_refresh_error));
				break;
			case USER_SUCCESS:// 刷新头部返回信息
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				userEntity = (SquareUserEntity) msg.obj;
				tv_focus_num.setText(userEntity.attend + "");
				tv_like_num.setText(userEntity.fans + "");
				friends_name.setText(userEntity.nick);
				ImageLoader.getInstance().displayImage(userEntity.head,
						friends_vector, options);
				// The header background reuses the avatar only when it is a valid string different
				// from logo; otherwise a solid colour is set.
				if (StringUtils.isValid(userEntity.head)
						&& !userEntity.head.equals(userEntity.logo)) {
					ImageLoader.getInstance().displayImage(userEntity.head,
							iv_bg, optionsBg);
				} else {
					iv_bg.setBackgroundColor(0xff223e5e);
				}
				break;
			// The adapter receives mHandler in its constructor and posts this code when an image
			// is tapped.
			case SquareFriendsAdapter.IMAGEVIEW: // 跳转至详情页面
				imageInfoEntity = (ImageInfoEntity) msg.obj;
				Intent intent = new Intent(mContext, ImageInfoActivity.class);
				intent.putExtra("entity", imageInfoEntity);
				// Launched from the parent fragment, so the parent receives the result for request
				// 200.
				getParentFragment().startActivityForResult(intent, 200);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_square_friends, null);
		initView(view);
		initAction();
		// Data arrives through posted messages, which run only after onCreateView returns, so the
		// header is in place before any adapter is set.
		mListView.addHeaderView(listHeaderView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// With no stored user, "0" is used; suid copies userid, so the user-info request asks for
		// the user's own profile.
		if (UserDao.getUser() != null) {
			userid = UserDao.getUser().userid + "";
		} else {
			userid = "0";
		}
		suid = userid;

	}

	/**
	 * For example, if the local store holds followed users A and B, uid becomes [A, B, own id],
	 * with the own id always appended last.
	 */
	public void getUid() {
		friendsList = SquareFriendsDao.getAllFocus();
		// uid is null only after onDestroy.
		if (uid != null) {
			uid.clear();
		}
		for (int i = 0; i < friendsList.size(); i++) {
			uid.add(friendsList.get(i).getUserid());
		}
		uid.add(userid);
	}

	private void initView(View view) {
		listHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.frirends_header, null);
		mListView = (XListView) view.findViewById(R.id.square_lv);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		tv_reference = (TextView) view.findViewById(R.id.tv_refresh);
		tv_focus = (TextView) listHeaderView.findViewById(R.id.focus);
		tv_focus_num = (TextView) listHeaderView.findViewById(R.id.focus_num);
		tv_like = (TextView) listHeaderView.findViewById(R.id.like);
		tv_like_num = (TextView) listHeaderView.findViewById(R.id.like_num);
		friends_name = (TextView) listHeaderView
				.findViewById(R.id.friends_name);
		friends_vector = (ImageView) listHeaderView
				.findViewById(R.id.friends_vector);
		iv_bg = (ImageView) listHeaderView.findViewById(R.id.iv_bg);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_friend_vector)
				.showImageOnFail(R.drawable.square_friend_vector)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsBg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_friends_background)
				.showImageOnFail(R.drawable.square_friends_background)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The dialog is shown before the requests start so that INIT_SUCCESS, INIT_FAIL, FINSH or
		// USER_SUCCESS can dismiss it; without a network, the empty hint and retry text are shown
		// instead.
		if (CommonUtils.hasNetWork(mContext)) {
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			initData();
		} else {
			tv_empty.setVisibility(View.VISIBLE);
			tv_reference.setVisibility(View.VISIBLE);
		}
	}

	private void initAction() {
		tv_focus.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		tv_reference.setOnClickListener(this);
		friends_vector.setOnClickListener(this);
	}

	private void initData() {
		getUid();
		// Resetting the list makes getMinId return "0" until new data arrives.
		listHot = new ArrayList<SquareHot>();
		if (CommonUtils.hasNetWork(mContext)) {
			// 获取用户信息
			getUserData();
			// 获取关注好友列表
			new HotIndexProtocol(userid, uid, 0, limit, "0",
					new Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							// The callback returns true only for the failure code.
							boolean handled = false;
							switch (msg.what) {
							case 200:// 初始化关注好友列表成功
								// The same Message is re-tagged and forwarded, so its obj (the
								// list) reaches mHandler unchanged.
								msg.what = INIT_SUCCESS;
								if (mHandler != null)
									mHandler.sendMessage(msg);
								break;
							case 201:// 初始化关注好友列表失败
								msg.what = INIT_FAIL;
								if (mHandler != null)
									mHandler.sendMessage(msg);
								handled = true;
								break;
							case 202:// 请求结束
								// The end-of-request code only dismisses the dialog, so the dialog
								// closes even when no success or failure message was handled.
								msg.what = FINSH;
								if (mHandler != null)
									mHandler.sendMessage(msg);
								break;
							default:
								break;
							}
							return handled;
						}
					}).execute();
		} else {
			ToastUtils.showStringToast(mContext,
					getResources().getString(R.string.square_list_no_network));
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	public void getUserData() {
		// 获取用户信息接口
		new UserInfoProtocol(userid, suid, "0", limit, new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean handled = false;
				switch (msg.what) {
				case UserInfoProtocol.SUCCESS:
					msg.what = USER_SUCCESS;
					if (mHandler != null)
						mHandler.sendMessage(msg);
					break;
				case UserInfoProtocol.FAIL:
					// A user-info failure reuses INIT_FAIL, so it shows the same toast as a list
					// failure.
					msg.what = INIT_FAIL;
					if (mHandler != null)
						mHandler.sendMessage(msg);
					handled = true;
					break;
				default:
					break;
				}

				return handled;
			}
		}).execute();
	}

	@Override
	public void onRefresh() {
		if (!CommonUtils.hasNetWork(mContext)) {
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext,
					getResources().getString(R.string.square_list_no_network));
		} else {
			// Refreshing rebuilds uid first, so users followed since the last load are included,
			// and it also reloads the header through getUserData.
			getUid();
			// The refresh time is stamped before the request, whether it succeeds or not.
			mListView
					.setRefreshTime(DateUtil.getRefreshTime(System
							.currentTimeMillis()));
			// 获取用户信息
			getUserData();
			new HotIndexProtocol(userid, uid, 0, limit, "0",new Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							boolean handled = false;
							switch (msg.what) {
							case 200:// 刷新最新列表成功
								msg.what = REFRESH_SUCCESS;
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
								break;
							case 201:// 刷新最新列表失败
								msg.what = REFRESH_FAIL;
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
								handled = true;
								break;
							default:
								break;
							}
							return handled;
						}
					}).execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(mContext)) {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		} else {
			// For example, if listHot currently ends with an entry whose id is "37", this request
			// passes "37" as the cursor.
			new HotIndexProtocol(userid, uid, 0, limit,
					getMinId(), new Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							boolean handled = false;
							switch (msg.what) {
							case 200:// 加载更多成功
								msg.what = LOAD_SUCCESS;
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
								break;
							case 201:// 加载更多失败
								msg.what = LOAD_FAIL;
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
								handled = true;
								break;
							default:
								break;
							}
							return handled;
						}
					}).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry goes through the same path as the first load, including getUid and a new progress
		// dialog.
		case R.id.tv_refresh:
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			initData();
			break;
		case R.id.friends_vector:
			Intent intent = new Intent(mContext, FriendActivity.class);
			// The avatar opens the user's own page, keyed by the same userid used for requests.
			intent.putExtra("uid", userid);
			mContext.startActivity(intent);
			break;
		case R.id.focus:
			Intent intent1 = new Intent(mContext, MyFocusActivity.class);
			intent1.putExtra(MyFocusActivity.FRIEND_KEY,
					MyFocusActivity.FOCUS);
			intent1.putExtra(MyFocusActivity.USERID_KEY, userid);
			intent1.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
			// The follow and fan lists open the same activity and differ only in the FRIEND_KEY
			// value (FOCUS or FANS).
			startActivityForResult(intent1, 200);
			break;
		case R.id.like:
			Intent intent2 = new Intent(mContext, MyFocusActivity.class);
			intent2.putExtra(MyFocusActivity.FRIEND_KEY,
					MyFocusActivity.FANS);
			intent2.putExtra(MyFocusActivity.USERID_KEY, userid);
			intent2.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false);
			startActivityForResult(intent2, 200);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the like flag from the "data" bundle and asks the adapter to change its view only
		// when the flag differs from isLike on the entity that was opened.
		if (resultCode == ImageInfoActivity.REQUEST) {
			Bundle bundle = data.getBundleExtra("data");
			boolean like = bundle.getBoolean("like");
			if (like != imageInfoEntity.isLike) {
				mSquareFriendsAdapter.changeView();
			}
		}
	}

	/**
	 * Takes the id of the last displayed entry as the cursor, or "0" when the list is empty; for
	 * example, with entries of ids 40, 39 and 37, it returns "37".
	 */
	private String getMinId() {
		return listHot.size() > 0 ? listHot.get(listHot.size() - 1).id : "0";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are detached before the fields are nulled.
		if (mListView != null){
			mListView.setXListViewListener(null);
		}
		if (tv_reference != null){
			tv_reference.setOnClickListener(null);
		}
		mListView = null;
		tv_reference = null;
		tv_like_num = null;
		tv_like = null;
		tv_focus_num = null;
		tv_focus = null;
		tv_empty = null;
		friends_name = null;
		friends_vector = null;
		listHeaderView = null;
		mContext = null;
		mProgressDialog = null;
		mSquareFriendsAdapter = null;
		// Every protocol callback checks mHandler for null, so responses arriving after this point
		// are discarded instead of touching destroyed views.
		mHandler = null;
		userEntity = null;
		uid = null;
		userid = null;
		listHot = null;

		friendsList = null;
		view = null;
		suid = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading pauses while a finger drags the list and resumes at idle; a fling only
		// logs, so loading stays paused until the list comes to rest.
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			MyLog.d(TAG, "SCROLL_STATE_IDLE");
			ImageLoader.getInstance().resume();
			break;
		// 当滚动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			MyLog.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
			ImageLoader.getInstance().pause();
			break;
		// 松开手滚动
		case OnScrollListener.SCROLL_STATE_FLING:
			MyLog.d(TAG, "SCROLL_STATE_FLING");
			break;
		}
	}

	/**
	 * Not used; scroll position plays no part here, since paging goes through onLoadMore.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
