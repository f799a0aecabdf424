// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.ImageObject: a shared image;
// setImageObject compresses the bitmap into imageData.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public final void setImageObject(Bitmap bitmap) {
        imageData = compress(bitmap, Bitmap.CompressFormat.JPEG, 85);
    }
}
