// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboHandler: receives a share
// result from IWeiboShareAPI.handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
