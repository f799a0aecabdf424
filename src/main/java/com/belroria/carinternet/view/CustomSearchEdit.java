package com.belroria.carinternet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class CustomSearchEdit extends EditText {

	public CustomSearchEdit(Context context) {
		super(context);
	}

	public CustomSearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSearchEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
