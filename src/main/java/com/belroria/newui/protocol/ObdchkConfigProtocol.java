package com.belroria.newui.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 在汽车 WiFi 下直接设置 OBD 盒子的配置项（如 limitflow、limitrate）。
 * 回复：MSG_SET_SUCCESS / MSG_SET_FAIL，obj 为配置名
 */
public class ObdchkConfigProtocol extends AbstractAsyncProtocol {
    private static final String TAG = ObdchkConfigProtocol.class.getSimpleName();

    public static final int MSG_SET_SUCCESS = 1113;
    public static final int MSG_SET_FAIL = 1114;

    private String obdid;
    private String name;
    private String value;
    private Handler mHandler;

    public ObdchkConfigProtocol(String obdid, String name, String value, Handler handler) {
        this.obdid = obdid;
        this.name = name;
        this.value = value;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/obdchk_setconfig";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid);
            jsonObject.put("name", name);
            jsonObject.put("value", value);
            httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(8 * 1000);
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.d(TAG, "onSuccess: " + response);
                send(response != null && response.optInt("result", -1) == 0 ? MSG_SET_SUCCESS : MSG_SET_FAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure: " + responseString, throwable);
                send(MSG_SET_FAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
            }
        });
    }

    private void send(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = name;
        mHandler.sendMessage(msg);
    }
}
