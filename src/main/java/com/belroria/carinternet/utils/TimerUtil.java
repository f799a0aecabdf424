/*
 * Checks its arguments, then schedules a repeating TimerTask, throwing for null or negative input.
 */
package com.belroria.carinternet.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    private static final String TAG = TimerUtil.class.getSimpleName();

    public static void schedule(Timer timer, TimerTask timerTask, long delay, long period) {
        if (timer == null || timerTask == null) {
            throw new IllegalArgumentException("timer == null || timerTask == null");
        }

        if (delay < 0 || period < 0) {
            throw new IllegalArgumentException("delay < 0 || period < 0");
        }

        // Timer.schedule throws IllegalStateException when the timer was cancelled or the task was
        // already scheduled or cancelled; that case is only logged.
        try {
            timer.schedule(timerTask, delay, period);
        } catch (IllegalStateException e) {
            MyLog.printStackTrace(e);
        }
    }
    
}
