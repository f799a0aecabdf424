package com.belroria.zijiayou.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片，与carinternet.photoview.PhotoView是同一个东西
 */
public class PhotoView extends com.belroria.carinternet.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
