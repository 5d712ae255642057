// Stand-in for the centre service's staff member (guide) (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysStaffPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysStaffId;
    private String staffCode;
    private String staffName;
}
