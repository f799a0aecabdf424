/*
 * Customizes handling of incoming Umeng push messages. For a custom message whose JSON "cmd" names
 * one of three known commands, the whole message text is rebroadcast in-process under the action
 * mapped to that command. For notification messages, an "extra.builder_id" of "6" or "1" is saved
 * through DictDataDao. A message whose own builder_id is 1 gets a notification built from a custom
 * layout, and any other id uses the library's default.
 */
package com.belroria.carinternet;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MyUmengMessageHandler extends UmengMessageHandler {
    public static final String TAG = "MyUmengMessageHandler";
    private String push_userid_type;
    /**
     * Maps a command name from a message's "cmd" field to the local broadcast action sent for it;
     * it is filled once in the static block and only read afterward.
     */
    private static final Map<String, String> RECEIVED_ACTIONS = new HashMap<String, String>();

    static {
        RECEIVED_ACTIONS.put(PublishBelroriaProtocol.REQUEST_CTRLMONITOR, "com.belroria.Monitor.CtrlMonitor.Received");
        RECEIVED_ACTIONS.put(PublishBelroriaProtocol.REQUEST_EVENT_FILE, "com.belroria.Monitor.GetEventFile.Received");
        RECEIVED_ACTIONS.put(PublishBelroriaProtocol.SHELLCOMMAND, "com.belroria.Test.ShellCmd.Received");
    }

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
        MyLog.d(TAG, "dealWithCustomMessage:" + uMessage);
        super.dealWithCustomMessage(context, uMessage);
        // 盒子对 publish_belroria 命令的应答({cmd,result,msgid,...})：按 cmd 发本地广播，extra "cmd" 为应答原文
        String action = null;
        try {
            // If custom is not valid JSON the constructor throws, the exception is logged, and
            // action stays null, so no broadcast is sent; an unmapped cmd also yields null.
            action = RECEIVED_ACTIONS.get(new JSONObject(uMessage.custom).optString("cmd"));
        } catch (Exception e) {
            MyLog.e(TAG, "custom message is not a command answer", e);
        }
        if (action != null) {
            // The extra "cmd" holds the entire custom text, not just the command name;
            // LocalBroadcastManager delivers it only to receivers registered within this app.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("cmd", uMessage.custom));
        }
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        MyLog.d(TAG, "getNotification msg:" + msg.builder_id + "," + msg.title + "," + msg.text);
        JSONObject msgRaw = msg.getRaw();
        if(null!=msgRaw && null != msgRaw.optJSONObject("extra")){
            // The type is read as a string from the raw payload's extra object, null when absent,
            // and is separate from the int msg.builder_id that drives the switch below.
            String pushMsgType = msgRaw.optJSONObject("extra").optString("builder_id", null);
            MyLog.d(TAG, "pushMsgType:"+pushMsgType);
            // Only types "6" and "1" are persisted; any other value, or a missing one, is ignored.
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
                builder.setSmallIcon(R.drawable.zijia_share_logo);

                // Auto-cancel removes the notification from the shade once it is tapped.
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
