package com.belroria.carinternet.net.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.net.HttpHelper;
import com.belroria.carinternet.net.HttpResult;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.deviceupgrade.download.DownloadProgressListener;

import java.io.File;

/**
 * 剪切并下载一段录像：请摄像头把 start+beginMs 到 start+endMs 的录像合成一个文件
 * (GET http://<ip>:18080/mergefile，回复 "url=/目录/文件.mp4")，再从 http://<ip>:8088/目录/文件.mp4
 * 下载到 Constant.VIDEO_DOWNLOADER，记入剪辑表(id 为行程或监控记录的id)。
 * 摄像头为给定的 CarCamera，未给时为当前摄像头 Constant.IP。
 * 发给 handler：0(arg1 文件总字节数)、1(data "size" 已下载字节数，等于总数即下载完)、
 * -1(出错)、201(该片段已下载过，无需再下)。Cancel() 后不再发消息。
 */
public class VideoDownRunnable implements Runnable {
	private static final String TAG = VideoDownRunnable.class.getSimpleName();

	public static final int MSG_DOWN_ERROR = -1;
	public static final int MSG_DOWN_TOTAL = 0;
	public static final int MSG_DOWN_SIZE = 1;
	public static final int MSG_DOWN_EXISTS = 201;

	private static final int HTTP_RETRY_TIMES = 4;

	private Context context;
	private String id;
	private String start;
	private long beginMs;
	private long endMs;
	private Handler handler;
	private CarCamera carCamera;
	private int chosenType;
	private volatile boolean isCancel;
	private volatile FileDownloader loader;

	/**
	 * @param tripId  行程id
	 * @param start   录像开始时间 yyyy-MM-dd_HH:mm:ss
	 * @param beginMs 片段开始(距 start 的毫秒数)
	 * @param endMs   片段结束(距 start 的毫秒数)
	 */
	public VideoDownRunnable(Context context, String tripId, String start, long beginMs, long endMs, Handler handler) {
		this(context, tripId, start, beginMs, endMs, handler, null, 0);
	}

	/**
	 * @param id         行程或监控记录的id
	 * @param carCamera  录像所在的摄像头
	 * @param chosenType 记入剪辑表的视频类别
	 */
	public VideoDownRunnable(Context context, String id, String start, long beginMs, long endMs, Handler handler,
			CarCamera carCamera, int chosenType) {
		this.context = context;
		this.id = id;
		this.start = start;
		this.beginMs = beginMs;
		this.endMs = endMs;
		this.handler = handler;
		this.carCamera = carCamera;
		this.chosenType = chosenType;
	}

	/** 取消：停止下载，不再发消息 */
	public void Cancel() {
		isCancel = true;
		FileDownloader l = loader;
		if (l != null) {
			l.stop();
		}
	}

	@Override
	public void run() {
		try {
			String ip = carCamera != null ? carCamera.ip : Constant.IP;
			String url = "http://" + ip + ":18080/" + Constant.MEGER_URL + "?starttime=" + DateUtil.getEndYMD_HMS(start, beginMs)
					+ "&endtime=" + DateUtil.getEndYMD_HMS(start, endMs) + "&audio=1";
			MyLog.d(TAG, "merge: " + url);
			HttpResult httpResult = new HttpHelper().sendGet(url, HTTP_RETRY_TIMES);
			if (httpResult.inputStream == null) {
				throw new IllegalStateException("mergefile failed: " + httpResult.status);
			}
			String reply = new String(IOUtils.toByteArray(httpResult.inputStream), "UTF-8").trim();
			// "url=/目录/文件.mp4"
			String path = reply.substring(reply.indexOf('=') + 1);
			if (!path.startsWith("/")) {
				throw new IllegalStateException("mergefile reply: " + reply);
			}
			if (isCancel) {
				return;
			}
			File dir = new File(Constant.VIDEO_DOWNLOADER);
			if (new File(dir, path.substring(path.lastIndexOf('/') + 1)).exists()) {
				handler.sendEmptyMessage(MSG_DOWN_EXISTS);
				return;
			}
			long startMillis = DateUtil.getLongFromYMD_HMS(start);
			loader = new FileDownloader(context, "http://" + ip + ":" + Constant.PORT_8088 + path, dir, 1,
					startMillis + beginMs, startMillis + endMs, id);
			loader.chosenType = chosenType;
			if (isCancel) {
				return;
			}
			Message total = Message.obtain();
			total.what = MSG_DOWN_TOTAL;
			total.arg1 = loader.getFileSize();
			handler.sendMessage(total);
			loader.download(new DownloadProgressListener() {
				@Override
				public void onDownloadSize(int size) {
					if (isCancel) {
						return;
					}
					Message msg = Message.obtain();
					msg.what = MSG_DOWN_SIZE;
					msg.getData().putInt("size", size);
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			MyLog.e(TAG, "video download failed", e);
			if (!isCancel) {
				handler.sendEmptyMessage(MSG_DOWN_ERROR);
			}
		}
	}
}
