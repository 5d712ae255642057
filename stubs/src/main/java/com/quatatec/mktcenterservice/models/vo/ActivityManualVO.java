// Stand-in for the marketing centre's activity request (the real facade library is not available here).
package com.quatatec.mktcenterservice.models.vo;

import java.io.Serializable;

import com.quatatec.members.facade.models.MemberInfoModel;

import lombok.Data;

@Data
public class ActivityManualVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    /** the member taking part (brandId, memberCode) */
    private MemberInfoModel memberInfoModel;
}
