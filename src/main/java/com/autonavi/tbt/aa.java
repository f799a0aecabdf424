/*
 * Runs ac tasks on one shared fixed thread pool and tracks each task's Future in a concurrent map
 * keyed by the task. Before submission each task gets the shared ab callback in its m field, and
 * ab's b removes the task from the map so it can be submitted again. The static a() cancels all
 * tracked tasks, shuts the pool down and drops the singleton, so the next a(int) builds a new
 * pool.
 */
package com.autonavi.tbt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class aa {
    private static aa	a		= null;
    private ExecutorService		b;
    private ac.a	d;
    private ConcurrentHashMap<ac, Future<?>>	c;

    /**
     * The thread count matters only when no instance exists; later calls get the existing pool
     * whatever count they pass.
     */
    public static synchronized aa a(int threadCount) {
        if (a == null)
            a = new aa(threadCount);
        return a;
    }

    public void a(ac task) throws h {
        try {
            // A task that is still in the map is not submitted again, so resubmitting a tracked
            // task runs it once; any Throwable from the check or the submit is rethrown as h.
            if (!b(task)) {
                task.m = this.d;
                Future future = this.b.submit(task);
                if (future != null)
                    a(task, future);
            }
        } catch (Throwable e) {
            throw new h("thread pool has exception");
        }
    }

    public static synchronized void a() {
        try {
            a.b();
            a = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void b() {
        try {
            Iterator<Map.Entry<ac, Future<?>>> it;
            it = c.entrySet().iterator();

            while (it.hasNext()) {
                ac key = it.next().getKey();
                Future<?> taskFuture = c.get(key);
                
                if (taskFuture != null) {
                    try {
                        taskFuture.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Futures are cancelled with interruption before the pool is shut down, so tracked
            // tasks still waiting in the queue will not start.
            c.clear();
            b.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean b(ac task) {
        boolean flag = false;
        try {
            flag = this.c.containsKey(task);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return flag;
    }

    private synchronized void a(ac task, Future<?> ft) {
        try {
            this.c.put(task, ft);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Removes a finished task from the tracked ones, optionally cancelling it
    synchronized void a(ac task, boolean cancel) {
        try {
            Future<?> future = this.c.remove(task);
            if ((cancel) && (future != null))
                future.cancel(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private aa(int threadCount) {
        this.b = null;
        this.c = new ConcurrentHashMap<ac, Future<?>>();
        this.d = new ab(this);
        try {
            this.b = Executors.newFixedThreadPool(threadCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
