/*
 * Contract for a detector that consumes MotionEvents and reports gestures to an OnGestureListener.
 */
package com.belroria.carinternet.photoview;

import android.view.MotionEvent;

public interface GestureDetector {
    void setOnGestureListener(OnGestureListener onGestureListener);

    boolean isScaling();

    boolean onTouchEvent(MotionEvent event);
}
