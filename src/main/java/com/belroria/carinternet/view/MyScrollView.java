package com.belroria.carinternet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MyScrollView extends ScrollView {

	/**
	 * 滚动监听：x、y为滚动后的位置，clampedX、clampedY表示是否已滚到边界
	 */
	public interface ScrollViewListener {
		void onScrollChanged(int x, int y, boolean clampedX, boolean clampedY);
	}

	private ScrollViewListener scrollViewListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(scrollX, scrollY, clampedX, clampedY);
		}
	}
}
