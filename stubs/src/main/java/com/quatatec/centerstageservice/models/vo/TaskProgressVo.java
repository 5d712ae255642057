// Stand-in for the centre service's batch-task progress report (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class TaskProgressVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private Long batchId;
    /** percent 0..100, -1 when the total is unknown */
    private Integer progress;
    /** 1 finished, 2 running */
    private Integer finishStatus;
    /** 1 a retry is offered, 2 not */
    private Integer retryStatus;
    private Integer exportStatus;
    private String exportUrl;
    private Long success;
    private Long fail;
}
