package com.belroria.zijiayou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 滚动选择器：setData给出各行文字，滚动中回调selecting，停下后回调endSelect(行号, 文字)；
 * setDefault选中一行并回调endSelect
 */
public class ScrollerNumberPicker extends NumberPicker {

    private ArrayList<String> dataList = new ArrayList<String>();
    private OnSelectListener onSelectListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener == null) {
                    return;
                }
                onSelectListener.selecting(newVal, getSelectedText());
                // 点击上下行时不经过滚动，值一变就是选定
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    onSelectListener.endSelect(newVal, getSelectedText());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE && onSelectListener != null) {
                    onSelectListener.endSelect(getSelected(), getSelectedText());
                }
            }
        });
    }

    /**
     * 设置各行的文字
     */
    public void setData(ArrayList<String> data) {
        dataList = data == null ? new ArrayList<String>() : data;
        // 先清掉旧的显示值，否则新的最大值可能超出旧数组
        setDisplayedValues(null);
        setMinValue(0);
        setValue(0);
        setMaxValue(Math.max(0, dataList.size() - 1));
        if (dataList.size() > 0) {
            setDisplayedValues(dataList.toArray(new String[dataList.size()]));
        }
        setWrapSelectorWheel(false);
    }

    /**
     * 选中第index行并回调endSelect
     */
    public void setDefault(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        setValue(index);
        if (onSelectListener != null) {
            onSelectListener.endSelect(index, getSelectedText());
        }
    }

    /**
     * 选中的行号
     */
    public int getSelected() {
        return getValue();
    }

    /**
     * 选中行的文字
     */
    public String getSelectedText() {
        int index = getValue();
        return index >= 0 && index < dataList.size() ? dataList.get(index) : "";
    }

    /**
     * 行数
     */
    public int getListSize() {
        return dataList.size();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        /**
         * 滚动停下，选定了id行
         */
        void endSelect(int id, String text);

        /**
         * 滚动中经过id行
         */
        void selecting(int id, String text);
    }
}
