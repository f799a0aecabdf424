package com.belroria.carinternet.net.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ThumbnailUtil;
import com.belroria.deviceupgrade.download.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载摄像头剪好的视频片段到目录 dir(文件名取地址的最后一段)，可分 threads 个线程按区段(Range)下载。
 * 构造时向服务器取文件大小(阻塞，须在子线程)；download 阻塞到下载完，期间约每秒把已下载的字节数
 * 交给监听，最后一次等于 getFileSize()。下载完生成缩略图(Constant.VIDEO_DOWNLOADER_IMAGE)，
 * 并把片段记入剪辑表(起止时间毫秒、行程id)。出错时抛出异常，不记录。
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();

	private static final int TIMEOUT = 10 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	private Context context;
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private long startTime;
	private long endTime;
	private String tripId;
	private int fileSize;
	private int downloadSize;
	private volatile boolean stopped;
	/** 记入剪辑表的视频类别 */
	int chosenType = 0;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum, long startTime,
			long endTime, String tripId) throws Exception {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		this.startTime = startTime;
		this.endTime = endTime;
		this.tripId = tripId;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		HttpURLConnection conn = openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response " + conn.getResponseCode() + ": " + downloadUrl);
			}
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new IOException("unknown file size: " + downloadUrl);
			}
		} finally {
			conn.disconnect();
		}
		String path = new URL(downloadUrl).getPath();
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		saveFile = new File(fileSaveDir, fileName);
		MyLog.d(TAG, "file size " + fileSize + " -> " + saveFile);
	}

	/** 文件总大小(字节) */
	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载：download 随即返回，已下的部分删除 */
	void stop() {
		stopped = true;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private synchronized void append(int size) {
		downloadSize += size;
	}

	private synchronized int getDownloadSize() {
		return downloadSize;
	}

	/**
	 * 下载整个文件，返回已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		try {
			raf.setLength(fileSize);
		} finally {
			raf.close();
		}
		int threadNum = Math.min(this.threadNum, fileSize);
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int from = i * block;
			int to = Math.min(fileSize, from + block) - 1;
			threads[i] = new DownloadThread(from, to, threadNum > 1);
			threads[i].start();
		}
		boolean finished = false;
		while (!finished) {
			Thread.sleep(900);
			finished = true;
			for (DownloadThread t : threads) {
				if (t.isAlive()) {
					finished = false;
				}
			}
			if (stopped) {
				break;
			}
			// 总数只在下载完、记录好之后报一次
			if (listener != null && !finished && getDownloadSize() < fileSize) {
				listener.onDownloadSize(getDownloadSize());
			}
		}
		if (stopped) {
			for (DownloadThread t : threads) {
				t.join();
			}
			FileUtils.deleteQuietly(saveFile);
			return getDownloadSize();
		}
		for (DownloadThread t : threads) {
			if (t.error != null) {
				FileUtils.deleteQuietly(saveFile);
				throw t.error;
			}
		}
		if (getDownloadSize() != fileSize) {
			FileUtils.deleteQuietly(saveFile);
			throw new IOException("downloaded " + getDownloadSize() + " of " + fileSize);
		}
		saveCutting();
		if (listener != null) {
			listener.onDownloadSize(getDownloadSize());
		}
		return getDownloadSize();
	}

	/**
	 * 缩略图和剪辑记录
	 */
	private void saveCutting() {
		String videoPath = saveFile.getAbsolutePath();
		String name = saveFile.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		FileDownloadUtil.makeDir(Constant.VIDEO_DOWNLOADER_IMAGE);
		String thumbPath = Constant.VIDEO_DOWNLOADER_IMAGE + File.separator + name + ".jpg";
		Bitmap bitmap = ThumbnailUtil.getVideoThumbnail(videoPath, Constant.VIDEO_THUMBNAIL_WIDTH,
				Constant.VIDEO_THUMBNAIL_HEIGHT, MediaStore.Images.Thumbnails.MINI_KIND, R.drawable.takecamera_default);
		FileDownloadUtil.saveBitmapToLocal(bitmap, new File(thumbPath), Bitmap.CompressFormat.JPEG);
		CuttingVideoDao.getInstance().addCuttingVideo(startTime, endTime, tripId, thumbPath, videoPath, chosenType);
	}

	/**
	 * 下载 [from, to] 字节区段写入文件的对应位置
	 */
	private class DownloadThread extends Thread {
		private final int from;
		private final int to;
		private final boolean ranged;
		Exception error;

		DownloadThread(int from, int to, boolean ranged) {
			this.from = from;
			this.to = to;
			this.ranged = ranged;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;
			try {
				conn = openConnection();
				conn.setRequestMethod("GET");
				if (ranged) {
					conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("server response " + code + ": " + downloadUrl);
				}
				in = conn.getInputStream();
				out = new RandomAccessFile(saveFile, "rw");
				out.seek(from);
				byte[] buffer = new byte[BUFFER_SIZE];
				int remain = to - from + 1;
				int len;
				while (remain > 0 && !stopped && (len = in.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
					out.write(buffer, 0, len);
					remain -= len;
					append(len);
				}
			} catch (Exception e) {
				MyLog.e(TAG, "download [" + from + "," + to + "] failed", e);
				error = e;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					MyLog.printStackTrace(e);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
