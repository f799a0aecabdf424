/*
 * Reads, changes or deletes a user's withdrawal methods on the server and mirrors the result in
 * the local CashEntityDao. The action string drives both sides. "read" sends only the user id. Any
 * other action also sends every field of the GetCashEntity. On success, "delete" removes that
 * entity locally, and every other action saves each entry of the returned "list". The handler then
 * receives SUCCESS or FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.CashEntityDao;
import com.belroria.insurance.entity.GetCashEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询、修改或删除用户的提现方式
 */
public class AntWithDrawProtocol extends AbstractAsyncProtocol {

    private String TAG = "AntWithDrawProtocol";

    public static final int SUCCESS = 805;
    public static final int FAIL = -805;

    private Handler mHandler;
    private String userid;
    /**
     * Only "read" and "delete" are checked by name. Any other string takes the full-body path in
     * the request and the save-list path on success.
     */
    private String action;
    /**
     * May be null only when the action is "read". Every other action reads its fields for the
     * body, and "delete" passes it to removeGetCashEntity on success.
     */
    private GetCashEntity getCashEntity;

    public AntWithDrawProtocol(String action, String userid, GetCashEntity getCashEntity, Handler mHandler) {
        this.action = action;
        this.userid = userid;
        this.getCashEntity = getCashEntity;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/lscx_withdraw_method";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("userid", userid);
            if (!"read".equals(action)) {
                jsonObject.put("bankName", getCashEntity.bank);
                jsonObject.put("account", getCashEntity.account);
                jsonObject.put("username", getCashEntity.name);
                jsonObject.put("idcard", getCashEntity.iccard);
                jsonObject.put("method", getCashEntity.channel);
                jsonObject.put("bankID", getCashEntity.bank_id);
                jsonObject.put("item_id", getCashEntity.item_id);
                jsonObject.put("pOrC", getCashEntity.bank_address);
                jsonObject.put("subBranch", getCashEntity.bank_branch);
            }
            jsonObject.put("token", "token");
            MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        // The default of -1 makes a response with no "result" a failure, unlike the sibling
        // protocols, where a missing result reads as 0.
        int result = response.optInt("result", -1);
        if (result == 0) {
            if ("delete".equals(action)) {
                CashEntityDao.removeGetCashEntity(getCashEntity);
                msg.obj = "删除成功！";
            } else {
                List<GetCashEntity> listChouJiang = new ArrayList<>();
                JSONArray jsonArray = response.optJSONArray("list");
                // A missing or empty list saves nothing but still ends in SUCCESS.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        GetCashEntity entity = GetCashEntity.fromJSON(jsonObject);
                        // The requesting user id is stamped on each entry before saving, replacing
                        // whatever fromJSON set, so saved rows are tied to this user.
                        entity.userid = userid;
                        CashEntityDao.save(entity);
                    }
                }
            }
            msg.what = SUCCESS;
        } else {
            msg.what = FAIL;
            // A failed "read" carries no obj. Other actions carry the server message, or "" when
            // it is absent.
            if (!"read".equals(action)) {
                msg.obj = response.optString("msg", "");
            }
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
        MyLog.d(TAG, "onReqFail: " + error);
        // A transport failure sends FAIL with no obj, whatever the action was.
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
