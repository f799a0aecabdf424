/*
 * Holds one static priority queue of SycDataTask, shared by every instance, and runs a
 * DownloadExecutor on Deeper.exec. The executor takes tasks in order of priority and then serial
 * number, and calls sycReport on each with a 100 ms pause between them. addQueue stamps each new
 * task with an increasing serial number before inserting it. Nothing runs until start is called.
 * stop and clear end the dispatcher through a flag plus an interrupt.
 */
package com.belroria.carinternet.net.task;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据同步请求队列工具类
 */
public class SycDataQueue {

	private static final String TAG = "SycDataQueue";

	/**
	 * 数据同步请求队列
	 */
	public static final BlockingQueue<SycDataTask> mRequestQueue = new PriorityBlockingQueue<SycDataTask>(
			128);

	/**
	 * 请求队列ID生成器
	 */
	private final AtomicInteger mSerialNumGenerator = new AtomicInteger(0);

	/**
	 * 数据同步执行器
	 */
	private DownloadExecutor mDispatcher = null;

	/**
	 * 方法描述:启动队列即启动分发数据同步执行器
	 */
	public void start() {
		// stop() sets a flag and interrupts the old dispatcher, so one blocked in take() exits
		// without taking another task.
		stop();
		// Each start creates a fresh executor, because a quit executor never runs again.
		mDispatcher = new DownloadExecutor(mRequestQueue);
		Deeper.exec.execute(mDispatcher);
	}

	/**
	 * 方法描述:添加请求到队列中
	 * 
	 * @param sycDataTask
	 */
	public void addQueue(SycDataTask sycDataTask) {
		// contains relies on SycDataTask.equals, so a task with the same priority and the same
		// sycData.toString() is rejected and only logged.
		if (!mRequestQueue.contains(sycDataTask)) {

			// The serial number must be set before add, because the priority queue places the task
			// using compareTo at insertion.
			sycDataTask.setSerialNumber(generateSerialNumber());
			mRequestQueue.add(sycDataTask);
		} else {
			MyLog.e(TAG, "### 请求队列中已经含有");
		}
	}

	/**
	 * 方法描述: 生成请求ID
	 */
	private int generateSerialNumber() {
		// Numbering starts at 1 and grows by one per accepted task.
		return mSerialNumGenerator.incrementAndGet();
	}

	/**
	 * 方法描述:清空数据,及清空队列
	 */
	public void clear() {
		stop();
		// Pending tasks are discarded, and start must be called again before new ones run.
		mRequestQueue.clear();
	}

	/**
	 * 方法描述: 获取所有的请求队列
	 */
	public BlockingQueue<SycDataTask> getAllRequests() {
		return mRequestQueue;
	}

	/**
	 * 方法描述:判断是否还有执行的请求
	 */
	public boolean operationCount() {
		// A task already taken by the dispatcher no longer counts, so this reports only tasks
		// still waiting.
		if (mRequestQueue.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 方法描述:停止数据同步
	 */
	public void stop() {
		if (mDispatcher != null) {
			mDispatcher.quit();
		}
	}

	/**
	 * 数据同步执行器
	 */
	public class DownloadExecutor implements Runnable {

		/**
		 * 请求队列
		 */
		private BlockingQueue<SycDataTask> mRequestQueue;

		private volatile boolean isStop = false;

		private Thread mThread = null;

		/**
		 * 构造数据同步执行器
		 */
		public DownloadExecutor(BlockingQueue<SycDataTask> mRequestQueue) {
			this.mRequestQueue = mRequestQueue;
		}

		@Override
		public void run() {
			// Sharing the lock with quit means either quit sees mThread and interrupts it, or run
			// sees isStop and returns before looping.
			synchronized (this) {
				if (isStop) {
					return;
				}
				mThread = Thread.currentThread();
			}
			try {
				while (!isStop) {
					// take() blocks until a task arrives; quit() interrupts it.
					SycDataTask sycDataTask = mRequestQueue.take();
					// A cancelled task is simply dropped, since take has already removed it from
					// the queue.
					if (sycDataTask.isCanceled()) {
						MyLog.e(TAG, "### 取消执行了");
						continue;
					}
					sycDataTask.sycReport();

					// The sleep can also be interrupted, so a quit during the pause ends the loop
					// as well.
					Thread.sleep(100);// 0.1 s
				}
			} catch (InterruptedException e) {
				MyLog.e(TAG, "### 请求分发器退出");
			} finally {
				synchronized (this) {
					// Clears the interrupt status, so it does not remain set on the thread after
					// run returns.
					mThread = null;
					Thread.interrupted();
				}
			}
		}

		/**
		 * 方法描述: 退出数据同步执行器
		 */
		public synchronized void quit() {
			isStop = true;
			if (mThread != null) {
				mThread.interrupt();
			}
		}
	}
}
