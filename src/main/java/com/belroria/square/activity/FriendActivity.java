/*
 * Shows another user's profile page: a list header with their name, avatar, background image,
 * following and follower counts and a follow toggle, above a pull-to-refresh, load-more list of
 * their posts. The profile owner's id comes from the "uid" intent extra, while userid holds the
 * logged-in viewer, or "0" when nobody is logged in. Each network protocol callback rewrites the
 * message's what code to one of this class's constants and forwards it to mHandler, which applies
 * results to the views. The adapter and AttendProtocol post to mHandler directly. Refresh and
 * load-more fall back to initData while mSquareFriendsAdapter is still null.
 */
package com.belroria.square.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.XListView.IXListViewListener;
import com.belroria.square.adapter.SquareFriendsAdapter;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.protocol.AttendProtocol;
import com.belroria.square.protocol.DelShareProtocol;
import com.belroria.square.protocol.HotIndexProtocol;
import com.belroria.square.protocol.UserInfoProtocol;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends BaseActivityMonitorService implements IXListViewListener,OnClickListener {
	private static final String TAG = FriendActivity.class.getSimpleName();
	
	/**
	 * Message codes for mHandler. They share one switch with AttendProtocol.SUCCESS, the
	 * DelShareProtocol codes and SquareFriendsAdapter.IMAGEVIEW, so they must not equal any of
	 * those values.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
    private static final int LOAD_SUCCESS = 503;
    private static final int REFRESH_SUCCESS = 504;
    private static final int REFRESH_FAIL = 505;
	private static final int USER_SUCCESS = 506;
	private static final int FINSH = 507;
	/**
	 * Page size sent with every HotIndexProtocol and UserInfoProtocol request.
	 */
	private static final int limit = 15;
	
	private Context mContext;
	private XListView mListView;
	private TextView tv_focus;
	private TextView tv_focus_num;
	private TextView tv_like;
	private TextView tv_like_num;
	private TextView friends_name;
	private AlphaImageView mBack;
	private TextView tv_attention;
	private ImageInfoEntity imageInfoEntity;
	
	private SquareUserEntity userEntity;
	private SquareFriendsAdapter mSquareFriendsAdapter;
	
	private View listHeaderView;
	private ImageView iv_bg;
	private List<SquareHot> listHot;
	private RoundImageView friends_vector;
	
	/**
	 * suid is the profile owner's id from the intent; userid is the viewer's id, compared with
	 * suid to detect the viewer's own page.
	 */
	private String suid,userid;
	/**
	 * Holds only suid after initData and is passed to every HotIndexProtocol request as the set of
	 * users whose posts are fetched.
	 */
	private List uid = new ArrayList();
	/**
	 * Whether the viewer follows the profile owner; read from SquareFriendsDao on USER_SUCCESS,
	 * flipped by the attend result, and used by the follow click to choose action 1 or 2.
	 */
	private boolean isFocus;
	private RelativeLayout rl_title;
    private ProgressDialog mProgressDialog;
    private TextView tv_empty;
    private TextView tv_reference;
    private String userName;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_square_friends);
		// Without a logged-in user the id falls back to "0", so userid is never null when later
		// compared with suid.
		if(UserDao.getUser() !=null){
			userid = UserDao.getUser().userid+"";
		}else{
			userid = "0";
		}
		initView();
		initAction();
		// Offline start shows only the empty text and retry view; tapping the retry view runs
		// initData once the network is back.
		if(CommonUtils.hasNetWork(mContext)){
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			initData();
		}else{
			tv_empty.setVisibility(View.VISIBLE);
            tv_reference.setVisibility(View.VISIBLE);
		}
		// The header is added here, before the adapter is set in INIT_SUCCESS; on older Android
		// versions adding a header after setAdapter throws.
		mListView.addHeaderView(listHeaderView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}

	private void initView(){
		// The header is inflated with no parent, so its views are looked up on listHeaderView,
		// while the list, title bar, back button and empty views come from the activity layout.
		listHeaderView = LayoutInflater.from(mContext).inflate(R.layout.square_friends_header, null);
		mListView = (XListView) findViewById(R.id.square_lv);
		tv_focus = (TextView) listHeaderView.findViewById(R.id.focus);
		tv_focus_num = (TextView) listHeaderView.findViewById(R.id.focus_num);
		tv_like = (TextView) listHeaderView.findViewById(R.id.like);
		tv_like_num = (TextView) listHeaderView.findViewById(R.id.like_num);
		friends_name = (TextView) listHeaderView.findViewById(R.id.friends_name);
		mBack = (AlphaImageView) findViewById(R.id.back);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		friends_vector = (RoundImageView) listHeaderView.findViewById(R.id.friends_vector);
		tv_attention = (TextView) listHeaderView.findViewById(R.id.tv_attention);
		iv_bg = (ImageView) listHeaderView.findViewById(R.id.iv_bg);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_reference = (TextView) findViewById(R.id.tv_refresh);
	}
	
	private void initAction(){
		tv_focus.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		mBack.setOnClickListener(this);
		friends_vector.setOnClickListener(this);
		tv_attention.setOnClickListener(this);
		tv_reference.setOnClickListener(this);
		
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while a finger drags the list and resumes when it is idle;
				// a fling changes nothing, so a drag followed by a fling stays paused until the
				// list settles.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					MyLog.d(TAG, "SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					MyLog.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                    ImageLoader.getInstance().pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					MyLog.d(TAG, "SCROLL_STATE_FLING");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// location[1] is the header background's y position in the window; once the header
				// scrolls above the top it goes negative, e.g. scrolled 40px up gives -40, and the
				// title bar gets the tinted background, otherwise it stays transparent.
				int[] location = new int[2];
                iv_bg.getLocationInWindow(location);  // 获取在当前窗口内的绝对坐标
                if (location[1] < 0) { // 开始上移
                    rl_title.setBackgroundColor(getResources().getColor( R.color.transparent_background));
                } else {
                	rl_title.setBackgroundColor(getResources().getColor( R.color.transparent));
                }
			}
		});
	}
	
	
	private void initData(){
		listHot = new ArrayList<SquareHot>();
		suid = getIntent().getStringExtra("uid");
		// Cleared first so repeated initData calls from retry or the refresh fallback do not add
		// suid twice.
		uid.clear();
		uid.add(suid);
		// The follow button is hidden when viewers open their own page.
		if(userid.equals(suid)){
			tv_attention.setVisibility(View.GONE);
		}
		if(CommonUtils.hasNetWork(mContext)){
			// The user header and the first page are requested in parallel and may arrive in
			// either order; a failure of either one shows the empty view through INIT_FAIL.
			getUserData();
			// First page: offset 0, page size 15 and cursor "0".
			new HotIndexProtocol(userid, uid, 0, limit, "0", new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// The same Message is resent with only what changed, so its obj, the post
					// list, reaches mHandler; 202 maps to FINSH, which only closes the progress
					// dialog.
					switch (msg.what) {
					case 200:
						msg.what = INIT_SUCCESS;
						mHandler.sendMessage(msg);
						break;
					case 201:
						msg.what = INIT_FAIL;
						mHandler.sendMessage(msg);
						return true;
					case 202:
						msg.what = FINSH;
						mHandler.sendMessage(msg);
						break;

					default:
						break;
					}
					return false;
				}
			}).execute();
		}else{
			tv_empty.setVisibility(View.VISIBLE);
            tv_reference.setVisibility(View.VISIBLE);
			 ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
		}
	}
	
	public void getUserData(){
		
		// SUCCESS becomes USER_SUCCESS carrying a SquareUserEntity in obj, and FAIL reuses
		// INIT_FAIL, so a header failure shows the same empty view as a list failure.
		new UserInfoProtocol(userid, suid, "0", limit, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case UserInfoProtocol.SUCCESS:
						msg.what = USER_SUCCESS;
						mHandler.sendMessage(msg);
						return false;
					case UserInfoProtocol.FAIL:
						msg.what = INIT_FAIL;
						mHandler.sendMessage(msg);
						return true;
					default:
						break;
				}
				return false;
			}
		}).execute();
	}
	

	@Override
	public void onRefresh() {
		if(!CommonUtils.hasNetWork(mContext)){
			mListView.stopRefresh();
	        ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
		}else if(mSquareFriendsAdapter == null){
			mListView.stopRefresh();
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			initData();
		}else{
			mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
			getUserData();
			// Refresh reloads the user header and the first page with cursor "0"; on success the
			// result replaces listHot instead of being appended.
			new HotIndexProtocol("", uid, 0, limit, "0", new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						msg.what = REFRESH_SUCCESS;
						mHandler.sendMessage(msg);
						break;
					case 201:
						msg.what = REFRESH_FAIL;
						mHandler.sendMessage(msg);
						return true;
					default:
						break;
					}
					return false;
				}
			}).execute();
		}
	}

	@Override
	public void onLoadMore() {
		if(!CommonUtils.hasNetWork(mContext)){
			mListView.stopLoadMore();
	        ToastUtils.showStringToast(mContext, "连接云端失败，请检查您的网络。");
		}else if(mSquareFriendsAdapter == null){
			mListView.stopLoadMore();
			mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
			initData();
		}else{
			// The cursor is the id of the last loaded post, e.g. a last item with id "120" sends
			// "120"; an empty list sends "0", the same as the first page.
			new HotIndexProtocol("", uid, 0, limit, getMinId(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						msg.what = LOAD_SUCCESS;
						mHandler.sendMessage(msg);
						break;
					case 201:
						msg.what = LOAD_FAIL;
						mHandler.sendMessage(msg);
						return true;
					default:
						break;
					}
					return false;
				}
			}).execute();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
    		break;
		// Retry from the empty view repeats the first load with a progress dialog when a network
		// is present.
		case R.id.tv_refresh:
			if(!CommonUtils.hasNetWork(mContext)){
				mListView.stopRefresh();
		        ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
			}else{
				mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
				initData();
			}
			break;
		case R.id.friends_vector:
			// Opens the owner's details using the entity loaded on USER_SUCCESS; it stays null if
			// that request has not succeeded.
			intent = new Intent (mContext,FriendInformationActivity.class);
			intent.putExtra("entity", userEntity);
			startActivity(intent);
			break;
		case R.id.focus:
			AppManager.getAppManager().findFinishActivity(MyFocusActivity.class);
			intent = new Intent(mContext, MyFocusActivity.class);
    		// Opens MyFocusActivity in FOCUS mode for the owner with the owner's name; the
    		// follower branch below uses FANS mode and sends no name.
    		intent.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS);
    		intent.putExtra(MyFocusActivity.USERID_KEY, suid);
    		intent.putExtra(MyFocusActivity.USERID_NAME, userName);
    		intent.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, true);
    		startActivityForResult(intent, 200);
			break;
		case R.id.like:
			AppManager.getAppManager().findFinishActivity(MyFocusActivity.class);
			intent = new Intent(mContext, MyFocusActivity.class);
    		intent.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FANS);
    		intent.putExtra(MyFocusActivity.USERID_KEY, suid);
    		intent.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, true);
    		startActivityForResult(intent, 200);
			break;
		case R.id.tv_attention:
			// Following needs a login, which isLogin prompts for, and a loaded userEntity; action
			// 1 is sent when not following and 2 when following, and the outcome arrives as
			// AttendProtocol.SUCCESS.
			if(isLogin() && userEntity != null){
			if(!isFocus){
				new AttendProtocol(userid, userEntity.uid, 1, mHandler).execute();
			}else{
				new AttendProtocol(userid, userEntity.uid, 2, mHandler).execute();
			}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Paging cursor for onLoadMore: id of the last post in listHot, or "0" when it is empty.
	 */
	private String getMinId(){
	    	return listHot.size() > 0 ? listHot.get(listHot.size() - 1).id : "0";
	    }
	    
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case INIT_SUCCESS:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				tv_empty.setVisibility(View.GONE);
                tv_reference.setVisibility(View.GONE);
				// The adapter is built on the received list, told whether the viewer owns the
				// page, and given mHandler so its delete and image messages come back here.
				listHot = (List<SquareHot>) msg.obj;
				mSquareFriendsAdapter = new SquareFriendsAdapter(mContext, listHot, 
						userid.equals(suid), mHandler);
				mSquareFriendsAdapter.setIsActivity(true);
				mListView.setAdapter(mSquareFriendsAdapter);
				break;
			case FINSH:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case INIT_FAIL:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				tv_empty.setVisibility(View.VISIBLE);
                tv_reference.setVisibility(View.VISIBLE);
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
				break;	
				
			case LOAD_FAIL:
				mListView.stopLoadMore();
	            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
				break;
			case LOAD_SUCCESS:
		        List<SquareHot> addList = (List<SquareHot>) msg.obj;
		        if (addList != null && addList.size() > 0) {
		            // listHot is reassigned to the list addData returns, so getMinId keeps reading
		            // the last loaded post; an empty page removes the footer and shows the
		            // no-more-data toast.
		            listHot = mSquareFriendsAdapter.addData(addList);
		            mSquareFriendsAdapter.notifyDataSetChanged();
		        } else {
		        	mListView.removeFootView();
		            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
		        }
		        mListView.stopLoadMore();
				break;
			case REFRESH_SUCCESS:
				List<SquareHot> refreshList = (List<SquareHot>) msg.obj;
		        // Only a null result is treated as an error; an empty list still replaces the
		        // shown posts.
		        if (refreshList != null) {
		            listHot = refreshList;
		            mSquareFriendsAdapter.reloadData(listHot);
		            mSquareFriendsAdapter.notifyDataSetChanged();
		        } else {
		            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
		        }
		        mListView.stopRefresh();
				break;
			case REFRESH_FAIL:
				mListView.stopRefresh();
	            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
				break;
			case USER_SUCCESS:
				userEntity = (SquareUserEntity) msg.obj;
				tv_focus_num.setText(""+userEntity.attend);
				tv_like_num.setText(""+userEntity.fans);
				friends_name.setText(userEntity.nick);
				userName = userEntity.nick;
				// Follow state comes from the local SquareFriendsDao record, not the server
				// response, and the label shows "followed" only when the viewer is also logged in.
				isFocus = SquareFriendsDao.isFocus(userEntity.uid);
				if(isFocus && UserDao.isLogin()){
					tv_attention.setText(getResources().getString(R.string.square_friend_info_isfocus));
				}else{
					tv_attention.setText(getResources().getString(R.string.square_friend_info_addfocus));
				}
				DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(R.drawable.square_friend_vector)
		        .showImageOnFail(R.drawable.square_friend_vector)
		        .cacheInMemory(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
				DisplayImageOptions optionsBg = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(R.drawable.square_friends_background)
		        .showImageOnFail(R.drawable.square_friends_background)
		        .cacheInMemory(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
				ImageLoader.getInstance().displayImage(userEntity.head, friends_vector, options);
				// The head image doubles as the background only when it is valid and differs from
				// logo; otherwise the background is a fixed opaque color.
				if(StringUtils.isValid(userEntity.head) && !userEntity.head.equals(userEntity.logo)){
					 ImageLoader.getInstance().displayImage(userEntity.head, iv_bg, optionsBg);
				}else{
					iv_bg.setBackgroundColor(0xff223e5e);
				}
				break;
			case AttendProtocol.SUCCESS:
                // result of the attend request
                int attend = (Integer) msg.obj;
                // Results 1 and 3 both count as following: the label changes, isFocus is set, and
                // a local SquareFriends record stamped with the current time is stored; any other
                // value clears the state and deletes the local record.
                if(attend ==1 || attend ==3){
                	tv_attention.setText(getResources().getString(R.string.square_friend_info_isfocus));
                	isFocus = true;
                	SquareFriends squareFriends = new SquareFriends("0", userEntity.uid, userEntity.nick, 
                			userEntity.head, DateUtil.getStringByMills(System.currentTimeMillis()),attend);
                	SquareFriendsDao.addSquareFriends(squareFriends);
                }else{
                	tv_attention.setText(getResources().getString(R.string.square_friend_info_addfocus));
                	isFocus = false;
                	SquareFriendsDao.delete(userEntity.uid);
                }
                break;
			case DelShareProtocol.SUCCESS:
				 SquareHot entity = (SquareHot) msg.obj;
				 // The deleted post sent back by the adapter is removed from listHot, and the list
				 // is redrawn.
				 listHot.remove(entity);
				 mSquareFriendsAdapter.notifyDataSetChanged();
                break;
			case DelShareProtocol.FAILURE:
				 ToastUtils.showStringToast(FriendActivity.this, "删除失败");
                break;
			case SquareFriendsAdapter.IMAGEVIEW:
				// Kept in a field so onActivityResult can compare the returned like state with the
				// one the image viewer was opened with.
				imageInfoEntity = (ImageInfoEntity) msg.obj;
				Intent intent = new Intent(mContext, ImageInfoActivity.class);
            	intent.putExtra("entity", imageInfoEntity);
		        startActivityForResult(intent, 200);            	
				break;
			default:
				break;
			}
		};
	};
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a result code of ImageInfoActivity.REQUEST is read; the adapter view is changed
    	// only when the returned like flag differs from the stored entity's isLike.
    	if(resultCode == ImageInfoActivity.REQUEST){
    		Bundle bundle = data.getBundleExtra("data");
	    	boolean like = bundle.getBoolean("like");
            if(like!=imageInfoEntity.isLike){
            	//点赞状态变化   需要刷新列表
            	
            	mSquareFriendsAdapter.changeView();
            }
    	}
    }
    
    /**
     * Returns true when a user is logged in; otherwise it shows the login reminder dialog and
     * returns false, so callers simply skip the action.
     */
    private boolean isLogin(){
    	if(!UserDao.isLogin()){
    		DialogUtils.loginRemind(this, 6);
    		return false;
    	}
    	return true;
    }

}
