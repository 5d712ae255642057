// Stand-in for the centre service's request for the stores of online organisations (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class GetOnlineOrgStoresRequestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private List<String> onlineOrgCodes;
}
