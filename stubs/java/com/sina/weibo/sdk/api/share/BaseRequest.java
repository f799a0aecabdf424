// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.BaseRequest: the base of both
// share requests, so IWeiboShareAPI.sendRequest takes either.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
