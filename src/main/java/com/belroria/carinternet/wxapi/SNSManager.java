/*
 * A singleton that builds share requests and sends them through the WeChat and Weibo SDKs. WeChat
 * can receive a web page, an image given as bytes or as a path, or a file, sent either to a friend
 * chat or to the timeline. Weibo can receive a web page card with text, or a single image. Each
 * share method wraps the content in an SDK message and gives it a time-based transaction id. It
 * then gets the lazily created API object for the target app and sends the request. Helpers pick
 * the default logo and app title by app type, and report whether the app a share type needs is
 * installed.
 */
package com.belroria.carinternet.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 处理分享模块:
 * 微信分享:朋友圈和微信好友
 * 微博分享
 */
public class SNSManager {
    public static final String TAG = "SNSManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SNSManager snsManager;
    private IWXAPI mWXShareAPI;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Share-type codes read by the share methods and isAppInstall; the two WX codes choose the
     * WeChat scene, and WB selects the Weibo check.
     */
    public static final int SHARE_TYPE_WX_FRIENDS = 0;
    public static final int SHARE_TYPE_WX_TIMELINE = 1;
    public static final int SHARE_TYPE_WB = 2;
    public static final int SHARE_TYPE_CLOUD = 3;

    private SNSManager() {
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot create two
     * instances.
     */
    public static synchronized SNSManager getInstance() {
        if (snsManager == null) {
            snsManager = new SNSManager();
        }
        return snsManager;
    }

    public IWXAPI getmWXShareAPI() {
        // The API is created once, from the app-wide context; registerApp runs only at that moment
        // and only if WeChat is installed then, and later calls return the cached object without
        // checking again.
        if (mWXShareAPI == null) {
            mWXShareAPI = WXAPIFactory.createWXAPI(Deeper.context, Deeper.weixin_app_id, false);
            if (mWXShareAPI.isWXAppInstalled())
                mWXShareAPI.registerApp(Deeper.weixin_app_id);
        }
        return mWXShareAPI;
    }

    public IWeiboShareAPI getmWeiboShareAPI(android.app.Activity context) {
        // The Activity passed in is used only when the cached API is still null; later calls reuse
        // the API built from the first Activity and ignore their own argument.
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_ID");
            if (mWeiboShareAPI.isWeiboAppInstalled())
                mWeiboShareAPI.registerApp();
        }
        return mWeiboShareAPI;
    }

    public boolean isWXAppInstalled() {
        // As a side effect, this creates and caches the WeChat API if it does not exist yet.
        return getmWXShareAPI().isWXAppInstalled();
    }

    public boolean isWeiboAppInstalled(Activity context) {
        return getmWeiboShareAPI(context).isWeiboAppInstalled();
    }

    /**
     * Share WebPage
     */
    public void shareWebPage(String shareUrl, String title, String desc, Bitmap thumbBmp,
                             int shareType, String prefix) {
        // Builds a link card for WeChat with the title, the description and the caller's thumbnail
        // bitmap.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the prefix followed by the current milliseconds; for example,
        // prefix "web" at 1234 ms gives "web1234".
        req.transaction = buildTransaction(prefix);
        req.message = msg;
        // Any shareType other than SHARE_TYPE_WX_FRIENDS, including WB and CLOUD, goes to the
        // timeline here, unlike the switch-based methods below.
        if (shareType == SHARE_TYPE_WX_FRIENDS) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        getmWXShareAPI().sendReq(req);
    }

    /**
     * 微信分享图片
     */
    public void shareImage(byte[] imageData, String prefix, int shareType) {
        // Sends the full image bytes, plus a thumbnail that BitmapUtil makes from the same bytes.
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageData = imageData;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.setThumbImage(BitmapUtil.createBitmapThumbnail_WX(imageData));
        // 分享图片到朋友圈或好友
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(prefix);
        req.message = msg;
        // Only the two WX codes set a scene; any other value leaves the request's own default
        // scene in place.
        switch (shareType) {
            case SHARE_TYPE_WX_FRIENDS:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SHARE_TYPE_WX_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getmWXShareAPI().sendReq(req);
    }

    public void shareFile(String filePath, String prefix, int shareType, String title, Context context) {
        // Shares a file by path with a title but no thumbnail; the scene follows the same switch
        // as the image methods.
        WXFileObject imgObj = new WXFileObject();
        imgObj.setFilePath(filePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(prefix);
        req.message = msg;
        switch (shareType) {
            case SHARE_TYPE_WX_FRIENDS:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SHARE_TYPE_WX_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getmWXShareAPI().sendReq(req);
    }

    public void shareImage(String imgPath, String prefix, int shareType) {
        // Path variant: the SDK is given the image path, and the thumbnail is made from the same
        // path.
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.setThumbImage(BitmapUtil.createBitmapThumbnail_WX(imgPath));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(prefix);
        req.message = msg;
        switch (shareType) {
            case SHARE_TYPE_WX_FRIENDS:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SHARE_TYPE_WX_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getmWXShareAPI().sendReq(req);
    }

    private String buildTransaction(final String type) {
        // With a null type the id is just the milliseconds; two calls with the same prefix in the
        // same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * @说明 分享网页
     */
    public void shareWeiboWebPageMessage(Activity context, String title, String desc, Bitmap thumbBmp, String actionUrl) {

        // 1. 初始化微博的分享消息
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID marks each webpage object as its own item.
        mediaObject.identify = Utility.generateGUID();
        // The card title is combined from both title and desc by ShareUtil, so it can differ from
        // the raw title.
        mediaObject.title = ShareUtil.remakeShareTitle(title, desc);
        mediaObject.description = desc;

        // 设置缩略图
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = actionUrl;
        // desc fills the card description, its default text and the separate text object, so the
        // post text matches the card.
        mediaObject.defaultText = desc;

        TextObject textObject = new TextObject();
        textObject.text = desc;
        // 2. 初始化从第三方到微博的消息请求
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = mediaObject;
        weiboMessage.textObject = textObject;

        // 3. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
        // Weibo transaction ids are plain milliseconds with no prefix.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        getmWeiboShareAPI(context).sendRequest(request);
    }


    /**
     * @说明 分享图片
     */
    public void shareWeiboImageMessage(Activity context, byte[] imageData) {
        // 1. 初始化微博的分享消息
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = imageData;
        // A single-object message carries only the image, with no text.
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = imageObject;

        // 2. 发送请求消息到微博，唤起微博分享界面
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        getmWeiboShareAPI(context).sendRequest(request);
    }

    public void shareWeiboImageMessage(Activity context, String imageUrl) {
        // 1. 初始化微博的分享消息
        ImageObject imageObject = new ImageObject();
        // imageUrl is read as a local file path; BitmapFactory.decodeFile returns null when the
        // file cannot be decoded.
        imageObject.setImageObject(BitmapFactory.decodeFile(imageUrl));
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = imageObject;

        // 2. 发送请求消息到微博，唤起微博分享界面
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        getmWeiboShareAPI(context).sendRequest(request);
    }

    /**
     * 默认的分享图标
     *
     * @param context
     * @return
     */
    public Bitmap getDefShareLogo(Context context) {
        // App type 0 selects the zijia logo and any other type selects the atb logo; the resource
        // is decoded again on each call.
        return Deeper.getAppType() != 0 ? BitmapFactory.decodeResource(context.getResources(), R.drawable.atb_share_logo) :
                BitmapFactory.decodeResource(context.getResources(), R.drawable.zijia_share_logo);
    }

    public String getAppTitle(Context context) {
        // Same app-type rule as the logo: 0 gives app_name, anything else gives
        // app_name_insurance.
        return Deeper.getAppType() != 0 ? context.getResources().getString(R.string.app_name_insurance) :
                context.getResources().getString(R.string.app_name);
    }

    public boolean isAppInstall(int shareType, Activity mContext) {
        // Returns false only when a WX code or WB has its app missing; any other code, such as
        // SHARE_TYPE_CLOUD, returns true without a check.
        switch (shareType) {
            case SHARE_TYPE_WX_TIMELINE:
            case SHARE_TYPE_WX_FRIENDS:
                if (!isWXAppInstalled()) {
                    return false;
                }
                break;
            case SHARE_TYPE_WB:
                // This check may create and cache the Weibo API with mContext if none exists yet.
                if (!isWeiboAppInstalled(mContext)) {
                    return false;
                }
                break;
        }
        return true;
    }
}
