package com.belroria.carinternet.utils;

public class UrlUtils {
    public static boolean isLocalVideo(String url) {
        // Any valid URL counts as local unless it contains the 192.168.43 prefix. A null url gives
        // false.
        if (url != null && StringUtils.isValid(url) && !url.contains("http://192.168.43"))
            return true;
        return false;
    }
}
