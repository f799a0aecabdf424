package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分享剪辑页面的视频控件，用 android.media.MediaPlayer 播放(见 MediaPlayerView)
 */
public class VideoViewShare extends MediaPlayerView {

	public VideoViewShare(Context context) {
		super(context);
	}

	public VideoViewShare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewShare(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
