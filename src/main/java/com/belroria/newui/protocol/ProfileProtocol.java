package com.belroria.newui.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareUserEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 修改个人信息：type 1 头像，2 昵称，3 个性签名，4 生日，5 性别，6 省市，7 QQ，8 微信；
 * 按 type 从 entity 取出对应字段发送。回复：SUCCESS（arg1 为 type）/ FAIL（obj 为服务器的 msg）
 */
public class ProfileProtocol extends AbstractAsyncProtocol {
    private static final String TAG = ProfileProtocol.class.getSimpleName();

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private String userid;
    private int type;
    private SquareUserEntity entity;
    private Handler mHandler;

    public ProfileProtocol(String userid, int type, SquareUserEntity entity, Handler handler) {
        this.userid = userid;
        this.type = type;
        this.entity = entity;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "plaza_setuserinfo";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("type", type);
            switch (type) {
                case 1:
                    jsonObject.put("head", entity.head);
                    break;
                case 2:
                    jsonObject.put("nick", entity.nick);
                    break;
                case 3:
                    jsonObject.put("sign", entity.sign);
                    break;
                case 4:
                    jsonObject.put("birth", entity.birth);
                    break;
                case 5:
                    jsonObject.put("sex", entity.sex);
                    break;
                case 6:
                    jsonObject.put("prov", entity.prov);
                    jsonObject.put("city", entity.city);
                    break;
                case 7:
                    jsonObject.put("qq", entity.qq);
                    break;
                case 8:
                    jsonObject.put("wx", entity.wx);
                    break;
                default:
                    break;
            }
            MyLog.d(TAG, "getHttpEntity(): " + jsonObject.toString());
            httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10 * 1000);
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.d(TAG, "onSuccess: " + response);
                Message msg = Message.obtain();
                if (response != null && response.optInt("result", -1) == 0) {
                    msg.what = SUCCESS;
                    msg.arg1 = type;
                } else {
                    msg.what = FAIL;
                    msg.obj = response == null ? null : response.optString("msg");
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure: " + responseString, throwable);
                Message msg = Message.obtain();
                msg.what = FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
            }
        });
    }
}
