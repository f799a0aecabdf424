/*
 * Callbacks for drag offsets, fling start points with velocities, and scaling about a focus point.
 */
package com.belroria.carinternet.photoview;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
