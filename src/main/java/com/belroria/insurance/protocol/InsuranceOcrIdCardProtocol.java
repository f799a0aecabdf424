package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;
import com.belroria.insuranceclaims.utils.Base64Util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 身份证识别：上传身份证正反面照片(Base64)，返回正面(姓名、民族、号码、出生、住址)和
 * 反面(签发机关、有效期)的识别结果
 */
public class InsuranceOcrIdCardProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InsuranceOcrIdCardProtocol.class.getSimpleName();

    public static final int SUCCESS = 511;
    public static final int FAIL = 512;

    /** 正面、反面照片路径 */
    private String frontPath;
    private String backPath;
    private Handler mHandler;

    public InsuranceOcrIdCardProtocol(String frontPath, String backPath, Handler mHandler) {
        this.frontPath = frontPath;
        this.backPath = backPath;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_ocr_idcard";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", "token");
            jsonObject.put("front", Base64Util.encode(FileUtils.toByteArray(frontPath)));
            jsonObject.put("back", Base64Util.encode(FileUtils.toByteArray(backPath)));
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, "front:" + frontPath + ", back:" + backPath);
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
        if (response.optInt("result") == 0) {
            // 正反面各读一次，分别填入对应的字段
            InsuranceOrderDetailEntity.PersonBean personBean = new InsuranceOrderDetailEntity.PersonBean();
            personBean.from(response.optString("front"));
            personBean.from(response.optString("back"));
            msg.what = SUCCESS;
            msg.obj = personBean;
        } else {
            msg.what = FAIL;
            msg.obj = response.optString("msg", "身份证识别失败，请重新拍摄");
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        MyLog.d(TAG, "onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        msg.obj = "身份证识别失败，请检查网络";
        mHandler.sendMessage(msg);
    }
}
