package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 剪切下载页面的视频控件，用 android.media.MediaPlayer 播放(见 MediaPlayerView)
 */
public class VideoViewDown extends MediaPlayerView {

	public VideoViewDown(Context context) {
		super(context);
	}

	public VideoViewDown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewDown(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
