// Stand-in for Umeng push's com.umeng.message.PushAgent: keeps the app's message handler and, as the
// SDK's own connection to its push service does, pulls this phone's messages from the push service
// stand-in (long poll: GET http://push.example/pull?device=<id>&connection=<n>, a JSON array of
// {"body":{...}}) and hands each custom message to the handler's dealWithCustomMessage on the main
// thread; a notification (display_type "notification") is taken as tapped at once and goes to the
// click handler: dealWithCustomAction for after_open "go_custom", else launchApp. The phone is known
// by its IMEI, else its ANDROID_ID. A device keeps one connection: a newer one (from another copy of
// the SDK in this process) replaces it, and the older one ends.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushAgent {

    private static final String PULL_URL = "http://push.example/pull?device=";
    /** The process-wide current connection (shared by every copy of this class). */
    private static final String CONNECTION_KEY = "com.umeng.message.PushAgent.connection";
    private static PushAgent instance;

    private volatile Context context;
    private volatile UmengMessageHandler messageHandler;
    private volatile UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private Long connection;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
        if (connection == null || !connection.equals(System.getProperties().get(CONNECTION_KEY))) {
            final Long id = System.nanoTime();
            connection = id;
            System.getProperties().put(CONNECTION_KEY, id);
            Thread thread = new Thread(() -> pull(id), "push-connection");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    private void pull(Long id) {
        while (id.equals(System.getProperties().get(CONNECTION_KEY))) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(PULL_URL
                        + URLEncoder.encode(deviceId(), "UTF-8") + "&connection=" + id).openConnection();
                http.setConnectTimeout(5000);
                http.setReadTimeout(30000);
                JSONArray messages = new JSONArray(read(http.getInputStream()));
                for (int i = 0; i < messages.length(); i++) {
                    final JSONObject raw = messages.getJSONObject(i);
                    final JSONObject body = raw.optJSONObject("body");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        UmengMessageHandler handler = messageHandler;
                        if (body != null && "notification".equals(body.optString("display_type"))) {
                            if ("go_custom".equals(body.optString("after_open"))) {
                                clickHandler.dealWithCustomAction(context, new UMessage(raw));
                            } else {
                                clickHandler.launchApp(context, new UMessage(raw));
                            }
                        } else if (handler != null) {
                            handler.dealWithCustomMessage(context, new UMessage(raw));
                        }
                    });
                }
            } catch (Exception e) {
                // the push service is not reachable now: try again shortly
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private String deviceId() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException noPermission) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
