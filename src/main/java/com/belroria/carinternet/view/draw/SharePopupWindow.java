/*
 * Runs a popup where the user picks a photo or video live-share mode, then a target (WeChat chat,
 * WeChat moments, Sina Weibo or cloud), and carries that choice through a chain of server
 * requests. A target tap calls touchShare. Its server-URL reply leads to clickToShare, whose
 * road-share success leads to GetShareUrlProtocol. That success sends the link through the chosen
 * SDK and swaps this popup for a SharingPopupWindow. The anonymous handler receives every protocol
 * reply, while ShareMainHandler, also handed to the application object, switches into and out of
 * sharing. Steps pass state through fields and the "VPCA" preference keys share_type, action and
 * currentTime; the mode click sets the title and stored mode that later steps read.
 */
package com.belroria.carinternet.view.draw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.protocol.GetShareUrlProtocol;
import com.belroria.carinternet.protocol.ShareRoadProtocol;
import com.belroria.carinternet.protocol.ShareVideoFlowProtocol;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class SharePopupWindow extends PopupWindow implements OnClickListener {

	public static final String SHARE_MODE_PHOTO = "photo";
	public static final String SHARE_MODE_VIDEO = "video";
	
	/**
	 * Created on each CHANGED_SHARE and dismissed on EXIT_SHARING_WINDOW; it is given the handler
	 * below, so its exit message comes back to this class.
	 */
	private SharingPopupWindow sharingPopupWindow;

	private Activity mContext;
	/**
	 * Taken from SystemClock.elapsedRealtime, so it counts time since boot, not wall-clock time;
	 * also stored under currentTime.
	 */
	public long curTime; // 点击分享要记录时间
	private View mMenuView;
	private CarApplication appl;
	private Handler uiHandler;
	/**
	 * Row of target buttons; hidden while a request is in flight and shown again on each failure
	 * or completion so the user can pick again.
	 */
	private LinearLayout ll_share;
	private ImageView shareVideo, sharePhoto;
	/** 分享的模式 视频视频播放BTN还是拍照照片BTN */
	private int shareCondition = 0; // 0=关闭 1=开启视频 2=开启照片
	/**
	 * Passed to SharingPopupWindow to say which mode is live; null until a mode button is clicked.
	 */
	private String shareWhich; // 识别分享类型
	private String share_title, share_content;
	private TextView tv_share_wechat, tv_share_friends, tv_microblog, tv_cloud, tv_share;
	private View mVideoView;
	private Bundle bundle;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private int share_type; // 0 微信好友分享 1 微信朋友圈分享 2新浪微博 3云端
	public static final int SHARED = 4352;// 分享中
	public static final int CHANGED_SHARE = 4353;// 切换到分享状态
	public static final int CANCELLED_SHARE = 4354;// 取消分享
	private String shareUrl;
	private static final String TAG = "SharePopupWindow";
	private static final String OBDID_NOT_MATCH = "ObdId not match!";
	private static final String CAMERA_NOT_EXIST = "Camera not exist!";
	private static final String IS_SHARING = "The Share is running!";
	/** UI更改 **/
	public static final int UI_CHANGE = 800;
	/**
	 * Upload address from GetServerUrlProtocol, forwarded as uploadUrl in the share-URL request.
	 */
	private String UploadUrl;

	/** 新浪微博 **/
	private IWeiboShareAPI mWeiboShareAPI;
	/** 微信 **/
	private IWXAPI mWXShareAPI;

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Activity context, View mVideoView, Handler uiHandler, Bundle bundle) {
		super(context);
		mContext = context;
		this.mVideoView = mVideoView;
		this.uiHandler = uiHandler;
		this.bundle = bundle;
		// The cast requires the hosting Activity's application to be a CarApplication, which holds
		// the share state set in clickToShare.
		appl = (CarApplication) mContext.getApplication();

		share_content = mContext.getResources().getString(R.string.share_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.lyaout_share_popwindow, null);
		ll_share = (LinearLayout) mMenuView.findViewById(R.id.ll_share_wexin);
		shareVideo = (ImageView) mMenuView.findViewById(R.id.share_video_way);
		sharePhoto = (ImageView) mMenuView.findViewById(R.id.share_photo_way);
		tv_share_wechat = (TextView) mMenuView.findViewById(R.id.tv_share_wechat);
		tv_share_friends = (TextView) mMenuView.findViewById(R.id.tv_share_wechatmoments);
		tv_microblog = (TextView) mMenuView.findViewById(R.id.tv_sina);
		tv_share = (TextView) mMenuView.findViewById(R.id.tv_share);
		tv_cloud = (TextView) mMenuView.findViewById(R.id.tv_cloud);
		tv_share.setText("『屌丝模式』实时分享图片将使用" + Deeper.applicationName + "设备网络流量，每10秒钟上传新的图片，单次分享图片最长持续10分钟\n");
		
		// Mode and action are kept here so the reply handlers can read them after the async calls
		// return; the values outlive this popup.
		sharedPreferences = mContext.getSharedPreferences("VPCA", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		shareVideo.setOnClickListener(this);
		sharePhoto.setOnClickListener(this);
		tv_share_wechat.setOnClickListener(this);
		tv_share_friends.setOnClickListener(this);
		tv_microblog.setOnClickListener(this);
		tv_cloud.setOnClickListener(this);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Not focusable, so the window does not take key focus from the Activity beneath.
		this.setFocusable(false);
		this.setAnimationStyle(R.style.anim_window_bottom);
		// Full-screen translucent black backdrop behind the menu.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// Assigned here; the handler field already exists because field initialisers run before
		// this constructor body.
		shareHandler = new ShareMainHandler();
		mWXShareAPI = Deeper.mWXShareAPI;
		mWeiboShareAPI = Deeper.mWeiboShareAPI;
	}

	@Override
	public void onClick(View v) {
		tv_share.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.tv_share_wechat:
			touchShare(0);
			break;

		case R.id.tv_share_wechatmoments:
			touchShare(1);
			break;

		case R.id.tv_sina:
			touchShare(2);
			break;

		case R.id.tv_cloud:
			touchShare(3);
			break;

		case R.id.share_photo_way:
			// Clicking the mode that is already active does nothing, so text, icons and the stored
			// type change only on a real switch.
			if (shareCondition != 2) {
				tv_share.setText("『屌丝模式』实时分享图片将使用" + Deeper.applicationName + "设备网络流量，每10秒钟上传新的图片，单次分享图片最长持续10分钟");
				sharePhoto.setImageResource(R.drawable.share_photo_way_pressed);
				shareVideo.setImageResource(R.drawable.share_video_way);
				ll_share.setVisibility(View.VISIBLE);
				shareCondition = 2;
				shareWhich = SHARE_MODE_PHOTO;
				// Photo mode is stored as 1 and video as 2; these are later read to choose the
				// server type and whether to close live video.
				editor.putInt("share_type", 1);// 土豪模式分享 为2 屌丝模式分享 为1
				editor.commit();
				share_title = ShareUtil.getShareTitle(4);
			}
			break;

		case R.id.share_video_way:
			if (shareCondition != 1) {
				tv_share.setText("『土豪模式』实时分享视频将大量使用" + Deeper.applicationName + "设备网络流量，单次直播最长持续5分钟");
				shareVideo.setImageResource(R.drawable.share_video_way_pressed);
				sharePhoto.setImageResource(R.drawable.share_photo_way);
				ll_share.setVisibility(View.VISIBLE);
				shareCondition = 1;
				shareWhich = SHARE_MODE_VIDEO;
				editor.putInt("share_type", 2);// 土豪模式分享 为2 屌丝模式分享 为1
				editor.commit();
				share_title = ShareUtil.getShareTitle(5);
			}
			break;

		default:
			break;
		}
	}
	
   /**
    * Records the target and hides the buttons, then starts the chain by asking for an upload URL;
    * the reply comes back to handler as MSG_REQUEST_SUCCESS or MSG_REQUEST_FAIL.
    */
   private void touchShare(int type) {
	   share_type = type;
	   ToastUtils.showStringToast(mContext, 3000, "正在请求分享，请稍候");
	   ll_share.setVisibility(View.GONE);
	   new GetServerUrlProtocol(7, handler).execute();
   }

	/**
	 * 微信朋友分享
	 */
	private void wechatShare() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = ShareUtil.remakeShareTitle(share_title, share_content);
		msg.description = ShareUtil.remakeShareRemark(share_title, share_content);
		// The latest finished picture is the thumbnail only when its path is non-null, non-empty
		// and the file exists; otherwise the app icon is used.
		String img = SynchronPicDao.getInstance().getCurrentLocusLastDonePic();
		Bitmap thumbBmp;
		if (img != null && img.length() > 0 && FileUtils.isExist(img)) {
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(img);
		} else {
			thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		}
		msg.setThumbImage(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Called only for types 0 and 1: 0 goes to a chat session, 1 to the moments timeline.
		if (share_type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		mWXShareAPI.sendReq(req);
	}
	
	/**
	 * Sets action to share before the road-share request so SHARE_ROAD_SUCCESS goes on, and gives
	 * shareHandler to the application so code holding it can post CHANGED_SHARE or
	 * CANCELLED_SHARE.
	 */
	private void clickToShare() {
		curTime = SystemClock.elapsedRealtime();
		editor.putLong("currentTime", curTime);
		editor.putString("action", "share");
		editor.commit();
		
		appl.setShare_type(share_type);
		appl.setShare_wechat(SHARED);
		appl.setShareMainHandler(shareHandler);
		// Second argument 1 starts a share, while CANCELLED_SHARE sends 2; the third is the stored
		// mode, or 0 if no mode was ever chosen.
		new ShareRoadProtocol(UserDao.getUser().obdid, 1, sharedPreferences.getInt("share_type", 0), handler).execute();
	}
	
	/**
	 * Switches the UI between choosing a share and an active share.
	 */
	public final class ShareMainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGED_SHARE) {
				SharePopupWindow.this.dismiss();
				sharingPopupWindow = new SharingPopupWindow(mContext, shareWhich, handler, false);
				// Anchored below the video view given to the constructor.
				sharingPopupWindow.showAsDropDown(mVideoView);
				msg.what = UI_CHANGE;
				msg.obj = "share_start";
				// Called directly rather than posted, so the main UI code runs now on this thread
				// with this same reused Message.
				uiHandler.handleMessage(msg); // 主界面UI处理
				// In video mode the live-video screen's handler, if one is registered, is told to
				// close its stream.
				if (sharedPreferences.getInt("share_type", 0) == 2) {
					Handler handlerShareRoad = appl.getVideoLiveHandler();
					if (handlerShareRoad != null) {
						handlerShareRoad.sendEmptyMessage(VideoLiveActivity.STATUS_CLOSE_REQ);
					}
				}
			} else if (msg.what == CANCELLED_SHARE) {
				// no_share makes the SHARE_ROAD_SUCCESS from the stop request below restore the
				// buttons instead of starting a share.
				editor.putString("action", "no_share");
				editor.commit();
				
				msg.what = UI_CHANGE;
				msg.obj = "share_cancel";
				uiHandler.handleMessage(msg);
				new ShareRoadProtocol(UserDao.getUser().obdid, 2, sharedPreferences.getInt("share_type", 0), handler).execute();

			}
		}
	}

	/**
	 * Single place that every protocol reply and the sharing window's exit arrive at, so each step
	 * of the chain continues from here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetServerUrlProtocol.MSG_REQUEST_FAIL: {
				ToastUtils.showStringToast(mContext, "获取路况分享url失败");
				ll_share.setVisibility(View.VISIBLE);
				break;
			}
			
			case ShareRoadProtocol.SHARE_ROAD_SUCCESS: {
				if (sharedPreferences.getString("action", "none").equals("share")) {
					int shareType = 0;
					// Maps the stored mode to the server type: photo (1) sends 1 and video (2)
					// sends 0, so stored 2 gives type 0.
					if (sharedPreferences.getInt("share_type", 0) == 1) {
						shareType = 1;
					} else if (sharedPreferences.getInt("share_type", 0) == 2) {
						shareType = 0;
					}
					// This local shadows the bundle field; it is the protocol reply carrying
					// liveurl and shareid.
					Bundle bundle = (Bundle) msg.obj;
					String liveurl = bundle.getString("liveurl");
					Bundle data = new Bundle();
					data.putString("uploadUrl", UploadUrl);
					data.putString("userid", String.valueOf(UserDao.getUser().userid));
					data.putString("plate_no", UserDao.getUser().carnumber);
					data.putString("shareid", bundle.getString("shareid"));
					data.putString("remark", share_content);
					data.putString("liveurl", liveurl);
					data.putString("title", share_title);
					data.putInt("type", shareType);
					
					if (shareCondition == 1) { //视频模式才发上传影像包的请求
						// liveurl arrives Base64-encoded; the decoded text is the address the
						// video-flow requests use.
						String res = new String(Base64.decode(liveurl, Base64.DEFAULT));
						// Three identical requests are fired without waiting for any reply.
						for (int i = 0; i < 3; i++) {
							new ShareVideoFlowProtocol(res).execute();
						}
					}
					// 获取路况分享URL
					new GetShareUrlProtocol(data, handler).execute();
				} else if (sharedPreferences.getString("action", "none").equals("cancel_share")) {

				
				} else if (sharedPreferences.getString("action", "none").equals("no_share")) {
					// 取消分享，通知UI
					msg.what = UI_CHANGE;
					msg.obj = "cancel_visible";
					uiHandler.handleMessage(msg);
					ll_share.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			case ShareRoadProtocol.SHARE_ROAD_WRONG: {
				ll_share.setVisibility(View.VISIBLE);
				// Server error text is matched exactly; text that matches none of them shows no
				// toast, but the buttons are still restored.
				if (msg.obj.toString().equals(OBDID_NOT_MATCH)) {
					ToastUtils.showStringToast(mContext, "obd不匹配");
				} else if (msg.obj.toString().equals(CAMERA_NOT_EXIST)) {
					ToastUtils.showStringToast(mContext, "摄像头不存在");
				} else if (msg.obj.toString().equals(IS_SHARING)) {
					ToastUtils.showStringToast(mContext, "正在分享中");
				}
				break;
			}

			case ShareRoadProtocol.SHARE_ROAD_FAIL: {
				ToastUtils.showStringToast(mContext, "获取路况分享url失败");
				ll_share.setVisibility(View.VISIBLE);
				break;
			}
			
			case GetShareUrlProtocol.GET_SHARE_URL_SUCCESS: {
				shareUrl = msg.obj.toString();
				ll_share.setVisibility(View.VISIBLE);
				// Queued, so the popup swap runs after this case has sent the SDK message.
				shareHandler.sendEmptyMessage(CHANGED_SHARE);
				if (share_type == 0 || share_type == 1) {
					wechatShare();
				} else if (share_type == 2) {
					sendWebPageMessage();
				} else if (share_type == 3) {
					// The cloud target makes no further call; only the toast is shown.
					ToastUtils.showStringToast(mContext, "成功分享到云端。");
				}
				break;
			}
			
			case GetShareUrlProtocol.GET_SHARE_URL_FAIL: {
				ToastUtils.showStringToast(mContext, "获取路况分享url失败");
				ll_share.setVisibility(View.VISIBLE);
				break;
			}
			
			case SharingPopupWindow.EXIT_SHARING_WINDOW: {				
				// sharingPopupWindow is assigned in CHANGED_SHARE, which must have run before this
				// message arrives.
				sharingPopupWindow.dismiss();
				msg.what = UI_CHANGE;
				msg.obj = "share_finish";
				uiHandler.handleMessage(msg); // 主界面UI处理
				ll_share.setVisibility(View.VISIBLE);
				break;
			}
				
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS: {
				// Only this reply carries the chain on into clickToShare.
				UploadUrl = msg.obj.toString();
				clickToShare();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Declared after handler but assigned in the constructor.
	 */
	private ShareMainHandler shareHandler;

	/**
	 * 新浪微博分享
	 */
	private void sendWebPageMessage() {
		WeiboMultiMessage weibo_message = new WeiboMultiMessage();
		weibo_message.mediaObject = getWebpageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weibo_message;
		// Uses the Weibo API instance taken from Deeper in the constructor.
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Builds the Weibo card the same way wechatShare builds its message, with the same title,
	 * remark and thumbnail rule and shareUrl as the link.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies the object on each call.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = ShareUtil.remakeShareTitle(share_title, share_content);
		mediaObject.description = ShareUtil.remakeShareRemark(share_title, share_content);
		String img = SynchronPicDao.getInstance().getCurrentLocusLastDonePic();
		Bitmap thumbBmp;
		if (img != null && img.length() > 0 && FileUtils.isExist(img)) {
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(img);
		} else {
			thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		}
		mediaObject.setThumbImage(thumbBmp);

		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = share_content;
		return mediaObject;
	}

}
