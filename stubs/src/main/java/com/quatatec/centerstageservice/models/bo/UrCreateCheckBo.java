// Stand-in for the centre service's UR-creation approval request (the real facade library is not available here).
package com.quatatec.centerstageservice.models.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class UrCreateCheckBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
}
