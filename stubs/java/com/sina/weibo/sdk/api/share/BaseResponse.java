// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.BaseResponse: a share result
// (codes in WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
