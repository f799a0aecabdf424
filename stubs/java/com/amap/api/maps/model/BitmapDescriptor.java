// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor: a marker image (a bitmap, a
// drawable resource decoded when asked for, or a default marker of a hue).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0 && BitmapDescriptorFactory.context != null) {
            bitmap = BitmapFactory.decodeResource(BitmapDescriptorFactory.context.getResources(), resourceId);
        }
        return bitmap;
    }

    /** The drawable resource this image was made from (0 when made otherwise). */
    public int getResourceId() {
        return resourceId;
    }
}
