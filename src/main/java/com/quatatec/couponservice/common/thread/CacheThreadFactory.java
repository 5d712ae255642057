/*
 * Shares one process-wide cached pool whose threads are created on demand, reused when idle, and
 * named cache-thread-pool-N.
 */
package com.quatatec.couponservice.common.thread;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 缓存线程池程序--可以复用线程，节省线程开销
 */
public class CacheThreadFactory {

    /**
     * With zero core threads and a SynchronousQueue, each task goes to an idle thread or a new
     * one; idle threads exit after 60 seconds.
     */
    private static ExecutorService cacheExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("cache-thread-pool-%d").build());

    public static ExecutorService cacheThread(){
        return cacheExecutorService;
    }

}
