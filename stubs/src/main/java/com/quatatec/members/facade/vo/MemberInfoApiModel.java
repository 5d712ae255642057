// Stand-in for the members facade's paged member query (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Paged member query: non-blank name (part of it) and card number are conditions; pages start at 1.
 */
@Data
public class MemberInfoApiModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private String name;
    private String cardNo;
    private Integer pageNumber;
    private Integer pageSize;
}
