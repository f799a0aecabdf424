/*
 * Shares a trip's images to WeChat, Weibo or a cloud page in one of two modes, chosen by the
 * boolean "position" extra stored in type. When type is false, one local image at the "url" extra
 * is sent directly as an image message. When type is true, images listed in ";"-separated extras
 * are uploaded together with trip and user fields to an address obtained from
 * GetServerUrlProtocol. The server's returned page URL is then shared as a web page, or for the
 * cloud target only confirmed with a toast. Control runs onClick, intoShare, then
 * GetServerUrlProtocol posting to handler, shareLocus, getParams_2, an HTTP POST, and finally
 * shareWebPage or sendWebPageMessage. progressDialog is shown on every click and dismissed on each
 * failure path and in onStop.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TrajectoryShareActivity extends BaseActivityMonitorService implements View.OnClickListener {
	private static final String TAG = "TrajectoryShareActivity";
	private static final int THUMB_SIZE = 150;
	private IWXAPI mWXShareAPI;
	private IWeiboShareAPI mWeiboShareAPI;

	//分享的图片地址,轨迹ID；
	private String path;
	/**
	 * Read only in list mode and sent to the server as "lid".
	 */
	private String l_id;
	private String title;
	private String content;
	/**
	 * Defaults to 1 when the "mid" extra is absent and is sent unchanged as the "mid" parameter.
	 */
	private int mid = 1;
	//上传图片地址
	private String uploadUrl;
	/**
	 * Stays null unless imgNum is positive and matches both split arrays, and intoShare treats
	 * null as no images.
	 */
	private ArrayList<ImgInfo> resourceArrayList;
	//分享类型，0为朋友，1为朋友圈，2为新浪微博，3为云端
	private int shareType;
	/**
	 * Filled from the upload response's "url" before shareWebPage or sendWebPageMessage reads it.
	 */
	private String webPageUrl;
	//true为有云端，false没有
	private boolean type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.layout_top);

		TextView iv_share = (TextView) findViewById(R.id.tv_timeLine);
		TextView iv_friend = (TextView) findViewById(R.id.tv_friend);
		TextView tv_sina = (TextView) findViewById(R.id.tv_sina);
		TextView tv_cloud = (TextView) findViewById(R.id.tv_cloud);
		TextView tv_cancleshare = (TextView) findViewById(R.id.tv_cancleshare);

		// A missing "position" extra counts as true, so list mode with the cloud button is the
		// default.
		type = getIntent().getBooleanExtra("position", true);
		title = ShareUtil.getShareTitle(1);
		content = getIntent().getStringExtra("content");

		mid = getIntent().getIntExtra("mid", 1);
		if (content == null) {
			content = "";
		}
		if (type) {
			tv_cloud.setVisibility(View.VISIBLE);
			// imgNum defaults to 0, which skips building the list and leaves resourceArrayList
			// null.
			int num = getIntent().getIntExtra("imgNum", 0);
			if (num > 0) {
				String imgTime = getIntent().getStringExtra("imgTime");
				String imgPath = getIntent().getStringExtra("imgPath");
				// For example, imgNum 2, imgTime "1000;2000" and imgPath "/a.jpg;/b.jpg" give two
				// ImgInfo entries pairing 1000 with "/a.jpg" and 2000 with "/b.jpg". Each time
				// piece must parse as a long, or Long.valueOf throws.
				String[] imgTimeArray = imgTime.split(";");
				String[] imgPathArray = imgPath.split(";");
				if (num == imgTimeArray.length && num == imgPathArray.length) {
					resourceArrayList = new ArrayList<ImgInfo>();
					for (int i = 0; i < num; i++) {
						ImgInfo img = new ImgInfo();
						img.imgae_time = Long.valueOf(imgTimeArray[i]);
						img.img_filepath = imgPathArray[i];
						resourceArrayList.add(img);
					}
				} else {
					MyLog.e(TAG, "resourceArrayList.size() = " + "数据异常");
				}
			}

		} else {
			tv_cloud.setVisibility(View.GONE);
			// path is set only in single-image mode, and shareImage and sendImageMessage both read
			// it.
			path = getIntent().getStringExtra("url");
		}
		if (type) {
			l_id = getIntent().getStringExtra("l_id");
		}
		mWXShareAPI = Deeper.mWXShareAPI;
		mWeiboShareAPI = Deeper.mWeiboShareAPI;

		bgLayout.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_friend.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		tv_cloud.setOnClickListener(this);
		tv_cancleshare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is shown before the switch, so even the background and cancel clicks show it
		// just before finish.
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		switch (v.getId()) {
		case R.id.layout_top:
			finish();
			break;
		case R.id.tv_friend:
			shareType = SNSManager.SHARE_TYPE_WX_FRIENDS;
			intoShare();
			break;
		case R.id.tv_timeLine:
			shareType = SNSManager.SHARE_TYPE_WX_TIMELINE;
			intoShare();
			break;
		case R.id.tv_sina:
			shareType = SNSManager.SHARE_TYPE_WB;
			intoShare();
			break;
		case R.id.tv_cloud:
			shareType = SNSManager.SHARE_TYPE_CLOUD;
			intoShare();
			break;
		case R.id.tv_cancleshare:
			finish();
			break;
		}
	}

	/**
	 * In list mode every target, including the cloud, first asks for a server address, and
	 * shareType is read later in shareLocus. In single mode anything that is not WeChat goes to
	 * Weibo, and the cloud button is hidden there.
	 */
	private void intoShare() {
		if (type) {
			if (resourceArrayList == null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showStringToast(this, "图片不存在");
				return;
			}
			// The protocol reports back only through messages to handler, so nothing further
			// happens here.
			new GetServerUrlProtocol(3,handler).execute();
		} else {
			if (shareType == SNSManager.SHARE_TYPE_WX_FRIENDS || shareType == SNSManager.SHARE_TYPE_WX_TIMELINE) {
				if (mWXShareAPI.isWXAppInstalled()) {
					shareImage();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(Deeper.context, "您未安装微信客户端，请先下载安装客户端。",
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (mWeiboShareAPI.isWeiboAppInstalled()) {
					sendImageMessage();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(Deeper.context, "您未安装微博客户端，请先下载安装客户端。",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The existence check runs first, so a missing file closes the page with a toast instead of
	 * sending a request. The image is passed by path, and the thumbnail is built from the same
	 * path.
	 */
	private void shareImage() {
		File file = new File(path);
		if (!file.exists()) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ToastUtils.showStringToast(this, "图片不存在");
			finish();
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		//设置图片到地址
		imgObj.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = BitmapUtil.createBitmapThumbnail_WX(path);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		switch (shareType) {
		case SNSManager.SHARE_TYPE_WX_FRIENDS:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case SNSManager.SHARE_TYPE_WX_TIMELINE:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		mWXShareAPI.sendReq(req);
		finish();
	}

	/**
	 * The thumbnail comes from the first list entry, which always exists here because the list is
	 * built only when imgNum is positive and matches the split counts.
	 */
	private void shareWebPage() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webPageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = ShareUtil.remakeShareTitle(title, content);
		msg.description = ShareUtil.remakeShareRemark(title, content);
		Bitmap thumbBmp = BitmapUtil.createBitmapThumbnail_WX(resourceArrayList.get(0).img_filepath);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		switch (shareType) {
		case SNSManager.SHARE_TYPE_WX_FRIENDS:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case SNSManager.SHARE_TYPE_WX_TIMELINE:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		mWXShareAPI.sendReq(req);
		finish();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 创建文本消息对象。
	 *
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String str) {
		TextObject textObject = new TextObject();
		textObject.text = str;
		return textObject;
	}

	/**
	 * Same existence check as shareImage, after which getImageObj decodes the file at path into a
	 * bitmap for Weibo.
	 */
	private void sendImageMessage() {
		File file = new File(path);
		if (!file.exists()) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ToastUtils.showStringToast(this, "图片不存在");
			finish();
			return;
		}
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();

		weiboMessage.mediaObject = getImageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
		finish();
	}

	/**
	 * Sends a multi-message pairing the web-page card from getWebpageObj with content as a text
	 * object, then closes the page.
	 */
	private void sendWebPageMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = getWebpageObj();
		weiboMessage.textObject = getTextObj(content);
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
		finish();
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 *
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each card gets a fresh GUID as its identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = ShareUtil.remakeShareTitle(title, content);
		mediaObject.description = ShareUtil.remakeShareRemark(title, content);
		// 用第一张图片设置缩略图
		Bitmap thumbBmp = BitmapFactory.decodeFile(resourceArrayList.get(0).img_filepath);

		mediaObject.setThumbImage(thumbBmp);
		mediaObject.actionUrl = webPageUrl;
		mediaObject.defaultText = content;
		return mediaObject;
	}

	/**
	 * 创建图片消息对象。
	 *
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 获取上传地址的结果：9000开始，9200成功，-1失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// START only relabels and reshows the dialog. SUCCESS keeps the address in uploadUrl
			// and then calls shareLocus, which needs it as the POST target.
			switch (msg.what) {
			case GetServerUrlProtocol.MSG_REQUEST_START:
				progressDialog.setMessage("正在生成分享地址...");
				progressDialog.show();
				break;
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
				uploadUrl = (String) msg.obj;
				shareLocus();
				break;
			case GetServerUrlProtocol.MSG_REQUEST_FAIL:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showStringToast(getApplicationContext(), "网络请求失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the upload built by getParams_2 to uploadUrl. A null parameter set stops with a toast
	 * before any request is made. On a "result" of 0 the returned "url" becomes webPageUrl and the
	 * share is dispatched by shareType, while the cloud target only shows a toast because the
	 * upload itself is the cloud share.
	 */
	private void shareLocus() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		RequestParams params = getParams_2();
		if (params == null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ToastUtils.showStringToast(getApplicationContext(), "分享地址生成失败");
			return;
		}
		httpClient.post(this, uploadUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The dialog is dismissed before parsing, so a JSONException is only
						// logged and leaves no dialog up. The not-installed toasts on this path do
						// not close the page.
						try {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							int code = response.getInt("result");
							if(code==0){
								webPageUrl = response.getString("url");
								if (shareType == SNSManager.SHARE_TYPE_WX_FRIENDS || shareType == SNSManager.SHARE_TYPE_WX_TIMELINE) {
									if (mWXShareAPI.isWXAppInstalled()) {
										shareWebPage();
									} else {
										Toast.makeText(
												Deeper.context,
												"您未安装微信客户端，请先下载安装客户端。",
												Toast.LENGTH_LONG).show();
									}
								} else if (shareType == SNSManager.SHARE_TYPE_WB) {
									if (mWeiboShareAPI.isWeiboAppInstalled()) {
										sendWebPageMessage();
									} else {
										Toast.makeText(
												Deeper.context,
												"您未安装微博客户端，请先下载安装客户端。",
												Toast.LENGTH_LONG).show();
									}
								}else if(shareType==SNSManager.SHARE_TYPE_CLOUD){
									ToastUtils.showStringToast(getApplicationContext(),"成功分享到云端。");
								}
							}else{
								ToastUtils.showStringToast(getApplicationContext(), "分享地址生成失败");
							}

						} catch (JSONException e) {
							MyLog.printStackTrace(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ToastUtils.showStringToast(getApplicationContext(), "分享地址生成失败");
					}
				});
	}

	/**
	 * Builds the multipart body: user id and plate number from UserDao, title, content as
	 * "remark", the trip id, mid, the fixed cid 1 and dateflag 0, the default music when one
	 * exists, then each image file with its MD5 and capture time.
	 */
	private RequestParams getParams_2() {
		RequestParams params = new RequestParams();
		String userId = UserDao.getUser().userid + "";
		params.put("http.protocol.allow-circular-redirects", false);
		params.put("userid", userId);
		params.put("plate_no", UserDao.getUser().carnumber);
		params.put("title", title);
		params.put("remark", content);
		params.put("token", "token");
		params.put("lid", l_id);
		params.put("cid", 1);
		params.put("mid", mid);
		params.put("dateflag", 0);
		//上传的背景音乐
		MusicData musicData = MusicDataDao.getMusicDataByDef("1");
		if (musicData != null) {
			// bmid is stored as a string on MusicData and must parse as an int, or
			// Integer.parseInt throws.
			params.put("bmid", Integer.parseInt(musicData.bmid));
			params.put("bmurl", musicData.url);
		}


		// The catch sits outside the loop. The first unreadable file skips the remaining images,
		// and null is returned so nothing is uploaded.
		try {
			int i = 1;
			// Files are numbered from 1, giving the keys "file1" and "file1.md5", then "file2" and
			// so on.
			for (ImgInfo resource : resourceArrayList) {
				File f = new File(resource.img_filepath);
				params.put("file" + i, f);
				params.put("file" + i + ".md5", MD5Util.getFileMD5String(f));
				// The key is the file name after the last '/' plus ".time", and the value is whole
				// seconds. For example, "/x/p1.jpg" taken at 1500999 ms gives the key
				// "p1.jpg.time" with the value "1500".
				params.put(resource.img_filepath.substring(resource.img_filepath.lastIndexOf('/') + 1) + ".time", resource.imgae_time / 1000 + "");
				i++;
			}

		} catch (FileNotFoundException e) {
			MyLog.printStackTrace(e);
			return null;
		} catch (IOException e) {
			MyLog.printStackTrace(e);
			return null;
		}

		return params;
	}

	/**
	 * Holds one image's capture time in milliseconds, which getParams_2 converts to seconds,
	 * together with its file path.
	 */
	private static class ImgInfo {
		public long imgae_time;
		public String img_filepath;
	}

}
