/*
 * Takes a snapshot of the live threads from Thread.getAllStackTraces into a new list, and can turn
 * that snapshot into a sorted list of thread descriptions.
 */
package com.belroria.carinternet.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThreadUtil {

    private static final String TAG = ThreadUtil.class.getSimpleName();

    /**
     * 返回当前所有的存活线程
     */
    public static List<Thread> getCurrentAllLiveThread() {
        Map<Thread, StackTraceElement[]> maps = Thread.getAllStackTraces();
        Set<Thread> set = maps.keySet();
        return new ArrayList<Thread>(set);
    }

    public static List<String> getCurrentAllLiveThreadName() {
        List<Thread> threads = getCurrentAllLiveThread();
        List<String> names = new ArrayList<String>();
        for (Thread thread : threads) {
            names.add(thread.toString());
        }

        // Thread.toString gives Thread[name,priority,group], so this sort orders mostly by thread
        // name.
        Collections.sort(names);
        return names;
    }

}
