/*
 * An Activity that the WeChat SDK opens to deliver a payment result. The incoming intent is handed
 * to the SDK in onCreate and again in onNewIntent, and the SDK calls back onResp. onResp reads the
 * order id and, on success, opens FlowPaymentActivity with that order. For each outcome it shows a
 * toast and then closes itself.
 */
package com.belroria.carinternet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.flows.activiity.FlowPaymentActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate");
        api = WXAPIFactory.createWXAPI(this, Deeper.weixin_app_id);
        // handleIntent parses the SDK's intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLog.d(TAG, "onNewIntent");
        // setIntent keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        MyLog.d(TAG, "onReq = " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLog.d(TAG, "onResp(): resp = " + resp.errCode + " " + resp.errStr + " " + resp.transaction);
        // Every response that arrives here is treated as a PayResp, and its extData is read as the
        // order id.
        PayResp payResp = (PayResp) resp;
        MyLog.d(TAG, "onResp(): payResp = " + payResp.errCode + " " + payResp.errStr + " " + payResp.extData);
        String orderId = payResp.extData;
        // Starts with the failure text; success and cancel replace it, and only the default branch
        // adds the code, for example "<fail text>(-1)" when errCode is -1.
        int errId = R.string.flow_wx_pay_fail;
        String errCode = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //0 成功 展示成功页面
                Intent intent = new Intent(this, FlowPaymentActivity.class);
                intent.putExtra("orderId", orderId);
                // paychannel 1 tells FlowPaymentActivity that the payment came through this WeChat
                // path.
                intent.putExtra("paychannel", 1);
                startActivity(intent);
                errId = R.string.flow_wx_pay_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //-2 用户取消
                errId = R.string.flow_wx_pay_err_user_cancel;
                break;
            default:
                //其他错误，附带错误码
                errCode = "(" + resp.errCode + ")";
                break;
        }
        // The app-wide context is used because this Activity finishes right after the toast.
        String msg = Deeper.context.getResources().getString(errId) + errCode;
        Toast.makeText(Deeper.context, msg, Toast.LENGTH_LONG).show();
        finish();
    }
}
