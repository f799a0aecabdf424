// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: a pay result, extData echoes
// the PayReq's extData.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;
}
