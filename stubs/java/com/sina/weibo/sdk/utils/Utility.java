// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.utils.Utility: generateGUID gives a fresh
// random id for each media object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
