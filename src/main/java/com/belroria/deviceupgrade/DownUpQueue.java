/*
 * Queues upgrade download and upload tasks in one shared priority queue and runs them one at a
 * time on a single executor thread. addQueue drops any task whose key matches one still waiting in
 * vectorTask. The executor takes the first task in key order, removes it from vectorTask, starts
 * it, and polls isCanceled until the task finishes or its time runs out.
 */
package com.belroria.deviceupgrade;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownUpQueue{

	
	/**
	 * Static, so all instances share one queue; the order comes from DownUpTask.compareTo, and 128
	 * is only the starting capacity.
	 */
	public static final BlockingQueue<DownUpTask> mRequestQueue = new PriorityBlockingQueue<DownUpTask>(
			128);
	private static final String TAG = "DownUpQueue";
	private final AtomicInteger mSerialNumGenerator = new AtomicInteger(0);
	private DownloadExecutor mDispatcher = null;
	
	// 用于把所有即将下载的下载对象，添加进去，提供判断，避免重复下载的情况
	private Vector<DownUpTask> vectorTask  = new Vector<DownUpTask>();

	
	public void start() {
		if(mDispatcher==null){
		mDispatcher = new DownloadExecutor(mRequestQueue);
		Deeper.exec.execute(mDispatcher);
		}
	}
	
	public void addQueue(final DownUpTask downUpTask){
		if (!isContains(downUpTask)) {
			vectorTask.add(downUpTask);
			mRequestQueue.add(downUpTask);
		} else {
			MyLog.e(TAG, "### 请求队列中已经含有");
		}
	}
	
	
	public Boolean isContains(DownUpTask downUpTask){
		// 执行器线程会同时移除任务，遍历时锁住vectorTask
		synchronized (vectorTask) {
			for (DownUpTask mdtask : vectorTask) {
				if (mdtask.compareTo(downUpTask) == 0) {// 判断唯一性
					return true;
				}
			}
		}
		return false;
	}
	
	public void clear(){
		mRequestQueue.clear();
		vectorTask.clear();
	}
	
	public BlockingQueue<DownUpTask> getAllRequests() {
		return mRequestQueue;
	}

	public void stop() {
		if (mDispatcher != null)
			mDispatcher.quit();
	}

	
	/**
	 * 下载执行器
	 */
	public class DownloadExecutor implements Runnable {

		private BlockingQueue<DownUpTask> mRequestQueue;
		private volatile boolean isStop = false;
		private volatile Thread mRunner = null;
		

		public DownloadExecutor(BlockingQueue<DownUpTask> mRequestQueue) {
			this.mRequestQueue = mRequestQueue;
		}

		@Override
		public void run() {
			mRunner = Thread.currentThread();
			try {
				while (!isStop) {
					final DownUpTask downUpTask = mRequestQueue.take();// 阻塞式获取
					// Removed here so that a task with the same key can be queued again while this
					// one runs.
					vectorTask.remove(downUpTask);
					
					if (downUpTask.isCanceled()) {
						MyLog.e(TAG, "### 取消执行了");
						continue;
					}
					
					downUpTask.start();// 启动下载
					
					// count rises once per 10-second sleep and the loop breaks at 180 before
					// sleeping, so waiting ends after 179 sleeps, about 1790 seconds. From 121 on
					// it logs a warning: at 121 it reports 1210 seconds elapsed and 590 left.
					int count = 0;
					while (!downUpTask.isCanceled()) {
						count++;
						if (count % 180 == 0) {
							break;
						}
						if (count > 120) {
							MyLog.e(TAG, "### 该线程已执行 "
									+ (count * 10) + "  秒，"
									+ ((180 - count) * 10) + " 秒后强制关闭");
						}
						Thread.sleep(10 * 1000);
					}
				}
			} catch (InterruptedException e) {
				MyLog.e(TAG, "### 请求分发器退出");
			}
		}
		

		/**
		 * The interrupt wakes a thread blocked in take or sleep, which ends run; if run has not
		 * begun, isStop ends the loop at its first check.
		 */
		public void quit() {
			isStop = true;
			Thread runner = mRunner;
			if (runner != null) {
				runner.interrupt();
			}
		}
	}

}
