package com.belroria.insuranceclaims.utils.recorder;

import com.belroria.carinternet.utils.FileUtils;

import java.io.File;

/**
 * 录音文件：外部存储 carinternet/audio 下固定的一个 AMR 文件，每次录音覆盖
 */
public class AudioFile {
	private static final String AUDIO_DIR = "/carinternet/audio";
	private static final String AMR_FILE_NAME = "record.amr";

	/**
	 * 外部存储(sdcard)是否可用
	 */
	public static boolean isSdcardExit() {
		return FileUtils.isExternalStorageAvailable();
	}

	/**
	 * 录音文件的路径(目录不存在时创建)
	 */
	public static String getAMRFilePath() {
		String dir = FileUtils.getSDcardRoot() + AUDIO_DIR;
		FileUtils.makeDir(dir);
		return dir + File.separator + AMR_FILE_NAME;
	}

	/**
	 * 文件大小(字节)，文件不存在时为0
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}
}
