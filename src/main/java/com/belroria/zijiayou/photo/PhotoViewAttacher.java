package com.belroria.zijiayou.photo;

import android.widget.ImageView;

/**
 * 自驾游里的图片手势缩放，与carinternet.photoview.PhotoViewAttacher是同一个东西
 * (OnPhotoTapListener等成员由它继承而来)
 */
public class PhotoViewAttacher extends com.belroria.carinternet.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
