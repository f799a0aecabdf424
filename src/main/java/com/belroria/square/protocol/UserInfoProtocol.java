package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareUserEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 广场用户资料：userid(看的人)查看uid(被看的人)。回调：200 成功(obj为SquareUserEntity)，201 失败
 */
public class UserInfoProtocol extends AbstractAsyncProtocol {

    private static final String TAG = UserInfoProtocol.class.getSimpleName();

    public static final int SUCCESS = 200;
    public static final int FAIL = 201;

    private String userid;
    private String uid;
    private String maxid;
    private int limit;
    private Handler.Callback mCallback;

    public UserInfoProtocol(String userid, String uid, String maxid, int limit, Handler.Callback callback) {
        this.userid = userid;
        this.uid = uid;
        this.maxid = maxid;
        this.limit = limit;
        this.mCallback = callback;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_userinfo";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("uid", uid);
            json.put("token", "token");
            json.put("maxid", maxid);
            json.put("limit", limit);
            httpEntity = new ByteArrayEntity(json.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        if (mCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        SquareUserEntity entity = null;
        if (response != null && response.optInt("result", -1) == 0) {
            entity = SquareUserEntity.fromJSON(response.optJSONObject("data"));
        }
        if (entity != null) {
            if (entity.uid == null || entity.uid.length() == 0) {
                entity.uid = uid;
            }
            // 是否是当前登录用户自己的资料
            User user = UserDao.getUser();
            entity.isMyself = user != null && entity.uid != null && entity.uid.equals(user.userid + "");
            msg.what = SUCCESS;
            msg.obj = entity;
        } else {
            msg.what = FAIL;
        }
        mCallback.handleMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        if (mCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = FAIL;
        mCallback.handleMessage(msg);
    }

    /**
     * 界面销毁时调用：之后到达的回复不再交给界面
     */
    public void destory() {
        mCallback = null;
    }
}
