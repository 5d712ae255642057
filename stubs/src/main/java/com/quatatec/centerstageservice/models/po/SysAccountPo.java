// Stand-in for the centre service's logged-in account (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysAccountPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysAccountId;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
}
