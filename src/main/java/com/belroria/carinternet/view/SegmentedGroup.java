package com.belroria.carinternet.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 分段选择控件：子RadioButton连成一排，选中的一段以主色填充、文字用选中文字色，
 * 未选中的段透明、边框和文字为主色
 */
public class SegmentedGroup extends RadioGroup {

	private int tintColor = Color.parseColor("#FF223E5E");
	private int checkedTextColor = Color.WHITE;
	private final float density;

	public SegmentedGroup(Context context) {
		this(context, null);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param tintColor 主色：边框、选中段的底色、未选中段的文字色
	 * @param checkedTextColor 选中段的文字色
	 */
	public void setTintColor(int tintColor, int checkedTextColor) {
		this.tintColor = tintColor;
		this.checkedTextColor = checkedTextColor;
		updateBackground();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	private void updateBackground() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;
			float radius = 4 * density;
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			float[] radii = { left, left, right, right, right, right, left, left };

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, segment(radii, tintColor));
			background.addState(new int[] {}, segment(radii, Color.TRANSPARENT));
			button.setBackground(background);
			button.setButtonDrawable(null);
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { checkedTextColor, tintColor }));
		}
	}

	private GradientDrawable segment(float[] radii, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(fillColor);
		drawable.setStroke(Math.max(1, (int) density), tintColor);
		return drawable;
	}
}
