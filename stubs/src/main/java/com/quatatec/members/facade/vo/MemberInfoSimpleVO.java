// Stand-in for the members facade's short member row (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MemberInfoSimpleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long mbrMemberId;
    private String memberCode;
    private String phone;
    private String cardNo;
    private String offlineCardNo;
    private String erpId;
}
