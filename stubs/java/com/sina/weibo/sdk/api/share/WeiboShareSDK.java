// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. There is no Weibo
// client to talk to: isWeiboAppInstalled asks the PackageManager for the Weibo package (absent on a
// test device), registerApp only succeeds when it is there, and sendRequest never reaches Weibo, so it
// returns false (nothing shared). handleWeiboResponse delivers a result only when the intent carries
// one in this stand-in's extras: EXTRA_ERR_CODE (int, required), EXTRA_ERR_MSG, EXTRA_TRANSACTION
// (Strings); it then calls onResponse and returns true.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
    public static final String EXTRA_TRANSACTION = "weibo_resp_transaction";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                // No Weibo client is reachable from here: the request is not delivered.
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
