// Stand-in for the members service's member-registered/bound message body (the real facade library is not available here).
package com.quatatec.members.facade.service.card.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class PushMbrModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private String memberCode;
}
