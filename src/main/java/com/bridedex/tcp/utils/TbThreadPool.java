/*
 * Lazily created process-wide holder of fixed-size executors: separate pools keep socket work,
 * JSON parsing and general tasks from waiting on each other, and tasks beyond a pool's thread
 * count queue until a thread frees up.
 */
package com.bridedex.tcp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TbThreadPool {

    private static TbThreadPool tbThreadPool = null;
    private final ExecutorService mSocketExecutor = Executors.newFixedThreadPool(5);
    // 重连 线程池
    private final ExecutorService mReConnectSocketExecutor = Executors.newFixedThreadPool(5);
    // 解析json 线程池
    private final ExecutorService mParseJsonExecutor = Executors.newFixedThreadPool(1);
    private final ExecutorService mCommonExecutor = Executors.newFixedThreadPool(5);

    public static TbThreadPool getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops a second
        // instance when two threads arrive together.
        if (tbThreadPool == null) {
            synchronized (TbThreadPool.class) {
                if (tbThreadPool == null) {
                    tbThreadPool = new TbThreadPool();
                }
            }
        }
        return tbThreadPool;
    }

    /**
     * A null runnable is logged and yields null instead of a Future, so callers must check the
     * result.
     */
    public Future<?> submitSocketTask(Runnable runnable) {
        if (runnable != null) {
            return mSocketExecutor.submit(runnable);
        }
        MyLogger.commLog().e("task is null.");
        return null;
    }

    public Future<?> submitJsonTask(Runnable runnable) {
        if (runnable != null) {
            return mParseJsonExecutor.submit(runnable);
        }
        MyLogger.commLog().e("task is null.");
        return null;
    }

    public Future<?> submitTask(Runnable runnable) {
        if (runnable != null) {
            return mCommonExecutor.submit(runnable);
        }
        MyLogger.commLog().e("task is null.");
        return null;
    }
}
