/*
 * Static helpers around the BelroriaSocket client for claims chat: connecting, registering a user,
 * joining and leaving rooms, and sending room and private messages. connectIM installs one
 * listener that relays socket events to the app as LocalBroadcastManager intents under the
 * ACTION_* names, each with its payload as a string extra named ext. The sending methods build a
 * JSON packet and send it. In the acknowledgement callback they broadcast a local copy of the
 * message under the same action a received message uses, so receivers handle sent and received
 * messages through one path. The connection, rooms and registration are all held by
 * BelroriaSocket; this class keeps no state of its own.
 */
package com.belroria.insuranceclaims.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.entity.IMessageEntity;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.IBelroriaSocketListener;
import com.belroria.sooonersocket.BelroriaSocket;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUtil {
    public static final String TAG = "IMUtil";
    /**
     * Each action name is this class's fully qualified name followed directly by a suffix, with no
     * separator between them.
     */
    public static final String ACTION_ROOM_MESSAGE = IMUtil.class.getName() + "room.msg";
    public static final String ACTION_LEAVE_ROOM = IMUtil.class.getName() + "room.LEAVE";
    public static final String ACTION_JOIN_ROOM = IMUtil.class.getName() + "room.JOIN";
    public static final String ACTION_PRIVATE_MESSAGE = IMUtil.class.getName() + "private.message";
    public static final String ACTION_SUL_MSG = IMUtil.class.getName() + "single.user.login.message";

    /**
     * connectListener may be null, and it is told only about a successful connect or a connect
     * error; room, private and offline events go out as local broadcasts on context.
     */
    public static void connectIM(final Context context, final OnConnectListener connectListener) {
        String url = "http://chat.auto.example";
        BelroriaSocket.connect(url, new IBelroriaSocketListener() {
            @Override
            public void onConnect(Object... args) {
                Log.d(TAG, "onConnect！");
                if (connectListener != null) {
                    connectListener.onConnect();
                }
            }

            @Override
            public void onDisConnect(Object... args) {
                Log.d(TAG, "onDisConnect！");
            }

            @Override
            public void onConnectError(Object... args) {
                Log.d(TAG, "onConnectError！");
                if (connectListener != null) {
                    connectListener.onFailed();
                }
            }

            @Override
            public void onReconnecting(Object... args) {
                Log.d(TAG, "onReconnecting！");
            }

            @Override
            public void onJoin(Object... args) {
                // The first argument is cast to String and passed on unchanged as the ext extra.
                Log.d(TAG, "onJoin！:" + (String) args[0]);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_JOIN_ROOM).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onLeave(Object... args) {
                Log.d(TAG, "onLeave！");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LEAVE_ROOM).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onRoomMessage(Object... args) {
                Log.d(TAG, "onRoomMessage！:" + (String) args[0]);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_ROOM_MESSAGE).putExtra("ext", (String) args[0]));
            }

            @Override
            public void onPrivateMessage(JSONObject jsonObject) {
                Log.d(TAG, "onPrivateMessage :" + (jsonObject == null ? "data is null" : String.valueOf(jsonObject.length())));
                // A null or empty object is logged but not broadcast.
                if (jsonObject != null && jsonObject.length() > 0) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PRIVATE_MESSAGE).putExtra("ext", jsonObject.toString()));
                }
            }

            @Override
            public void onSystemMessage(Object... args) {
                Log.d(TAG, "onSystemMessage:" + (args == null || args.length == 0 || !(args[0] instanceof String) ? "data is null!" : (String) args[0]));
                if (args != null && args.length > 0 && args[0] instanceof String && !TextUtils.isEmpty((String) args[0])) {
                }
            }

            @Override
            public void onOfflineMessage(JSONArray jsonArray) {
                Log.d(TAG, "onOfflineMessage:" + (jsonArray == null ? "data is null!" : jsonArray.toString()));
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Each offline message is broadcast on its own with the private-message
                    // action, so receivers treat stored and live private messages the same way.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PRIVATE_MESSAGE).putExtra("ext", jsonObject.toString()));
                    }
                }
            }
        });
    }

    public static void JoinRoom(String id, IBelroriaSocketAck listener) {
        Log.e(TAG, "JoinRoom");
        BelroriaSocket.joinRoom(id, listener);
    }

    /**
     * Passes extra JSON along with the room id; the plain overload sends the id alone.
     */
    public static void JoinRoom(String id, JSONObject extInfo, IBelroriaSocketAck listener) {
        Log.e(TAG, "JoinRoom with gps");
        BelroriaSocket.joinRoom(id, extInfo, listener);
    }

    public static void Register(User user) {
        // Registers without an acknowledgement callback.
        Register(user, null);
    }

    /**
     * Registers under the sp value insurance with the user's id, name and head image; any
     * exception, including one from a null user, is logged and nothing is sent.
     */
    public static void Register(User user, final IBelroriaSocketAck listener) {
        JSONObject objRegInfo = new JSONObject();
        try {
            objRegInfo.put("sp", "insurance");
            JSONObject objUser = new JSONObject();
            objUser.put("id", user.userid);
            objUser.put("name", user.username);
            objUser.put("head", user.head_image);
            objRegInfo.put("user", objUser);
            Log.d(TAG, "Register with listener, data:" + objRegInfo.toString());
            BelroriaSocket.regist(objRegInfo, listener);
        } catch (Exception ex) {
            Log.e(TAG, "Belroria Socket Register Exception!", ex);
        }
    }

    /**
     * Both short overloads send with an empty local image path and image type 0; this one also
     * sets isResend to false.
     */
    public static void sendMessage(String obj, long time, int type, Context context) {
        sendMessage(obj, "", 0, time, type, context, false);
    }

    public static void sendMessage(String obj, long time, int type, Context context, boolean isResend) {
        sendMessage(obj, "", 0, time, type, context, isResend);
    }

    /**
     * The content depends on type. A photo sends obj as content, with imageType under ext.rt.
     * Audio sends obj as-is on resend, and otherwise sends the file at path obj through
     * Base64Util.encode. Text sends obj as-is. Any other type sends only the type. The final
     * copies let the acknowledgement callback build the local copy.
     */
    public static void sendMessage(String obj, String imageLocal, int imageType, long time, int type, final Context context, final boolean isResend) {
        final String finalObj = obj;
        final String finalImageLocal = imageLocal;
        final int finalImageType = imageType;
        final long finalTime = time;
        final int finalType = type;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            switch (type) {
                case IMessageEntity.MESSAGE_TYPE_PHOTO:
                    // An empty photo is never sent; the local copy is broadcast at once with msgid
                    // err, which getRoomSendObj turns into status 2.
                    if (StringUtils.isEmpty(obj)) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_ROOM_MESSAGE).putExtra("ext", getRoomSendObj(finalObj, finalImageLocal, finalImageType, finalTime, finalType, "err", false)));
                        return;
                    }
                    jsonObject.put("content", obj);
                    JSONObject ext = new JSONObject();
                    ext.put("rt", imageType);
                    jsonObject.put("ext", ext);
                    break;
                case IMessageEntity.MESSAGE_TYPE_AUDIO:
                    if (isResend) {
                        jsonObject.put("content", obj);
                    } else {
                        jsonObject.put("content", Base64Util.encode(FileUtils.toByteArray(obj)));
                    }
                    jsonObject.put("len", time);
                    break;
                case IMessageEntity.MESSAGE_TYPE_TXT:
                    jsonObject.put("content", obj);
                    break;
            }
            Log.d(TAG, "jsonObject:" + jsonObject.toString());
            BelroriaSocket.sendRoomMessage(jsonObject, new IBelroriaSocketAck() {
                @Override
                public void call(Object... args) {
                    try {
                        // The ack's first argument is taken as the message id; getRoomSendObj
                        // keeps it only if it is numeric and marks the copy with status 2
                        // otherwise.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_ROOM_MESSAGE).putExtra("ext", getRoomSendObj(finalObj, finalImageLocal, finalImageType, finalTime, finalType, (String) args[0], isResend)));
                    } catch (Exception e) {
                        Log.e(TAG, "Make JSONObject Exception!", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sendMessage Exception!", e);
        }
    }

    public static void sendPrivateMessage(User jUsr, String msg) {
    }

    public static void Register(String userid) {
        JSONObject objRegInfo = new JSONObject();
        try {
            // Registers a bare user id under a different sp value with an empty name, and the
            // acknowledgement only logs the id.
            objRegInfo.put("sp", "rooodad");
            JSONObject objUser = new JSONObject();
            objUser.put("id", userid);
            objUser.put("name", "");
            objRegInfo.put("user", objUser);
        } catch (JSONException ex) {
            Log.e("socket:", "Json parse error :" + ex.getMessage());
        }
        BelroriaSocket.regist(objRegInfo, new IBelroriaSocketAck() {
            @Override
            public void call(Object... objects) {
                Log.e("IMutil", "Register userid :" + userid);
            }
        });
    }

    public static void sendPrivateMessage(String obj, float time, int type, String toUserid, String toUserName, String toUserHeadImg, final User fromUser, Context context) {
        // Short form that passes null for the image URL, the scale and both local paths.
        sendPrivateMessage(obj, time, type, toUserid, toUserName, toUserHeadImg, fromUser, context, null, null, null, null);
    }

    public static void sendPrivateMessage(String obj, final float time, final int type, final String toUserid, final String toUserName, final String toUserHeadImg, final User fromUser, final Context context, final String chatImgMsgUrl, final String chatImgMsgScale, final String chatImgLocalPath, final String chatImgLocalCachePath) {
        final String finalTxtObj = obj;
        // Built with an empty time string, so the outgoing packet has no time field; if getSendObj
        // returns null after a JSON error, nothing is sent.
        final JSONObject packet = getSendObj(obj, time, type, toUserid, toUserName, toUserHeadImg, fromUser, "", chatImgMsgUrl, chatImgMsgScale);
        if (packet != null) {
            BelroriaSocket.sendPrivateMessage(packet, new IBelroriaSocketAck() {
                @Override
                public void call(Object... args) {
                    String timestamp = "none";
                    try {
                        // The ack's first argument is parsed as JSON to read the server time; if
                        // that fails, timestamp stays none.
                        JSONObject jsonObject = new JSONObject((String) args[0]);
                        timestamp = jsonObject.optString("time");
                    } catch (Exception e) {
                        Log.e(TAG, "Make JSONObject Exception!", e);
                    }
                    Log.d("IMutil", "time :" + timestamp);
                    // Rebuilding generates a new msgid, so the next step overwrites it with the id
                    // actually sent, keeping the sent packet and the local copy matched.
                    JSONObject sent = getSendObj(finalTxtObj, time, type, toUserid, toUserName, toUserHeadImg, fromUser, timestamp, chatImgMsgUrl, chatImgMsgScale);
                    try {
                        sent.getJSONObject("msg").put("msgid", packet.getJSONObject("msg").getString("msgid"));
                    } catch (JSONException e) {
                        Log.e(TAG, "Make JSONObject Exception!", e);
                    }
                    // The extras add the recipient's name and head image and the local image
                    // paths, none of which the packet carries.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PRIVATE_MESSAGE).putExtra("ext", sent.toString()).putExtra("toUserName", toUserName).putExtra("toUserHeadImg", toUserHeadImg).putExtra("chatImgLocalPath", chatImgLocalPath).putExtra("chatImgLocalCachePath", chatImgLocalCachePath));
                }
            });
        }
    }

    private static JSONObject getSendObj(String obj, float time, int type, String toUserid, String toUserName, String toUserHeadImg, final User fromUser, String times, String chatImgMsgUrl, String chatImgMsgScale) {
        // Returns a packet of the form {msg, user}: msg holds the type, a fresh msgid and the
        // type's data, and user holds only the recipient id; it returns null if JSON building
        // fails.
        JSONObject packet = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject objTo = new JSONObject();
        String msgId;
        try {
            objTo.put("id", toUserid);
            jsonObject.put("type", type);
            // The current millis followed by a random number from 1000 to 9999, so the id always
            // ends in four digits; for example, millis 123456 and 4821 give 1234564821.
            msgId = System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
            jsonObject.put("msgid", msgId + "");
            switch (type) {
                // Type 2 sends obj unchanged as data. Types 1 and 0 read the file at path obj and
                // encode it; type 1 adds time as len, and type 0 adds the image URL and the scale
                // as len.
                case 2:
                    jsonObject.put("data", obj);
                    break;
                case 1:
                    jsonObject.put("data", Base64Util.encode(FileUtils.toByteArray(obj)));
                    jsonObject.put("len", time);
                    break;
                case 0:
                    jsonObject.put("data", Base64Util.encode(FileUtils.toByteArray(obj)));
                    jsonObject.put("url", chatImgMsgUrl);
                    jsonObject.put("len", String.valueOf(chatImgMsgScale));
                    break;
            }
            // Strings shorter than 10 characters are not used as the time: "" leaves out the time
            // field, "none" sends the current millis, and a 13-digit server time is sent as given.
            if (times.length() < 10) {
                if (!times.equals("")) {
                    jsonObject.put("time", System.currentTimeMillis());
                }
            } else {
                jsonObject.put("time", times);
            }
            packet.put("msg", jsonObject);
            packet.put("user", objTo);
            return packet;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds local-only JSON for a picked image: type 0 and status 3 with the local path, plus
     * imageType under ext.rt, wrapped in msg like the other packets.
     */
    public static String getImageLocalObj(String imageLocal, int imageType) {
        JSONObject packet = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);
            jsonObject.put("status", 3);
            jsonObject.put("image", imageLocal);
            JSONObject ext = new JSONObject();
            ext.put("rt", imageType);
            jsonObject.put("ext", ext);
            packet.put("msg", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packet.toString();
    }

    /**
     * Builds the local copy of a room message in the same msg wrapper, adding the local image path
     * for photos; returns null if JSON building fails.
     */
    private static String getRoomSendObj(String obj, String imageLocal, int imageType, float time, int type, String msgid, boolean isResend) {
        JSONObject packet = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        MyLog.d(TAG, "msgid:" + msgid);
        try {
            jsonObject.put("type", type);
            // A numeric msgid with a non-empty obj puts that id on the copy; otherwise the copy
            // gets status 2 and no id, as with msgid err or an empty obj.
            if (StringUtils.isNumString(msgid) && !StringUtils.isEmpty(obj)) {
                jsonObject.put("msgid", msgid);
            } else {
                jsonObject.put("status", 2);
            }
            switch (type) {
                case IMessageEntity.MESSAGE_TYPE_PHOTO:
                    jsonObject.put("content", obj);
                    jsonObject.put("image", imageLocal);
                    JSONObject ext = new JSONObject();
                    ext.put("rt", imageType);
                    jsonObject.put("ext", ext);
                    break;
                case IMessageEntity.MESSAGE_TYPE_AUDIO:
                    if (isResend) {
                        jsonObject.put("content", obj);
                    } else {
                        // Uses the same encoding call as sendMessage, so the copy's content
                        // matches what was sent.
                        jsonObject.put("content", Base64Util.encode(FileUtils.toByteArray(obj)));
                    }
                    jsonObject.put("len", time);
                    break;
                case IMessageEntity.MESSAGE_TYPE_TXT:
                    jsonObject.put("content", obj);
                    break;
            }
            packet.put("msg", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        MyLog.d(TAG, "packet:" + packet.toString());
        return packet.toString();
    }

    public static void Leave(String id) {
        BelroriaSocket.leaveRoom(id);
    }

    /**
     * Reports the connected state as BelroriaSocket tracks it.
     */
    public static boolean isConnect() {
        return BelroriaSocket.connected();
    }

    /**
     * 连接用户状态回调
     */
    public interface OnConnectListener {
        /**
         * Called from connectIM when the socket connects.
         */
        public void onConnect();

        /**
         * Called from connectIM on a connect error; a later disconnect does not call it.
         */
        public void onFailed();
    }
}
