/*
 * Downloads one recorded video from the device at ObdEntity.ip, port 8088, on a background thread
 * into Constant.VIDEO_ZBCAMER. Then, on the main thread, it marks the CaptureVideo record done,
 * saves a thumbnail, sets the one-minute time range and sends a "refresh" broadcast. The server
 * path passed as params[0] is returned unchanged and serves as the key into
 * AsyncConstants.historyVideoAsyncMap. Completion runs only if that map still holds a non-null
 * entry for the key and the bytes written equal the expected length. A non-200 response deletes
 * the record instead and broadcasts "refresh" with an "error" extra.
 */
package com.belroria.carinternet.net.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ThumbnailUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HistoryVideoAsync extends AsyncTask<String, Integer, String> {

	/**
	 * Server path from params[0]; also the key into historyVideoAsyncMap for the lifetime of the
	 * task.
	 */
	private String strUrl;
	private CaptureVideo captureVideo;
	/**
	 * Set by onCancelled so the read loop stops before its next read; also set true once the
	 * background work ends.
	 */
	private boolean finished = false;
	/**
	 * Bytes written so far versus the expected size; onPostExecute treats the download as complete
	 * only when both are equal.
	 */
	private int curSize = 0;
	private int length = 0;
	private String filePath;
	private String fileName;
	private Context context;

	private static final String TAG = "HistoryVideoAsync";

	public HistoryVideoAsync(Context context, CaptureVideo captureVideo) {
		super();
		this.context = context;
		this.captureVideo = captureVideo;
	}

	@Override
	protected String doInBackground(String... params) {
		strUrl = params[0];
		String serviceURL = "http://" + ObdEntity.ip + ":8088" + strUrl;

		URL url = null;
		HttpURLConnection con = null;
		InputStream is = null;
		RandomAccessFile output = null;
		int startPostion = 0;
		// The name keeps its leading slash ("/v/a.mp4" gives "/a.mp4"), so it is appended straight
		// to the directory constant; params[0] must contain a '/'.
		fileName = strUrl.substring(strUrl.lastIndexOf('/'));
		try {

			// Uses a separate connection made only to read the Content-Length header; the result
			// is 0 on an exception and -1 when the header is absent.
			length = getContentLength(serviceURL);
			url = new URL(serviceURL);

			con = (HttpURLConnection) url.openConnection();
			// A read stalled for 60 seconds raises an IOException, which is handled by the catch
			// below.
			con.setReadTimeout(1000 * 60);
			int resCode = con.getResponseCode();
			// filePath is still null on this path, so onPostExecute never calls updateCapture for
			// a rejected request.
			if (resCode != HttpURLConnection.HTTP_OK) {
				CaptureVideoDao.getInstance().deleteCaptureVideo(captureVideo);
				Intent mIntent = new Intent();
				mIntent.setAction("refresh");
				mIntent.putExtra("error", captureVideo.startTime);
				context.sendOrderedBroadcast(mIntent, null);
				con.disconnect();
				return strUrl;
			}

			is = con.getInputStream();
			filePath = Constant.VIDEO_ZBCAMER + fileName;
			File file = new File(filePath);
			output = new RandomAccessFile(file, "rw");
			// startPostion is always 0, so the file is cut to 0 and written from its beginning.
			output.setLength(startPostion);
			output.seek(startPostion);

			byte[] buffer = new byte[1024 * 100];

			curSize = startPostion;
			// Stops at end of stream, once curSize reaches length, or after a cancel between
			// reads.
			while (!finished) {
				int readsize = is.read(buffer);
				if (readsize == -1) {
					// An unknown length is replaced by the received count so the check in
					// onPostExecute succeeds, e.g. length -1 and 300000 bytes received gives
					// length 300000.
					if (length <= 0) length = curSize;
					break;
				}
				output.write(buffer, 0, readsize);
				curSize += readsize;
				if (curSize == length) {
					break;
				}
			}
			if (!finished) {
				finished = true;
			}
			is.close();
			output.close();
			con.disconnect();
			Thread.sleep(100);
		} catch (MalformedURLException e) {
			MyLog.printStackTrace(e);
		} catch (IOException e) {
			MyLog.printStackTrace(e);
			// Dropping the map entry makes onPostExecute skip updateCapture after a failed
			// transfer.
			AsyncConstants.historyVideoAsyncMap.remove(strUrl);
		} catch (InterruptedException e) {
			MyLog.printStackTrace(e);
		} finally {
			// The close calls run only when the input stream was obtained; the non-200 branch
			// disconnects on its own before returning.
			finished = true;
			try {
				if (is != null) {
					is.close();
					if (output != null) output.close();
					if (con != null) con.disconnect();
				}
			} catch (IOException e) {
				MyLog.printStackTrace(e);
			}
		}
		return strUrl;
	}

	@Override
	protected void onPostExecute(String filePath) {
		try {
			if (AsyncConstants.historyVideoAsyncMap.containsKey(filePath) && AsyncConstants.historyVideoAsyncMap.get(filePath) != null) {
				if (curSize == length) {
					finished = true;
					if (this.filePath != null) {
						updateCapture();
					}
				}
			}

		} catch (NumberFormatException e) {
			MyLog.printStackTrace(e);
		}
		super.onPostExecute(filePath);
	}

	/**
	 * 更新数据库
	 */
	private void updateCapture() {
		// Record the finished state and local path before the thumbnail and times are added.
		captureVideo.isdone = 1;
		captureVideo.video_filepath = filePath;

		//生成缩略图并保存至本地
		Bitmap bitmap = ThumbnailUtil.getVideoThumbnail(filePath, Constant.VIDEO_THUMBNAIL_WIDTH, Constant.VIDEO_THUMBNAIL_HEIGHT, MediaStore.Images.Thumbnails.MINI_KIND, R.drawable.img_zw);
		// The thumbnail name replaces the last four characters, e.g. "/a.mp4" becomes "/a.jpg", so
		// a four-character extension is assumed.
		FileDownloadUtil.saveBitmapToLocal(bitmap, new File(Constant.VIDEO_ZBCAMER_IMAGE + fileName.substring(0, fileName.length() - 4) + ".jpg"),
				Bitmap.CompressFormat.JPEG);

		captureVideo.image_filepath = Constant.VIDEO_ZBCAMER_IMAGE + fileName.substring(0, fileName.length() - 4) + ".jpg";
		// 获取视频时间
		long time = captureVideo.getCameraTime();
		// A zero time keeps the stored times; otherwise the record covers one minute, e.g. time
		// 120000 ms gives l_starttime 120 and l_endtime 180 seconds.
		if (time != 0) {
			captureVideo.startTime = DateUtil.getStringYMD_HMS(time);
			captureVideo.endTime = DateUtil.getEndYMD_HMS(captureVideo.startTime, 1000 * 60);
			captureVideo.date = time / 1000;
			captureVideo.l_starttime = time / 1000;
			captureVideo.l_endtime = (time + 60 * 1000) / 1000;
		}
		// The map entry is removed only if the update changed at least one row.
		int updatedRows = CaptureVideoDao.getInstance().updateCaptureVideo(captureVideo);
		if (updatedRows > 0 && AsyncConstants.historyVideoAsyncMap.get(strUrl) != null && AsyncConstants.historyVideoAsyncMap.containsKey(strUrl)) {
			AsyncConstants.historyVideoAsyncMap.remove(strUrl);
		}
		Intent mIntent = new Intent();
		mIntent.setAction("refresh");
		context.sendOrderedBroadcast(mIntent, null);
	}

	@Override
	protected void onCancelled() {
		// Stops the read loop in doInBackground after its current read; AsyncTask does not call
		// onPostExecute for a cancelled task.
		finished = true;
		super.onCancelled();
	}

	/**
	 * 服务端文件大小计算
	 *
	 * @param strUrl
	 * @return 服务端文件大小
	 */
	private int getContentLength(String strUrl) {
		// Returns 0 when opening the connection fails.
		int length = 0;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			length = con.getContentLength();
			con.disconnect();
		} catch (MalformedURLException e) {
			MyLog.printStackTrace(e);
		} catch (IOException e) {
			MyLog.printStackTrace(e);
		}
		return length;
	}
}
