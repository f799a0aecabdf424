package com.belroria.insuranceclaims.utils;

import android.util.Base64;

/**
 * Base64编解码(android.util.Base64)，编码结果不换行
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.decode(str, Base64.DEFAULT);
    }
}
