package com.belroria.carinternet;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Builds push notifications. builder_id 1 gets the custom layout, and every other id falls back to
 * the Umeng default.
 */
public class MyUmengMessageHandler extends UmengMessageHandler {
    public static final String TAG = "MyUmengMessageHandler";
    private String push_userid_type;

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
        MyLog.d(TAG, "dealWithCustomMessage:" + uMessage);
        super.dealWithCustomMessage(context, uMessage);
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        MyLog.d(TAG, "getNotification msg:" + msg.builder_id + "," + msg.title + "," + msg.text);
        JSONObject msgRaw = msg.getRaw();
        // This builder_id is a string read from the raw "extra" payload, not msg.builder_id used
        // by the switch below. Only "6" or "1" are persisted; any other or missing value leaves
        // the stored push data unchanged.
        if(null!=msgRaw && null != msgRaw.optJSONObject("extra")){
            String pushMsgType = msgRaw.optJSONObject("extra").optString("builder_id", null);
            MyLog.d(TAG, "pushMsgType:"+pushMsgType);
            if(StringUtils.isValid(pushMsgType)&&("6".equals(pushMsgType)||"1".equals(pushMsgType))){
                DictDataDao.setPushData(pushMsgType);
            }
        }
        switch (msg.builder_id) {
            case 1:
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.zijia_share_logo));
                builder.setContent(myNotificationView);

                // Auto-cancel removes the notification once it is tapped.
                builder.setAutoCancel(true);

                Notification mNotification = builder.build();
                // 显式设置自定义视图
                mNotification.contentView = myNotificationView;
                return mNotification;
            default:

                //默认为0，若填写的builder_id并不存在，也使用默认。
                return super.getNotification(context, msg);
        }
    }

}
