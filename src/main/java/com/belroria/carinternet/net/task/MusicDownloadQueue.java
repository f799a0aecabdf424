/*
 * Runs MusicDataTask downloads one after another on a dispatcher Runnable handed to Deeper.exec.
 * addQueue stamps each new task with a serial number and rejects a task equal to one still
 * pending. The dispatcher takes the highest-priority task, skips cancelled ones, runs downloadFile
 * to completion and pauses 100 ms. The queue is static, so all instances share it.
 */
package com.belroria.carinternet.net.task;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicDownloadQueue {

	private static final String TAG = "MusicDownloadQueue";
	/**
	 * 请求请求,使用PriorityBlockingQueue来存放
	 */
	public static final BlockingQueue<MusicDataTask> mRequestQueue = new PriorityBlockingQueue<MusicDataTask>(128);

	/**
	 * 请求请求的序列号生成
	 */
	private final AtomicInteger mSerialNumGenerator = new AtomicInteger(0);

	private DownloadExecutor mDispatcher = null;

	public class DownloadExecutor implements Runnable {

		private BlockingQueue<MusicDataTask> mRequestQueue;
		/**
		 * volatile so a quit() from another thread is seen by the loop.
		 */
		private volatile boolean isStop = false;

		public DownloadExecutor(BlockingQueue<MusicDataTask> queue) {
			mRequestQueue = queue;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// A quit dispatcher that was blocked in take() hands the task back and exits.
					if (isStop) return;
					MusicDataTask musicTask = mRequestQueue.take();
					if (isStop) {
						mRequestQueue.add(musicTask);
						return;
					}
					if (musicTask.isCanceled()) {
						MyLog.e(TAG, "### 取消执行了");
						continue;
					}
					// Blocks the dispatcher until the download ends, so each dispatcher runs one
					// download at a time.
					musicTask.downloadFile();
					Thread.sleep(100); // 休眠0.1秒
				} catch (InterruptedException e) {
					MyLog.e(TAG, "### 请求分发器退出");
					return;
				}
			}
		}

		/***
		 * 循环的终止标志 ： 标记为退出
		 */
		public void quit() {
			// Does not wake a take() in progress; a blocked dispatcher exits only when the next
			// task arrives, and it puts that task back.
			isStop = true;
		}
	}

	/**
	 * 启动下载执行器
	 */
	public void start() {
		// The old dispatcher may still be blocked in take(); when it wakes it re-adds its task for
		// the new dispatcher.
		stop();
		mDispatcher = new DownloadExecutor(mRequestQueue);
		Deeper.exec.execute(mDispatcher);

	}

	/**
	 * 添加任务
	 * @param request
	 */
	public void addQueue(MusicDataTask request){
		// A task that is already running has left the queue, so an equal task can be queued again.
		if (!mRequestQueue.contains(request)) {
			request.setSerialNumber(this.generateSerialNumber());
			mRequestQueue.add(request);
		} else {
			MyLog.e(TAG ,"### 请求队列中已经含有");
		}
	}

	/**
	 * 为每个请求生成一个序列号
	 * @return
	 */
	private int generateSerialNumber() {
		return mSerialNumGenerator.incrementAndGet();
	}

	/**清空所有请求*/
	public void clear() {
		// Drops pending tasks only; a download already running continues.
		mRequestQueue.clear();
	}

	public BlockingQueue<MusicDataTask> getAllRequests() {
		return mRequestQueue;
	}

	public void stop() {
		if (mDispatcher != null) {
			mDispatcher.quit();
		}
	}

}
