// Stand-in for the members facade's member-by-card answer (the real facade library is not available here).
package com.quatatec.members.facade.models.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetMemberDeductionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberCode;
}
