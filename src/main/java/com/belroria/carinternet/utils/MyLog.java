package com.belroria.carinternet.utils;

import android.util.Log;

import com.belroria.carinternet.Library;

/**
 * 日志工具：统一通过 android.util.Log 输出，Library.DEBUG(日志输出开关)为false时不输出
 */
public class MyLog {
    /*没有给出tag时使用的tag*/
    private static final String TAG = "CarInternet";

    public static void v(String tag, String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!Library.DEBUG) {
            return;
        }
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (!Library.DEBUG) {
            return;
        }
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!Library.DEBUG) {
            return;
        }
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 打印异常堆栈
     */
    public static void printStackTrace(Throwable tr) {
        if (!Library.DEBUG) {
            return;
        }
        Log.e(TAG, String.valueOf(tr), tr);
    }
}
