// Stand-in for the members service's member model (the real facade library is not available here).
package com.quatatec.members.facade.models;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One member of one brand. As a query, the non-null fields are the conditions.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MemberInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long mbrMemberId;
    private String memberCode;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
    private String phone;
    /** online card number */
    private String cardNo;
    /** card number in the offline ERP */
    private String offlineCardNo;
    private String erpId;
    private String memberComment;
    private String areaCode;
    private Long serviceStoreId;
    private String serviceStoreCode;
    private String serviceGuideCode;
    private Long openCardChannelId;
    /** channel ids the member has joined through, comma separated */
    private String allChannelIds;
    /** the member's open id in the Youzan shop */
    private String yzOpenId;
}
