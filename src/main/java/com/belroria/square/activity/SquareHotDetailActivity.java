/*
 * Shows one square post in detail: a header with the author's avatar, follow button, time and
 * either pictures or an inline video player, above a paged list of comments. onCreate reads the
 * SquareHot passed in the intent, builds the views, starts the first comment fetch and then fills
 * the header from the post. Network work runs through protocol objects whose results arrive as
 * Messages; the comment fetches use small callbacks that turn the raw codes 200 and 201 into this
 * class's INIT, LOAD and REFRESH codes before forwarding them to mHandler. mHandler then updates
 * the comment adapter and the like, follow and report state on the main thread. Like and follow
 * state is kept both in memory (mSquareHot, is_focus) and in local storage (SharedPreferences,
 * SquareFriendsDao).
 */
package com.belroria.square.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.media.widget.VideoViewWithProgress;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.carinternet.view.XListView;
import com.belroria.square.adapter.SquareHotContentAdapter;
import com.belroria.square.adapter.SquareHotImgAdapter;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.DetailEntity;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.protocol.AttendProtocol;
import com.belroria.square.protocol.ChatProtocol;
import com.belroria.square.protocol.GetChatProtocol;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.square.protocol.ReportProtocol;
import com.belroria.square.view.ReportDialog;
import com.belroria.square.view.RoundDisplayer;
import com.belroria.square.view.SquareChatDialog;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.util.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 热门Activity
 * 
 */

public class SquareHotDetailActivity extends BaseActivityMonitorService implements XListView.IXListViewListener,
		View.OnClickListener {
	private static final String TAG = SquareHotDetailActivity.class.getSimpleName();

	private AlphaImageView mBack;
	private MyGridView mGridView;
	private SquareHotContentAdapter mAdapter;
	private ImageView img_video, img_play, img_vector, img_like, img_forcus, one_pic;
	private ProgressBar pb_loading;
	private TextView tv_error, tv_video, tv_content, tv_name, tv_time, tv_like_num, tv_chat_num, tv_report;
	private XListView mListView;
	private LinearLayout ll_like, ll_chat, ll_share, ll_picture;
	private SquareChatDialog mSquareChatDialog;
	private ReportDialog reportDialog;

	private RelativeLayout ll_video, rl_videoView;
	private View listHeadView;

	private VideoViewWithProgress mVideoView;
	private String userid;
	private Context context;
	private DisplayImageOptions mOptions, detailOptions;
	private SquareHot mSquareHot;
	/**
	 * Page size for every comment fetch; a returned page shorter than this is taken as the last
	 * one, which removes the list footer.
	 */
	private final static int limit = 20;
	/**
	 * isError is set by the player's error listener and cleared when the player is prepared; while
	 * it is true, touching the video reloads it. is_focus mirrors whether the current user follows
	 * the post's author.
	 */
	private boolean isError = false, is_focus = false;
	/**
	 * Media entries of the post; index 0 supplies the single picture, or the video thumbnail and
	 * video url.
	 */
	private List<DetailEntity> detailEntitieList;
	/**
	 * Comments on screen: replaced on initial load and refresh, grown by load-more, and its last
	 * element is the paging cursor.
	 */
	private List<SquareChat> mListChat;
	/**
	 * Codes the fetch callbacks write into msg.what so mHandler can tell first load, paging and
	 * refresh apart; they must differ from the protocol codes in the same switch, or it will not
	 * compile.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
	private static final int LOAD_SUCCESS = 503;
	private static final int REFRESH_SUCCESS = 504;
	private static final int REFRESH_FAIL = 505;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_hot_detail);
		context = this;
		// mOptions styles the author's avatar with a RoundDisplayer; detailOptions styles the post
		// images. Both fall back to a placeholder drawable while loading, on an empty uri and on
		// failure.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_vector)
				.showImageForEmptyUri(R.drawable.square_vector).showImageOnFail(R.drawable.square_vector)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundDisplayer(0)).build();

		detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.act_bgimage2x)
				.showImageForEmptyUri(R.drawable.act_bgimage2x).showImageOnFail(R.drawable.act_bgimage2x)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// With no logged-in user the id is "0"; it is compared with the author's uid and is part
		// of the stored like key.
		if (UserDao.getUser() != null)
			userid = "" + UserDao.getUser().userid;
		else
			userid = "0";
		// The caller must put the post under "data"; nearly every later step reads mSquareHot.
		mSquareHot = (SquareHot) getIntent().getSerializableExtra("data");

		// Order matters: initAction sets listeners on views found by initView, and initData
		// creates mListChat, which the adapter below wraps.
		initView();
		initAction();
		initData();

		// The chat dialog is given mHandler, the same handler that processes the ChatProtocol
		// result codes.
		mSquareChatDialog = new SquareChatDialog(this, mSquareHot, mHandler);
		mSquareChatDialog.builder();
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		mListView.addHeaderView(listHeadView);
		mAdapter = new SquareHotContentAdapter(mListChat, mSquareChatDialog, this);
		mListView.setAdapter(mAdapter);
		ImageLoader.getInstance().displayImage(mSquareHot.img_vector, img_vector, mOptions);
		// Authors viewing their own post get no follow button.
		if (mSquareHot.uid.equals(userid)) {
			img_forcus.setVisibility(View.GONE);
		}
		// The initial follow state comes from the local friends store, not from the server.
		is_focus = SquareFriendsDao.isFocus(mSquareHot.uid);
		if (is_focus) {
			img_forcus.setImageResource(R.drawable.square_forcus);
		} else {
			img_forcus.setImageResource(R.drawable.square_no_forcus);
		}
		if (mSquareHot.like) {
			img_like.setImageResource(R.drawable.square_like_select);
		} else {
			img_like.setImageResource(R.drawable.square_like_normal);
		}
		tv_like_num.setText("" + mSquareHot.like_num);
		tv_chat_num.setText("" + mSquareHot.chat_num);
		// If the stored time cannot be parsed with the yyyy-MM-dd pattern, the raw time string is
		// shown instead.
		try {
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
			tv_time.setText(DateUtils.getChatTime(s, mSquareHot.time, 6) + getString(R.string.square_hot_day));
		} catch (ParseException e) {
			tv_time.setText(mSquareHot.time);
			e.printStackTrace();
		}
		tv_name.setText(mSquareHot.name);
		type = mSquareHot.type;
		detailEntitieList = mSquareHot.detailEntityList;
		// type 2 is a picture post, anything else is a video post
		if (type == SquareHot.TYPE_PICTURE) {
			ll_video.setVisibility(View.GONE);
			ll_picture.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(mSquareHot.content)) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(mSquareHot.content);
			}
			// Exactly one picture goes to a single ImageView, any other count to the grid. Both
			// this branch and the video branch read index 0, so the post needs at least one media
			// entry.
			if (mSquareHot.picnum == 1) {
				one_pic.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(detailEntitieList.get(0).thumb, one_pic, detailOptions);
			} else {
				one_pic.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mGridView.setAdapter(new SquareHotImgAdapter(this, detailEntitieList));
			}
		} else {
			// The player is created only for video posts, so mVideoView stays null for picture
			// posts; onDestroy checks for that.
			initVideoView();
			ll_video.setVisibility(View.VISIBLE);
			ll_picture.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
			tv_video.setText(mSquareHot.content);
			ImageLoader.getInstance().displayImage(detailEntitieList.get(0).thumb, img_video, detailOptions);
		}
		// The report dialog gets the post type and id, and its results come back through mHandler.
		reportDialog = new ReportDialog(this, type, mSquareHot.id, mHandler);
	}

	private void initView() {
		// The header is inflated without a parent, so its children must be found through
		// listHeadView; findViewById on the activity cannot reach them.
		listHeadView = LayoutInflater.from(this).inflate(R.layout.hot_detail_head, null);

		mListView = (XListView) findViewById(R.id.square_detail_lv);
		mBack = (AlphaImageView) findViewById(R.id.back);
		img_like = (ImageView) findViewById(R.id.img_like);
		tv_like_num = (TextView) findViewById(R.id.tv_like_num);
		tv_chat_num = (TextView) findViewById(R.id.tv_chat_num);

		rl_videoView = (RelativeLayout) listHeadView.findViewById(R.id.rl_videoView);
		img_vector = (ImageView) listHeadView.findViewById(R.id.img_vector);
		img_forcus = (ImageView) listHeadView.findViewById(R.id.img_forcus);
		img_video = (ImageView) listHeadView.findViewById(R.id.video_img);
		img_play = (ImageView) listHeadView.findViewById(R.id.video_play);
		tv_name = (TextView) listHeadView.findViewById(R.id.tv_name);
		tv_time = (TextView) listHeadView.findViewById(R.id.tv_time);
		tv_content = (TextView) listHeadView.findViewById(R.id.tv_content);
		ll_video = (RelativeLayout) listHeadView.findViewById(R.id.ll_video);
		ll_picture = (LinearLayout) listHeadView.findViewById(R.id.ll_picture);
		tv_error = (TextView) listHeadView.findViewById(R.id.tv_error);
		mGridView = (MyGridView) listHeadView.findViewById(R.id.mygridview);
		tv_content = (TextView) listHeadView.findViewById(R.id.tv_content);
		tv_video = (TextView) listHeadView.findViewById(R.id.video_tv);
		one_pic = (ImageView) listHeadView.findViewById(R.id.one_pic);
		pb_loading = (ProgressBar) listHeadView.findViewById(R.id.pb_loading);

		// These views belong to the activity layout, not the header.
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_report = (TextView) findViewById(R.id.tv_report);
	}

	private void initAction() {
		img_forcus.setOnClickListener(this);
		mBack.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		img_vector.setOnClickListener(this);
		mListView.setXListViewListener(this);
		// Both pull directions start enabled; mHandler removes the footer once a short page shows
		// there is nothing more to load.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		img_play.setOnClickListener(this);
		one_pic.setOnClickListener(this);
		tv_report.setOnClickListener(this);
		mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		// Builds parallel url and thumbnail lists over all entries and opens the viewer at the
		// tapped position, passing the text, id and like state; the viewer's like result returns
		// in onActivityResult.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<String> listThumb = new ArrayList<String>();
				for (int i = 0; i < detailEntitieList.size(); i++) {
					list.add(detailEntitieList.get(i).url);
					listThumb.add(detailEntitieList.get(i).thumb);
				}
				Intent intent = new Intent(context, ImageInfoActivity.class);
				ImageInfoEntity infoEntity = new ImageInfoEntity(list, listThumb, position, mSquareHot.content, mSquareHot.id,
						mSquareHot.like_num, mSquareHot.like);
				intent.putExtra("entity", infoEntity);
				startActivityForResult(intent, 200);
			}
		});
	}

	private void initData() {
		// A fresh empty list is created before the request, so the adapter built in onCreate never
		// wraps null.
		mListChat = new ArrayList<SquareChat>();
		if (CommonUtils.hasNetWork(this)) {
			// A cursor of "0" asks for the first page. Codes other than 200 and 201 are forwarded
			// to mHandler unchanged.
			new GetChatProtocol(mSquareHot.type, limit, mSquareHot.id, "0", new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						msg.what = INIT_SUCCESS;
						break;
					case 201:
						msg.what = INIT_FAIL;
						break;
					}
					mHandler.sendMessage(msg);
					return false;
				}
			}).execute();
		} else {
			// Without a network the list stays empty and only a toast is shown.
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(this)) {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		} else {
			// Paging needs at least one comment, because the cursor is the id of the last comment,
			// taken by getMinid.
			if (mListChat != null && mListChat.size() != 0) {
				new GetChatProtocol(mSquareHot.type, limit, mSquareHot.id, getMinid(mListChat), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// The callback returns true only for 201; for 200 it returns false, and
						// other codes are dropped without being forwarded.
						boolean res = false;
						switch (msg.what) {
						case 200:
							msg.what = LOAD_SUCCESS;
							mHandler.sendMessage(msg);
							break;

						case 201:
							msg.what = LOAD_FAIL;
							mHandler.sendMessage(msg);
							res = true;
							break;
						}
						return res;
					}
				}).execute();
			} else {
				ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_nodata));
				mListView.stopLoadMore();
			}
		}
	}

	private void initVideoView() {
		// The player is built in code and added to rl_videoView filling it, only once per
		// activity.
		mVideoView = new VideoViewWithProgress(this);
		mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rl_videoView.addView(mVideoView);
		// Once the video is ready, the cover image, play button, spinner and error text are
		// hidden.
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				img_video.setVisibility(View.GONE);
				img_play.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
				tv_error.setVisibility(View.GONE);
				isError = false;
			}
		});
		// After an error, any touch reloads entry 0's url and starts again; returning false leaves
		// the touch unconsumed.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isError) {
					pb_loading.setVisibility(View.VISIBLE);
					mVideoView.setVideoPath(detailEntitieList.get(0).url);
					mVideoView.start();
				}
				return false;
			}
		});
		// Shows the error text and sets isError so the next touch retries; false is returned to
		// the player.
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				pb_loading.setVisibility(View.GONE);
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText(getResources().getString(R.string.square_video_error));
				isError = true;
				return false;
			}
		});
		// Stopping playback and restoring the cover and play button means the next tap on play
		// sets the path again and starts from the beginning.
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				mVideoView.stopPlayback();
				img_video.setVisibility(View.VISIBLE);
				img_play.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.video_play:
			// The play button toggles: pause shows the cover again, while start sets the path anew
			// each time and shows the spinner until onPrepared hides it.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				img_video.setVisibility(View.VISIBLE);
				img_play.setVisibility(View.VISIBLE);
			} else {
				mVideoView.setVideoPath(detailEntitieList.get(0).url);
				mVideoView.start();
				img_play.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_report:
			reportDialog.show();
			break;
		// A like is sent only if the post is not liked yet; the result is handled under
		// InteractionProtocol.SUCCESS or FAIL in mHandler.
		case R.id.ll_like:
			if (!CommonUtils.hasNetWork(this)) {
				ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
			} else {
				if (!mSquareHot.like) {
					new InteractionProtocol(userid, mSquareHot.type, 2, mSquareHot.id, mHandler).execute();
				} else {
					ToastUtils.showStringToast(this, getString(R.string.square_hot_is_like));
				}
			}
			break;
		case R.id.ll_chat:
			// isLoginRemind is checked first, so a logged-out user gets the login prompt instead
			// of the dialog.
			if (!isLoginRemind() && !mSquareChatDialog.isShowing())
				mSquareChatDialog.show();
			break;

		case R.id.ll_share:
			Intent shareIntent = new Intent(this, SquareShareActivity.class);
			shareIntent.putExtra("id", mSquareHot.id);
			shareIntent.putExtra("type", mSquareHot.type);
			shareIntent.putExtra("url", mSquareHot.getUrl());
			shareIntent.putExtra("CONTENT", mSquareHot.content);
			if (mSquareHot.getShareLogo() != null) {
				shareIntent.putExtra("LOGO_PATH", mSquareHot.getShareLogo());
			}
			startActivity(shareIntent);
			break;
		case R.id.img_vector:
            Intent intent = new Intent(this,FriendActivity.class);
            intent.putExtra("uid",mSquareHot.uid);
            startActivity(intent);
			break;
		// Opens the same viewer as the grid, with one-element lists and position 0.
		case R.id.one_pic:
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<String> listThumb = new ArrayList<String>();
			list.add(detailEntitieList.get(0).url);
			listThumb.add(detailEntitieList.get(0).thumb);
			Intent oneIntent = new Intent(context, ImageInfoActivity.class);
			ImageInfoEntity infoEntity = new ImageInfoEntity(list, listThumb, 0, mSquareHot.content, mSquareHot.id,
					mSquareHot.like_num, mSquareHot.like);
			oneIntent.putExtra("entity", infoEntity);
			startActivityForResult(oneIntent, 200);
			break;
		// The action value sent is 1 when not following and 2 when following; the new relation
		// arrives under AttendProtocol.SUCCESS.
		case R.id.img_forcus:
			if (!isLoginRemind()) {
				if (!CommonUtils.hasNetWork(this)) {
					ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
				} else {
					if (!is_focus) {
						new AttendProtocol(userid, mSquareHot.uid, 1, mHandler).execute();
					} else {
						new AttendProtocol(userid, mSquareHot.uid, 2, mHandler).execute();
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns the id of the last comment, e.g. "57" for a list ending in a comment with id 57, or
	 * "0" for a null or empty list, the same cursor as a first-page request.
	 */
	private String getMinid(List<SquareChat> list) {
		if (list != null && list.size() > 0)
			return list.get(list.size() - 1).id;
		else
			return "0";
	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// like succeeded
			case InteractionProtocol.SUCCESS:
				changeLikeView();
				break;

			// like failed
			case InteractionProtocol.FAIL:
				ToastUtils.showStringToast(SquareHotDetailActivity.this, getResources().getString(R.string.like_fail));
				break;

			// The first page replaces the list. If it is empty or shorter than limit, for example
			// 12 items against 20, paging stops and the footer is removed.
			case INIT_SUCCESS:
				mListChat = (List<SquareChat>) msg.obj;
				if (mListChat != null && mListChat.size() > 0) {
					mAdapter.reloadData(mListChat);
					mAdapter.notifyDataSetChanged();
					if (mListChat.size() < limit) {
						mListView.stopLoadMore();
						mListView.removeFootView();
					}
				} else {
					mListView.stopLoadMore();
					mListView.removeFootView();
				}
				break;

			case INIT_FAIL:
				ToastUtils.showStringToast(SquareHotDetailActivity.this, getResources().getString(R.string.square_list_fail));
				break;

			// addData returns the merged list, which becomes mListChat so the next cursor reads
			// its new last item. An empty page removes the footer and shows a toast; stopLoadMore
			// runs in both cases.
			case LOAD_SUCCESS:
				List<SquareChat> addList = (List<SquareChat>) msg.obj;
				if (addList != null && addList.size() > 0) {
					mListChat = mAdapter.addData(addList);
					mAdapter.notifyDataSetChanged();
					if (addList.size() < limit) {
						mListView.stopLoadMore();
						mListView.removeFootView();
					}
				} else {
					mListView.removeFootView();
					ToastUtils.showStringToast(SquareHotDetailActivity.this,
							getResources().getString(R.string.xlistview_load_nodata));
				}
				mListView.stopLoadMore();
				break;

			case LOAD_FAIL:
				mListView.stopLoadMore();
				ToastUtils.showStringToast(SquareHotDetailActivity.this,
						getResources().getString(R.string.square_list_fail));
				break;
			// Refresh accepts an empty list, clearing the comments, and treats only null as an
			// error. stopRefresh always runs so the pull header closes.
			case REFRESH_SUCCESS:
				mListChat = (List<SquareChat>) msg.obj;
				if (mListChat != null) {
					mAdapter.reloadData(mListChat);
					mAdapter.notifyDataSetChanged();
					if (mListChat.size() < limit) {
						mListView.stopLoadMore();
						mListView.removeFootView();
					}
				} else {
					ToastUtils.showStringToast(SquareHotDetailActivity.this,
							getResources().getString(R.string.xlistview_refresh_error));
				}
				mListView.stopRefresh();
				break;

			case REFRESH_FAIL:
				mListView.stopRefresh();
				ToastUtils.showStringToast(SquareHotDetailActivity.this,
						getResources().getString(R.string.xlistview_refresh_error));
				break;

			// comment sent
			case ChatProtocol.SUCCESS:
				// The count is bumped locally, then the first page is fetched again so the new
				// comment appears.
				mSquareHot.chat_num++;
				tv_chat_num.setText("" + mSquareHot.chat_num);
				refresh();
				break;

			// comment failed
			case ChatProtocol.FAIL:
				ToastUtils.showStringToast(SquareHotDetailActivity.this, getResources().getString(R.string.square_chat_fail));
				break;

			// follow state changed, obj holds the new relation
			case AttendProtocol.SUCCESS:
				// obj holds the new relation as an Integer. 1 or 3 count as following and store
				// the author locally with the current time; any other value removes the author
				// from the local store.
				int attend = (Integer) msg.obj;
				if (attend == 1 || attend == 3) {
					img_forcus.setImageResource(R.drawable.square_forcus);
					is_focus = true;
					SquareFriends squareFriends = new SquareFriends("0", mSquareHot.uid, mSquareHot.name,
							mSquareHot.img_vector, DateUtil.getStringByMills(System.currentTimeMillis()), attend);
					SquareFriendsDao.addSquareFriends(squareFriends);
				} else {
					is_focus = false;
					img_forcus.setImageResource(R.drawable.square_no_forcus);
					SquareFriendsDao.delete(mSquareHot.uid);
				}
				break;

			// report sent
			case ReportProtocol.SUCCESS:
				ToastUtils.showStringToast(SquareHotDetailActivity.this,
						getResources().getString(R.string.publish_report_success));
				break;

			// report failed
			case ReportProtocol.FAIL:
				ToastUtils.showStringToast(SquareHotDetailActivity.this,
						getResources().getString(R.string.publish_report_fail));
				break;
			}
		}
	};

	/**
	 * Returns true when the login prompt was shown, so callers act only on false.
	 */
	private boolean isLoginRemind() {
		if (!UserDao.isLogin()) {
			DialogUtils.loginRemind(this, 6);
			return true;
		} else
			return false;
	}

	/**
	 * Always fetches the first page with cursor "0"; used for pull-to-refresh and after a comment
	 * is sent.
	 */
	private void refresh() {
		if (!CommonUtils.hasNetWork(this)) {
			mListView.stopRefresh();
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		} else {
			new GetChatProtocol(mSquareHot.type, limit, mSquareHot.id, "0", new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					boolean res = false;
					switch (msg.what) {
					case 200:
						msg.what = REFRESH_SUCCESS;
						mHandler.sendMessage(msg);
						break;

					case 201:
						msg.what = REFRESH_FAIL;
						mHandler.sendMessage(msg);
						res = true;
						break;
					}
					return res;
				}
			}).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode, not requestCode, against ImageInfoActivity.REQUEST. changeLikeView is
		// called only when the returned like flag differs from the stored one.
		if (resultCode == ImageInfoActivity.REQUEST) {
			Bundle bundle = data.getBundleExtra("data");
			boolean like = bundle.getBoolean("like");
			if (like != mSquareHot.like) {
				changeLikeView();
			}
		}
	}

	/**
	 * Only moves to the liked state. The text shows like_num + 1 before the field is incremented,
	 * so both agree: 4 shows as 5 and the field becomes 5. The flag is saved in "hot_like" under
	 * userid + id + "is_like", written synchronously by commit.
	 */
	private void changeLikeView() {
		img_like.setImageResource(R.drawable.square_like_select);
		tv_like_num.setText("" + (mSquareHot.like_num + 1));
		mSquareHot.like = true;
		mSquareHot.like_num++;
		SharedPreferences.Editor editor = getSharedPreferences("hot_like", Context.MODE_PRIVATE).edit();
		editor.putBoolean(userid + mSquareHot.id + "is_like", true);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Stops playback so the player does not keep running after the screen is gone.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		if (reportDialog != null) {
			reportDialog.disMiss();
		}
		if (mHandler != null) {
			// Drops pending messages so protocol results that arrive late do not update views of a
			// destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
