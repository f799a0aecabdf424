package com.belroria.sooonersocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连接状态与服务端推送事件的回调，都在主线程调用。
 * onJoin/onLeave/onRoomMessage/onSystemMessage 的 args[0] 是字符串（JSON 文本）。
 */
public interface IBelroriaSocketListener {
    /** 会话建立 */
    void onConnect(Object... args);

    /** 会话断开（轮询失败或服务端不再认可该会话），args[0] 为原因 */
    void onDisConnect(Object... args);

    /** 建立会话失败，args[0] 为原因 */
    void onConnectError(Object... args);

    /** 断开后重新建立会话前，args[0] 为第几次重连 */
    void onReconnecting(Object... args);

    /** 有人加入所在房间 */
    void onJoin(Object... args);

    /** 有人离开所在房间 */
    void onLeave(Object... args);

    /** 房间消息 */
    void onRoomMessage(Object... args);

    /** 私信 */
    void onPrivateMessage(JSONObject jsonObject);

    /** 系统消息 */
    void onSystemMessage(Object... args);

    /** 离线期间的私信 */
    void onOfflineMessage(JSONArray jsonArray);
}
