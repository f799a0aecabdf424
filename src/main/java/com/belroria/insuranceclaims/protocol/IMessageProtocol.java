/*
 * Posts userid, roomid, msgid and a fixed token to the chat-message endpoint and stores new
 * messages of that room. On result 0 it first replaces the shared IMessageEntity.userinfo map,
 * then keeps only items whose msgid lies outside the stored min-to-max range, converts them with
 * fromJsonPro and inserts them in one batch before sending SUCCESS. Any other result or a
 * transport failure sends FAIL. onReqFinished sends FINISH as well, so the handler can get two
 * messages per request.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insuranceclaims.dao.IMessageEntityDao;
import com.belroria.insuranceclaims.entity.IMessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads chat messages of a room and stores the ones not yet saved locally.
 */
public class IMessageProtocol extends AbstractAsyncProtocol {
    private static final String TAG = IMessageProtocol.class.getSimpleName();

    /**
     * Message.what codes; none of these messages carries an obj.
     */
    public static final int SUCCESS = 501;
    public static final int FAIL = 502;
    public static final int FINISH = 503;

    private Handler mHandler;
    private int userid;
    private String roomid;
    private int msgid;

    public IMessageProtocol(int userid, String roomid, int msgid, Handler handler) {
        this.userid = userid;
        this.roomid = roomid;
        this.msgid = msgid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://claims-api.example/soc_chatmsg";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", this.userid);
            json.put("roomid", this.roomid);
            json.put("msgid", msgid);
            json.put("token", "token");
            // getBytes without a charset uses the platform default, and ByteArrayEntity sets no
            // content type.
            entity = new ByteArrayEntity(json.toString().getBytes());
            MyLog.d(TAG, "entity:" + json.toString());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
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

        if (result == 0) {
            JSONArray array = response.optJSONArray("list");
            JSONObject userinfo = response.optJSONObject("userinfo");
            // Set before parsing so fromJsonPro resolves sender names and avatars from this
            // response.
            IMessageEntity.userinfo = userinfo;
            List<IMessageEntity> messageEntityList = new ArrayList<>();
            // Example: stored ids run from 10 to 20; incoming ids 9 and 21 are kept, 15 is dropped
            // as already stored.
            int maxId = IMessageEntityDao.getFirstMaxMsgId(roomid);
            int minId = IMessageEntityDao.getFirstMinMsgId(roomid);
            IMessageEntity entity = null;
            if (array != null && !array.equals("") && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    int newId = jsonObject.optInt("msgid");
                    // only keep messages outside the id range already stored
                    if (newId > maxId || newId < minId) {
                        entity = IMessageEntity.fromJsonPro(jsonObject, roomid);
                        messageEntityList.add(entity);
                    }
                }
            }
            // The DAO is called only when at least one new message was found.
            if(messageEntityList.size()>0){
                MyLog.d(TAG,"messageList.size(): " + messageEntityList.size());
                IMessageEntityDao.insertIMList(messageEntityList);
            }
            msg.what = SUCCESS;
        } else {
            msg.what = FAIL;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * FINISH follows SUCCESS or FAIL, so the handler can use it for work that must happen whatever
     * the outcome.
     */
    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message msg = Message.obtain();
        msg.what = FINISH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
