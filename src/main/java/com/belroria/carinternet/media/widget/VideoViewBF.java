package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 回放(行程录像)页面的视频控件，用 android.media.MediaPlayer 播放(见 MediaPlayerView)
 */
public class VideoViewBF extends MediaPlayerView {

	public VideoViewBF(Context context) {
		super(context);
	}

	public VideoViewBF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewBF(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
