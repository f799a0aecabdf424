package com.belroria.carinternet.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择器：setMinValue/setMaxValue/setDisplayedValues/getValue 等与系统 NumberPicker 相同。
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
