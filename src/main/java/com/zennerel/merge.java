package com.zennerel;

public class merge {

	static {
		System.loadLibrary("ijkffmpeg");
		System.loadLibrary("ffmpeg_merge");
	}

	/**
	 * 合成ts文件
	 * 
	 * @param cmd
	 * @param tag
	 * @return 是否合成成功
	 */
	public native int ffmpeg_merge(String cmd, String tag);

	public native int ffmpeg_av_merge(String videoFilePath, String audioFilePath, String outputPath);
	
}
