// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.BaseMediaObject: what a Weibo message
// carries; setThumbImage compresses the bitmap into thumbData.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public final void setThumbImage(Bitmap bitmap) {
        thumbData = compress(bitmap, Bitmap.CompressFormat.JPEG, 85);
    }

    static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
