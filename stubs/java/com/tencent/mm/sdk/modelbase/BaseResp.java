// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: the result WeChat hands
// back through IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
