/*
 * Returns the path of the offline map cache folder Belroria/Lutu/offlineMap under external
 * storage, with a trailing slash, creating each missing level; returns an empty string when
 * storage is not mounted.
 */
package com.belroria.navigation.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	public static String getMapSdCacheDir(Context context) {
		String string = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File file = Environment.getExternalStorageDirectory();
			File file2 = new File(file, "Belroria");
			if (!file2.exists())
				file2.mkdir();
			file2 = new File(file2, "Lutu");
			if (!file2.exists())
				file2.mkdir();
			file2 = new File(file2, "offlineMap");
			if (!file2.exists())
				file2.mkdir();
			string = file2.toString() + "/";
		}
		return string;
	}
}
