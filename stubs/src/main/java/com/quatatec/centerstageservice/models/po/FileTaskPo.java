// Stand-in for the centre service's file (export) task (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class FileTaskPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long taskId;
    private String fileId;
    private String taskName;
    /** e.g. "1200条" */
    private String taskTypeCode;
    /** EXPORT / IMPORT */
    private String fileType;
    /** 0 running, 1 done, 2 failed */
    private Long fileStatus;
    /** where the finished file can be fetched */
    private String fileUrl;
    private Long sysBrandId;
    private Long createUserId;
    private String createUserName;
    private Date createDate;
    private Boolean valid;
}
