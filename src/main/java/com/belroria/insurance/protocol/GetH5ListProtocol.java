/*
 * Requests a user's banner list and forwards the parsed banners to a Handler. Unlike the JSON-body
 * protocols, it supplies its user id through getParams as RequestParams, and the base class
 * decides how those are sent. A zero result wraps the "banner" array in a BannerEntity and
 * forwards its bannerEntities field. Every other outcome, including a null response, is reported
 * as GET_BANNER_FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.BannerEntity;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetH5ListProtocol extends AbstractAsyncProtocol {

    /**
     * Only GET_BANNER_FAIL and GET_BANNER_SUCCESS are sent by this class.
     */
    public static final int GET_BANNER_ERR = 816;
    public static final int GET_BANNER_FAIL = 817;
    public static final int GET_BANNER_SUCCESS = 818;

    private static final String TAG = GetH5ListProtocol.class.getSimpleName();
    private Handler handler;
    private String UserID;

    public GetH5ListProtocol(String UserID, Handler handler) {
        this.UserID = UserID;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "https://api.vehicle.example/atb_geth5list";
    }

    @Override
    public RequestParams getParams() {
        // The user id goes out as a request parameter named userid, not inside a JSON body.
        RequestParams rp = new RequestParams();
        rp.put("userid", UserID);
        return rp;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        super.onReqSuccess(statusCode, headers, jsonObject);
        MyLog.d(TAG, "onReqSuccess: " + jsonObject);
        Message msg = Message.obtain();
        // The null check sends a null response to the failure branch instead of throwing, and a
        // missing "result" reads as 0.
        if (jsonObject != null && jsonObject.optInt("result") == 0) {
            // optJSONArray yields null when "banner" is absent, and that null goes into the
            // BannerEntity constructor. Only the entity's bannerEntities field is forwarded.
            BannerEntity entity = new BannerEntity(jsonObject.optJSONArray("banner"));
            msg.obj = entity.bannerEntities;
            msg.what = GET_BANNER_SUCCESS;
        } else {
            // obj is the server's msg (an empty string if absent), or null when there was no
            // response object at all.
            msg.obj = jsonObject != null ? jsonObject.optString("msg") : null;
            msg.what = GET_BANNER_FAIL;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String s, Throwable throwable) {
        super.onReqFail(statusCode, headers, s, throwable);
        // Nothing is logged here and obj stays null, so the handler sees the same what code as a
        // server-side failure.
        Message msg = Message.obtain();
        msg.what = GET_BANNER_FAIL;
        handler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
