// Stand-in for the members facade's batch-task progress holder (the real facade library is not available here).
package com.quatatec.members.facade.models.bo;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

/**
 * Progress of one batch task: the counters are shared by the threads that work on the task.
 */
@Data
public class BatchTaskProcessBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long batchId;
    private Long sysCompanyId;
    private Long sysBrandId;
    private Long totalNum;
    private AtomicLong handleNum;
    private AtomicLong successNum;
    private AtomicLong failNum;
    private Boolean overFlag;
}
