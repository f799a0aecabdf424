/*
 * Sends one JSON request to the user-photo endpoint, with the action code choosing get, push or
 * delete, and reports the outcome to the caller's Handler as a Message. The constructor used
 * decides which fields are set: the list constructor fills the ids to delete, the string
 * constructor fills the image url, and the short one sets only the user and action. getHttpEntity
 * builds the body from those fields. onReqSuccess maps the server's result to SUCCESS or FAIL, and
 * onReqFail turns a transport failure into FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.insurance.entity.InsurancePicEntity;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 向服务器获取、添加或删除用户的照片
 */
public class AddUserPhotoPrtotocol extends AbstractAsyncProtocol {
    private String TAG = AddUserPhotoPrtotocol.class.getSimpleName();

    public static final int GET = 0;
    public static final int PUSH = 1;
    public static final int DELETE = 2;
    public static final int SUCCESS = 2001;
    public static final int FAIL = -2001;

    private Handler mHandler;
    /**
     * One of GET, PUSH or DELETE. It is sent as the "action" value, decides whether a "pid" array
     * is added, and decides whether a successful response is parsed.
     */
    private int action;
    private String userID;
    private String url;
    /**
     * Only the list constructor sets this. If DELETE comes through another constructor the list is
     * null, the loop throws, the catch logs it, and getHttpEntity returns null.
     */
    private List<Integer> listDelete;

    public AddUserPhotoPrtotocol(String userid, List<Integer> listDelete, int action, Handler mHandler) {
        this.mHandler = mHandler;
        this.userID = userid;
        this.listDelete = listDelete;
        this.action = action;
    }

    public AddUserPhotoPrtotocol(String uid, String imgUrl, int action, Handler mHandler) {
        this.mHandler = mHandler;
        this.userID = uid;
        this.url = imgUrl;
        this.action = action;
    }

    public AddUserPhotoPrtotocol(String uid, int action, Handler mHandler) {
        this.mHandler = mHandler;
        this.userID = uid;
        this.action = action;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_add_userphoto";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", NumberUtil.parseInt(userID, 0));
            jsonObject.put("token", "t");
            // org.json drops a key when put is given null, so requests built without the url
            // constructor carry no "url" key at all.
            jsonObject.put("url", url);
            if (action == DELETE) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < listDelete.size(); i++) {
                    jsonArray.put(listDelete.get(i));
                }
                jsonObject.put("pid", jsonArray);
            }
            jsonObject.put("action", action);
            MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
            // getBytes uses the platform default charset.
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        // This is null whenever any step in the try block threw.
        return httpEntity;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        int result = response.optInt("result");

        // optInt gives 0 for an absent result, which counts as success.
        if (result == 0) {
            msg.what = SUCCESS;
            if (action == GET) {
                // Only GET turns the response into an InsurancePicEntity; a PUSH or DELETE success
                // arrives with a null obj.
                msg.obj = InsurancePicEntity.fromJSON(response);
            }
        } else {
            msg.what = FAIL;
            // optString returns "" when "msg" is absent, so obj is a String on every server-side
            // failure.
            msg.obj = response.optString("msg");
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        MyLog.d(TAG, "onReqFail: " + responseString);
        // A transport failure sends FAIL with no obj, so the handler cannot tell it apart by text
        // from a rejection that had no message.
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
