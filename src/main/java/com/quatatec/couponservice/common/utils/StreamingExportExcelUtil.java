package com.quatatec.couponservice.common.utils;

import com.github.pagehelper.PageHelper;
import com.quatatec.couponservice.service.StreamingCallBack;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.data.domain.Sort;
import org.springframework.util.ReflectionUtils;

/**
 * StreamingExportExcelPageInfoUtil for row sources that return a plain List. The source method
 * takes the query arguments followed by two Longs, the offset of the page's first row and the
 * page size (as in "limit offset, size"); each call also runs under PageHelper for that page, so a
 * source that ignores the two Longs still gets one page per call from its first query.
 * One thread fills the workbook with read while another waits for it with awaitFilled.
 */
public class StreamingExportExcelUtil<T> extends StreamingExportExcelPageInfoUtil<T> {

    private final CountDownLatch filled = new CountDownLatch(1);
    private volatile boolean failed;

    /**
     * @param totalNumData 查询总数量
     */
    public StreamingExportExcelUtil(Long totalNumData) {
        super(totalNumData);
    }

    /**
     * Reads all rows page by page through the bean's method into the workbook.
     * @param beanName 任务
     * @param method 任务的查询方法 (args..., Long offset, Long pageSize) returning List
     * @param callback 数据转换方式
     * @param args 查询条件
     */
    public void read(String beanName, Method method, StreamingCallBack<T> callback, Object... args) throws Exception {
        try {
            super.read(beanName, method, callback, (Sort) null, args);
        } catch (Exception e) {
            failed = true;
            throw e;
        } finally {
            filled.countDown();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> readPage(String beanName, Method method, Sort sort, int pageNum, int pageSize, Object[] args) {
        int length = args == null ? 0 : args.length;
        Object[] realArgs = Arrays.copyOf(args == null ? new Object[0] : args, length + 2, Object[].class);
        realArgs[length] = (long) (pageNum - 1) * pageSize;
        realArgs[length + 1] = (long) pageSize;
        Object bean = SpringContextUtil.getBean(beanName);
        PageHelper.startPage(pageNum, pageSize, false);
        try {
            List<T> list = (List<T>) ReflectionUtils.invokeMethod(method, bean, realArgs);
            return list == null ? Collections.<T>emptyList() : list;
        } finally {
            PageHelper.clearPage();
        }
    }

    /**
     * Waits until read has ended; true when it filled the workbook without an error, false when
     * it failed or did not end within the timeout.
     */
    public boolean awaitFilled(long timeout, TimeUnit unit) throws InterruptedException {
        return filled.await(timeout, unit) && !failed;
    }
}
