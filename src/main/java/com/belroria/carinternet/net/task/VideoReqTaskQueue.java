/*
 * Runs queued request objects one at a time on a single worker thread, highest priority first.
 * addQueue stamps each new request with an increasing serial number before inserting it, so
 * compareTo can order equal priorities by arrival. start() quits any earlier dispatcher and hands
 * a new NetworkExecutor to Deeper.exec. The executor takes requests, skips canceled ones and
 * executes the rest, pausing 100 ms between them, until quit() is called.
 */
package com.belroria.carinternet.net.task;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按优先级执行的请求队列
 */
public class VideoReqTaskQueue {

    private final static String TAG = "VideoReqTaskQueue";

    /**
     * Counts per instance, starting at 1 because incrementAndGet runs before the first value is
     * read.
     */
    private final AtomicInteger mSerialNumGenerator = new AtomicInteger(0);

    /**
     * Static, so every VideoReqTaskQueue instance shares this queue; 128 is only the initial
     * capacity, since a PriorityBlockingQueue grows as needed.
     */
    private final static BlockingQueue<AbstractAsyncProtocol> mRequestQueue =
            new PriorityBlockingQueue<AbstractAsyncProtocol>(128);

    private NetworkExecutor mDispatcher = null;

    /**
     * 启动分发器
     */
    public void start() {
        // Quits the previous dispatcher first, so two executors started by this instance do not
        // both take from the queue.
        stop();
        mDispatcher = new NetworkExecutor(mRequestQueue);
        Deeper.exec.execute(mDispatcher);
    }

    /**
     * 添加请求到队列中
     *
     * @param asyncProtocol
     */
    public void addQueue(AbstractAsyncProtocol asyncProtocol) {
        // A request that is already waiting is not added again and keeps its first serial number.
        if (!mRequestQueue.contains(asyncProtocol)) {
            // The serial must be set before add, because the priority queue places the element by
            // compareTo when it is inserted and does not reorder it later.
            asyncProtocol.setSerialNumber(generateSerialNumber());
            mRequestQueue.add(asyncProtocol);
        } else {
            MyLog.e(TAG, "### 请求队列中已经含有");
        }
    }

    /**
     * 取得自增序列
     *
     * @return
     */
    private int generateSerialNumber() {
        return mSerialNumGenerator.incrementAndGet();
    }

    /**
     * 清空
     */
    public void clear() {
        mRequestQueue.clear();
    }

    /**
     * 取得所有请求
     */
    public BlockingQueue<AbstractAsyncProtocol> getAllRequests() {
        return mRequestQueue;
    }


    /**
     * 停止分发器
     */
    public void stop() {
        if (mDispatcher != null) mDispatcher.quit();
    }


    /**
     * 轮询请求队列(http请求分发器)
     */
    public class NetworkExecutor implements Runnable {

        private volatile boolean isStop = false;

        private Thread mThread = null;

        private BlockingQueue<AbstractAsyncProtocol> mRequestQueue;

        public NetworkExecutor(BlockingQueue<AbstractAsyncProtocol> mRequestQueue) {
            this.mRequestQueue = mRequestQueue;
        }

        @Override
        public void run() {
            // Uses the same lock as quit(): if quit() ran before this thread started, run returns
            // without taking anything; otherwise quit() can see mThread and interrupt it.
            synchronized (this) {
                if (isStop) return;
                mThread = Thread.currentThread();
            }
            try {
                // isStop is read between requests; quit() also interrupts a take() that is
                // already waiting.
                while (!isStop) {
                    AbstractAsyncProtocol asyncProtocol = mRequestQueue.take();

                    if(asyncProtocol.isCanceled()){
                        MyLog.e(TAG,"### 取消执行了");
                        continue;
                    }
                    //执行请求
                    asyncProtocol.execute();
                    // execute() may return before its reply arrives, so this pause only spaces out
                    // request starts; a quit() during the sleep ends the loop through
                    // InterruptedException.
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                MyLog.e(TAG, "### 请求分发器退出");
            } finally {
                // Clears mThread under the lock, so a later quit() cannot interrupt a thread the
                // executor has already let go.
                synchronized (this) {
                    mThread = null;
                }
                // Clears any interrupt that quit() left pending, so the thread goes back to
                // Deeper.exec without it.
                Thread.interrupted();
            }
        }

        /**
         * 退出请求线程
         */
        public synchronized void quit() {
            isStop = true;
            if (mThread != null) mThread.interrupt();
        }
    }


}
