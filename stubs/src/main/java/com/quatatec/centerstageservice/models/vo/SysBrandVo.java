// Stand-in for the centre service's brand query (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SysBrandVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private List<Long> sysBrandIdList;
}
