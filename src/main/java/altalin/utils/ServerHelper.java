package altalin.utils;

import android.net.Uri;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 路况服务器接口：GET http://服务器:端口/接口名?参数，服务器与 Deeper.host 相同
 */
public class ServerHelper {
    private static final String TAG = ServerHelper.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    /**
     * 把"键=值"拼成查询串，值做URL编码
     */
    public static String genParam(String... params) {
        StringBuilder sb = new StringBuilder();
        for (String p : params) {
            if (p == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            int eq = p.indexOf('=');
            if (eq < 0) {
                sb.append(p);
            } else {
                try {
                    sb.append(p, 0, eq + 1).append(URLEncoder.encode(p.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(p);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 同步请求接口，返回应答内容；失败返回null
     */
    public static String getAPI(String api, String params, int port) {
        String host = Uri.parse(Deeper.host).getHost();
        String url = "http://" + host + ":" + port + "/" + api + (params == null || params.length() == 0 ? "" : "?" + params);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.e(TAG, "getAPI " + url + " code " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return IOUtils.toString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            MyLog.e(TAG, "getAPI " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 解析为JSONObject，不是JSON时返回null
     */
    public static JSONObject getJson(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            MyLog.e(TAG, "getJson", e);
            return null;
        }
    }
}
