/*
 * One music download that a priority queue runs on a worker thread. downloadFile copies
 * musicData.url into Constant.VIDEO_MUSICDATA and reports the outcome through the callback's
 * downloadSuccess or downloadError. Priority and serial number decide queue order through
 * compareTo. equals lets the queue detect a matching pending task. cancel only sets a flag that
 * the dispatcher checks before it starts a task.
 */
package com.belroria.carinternet.net.task;

import android.content.Context;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MusicDataTask implements Comparable<MusicDataTask> {
	private static final String TAG = "MusicDataTask";
	/**
	 * Stops the read loop between reads once true; it is set true at the end of every downloadFile
	 * call.
	 */
	private boolean finished;
	private Context mContext;
	private MusicData musicData;
	private String strUrl;
	private int curSize = 0;
	private int length = 0;
	public enum Priority {
		LOW, NORMAL, HIGH, IMMEDIATE
	}

	/**
	 * 标记为已取消
	 */
	protected boolean isCancel;
	/**
	 * Assigned by MusicDownloadQueue.addQueue; it orders tasks that share a priority.
	 */
	protected int mSerialNum = 0;
	protected Priority mPriority = Priority.NORMAL;
	private String filePath;
	private String fileName;
	private MusicDownloadService.DownloadFileCallback callback;
	public MusicDataTask(Context context, MusicData musicData, Priority priority, MusicDownloadService.DownloadFileCallback callback) {
		super();
		this.mContext = context;
		this.musicData = musicData;
		this.mPriority = priority;
		this.callback = callback;
		// Creates the directory up front so that opening the output file in downloadFile can
		// succeed.
		FileDownloadUtil.makeDir(Constant.VIDEO_MUSICDATA);
	}

	/***
	 * 调用该方法执行下载任务
	 */
	public void downloadFile() {
		strUrl = musicData.url;
		String serviceURL = strUrl;
		URL url = null;
		HttpURLConnection con = null;
		InputStream is = null;
		int startPostion = 0;

		RandomAccessFile output = null;
		// The name keeps its leading slash, so musicData.url must contain a '/'.
		fileName = strUrl.substring(strUrl.lastIndexOf('/'));
		try {
			url = new URL(serviceURL);
			length = getContentLength(serviceURL);

			con = (HttpURLConnection) url.openConnection();
			// A read stalled for 60 seconds throws an IOException, which leads to downloadError.
			con.setReadTimeout(1000 * 60);
			int resCode = con.getResponseCode();
			// The error callback fires and the method returns. The finally block disconnects
			// the connection.
			if (resCode != HttpURLConnection.HTTP_OK) {
				callback.downloadError(musicData);
				return;
			}

			is = con.getInputStream();
			filePath = Constant.VIDEO_MUSICDATA + fileName;
			File file = new File(filePath);
			output = new RandomAccessFile(file, "rw");
			// Truncating to zero stops an older, longer file from leaving trailing bytes.
			output.setLength(startPostion);
			output.seek(startPostion);

			byte[] buffer = new byte[1024 * 100];
			curSize = startPostion;
			// Reads until end of stream; the transfer is not checked against a size.
			while (!finished) {
				int readsize = is.read(buffer);
				if (readsize == -1) {
					break;
				}
				output.write(buffer, 0, readsize);
				curSize += readsize;
			}
			if (!finished) {
				finished = true;
			}
			is.close();
			output.close();
			con.disconnect();
			// Success is reported only after the stream, file and connection are closed.
			callback.downloadSuccess(filePath, musicData);
		} catch (IOException e) {
			// A malformed URL also arrives here, since MalformedURLException is an IOException.
			callback.downloadError(musicData);
			MyLog.printStackTrace(e);
		} finally {
			finished = true;
			try {
				if (is != null) {
					is.close();
				}
				if (output != null) output.close();
				if (con != null) con.disconnect();
			} catch (IOException e) {
				MyLog.printStackTrace(e);
			}
		}
	}

	/**
	 * 服务端文件大小计算
	 *
	 * @param strUrl
	 * @return 服务端文件大小
	 */
	private int getContentLength(String strUrl) {
		// Returns -1 when the header is absent and 0 on an exception.
		int length = 0;
		HttpURLConnection con = null;
		try {
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			length = con.getContentLength();
		} catch (MalformedURLException e) {
			MyLog.printStackTrace(e);
		} catch (IOException e) {
			MyLog.printStackTrace(e);
		} finally {
			if (con != null) con.disconnect();
		}
		return length;
	}

	/**
	 * 校验请求是否相等的条件为,请求的优先级和音乐数据需要一致
	 */
	@Override
	public boolean equals(Object obj) {
		// Two tasks are equal only if they have the same priority and the same
		// musicData.toString(); addQueue relies on this to reject duplicates.
		boolean equals = false;
		Priority priority = getPriority();
		if (obj instanceof MusicDataTask) {
			MusicDataTask task = (MusicDataTask) obj;
			Priority thisPriority = task.getPriority();
			if (priority.equals(thisPriority)) {
				String thisUrl = musicData.toString();
				String thatUrl = task.musicData.toString();
				equals = thisUrl.equals(thatUrl);

			}
		}
		return equals;

	}

	/**
	 * PriorityBlockingQueue队列中执行顺序:首先按照请求优先级排序,然后按照请求序列排序
	 */
	@Override
	public int compareTo(MusicDataTask another) {
		// PriorityBlockingQueue takes the smallest first. HIGH (2) against NORMAL (1) gives
		// 1-2=-1, so HIGH runs first; equal priorities with serials 3 and 5 give -2, so the
		// earlier task runs first.
		Priority right = this.getPriority();
		Priority left = another.getPriority();
		return right.equals(left) ?
				/* 相同的优先级按照队列的序列来(先添加的先执行) */
				this.getSerialNumber() - another.getSerialNumber() :
				/* 优先级执行高的先执行 */
				left.ordinal() - right.ordinal();
	}

	/*** 结束 */
	private void onStop() {
		finished = true;
	}

	/*** 取消执行任务 */
	public void cancel() {
		// A download that is already running is not interrupted; the dispatcher only skips a
		// cancelled task when it takes it.
		isCancel = true;
	}

	public boolean isCanceled() {
		return isCancel;
	}

	public int getSerialNumber() {
		return mSerialNum;
	}

	public void setSerialNumber(int serialNumber) {
		this.mSerialNum = serialNumber;
	}

	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}
}
