package com.belroria.sooonersocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天客户端（房间消息、私信）：与聊天服务之间用 HTTP 长轮询交换 JSON 事件。
 *
 * <p>协议。url 为 {@link #connect} 传入的地址（如 http://chat.auto.example）；请求体和应答体都是
 * UTF-8 的 JSON 对象，Content-Type: application/json。应答状态不是 200、或应答里有 "error" 即为失败。
 *
 * <pre>
 * 1. 建立会话  POST {url}/socket/connect   请求 {}   应答 {"sid":"会话id"}
 *    成功 → onConnect()；失败 → onConnectError(原因)。之后每隔 3 秒重连，
 *    每次重连前 onReconnecting(第几次)，直到连上。
 *
 * 2. 发送事件  POST {url}/socket/emit   请求 {"sid":"会话id", "event":"事件名", "args":[参数...]}
 *    应答 {"ack":[...]}：数组交给应答回调（每项转成字符串）。会话不存在时服务端回 404。
 *    没有会话、请求失败或应答里没有 "ack" 时，应答回调收到 "err"。
 *    "regist"         ["{sp, user:{id, name, head}}"]          登记本会话的用户；应答 ["ok"]
 *    "joinRoom"       ["房间id"] 或 ["房间id", {latitude, longitude}]
 *                     加入房间；应答 ["ok"]；服务端向房间里其他会话推送 "join"
 *    "leaveRoom"      ["房间id"]                                离开房间（不等应答）；其他会话收到 "leave"
 *    "roomMessage"    [{type 0图片|1语音|2文字, content, len?, ext:{rt}?}]
 *                     发到本会话加入的房间；服务端编号并保存，应答 ["消息id"]（数字文本，
 *                     调用方据此判断发送成功），并向房间里其他会话推送 "roomMessage"
 *    "privateMessage" [{msg:{type, msgid, data, len?, url?, time?}, user:{id 收信人}}]
 *                     应答 ["{\"time\":毫秒}"]；收信人在线时推送 "privateMessage"，
 *                     不在线时暂存，收信人登记后以 "offlineMessage" 一次推送
 *
 * 3. 接收事件  GET {url}/socket/poll?sid=会话id
 *    服务端保持请求直到有事件或约 25 秒过去，应答 {"events":[{"event":"事件名","args":[...]}]}
 *    （没有事件时为空数组）；客户端处理后立即再次轮询。
 *    "join" / "leave"  ["{user:{id, name, head}, room}"]                               → onJoin / onLeave
 *    "roomMessage"     ["{time, room, user:{id, name, hImg}, msg:{type, msgid, len, content, ext:{rt}}}"]
 *                                                                                       → onRoomMessage
 *    "systemMessage"   ["文本"]                                                          → onSystemMessage
 *    "privateMessage"  [{msg:{...}, user:{发信人}}]                                      → onPrivateMessage
 *    "offlineMessage"  [[私信, ...]]                                                    → onOfflineMessage
 *    文本参数按 JSON 字符串发送（发对象也可以，客户端转成它的 JSON 文本）。
 *    轮询失败或 404（会话已失效）→ onDisConnect(原因)，3 秒后按第 1 步重连。
 *
 * 4. 结束会话  POST {url}/socket/disconnect   请求 {"sid":"会话id"}   应答 {}
 *    再次 connect 时旧会话就此结束。
 * </pre>
 *
 * <p>所有监听和应答回调都投递到主线程。同一时间只有一个连接，静态方法作用于最近一次 connect 的连接。
 */
public class BelroriaSocket {
    private static final String TAG = "BelroriaSocket";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    /** 轮询的读超时，长于服务端保持请求的时间 */
    private static final int POLL_TIMEOUT = 40 * 1000;
    private static final long RECONNECT_DELAY = 3 * 1000;
    private static final String ACK_ERROR = "err";

    private static volatile BelroriaSocket current;

    private final String url;
    private final IBelroriaSocketListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 发送事件按调用顺序逐个发出 */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String sid;
    private volatile boolean closed = false;
    private Thread poller;

    private BelroriaSocket(String url, IBelroriaSocketListener listener) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.listener = listener;
    }

    /**
     * 连接聊天服务；已有的连接先结束
     */
    public static void connect(String url, IBelroriaSocketListener listener) {
        BelroriaSocket socket = new BelroriaSocket(url, listener);
        BelroriaSocket old;
        synchronized (BelroriaSocket.class) {
            old = current;
            current = socket;
        }
        if (old != null) {
            old.close();
        }
        socket.start();
    }

    public static void regist(JSONObject regInfo, IBelroriaSocketAck ack) {
        emit(ack, "regist", regInfo);
    }

    public static void joinRoom(String roomId, IBelroriaSocketAck ack) {
        emit(ack, "joinRoom", roomId);
    }

    public static void joinRoom(String roomId, JSONObject extInfo, IBelroriaSocketAck ack) {
        emit(ack, "joinRoom", roomId, extInfo);
    }

    public static void leaveRoom(String roomId) {
        emit(null, "leaveRoom", roomId);
    }

    public static void sendRoomMessage(JSONObject message, IBelroriaSocketAck ack) {
        emit(ack, "roomMessage", message);
    }

    public static void sendPrivateMessage(JSONObject packet, IBelroriaSocketAck ack) {
        emit(ack, "privateMessage", packet);
    }

    /**
     * 当前是否有会话
     */
    public static boolean connected() {
        BelroriaSocket socket = current;
        return socket != null && !socket.closed && socket.sid != null;
    }

    private static void emit(final IBelroriaSocketAck ack, String event, Object... args) {
        BelroriaSocket socket = current;
        if (socket == null) {
            Log.d(TAG, "emit " + event + " without connection");
            if (ack != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ack.call(ACK_ERROR);
                    }
                });
            }
            return;
        }
        socket.send(event, args, ack);
    }

    private void start() {
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * 结束本连接：之后到达的事件不再回调
     */
    private void close() {
        closed = true;
        final String oldSid = sid;
        sid = null;
        if (poller != null) {
            poller.interrupt();
        }
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    if (oldSid == null) {
                        return;
                    }
                    try {
                        JSONObject body = new JSONObject();
                        body.put("sid", oldSid);
                        request("POST", "/socket/disconnect", body, READ_TIMEOUT);
                    } catch (Exception e) {
                        Log.d(TAG, "disconnect: " + e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "disconnect: " + e);
        }
        sender.shutdown();
    }

    /**
     * 建立会话并轮询；会话失效后隔 RECONNECT_DELAY 重连
     */
    private void loop() {
        int attempt = 0;
        while (!closed) {
            if (attempt > 0) {
                if (!pause(RECONNECT_DELAY)) {
                    break;
                }
                final int n = attempt;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReconnecting(n);
                    }
                });
            }
            attempt++;
            try {
                JSONObject res = request("POST", "/socket/connect", new JSONObject(), READ_TIMEOUT);
                String newSid = res.optString("sid", "");
                if (newSid.length() == 0) {
                    throw new IOException("no sid");
                }
                sid = newSid;
            } catch (Exception e) {
                final String reason = String.valueOf(e.getMessage());
                Log.d(TAG, "connect error: " + reason);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectError(reason);
                    }
                });
                continue;
            }
            attempt = 1;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect();
                }
            });
            final String reason = poll();
            sid = null;
            if (closed) {
                break;
            }
            Log.d(TAG, "disconnect: " + reason);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisConnect(reason);
                }
            });
        }
    }

    /**
     * 连续轮询，返回会话中断的原因
     */
    private String poll() {
        while (!closed) {
            String s = sid;
            if (s == null) {
                return "no session";
            }
            try {
                JSONObject res = request("GET", "/socket/poll?sid=" + URLEncoder.encode(s, "UTF-8"), null, POLL_TIMEOUT);
                JSONArray events = res.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    if (event != null) {
                        dispatch(event.optString("event"), event.optJSONArray("args"));
                    }
                }
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            }
        }
        return "closed";
    }

    private void dispatch(final String event, JSONArray args) {
        final Object first = args == null ? null : args.opt(0);
        final Object[] texts = toStrings(args);
        post(new Runnable() {
            @Override
            public void run() {
                if ("join".equals(event)) {
                    listener.onJoin(texts);
                } else if ("leave".equals(event)) {
                    listener.onLeave(texts);
                } else if ("roomMessage".equals(event)) {
                    listener.onRoomMessage(texts);
                } else if ("systemMessage".equals(event)) {
                    listener.onSystemMessage(texts);
                } else if ("privateMessage".equals(event)) {
                    listener.onPrivateMessage(toJSONObject(first));
                } else if ("offlineMessage".equals(event)) {
                    listener.onOfflineMessage(toJSONArray(first));
                } else {
                    Log.d(TAG, "unknown event: " + event);
                }
            }
        });
    }

    private void send(final String event, final Object[] args, final IBelroriaSocketAck ack) {
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    Object[] reply = new Object[]{ACK_ERROR};
                    String s = sid;
                    if (s != null) {
                        try {
                            JSONObject body = new JSONObject();
                            body.put("sid", s);
                            body.put("event", event);
                            JSONArray array = new JSONArray();
                            for (Object arg : args) {
                                array.put(arg == null ? JSONObject.NULL : arg);
                            }
                            body.put("args", array);
                            JSONObject res = request("POST", "/socket/emit", body, READ_TIMEOUT);
                            JSONArray ackArgs = res.optJSONArray("ack");
                            if (ackArgs != null) {
                                reply = toStrings(ackArgs);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "emit " + event + ": " + e);
                        }
                    }
                    if (ack != null) {
                        final Object[] result = reply;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ack.call(result);
                            }
                        });
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // 连接已结束
            if (ack != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ack.call(ACK_ERROR);
                    }
                });
            }
        }
    }

    /**
     * 把监听回调投递到主线程；连接结束后不再回调监听（应答回调照常投递）
     */
    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    runnable.run();
                }
            }
        });
    }

    private boolean pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return false;
        }
        return !closed;
    }

    private JSONObject request(String method, String path, JSONObject body, int readTimeout) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            if (body != null) {
                byte[] data = body.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            JSONObject res = new JSONObject(bytes.toString("UTF-8"));
            if (res.has("error")) {
                throw new IOException(res.optString("error"));
            }
            return res;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 每项转成字符串：对象/数组为 JSON 文本，其余为 toString()，JSON null 为 null
     */
    private static Object[] toStrings(JSONArray array) {
        if (array == null) {
            return new Object[0];
        }
        Object[] texts = new Object[array.length()];
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            texts[i] = value == null || value == JSONObject.NULL ? null : value.toString();
        }
        return texts;
    }

    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                Log.d(TAG, "not a JSON object: " + value);
            }
        }
        return null;
    }

    private static JSONArray toJSONArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                Log.d(TAG, "not a JSON array: " + value);
            }
        }
        return null;
    }
}
