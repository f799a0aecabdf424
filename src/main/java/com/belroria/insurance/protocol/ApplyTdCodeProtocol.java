/*
 * Applies for a promotion QR code. The shop and contact fields are copied out of a PromotionEntity
 * when the object is constructed. The image list is read only when the body is built, with each
 * image sent as its file and md5 in a "file" array. The server's result is reported to the handler
 * as SUCCESS, or as FAIL with the message text.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.PromotionEntity;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申领推广二维码-向服务器提交申请
 */
public class ApplyTdCodeProtocol extends AbstractAsyncProtocol {
    private String TAG = "ApplyTdCodeProtocol";

    public static final int SUCCESS = 2000;
    public static final int FAIL = 3000;


    private Handler mHandler;
    private String userid, name, mobile, shopName, shopLocation, shopGPS, shopAddr;
    /**
     * Kept by reference, not copied, so images added to the list before the body is built are
     * still sent.
     */
    private List<PromotionEntity.Image> images;
    private int cid;

    /**
     * The entity must be non-null. Its values are copied here, so later changes to the entity are
     * not sent.
     */
    public ApplyTdCodeProtocol(String uid, PromotionEntity entity, List<PromotionEntity.Image> images, Handler mHandler) {
        this.userid = uid;
        this.cid = entity.cid;
        this.mobile = entity.mobile;
        this.name = entity.name;
        this.shopName = entity.shopName;
        this.shopLocation = entity.shopLocation;
        this.shopGPS = entity.shopGPS;
        this.shopAddr = entity.shopAddr;
        this.mHandler = mHandler;
        this.images = images;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_applytdcode";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("cid", cid);
            jsonObject.put("mobile", mobile);
            jsonObject.put("name", name);
            jsonObject.put("shopName", shopName);
            jsonObject.put("shopGPS", shopGPS);
            jsonObject.put("shopLocation", shopLocation);
            jsonObject.put("shopAddr", shopAddr);
            JSONArray jsonArray = new JSONArray();
            // A null images list throws here, and the catch makes getHttpEntity return null. An
            // empty list sends "file" as [].
            for (int i = 0; i < images.size(); i++) {
                PromotionEntity.Image image = images.get(i);
                JSONObject jo = new JSONObject();
                jo.put("filex", image.file);
                // "filex.md5" is a plain key that happens to contain a dot; org.json does not nest
                // it. Each element comes out as {"filex": file, "filex.md5": md5}.
                jo.put("filex.md5", image.md5);
                jsonArray.put(jo);
            }
            jsonObject.put("file", jsonArray);
            MyLog.d(TAG, "json=" + jsonObject.toString());
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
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
        // An absent result reads as 0, meaning success.
        if (result == 0) {
            msg.what = SUCCESS;
        } else {
            msg.what = FAIL;
            // optString yields "" when "msg" is absent, so obj is always a String on a server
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
        MyLog.d(TAG, "onReqFail: " + error);
        // A transport failure sends FAIL without obj, so the handler must allow for a null obj on
        // FAIL.
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
