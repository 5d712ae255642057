// Stand-in for the centre service's Youzan shop to brand/store mapping (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysYzBrandStoreMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private String brandCode;
    /** offline code of the store that serves the Youzan shop */
    private String serviceStoreCode;
}
