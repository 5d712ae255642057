/*
 * Holds one static ThreadPoolExecutor sized from thread.pool.* properties; Spring injects those
 * fields, then builds the executor in afterPropertiesSet, after which static callers submit work
 * through run or read the executor directly. Calling run before this bean is initialized finds the
 * executor null.
 */
package com.quatatec.couponservice.common.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ThreadPool implements InitializingBean {

    @Value("${thread.pool.corePoolSize}")
    private int corePoolSize;
    @Value("${thread.pool.maxPoolSize}")
    private int maximumPoolSize;
    @Value("${thread.pool.queueCapacity}")
    private int queueCapacity;
    @Value("${thread.pool.keepAliveSeconds}")
    private long keepAliveSeconds;

    /**
     * Static so code outside Spring can reach it; assigned when the bean is initialized.
     */
    private static ThreadPoolExecutor threadPoolExecutor;

    private ThreadPool() {
    }
    private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);
    /**
     * Logs the active, total and completed task counts, then hands the task to the executor.
     */
    public static void run(Runnable runnable){
        logger.info("ThreadPool>activeCount："+threadPoolExecutor.getActiveCount());
        logger.info("ThreadPool>taskCount："+threadPoolExecutor.getTaskCount());
        logger.info("ThreadPool>completedTaskCount："+threadPoolExecutor.getCompletedTaskCount());
        threadPoolExecutor.execute(runnable);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Bounded queue: threads beyond corePoolSize start only once queueCapacity tasks are
        // waiting.
        BlockingQueue<Runnable> workQueue= new LinkedBlockingQueue<Runnable>(queueCapacity);
        // When the queue is full and maxPoolSize threads are busy, CallerRunsPolicy runs the task
        // on the submitting thread, slowing the caller instead of dropping the work.
        threadPoolExecutor= new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveSeconds, TimeUnit.SECONDS,workQueue,new ThreadPoolExecutor.CallerRunsPolicy());
        logger.info("ThreadPool初始化线程池完成 workQueue:"+queueCapacity);
    }

    public static ThreadPoolExecutor getThreadPoolExecutor(){
        return threadPoolExecutor;
    }

}
