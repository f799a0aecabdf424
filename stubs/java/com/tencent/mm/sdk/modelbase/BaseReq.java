// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: the base of every request
// (share and pay), so IWXAPI.sendReq takes either kind.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{transaction=" + transaction + "}";
    }
}
