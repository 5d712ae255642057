// Stand-in for the centre service's paged request for the stores of online organisations (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class OnlineOrgStoreInfoRequestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    /** online organisation codes, comma separated */
    private String onlineOrgCode;
    private Integer pageNum;
    private Integer pageSize;
}
