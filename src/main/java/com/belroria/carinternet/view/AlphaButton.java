package com.belroria.carinternet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下或不可用时半透明显示的Button
 */
public class AlphaButton extends Button {

	public AlphaButton(Context context) {
		super(context);
	}

	public AlphaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() || !isEnabled() ? 0.5f : 1.0f);
	}
}
