package com.belroria.carinternet.net.task;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 图片上传请求队列
 */
public class UploadImageQueue {

    private final static String TAG = "UploadImageQueue";

    /**
     * Static, so every UploadImageQueue instance and its dispatcher share the same pending
     * uploads.
     */
    public final static BlockingQueue<UploadActionImgProtocol> sWorkQueue = new LinkedBlockingQueue<UploadActionImgProtocol>();

    private NetworkExecutor mDispatcher = null;

    /**
     * 启动分发器
     */
    public void start() {
        // Flags any earlier dispatcher to quit before a new one is handed to Deeper.exec.
        stop();
        mDispatcher = new NetworkExecutor(sWorkQueue);
        Deeper.exec.execute(mDispatcher);
    }

    /**
     * 添加请求到队列中
     *
     * @param uploadProtocol
     */
    public void addQueue(UploadActionImgProtocol uploadProtocol) {
        // contains() goes by the protocol's equals(). A request that is already waiting is logged
        // and not queued twice.
        if (!sWorkQueue.contains(uploadProtocol)) {
            sWorkQueue.add(uploadProtocol);
        } else {
            MyLog.e(TAG, "### 请求队列中已经含有");
        }
    }

    /**
     * 清空
     */
    public void clear() {
        sWorkQueue.clear();
    }

    /**
     * 取得所有请求
     */
    public BlockingQueue<UploadActionImgProtocol> getAllRequests() {
        return sWorkQueue;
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

        private boolean isStop = false;

        /**
         * The thread run() is on while it waits in take(), for quit() to interrupt; null while an
         * upload runs and once run() has ended.
         */
        private volatile Thread mThread;

        private BlockingQueue<UploadActionImgProtocol> sWorkQueue;

        public NetworkExecutor(BlockingQueue<UploadActionImgProtocol> sWorkQueue) {
            this.sWorkQueue = sWorkQueue;
        }

        @Override
        public void run() {
            mThread = Thread.currentThread();
            try {
                // isStop is checked between requests; quit() also interrupts a take() that is
                // waiting, but not an upload that is running: its reply is still handled.
                while (!isStop) {
                    // Blocks until an upload is queued. An interrupt here ends the loop through
                    // the catch below.
                    UploadActionImgProtocol uploadProtocol = sWorkQueue.take();

                    if (uploadProtocol.isCanceled()) {
                        MyLog.e(TAG, "### 取消执行了");
                        continue;
                    }
                    // Under quit()'s lock: once quit() has run, the taken upload is not sent;
                    // otherwise it runs to its reply, uninterrupted.
                    synchronized (this) {
                        if (isStop) break;
                        mThread = null;
                    }
                    //执行请求
                    uploadProtocol.execute();
                    // Pauses 100 ms between consecutive uploads.
                    Thread.sleep(100);
                    mThread = Thread.currentThread();
                }
            } catch (InterruptedException e) {
                MyLog.e(TAG, "### 请求分发器退出");
            }
            mThread = null;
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
