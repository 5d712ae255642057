// Stand-in for the members facade's company member info (the real facade library is not available here).
package com.quatatec.members.facade.models.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class CompanyMemberInfoBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberCode;
    private String cardNo;
    private String name;
    private String levelName;
}
