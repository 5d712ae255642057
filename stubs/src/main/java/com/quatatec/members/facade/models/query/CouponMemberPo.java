// Stand-in for the members facade's member-code list query (the real facade library is not available here).
package com.quatatec.members.facade.models.query;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CouponMemberPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private List<String> memberCodeList;
}
