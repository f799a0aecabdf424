/*
 * Builds a thumbnail and shares a web page through SNSManager on an AsyncTask background thread,
 * then reports to a Handler. The thumbnail comes from a local image file if it exists, otherwise
 * from downloading image_url, otherwise from a bundled logo. ShareUtil rebuilds the title from
 * title and content before sharing.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.BitmapUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ShareUtil;
import com.belroria.carinternet.wxapi.SNSManager;

import java.io.InputStream;
import java.net.URL;

public class HistoryImageDownThread extends AsyncTask {
    private Handler handler;
    private Context context;
    private String url;

    private String title;
    private String content;
    private String image;
    private String image_url;
    private int share_type;
    private static final String TAG = "HistoryImageDownThread";
    public HistoryImageDownThread(Context context, String url, String image, String content,
                                  String title, String image_url, int type, Handler handler) {
        this.context = context;
        this.image_url = image_url;
        this.handler = handler;
        this.share_type = type;
        this.url=url;
        this.title=title;
        this.content=content;
        this.image=image;

    }


    @Override
    protected Object doInBackground(Object[] params) {
        try{
            Bitmap thumb_Bmp = null;
            // Example: an empty image with image_url set takes the download branch, and so does a
            // non-empty image path whose file does not exist.
            if(image!=null&&image.length()>0&& FileUtils.isExist(image)){
                thumb_Bmp = BitmapUtil.createBitmapThumbnail_WX(image);
            }else if(image_url!=null&&image_url.length()>0){
                URL mImageUrl = new URL(image_url);
                InputStream imageStream = mImageUrl.openStream();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(imageStream);
                } finally {
                    imageStream.close();
                }
                // Downloaded images are stretched to a 150 by 150 square whatever their aspect
                // ratio; if decoding returned null, this call throws and the catch reports the
                // failure.
                thumb_Bmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            }else {
                thumb_Bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.zijia_share_logo);
            }
            SNSManager.getInstance().shareWebPage(url, ShareUtil.remakeShareTitle(title,content),content,thumb_Bmp,share_type,"webpage");
        } catch (Exception e) {
            MyLog.e(TAG, "WX webShare Exception!", e);
            handler.sendEmptyMessage(152);// 分享出错
        }finally {
            // This runs after the catch too, so a failure sends 152 then 153, while a success
            // sends only 153.
            handler.sendEmptyMessage(153);// 分享结束
        }
        return null;
    }
    /**
     * Edge length in pixels for downloaded thumbnails; local files are sized by BitmapUtil
     * instead.
     */
    private static final int THUMB_SIZE = 150;
}
