/*
 * Downloads one image over HTTP from port 8088 of the device at ObdEntity.ip into the photo
 * download directory, then, on the UI thread, marks its SynchronPic as done and queues it in
 * AsyncConstants.updateRealPicList for the main screen to store. doInBackground first reads the
 * content length on a separate connection, then streams the body into a truncated file while
 * counting bytes in curSize. onPostExecute treats the download as complete only when curSize
 * equals that length. The finished flag is shared with onCancelled so that cancelling stops the
 * read loop.
 */
package com.belroria.carinternet.net.task;

import android.os.AsyncTask;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RealTimeImageAsync extends AsyncTask<String, Integer, String> {
	private static final String TAG = "RealTimeImageAsync";
	private String strUrl;
	private boolean finished = false;
	private int curSize = 0;
	private int length = 0;
	private String filePath;
	private SynchronPic synchronPic;

	public RealTimeImageAsync(SynchronPic synchronPic) {
		this.synchronPic = synchronPic;
		FileDownloadUtil.makeDir(Constant.PHOTO_DOWNLOADER_IMG);
	}

	@Override
	protected String doInBackground(String... uri) {
		strUrl = uri[0];
		String url = "http://" + ObdEntity.ip + ":8088/" + uri[0];
		int startPos = 0;// 开始读取的位置
		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		RandomAccessFile randomAccessFile = null;
		String parentPath = Constant.PHOTO_DOWNLOADER_IMG;
		// Keeps the leading slash, so "pic/a.jpg" gives "/a.jpg" and filePath is
		// PHOTO_DOWNLOADER_IMG + "/a.jpg". The uri must contain a '/', since substring(-1) throws.
		String lastPath = strUrl.substring(strUrl.lastIndexOf('/'));
		try {
			// The length comes from a separate connection. It is 0 when that call throws and -1
			// when the server sends no length; then the byte count read up to end of stream is taken.
			length = getContentLength(url);
			URL requestUrl = new URL(url);
			httpConnection = (HttpURLConnection) requestUrl.openConnection();
			httpConnection.setReadTimeout(10 * 1000);
			int code = httpConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				inputStream = httpConnection.getInputStream();
				filePath = parentPath + lastPath;
				File newFile = new File(filePath);
				randomAccessFile = new RandomAccessFile(newFile, "rw");
				// Truncating to zero means a second download of the same name leaves no stale
				// bytes from an older, longer file.
				randomAccessFile.setLength(startPos);
				randomAccessFile.seek(startPos);
				int length;
				byte[] buffer = new byte[102400];
				curSize = startPos;
				// The loop ends when onCancelled sets finished, at end of stream, or once curSize
				// reaches the reported length. For example, with a length of 250000 the reads
				// total 102400, then 204800, then 250000, and the loop breaks.
				while (!finished && (length = inputStream.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					curSize += length;
					if (curSize == this.length) {
						break;
					}
				}
				// When the length was unknown (0 or -1), it is set to the bytes read, so the
				// equality check in onPostExecute passes.
				if (!finished && this.length <= 0) {
					this.length = curSize;
				}
				if (!finished) {
					finished = true;
				}
				inputStream.close();
				randomAccessFile.close();
				httpConnection.disconnect();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MyLog.printStackTrace(e);
				}
			} else {
				// Only the map entry is dropped here, and no file is created, so onPostExecute
				// finds no key and does nothing.
				AsyncConstants.realTimeImageAsyncMap.remove(strUrl);
				httpConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			MyLog.printStackTrace(e);
		} catch (IOException e) {
			MyLog.printStackTrace(e);
			AsyncConstants.realTimeImageAsyncMap.remove(strUrl);
		} finally {
			finished = true;
			if (inputStream != null) {
				try {
					inputStream.close();
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				} catch (IOException e) {
					MyLog.printStackTrace(e);
				}
			}
		}
		// The relative uri is returned even after a failure, because it is the key onPostExecute
		// looks up in the map.
		return strUrl;
	}

	/**
	 * 删除本地磁盘不存在的图片文件 在主界面删除数据库中的相关记录
	 */
	private void deleteInExistenceImg() {
		AsyncConstants.deletePicList.add(synchronPic);
		AsyncConstants.realTimeImageAsyncMap.remove(strUrl);
	}

	/**
	 * 更新数据库中已下载的图片状态为已下载 相关数据在主界面更改
	 */
	private void updateDownloadImg() {
		synchronPic.isDone = 1;
		synchronPic.img_filepath = filePath;
		AsyncConstants.updateRealPicList.add(synchronPic);
		AsyncConstants.realTimeImageAsyncMap.remove(strUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (result != null) {
				// A key that is still present means no error path removed it during
				// doInBackground.
				if (AsyncConstants.realTimeImageAsyncMap.containsKey(result)) {
					if (AsyncConstants.realTimeImageAsyncMap.get(result) != null) {
						// Only a byte count equal to the reported length counts as finished. A
						// partial download that ended without an error leaves the map entry in place.
						if (filePath != null && curSize == length) {
							finished = true;
							/**
							 * 下载完后更改数据库以及界面的相关服务
							 */
							updateDownloadImg();
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			MyLog.printStackTrace(e);
		}

	}

	@Override
	protected void onCancelled() {
		finished = true;
		super.onCancelled();
	}

	/**
	 * Opens a second connection only to read the length header. It returns -1 when the server
	 * sends none and 0 when opening throws, and it disconnects in every case.
	 */
	private int getContentLength(String downloadUrl) {
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			return conn.getContentLength();
		} catch (MalformedURLException e) {
			MyLog.printStackTrace(e);
		} catch (IOException e) {
			MyLog.printStackTrace(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return 0;
	}
}
