/*
 * Holds the square API base address and the hot-share endpoint derived from it.
 */
package com.belroria.square.util;

/**
 * 广场 URL
 */

public class UrlConnectUtil {
	public static final String SQUARE_HOST = "http://api.example/";
	public static final String SQUARE_HOT_SHARE_HOST = SQUARE_HOST + "zjb-wx/type";
}
