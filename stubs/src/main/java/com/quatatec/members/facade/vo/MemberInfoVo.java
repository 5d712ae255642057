// Stand-in for the members facade's member search row (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MemberInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long mbrMemberId;
    private String memberCode;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
    private String phone;
    private String cardNo;
}
