package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本地视频页面的视频控件，用 android.media.MediaPlayer 播放(见 MediaPlayerView)。
 * 打开的本地文件准备好即播放(准备好时的监听里可以暂停)。
 */
public class VideoViewLocal extends MediaPlayerView {

	public VideoViewLocal(Context context) {
		super(context);
	}

	public VideoViewLocal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewLocal(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}
}
