/*
 * Reports the progress of in-memory batch tasks to the batch-task service once per second. After
 * the bean is built, one scheduled thread walks the task map held by TaskProcessHelper. For each
 * entry it builds a TaskProgressVo and sends it through SysBatchTaskRpc. Finished tasks leave the
 * map only after their report call returns without throwing.
 */
package com.quatatec.couponservice.common.utils;

import com.quatatec.centerstageservice.models.vo.TaskProgressVo;
import com.quatatec.centerstageservice.rpc.SysBatchTaskRpc;
import com.quatatec.members.facade.models.bo.BatchTaskProcessBo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskProcessScheduler {
    private static final Logger log = LoggerFactory.getLogger(TaskProcessScheduler.class);
    @Autowired
    private SysBatchTaskRpc sysBatchTaskRpc;
    /**
     * The executor is static and has one thread, so passes never overlap, and each pass starts one
     * second after the previous one ends.
     */
    private static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    @PostConstruct
    public void init() {
        scheduledExecutor.scheduleWithFixedDelay(
                () -> TaskProcessHelper.queryTaskMap().entrySet().forEach(entry -> {
                    // The catch is per entry, so one failing entry or RPC call is logged and the
                    // pass moves on to the rest without the exception escaping the scheduled task.
                    try {
                        BatchTaskProcessBo batchTaskProcessBo = entry.getValue();
                        // This is computed for every entry but used only for unfinished tasks.
                        Integer progress = TaskProcessHelper.getExportPercentageProcess(entry.getKey());
                        TaskProgressVo taskProgressVo = new TaskProgressVo();
                        taskProgressVo.setSysCompanyId(batchTaskProcessBo.getSysCompanyId());
                        taskProgressVo.setSysBrandId(batchTaskProcessBo.getSysBrandId());
                        taskProgressVo.setBatchId(batchTaskProcessBo.getBatchId());
                        // A finished task is reported once, with progress 100, and removed from the
                        // map once that report goes through. An unfinished task is reported again
                        // on every pass.
                        if (batchTaskProcessBo.getOverFlag() != null && batchTaskProcessBo.getOverFlag()) {
                            taskProgressVo.setProgress(100);
                            taskProgressVo.setFinishStatus(1);
                            // Retry status is 2 when there are no failures (a null counter or
                            // zero) and 1 otherwise; for example, failNum 3 gives 1.
                            if (batchTaskProcessBo.getFailNum() == null || batchTaskProcessBo.getFailNum().get() == 0) {
                                taskProgressVo.setRetryStatus(2);
                            } else {
                                taskProgressVo.setRetryStatus(1);
                            }
                            taskProgressVo.setExportStatus(1);
                            taskProgressVo.setExportUrl("");
                        } else {
                            taskProgressVo.setRetryStatus(2);
                            taskProgressVo.setFinishStatus(2);
                            taskProgressVo.setProgress(progress);
                        }
                        // Null counters are reported as 0.
                        taskProgressVo.setSuccess(batchTaskProcessBo.getSuccessNum()==null?0L:batchTaskProcessBo.getSuccessNum().get());
                        taskProgressVo.setFail(batchTaskProcessBo.getFailNum()==null?0L:batchTaskProcessBo.getFailNum().get());
                        sysBatchTaskRpc.updateTaskProgress(taskProgressVo);
                        if (taskProgressVo.getFinishStatus() == 1) {
                            // If updateTaskProgress throws, this is skipped and the finished task
                            // is reported again on the next pass.
                            TaskProcessHelper.queryTaskMap().remove(entry.getKey());
                        }
                    } catch (Exception e) {
                        log.error("TaskProcessScheduler", e);
                    }
                }), 1, 1, TimeUnit.SECONDS
        );
    }
}
