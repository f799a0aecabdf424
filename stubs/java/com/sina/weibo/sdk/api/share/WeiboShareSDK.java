// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. There is no Weibo
// client to talk to: isWeiboAppInstalled asks the PackageManager for the Weibo package (absent on a
// test device), registerApp only succeeds when it is there, and sendRequest never reaches Weibo, so it
// returns false (nothing shared). With no Weibo there is no answer: handleWeiboResponse delivers nothing.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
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
                return false;
            }
        };
    }
}
