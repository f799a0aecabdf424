/*
 * Turns an encoded server message into text by passing it to Base64Utils.decode and reading the
 * bytes as UTF-8.
 */
package com.belroria.zijiayou.util;

import com.belroria.carinternet.mrocker.util.Base64Utils;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

public class ProtocolUtils {
    public static String decodeMsg(String str) {
        if (str == null || str.length() == 0) {
            // Null or empty input throws rather than returning a value.
            throw new IllegalArgumentException();
        }
        // Returned as is when decoding yields no bytes or UTF-8 is unsupported.
        String ret = "ProtocolUtil.decodeMsg(): null";
        try {
            byte[] arr = Base64Utils.decode(str);
            if (arr.length > 0) {
                ret = new String(arr, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return ret;
    }
}
