// Stand-in for the WeCom service's friend query (the real facade library is not available here).
package com.quatatec.wechatenterprise.service.entity.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class EsMbrFriendsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    /** WeCom id of the external contact */
    private String externalUserId;
    /** sysStaffId of the guide whose friend it is; null means any guide */
    private Long guideId;
}
