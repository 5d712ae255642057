// Stand-in for the centre service's brand (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysBrandPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysBrandId;
    private Long sysCompanyId;
    private String brandCode;
    private String brandName;
}
