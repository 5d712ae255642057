/*
 * Tracks the progress of batch tasks in one static map from a task key to a BatchTaskProcessBo,
 * shared by every instance of the helper. init registers a task; stepSuccess and stepFail add to
 * its handled count and to its success or failure count. stepOver flags the task finished, and
 * getExportPercentageProcess turns handled over total into a whole percentage. No method here
 * removes a key, so a task stays in the map after stepOver.
 */
package com.quatatec.couponservice.common.utils;

import com.quatatec.members.facade.models.bo.BatchTaskProcessBo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskProcessHelper {
    private static final Logger log = LoggerFactory.getLogger(TaskProcessHelper.class);

    /**
     * This state is shared across instances, while the synchronized methods only exclude other
     * calls on the same helper instance.
     */
    private static Map<String, BatchTaskProcessBo> batchTaskProcessBoMap = new ConcurrentHashMap<>();

    public void init(String key, BatchTaskProcessBo batchTaskProcessBo){
        batchTaskProcessBoMap.put(key, batchTaskProcessBo);
    }

    /**
     * Adds delta to both handleNum and successNum, creating either counter at zero if it is
     * missing, and returns the new success count; an unregistered key logs a warning and returns
     * null.
     */
    public synchronized Long stepSuccess(String key, Integer delta){
        BatchTaskProcessBo batchTaskProcessBo = batchTaskProcessBoMap.get(key);
        if(batchTaskProcessBo == null){
            log.warn("任务已结束");
            return null;
        }

        AtomicLong successNum = batchTaskProcessBo.getSuccessNum();
        AtomicLong handleNum = batchTaskProcessBo.getHandleNum();
        if(successNum == null){
            batchTaskProcessBo.setSuccessNum(new AtomicLong(0L));
        }
        if(handleNum == null){
            batchTaskProcessBo.setHandleNum(new AtomicLong(0L));
        }
        batchTaskProcessBo.getHandleNum().addAndGet(delta);
        return batchTaskProcessBo.getSuccessNum().addAndGet(delta);
    }

    /**
     * Works like stepSuccess, but for the failure count.
     */
    public synchronized Long stepFail(String key, Integer delta){
        BatchTaskProcessBo batchTaskProcessBo = batchTaskProcessBoMap.get(key);
        if(batchTaskProcessBo == null){
            log.warn("任务已结束");
            return null;
        }

        AtomicLong failNum = batchTaskProcessBo.getFailNum();
        AtomicLong handleNum = batchTaskProcessBo.getHandleNum();
        if(failNum == null){
            batchTaskProcessBo.setFailNum(new AtomicLong(0L));
        }
        if(handleNum == null){
            batchTaskProcessBo.setHandleNum(new AtomicLong(0L));
        }
        batchTaskProcessBo.getHandleNum().addAndGet(delta);
        return batchTaskProcessBo.getFailNum().addAndGet(delta);
    }


    public synchronized void stepOver(String key){
        BatchTaskProcessBo batchTaskProcessBo = batchTaskProcessBoMap.get(key);
        if(batchTaskProcessBo == null){
            log.warn("任务已结束");
            return;
        }
        batchTaskProcessBo.setOverFlag(true);
    }


    /**
     * Returns the live map rather than a copy, so changes made by the caller affect every helper.
     */
    public static Map<String, BatchTaskProcessBo> queryTaskMap(){
        return batchTaskProcessBoMap;
    }

    /**
     * Returns a whole percent of handled over total, truncated: 37 of 120 is 0.3083, cut to 0.30,
     * so 30. Returns null for an unknown key and -1 when the total is missing or 0.
     */
    public static Integer getExportPercentageProcess(String key){
        BatchTaskProcessBo batchTaskProcessBo = batchTaskProcessBoMap.get(key);
        if(batchTaskProcessBo == null){
            return  null;
        }
        Long totalNum = batchTaskProcessBo.getTotalNum();
        AtomicLong handle = batchTaskProcessBo.getHandleNum();
        if(totalNum != null && !totalNum.equals(0L)){
            Long handled = handle == null ? 0L : handle.longValue();
            return new BigDecimal(handled).divide(new BigDecimal(totalNum.longValue()), 2, RoundingMode.DOWN).setScale(2, RoundingMode.DOWN).multiply(new BigDecimal(100)).intValue();
        }
        return  -1;
    }
}
