/*
 * Hands older capture videos to download work once the device is reachable. run loads the list
 * from CaptureVideoDao once and exits if it is empty. It then waits in 10 second steps until
 * ObdEntity.getStatues() is true. In that single pass each video with a known URL goes to the
 * handler as HISTORYVIDEO_DOWNLOAD, the rest are queued as protocols, and the task queue is
 * started.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.net.task.VideoReqTaskQueue;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.protocol.CFListVideoDownloadProtocol;
import com.belroria.carinternet.protocol.GetCaptureUrlProtocol;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.util.List;

/**
 * 
 * 处理历史主动拍视频下载的线程
 */
public class OlderCaptureThread extends Thread {
	private static final String TAG = OlderCaptureThread.class.getSimpleName();
	private Context mContext;

	private Handler handler;
	private VideoReqTaskQueue taskQueue;
	private boolean flag = true;

	public OlderCaptureThread(Handler handler, VideoReqTaskQueue taskQueue, Context context) {
		this.mContext = context;
		this.handler = handler;
		this.taskQueue = taskQueue;
	}

	@Override
	public void run() {
		List<CaptureVideo> queue = CaptureVideoDao.getInstance().getOlderCaptureVideo();
		if (queue == null || queue.size() == 0) {
			return;
		}
		while (flag) {
			if (ObdEntity.getStatues()) {

				for (CaptureVideo captureVideo : queue) {
					// Videos whose end time is within 90 s of now are skipped, for example one
					// that ended 60 s ago. Because flag is cleared after this pass, they are not
					// revisited in this run.
					if (DateUtil.getTimeMillis() - DateUtil.getLongFromYMD_HMS(captureVideo.endTime) <= 90 * 1000) {
						continue;
					}
					if (captureVideo.video_download_type == 0) {
						// A URL longer than 5 characters counts as known. Type 0 entries without
						// one get GetCaptureUrlProtocol; other types get
						// CFListVideoDownloadProtocol.
						if (captureVideo.video_download_url != null && captureVideo.video_download_url.length() > 5) {
							Message msg = Message.obtain();
							msg.what = SynchronizedPicService.HISTORYVIDEO_DOWNLOAD;
							msg.obj = captureVideo;
							handler.sendMessage(msg);
							continue;
						} else {
							taskQueue.addQueue(
									new GetCaptureUrlProtocol(captureVideo, handler, false, AbstractAsyncProtocol.Priority.NORMAL));
						}
					} else {
						if (captureVideo.video_download_url != null && captureVideo.video_download_url.length() > 5) {
							Message msg = Message.obtain();
							msg.what = SynchronizedPicService.HISTORYVIDEO_DOWNLOAD;
							msg.obj = captureVideo;
							handler.sendMessage(msg);
						} else {
							taskQueue.addQueue(
									new CFListVideoDownloadProtocol(captureVideo, handler, false, AbstractAsyncProtocol.Priority.NORMAL));
						}
					}
				}
				taskQueue.start();
				flag = false;
			} else {
				try {
					sleep(1000 * 10);
				} catch (InterruptedException e) {
					MyLog.printStackTrace(e);
				}
			}
		}
	}
}
