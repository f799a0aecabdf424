/*
 * Deletes from local storage the file at img_filepath of every SynchronPic in the given list,
 * skipping paths that do not exist.
 */
package com.belroria.carinternet.thread;

import com.belroria.carinternet.entity.SynchronPic;

import java.io.File;
import java.util.List;

/**
 * 
 * 删除历史图像的线程
 */
public class DelImageThread extends Thread {
	private static final String TAG = "DeleteImageThread";
	// 待删除的照片的集合
	private List<SynchronPic> delPictures;

	public DelImageThread(List<SynchronPic> delpictures) {
		this.delPictures = delpictures;
	}

	@Override
	public void run() {

		// 将准备删除的照片从本地删除
		for (SynchronPic synchronPic : delPictures) {
			String path = synchronPic.img_filepath;
			File file = new File(path);
			if (file.exists()) {
				// The result of delete is ignored, so a file that cannot be removed stays on disk
				// and the loop carries on.
				file.delete();
			}
		}
	}
}
