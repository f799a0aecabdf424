/*
 * Lets the user share a trip as a webpage to WeChat (chat or timeline) or to Weibo. onCreate reads
 * the URL, name, id, thumbnail and URL-decoded description from the intent. A tap stores shareType
 * (1 chat, 2 timeline, 3 Weibo), reports the action through ActionShareProtocol to mHandler, and
 * finishes the activity. When that report succeeds, mHandler calls intoShare with msg.arg1.
 * intoShare checks that the target client is installed, then builds and sends the share on a new
 * thread. The WeChat path reads the shareType field to pick the scene.
 */
package com.belroria.carinternet.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;
import com.belroria.zijiayou.protocol.ActionShareProtocol;
import com.belroria.zijiayou.util.BitmapUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DriveTravelShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
	
	private final static String TAG = "DriveTravelShareActivity";
	
	private int shareType;
	private String url;
	private String userid;
	private String share_title;
	private IWXAPI mWXShareAPI;
	private IWeiboShareAPI mWeiboShareAPI;
	private String name; // 行程名称
	private String content;//行程介绍
	private String thumb;
	private String zjyid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_travel_share);
		
		LinearLayout layout_top = (LinearLayout) this.findViewById(R.id.layout_top);
		TextView iv_share = (TextView) this.findViewById(R.id.tv_timeLine);
		TextView iv_friend = (TextView) this.findViewById(R.id.tv_friend);
		TextView tv_sina = (TextView) findViewById(R.id.tv_sina);
		TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);
		
		layout_top.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_friend.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		tv_cancleshare.setOnClickListener(this);
		// The user id is turned into a string for the protocol call.
		userid = UserDao.getUser().userid+"";
		share_title = ShareUtil.getShareTitle(6);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		zjyid = getIntent().getStringExtra("zjyid");
		thumb = getIntent().getStringExtra("thumb");
		try {
			// If UTF-8 is reported as unsupported, the exception is only printed and content stays
			// null.
			content = URLDecoder.decode(getIntent().getStringExtra("content"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses the API instances kept in static fields on Deeper rather than creating new ones.
		mWXShareAPI = Deeper.mWXShareAPI;
		mWeiboShareAPI = Deeper.mWeiboShareAPI;
	}
	
	@Override
	public void onClick(View view) {
		// The cancel button, the top layout and any other view fall through to default, so they
		// only close the screen.
		switch (view.getId()) {
		case R.id.tv_friend:
			shareType = 1;
			new ActionShareProtocol(userid, zjyid, shareType, mHandler).execute();
			break;

		case R.id.tv_timeLine:
			shareType = 2;
			new ActionShareProtocol(userid, zjyid, shareType, mHandler).execute();
			break;
		case R.id.tv_sina:
			shareType = 3;
			new ActionShareProtocol(userid, zjyid, shareType, mHandler).execute();
			break;
		default:
			break;
		}
		finish();
	}
	/**
	 * sharemedia comes from the server reply's arg1, not from shareType. 1 and 2 share the WeChat
	 * branch and 3 is Weibo; other values are only logged, showing the stored shareType.
	 */
	private void intoShare(int sharemedia) {
		switch (sharemedia) {
		case 1:
		case 2:
			if (!mWXShareAPI.isWXAppInstalled()) {
				Toast.makeText(this.getApplicationContext(), "\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff0c\u8bf7\u5148\u4e0b\u8f7d\u5b89\u88c5\u5ba2\u6237\u7aef\u3002", Toast.LENGTH_LONG).show();
			} else {
				// The thumbnail may be downloaded, so the share is built off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						shareActionUrl();
					}
				}).start();
			}
			break;

		case 3:
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
				Toast.makeText(this.getApplicationContext(), "\u60a8\u672a\u5b89\u88c5\u5fae\u535a\u5ba2\u6237\u7aef\uff0c\u8bf7\u5148\u4e0b\u8f7d\u5b89\u88c5\u5ba2\u6237\u7aef\u3002", Toast.LENGTH_LONG).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendActionUrl();
					}
				}).start();
			}
			
			break;
			
		default:
			MyLog.d(TAG, "shareType \u662f \u975e\u6cd5\u503c\uff1a"+shareType);
			break;
		}
	}
	
	
	// 微信分享
		private void shareActionUrl() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = ShareUtil.remakeShareTitle(share_title, name);
			msg.mediaObject = webpage;
			msg.description = content;

			Bitmap thumbBmp = null;
			// A null or empty thumb, or one that can't be loaded, falls back to the bundled drawable.
			if(!StringUtils.isEmpty(thumb)){
				thumbBmp = BitmapUtil.createBitmapThumbnail_WX(BitmapUtils.getBitmapFromUrl(thumb));
			}
			if(thumbBmp == null){
				thumbBmp = BitmapUtil.createBitmapThumbnail_WX(BitmapFactory.decodeResource(getResources(), R.drawable.act_bgimage2x));
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Only 1 and 2 set a scene; any other shareType leaves the request's default scene.
			switch (shareType) {
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case 2:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;

			default:
				break;
			}
			mWXShareAPI.sendReq(req);
		}
		
	/**
	 * Appends the current millisecond time to the type, so "webpage" at 12345 ms gives
	 * "webpage12345"; a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// 新浪分享
	private void sendActionUrl() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		weiboMessage.mediaObject = getWebpageObj();
		weiboMessage.textObject = getTextObj(content);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The Weibo request uses the bare millisecond time as its transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);// 分享
		finish();
	}
	
	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	
	/**
	 * Builds the Weibo webpage object with a fresh GUID as its identity. It takes its thumbnail
	 * the same way as the WeChat path, falling back to the bundled drawable.
	 */
	public BaseMediaObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = ShareUtil.remakeShareTitle(share_title, name);
		mediaObject.description = content;
		Bitmap thumbBmp = null;
		if(!StringUtils.isEmpty(thumb)){
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(BitmapUtils.getBitmapFromUrl(thumb));
		}
		if(thumbBmp == null){
			thumbBmp = BitmapUtil.createBitmapThumbnail_WX(BitmapFactory.decodeResource(getResources(), R.drawable.act_bgimage2x));
		}
		mediaObject.setThumbImage(thumbBmp);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = content;
		return mediaObject;
	}
	
	/**
	 * Created during construction, so it runs on the main thread. intoShare is therefore called
	 * there and starts the worker thread itself.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ProtocolConstant.ActionShare_SUCCESS:
				int sharemedia = msg.arg1;
				intoShare(sharemedia);
				break;
				
			case ProtocolConstant.ActionShare_FAILURE:
				String errMsg = (String) msg.obj;
				// The failure text in msg.obj is shown as is, through the application context.
				ToastUtils.showStringToast(getApplication(), errMsg);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Adds nothing beyond the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
