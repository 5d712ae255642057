// Stand-in for the members facade's advanced search condition (the real facade library is not available here).
package com.quatatec.members.facade.es.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Condition of the members advanced search. Every non-empty condition must hold (AND).
 * A coupon task stores one as JSON (memberCondition) and the sender adds paging, order and the member id range.
 */
@Data
public class MembersInfoSearchVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private List<String> memberCodeList;
    private String phone;
    /** part of the name */
    private String name;
    private String cardNo;
    private String levelName;
    private List<String> serviceStoreCodeList;
    private String serviceGuideCode;
    private Long openCardChannelId;
    /** 1: follows the brand's WeChat account, 0: does not */
    private Integer wxFocus;
    /** ranges of mbrMemberId (min exclusive) */
    private List<SearchRangRequest> mbrMemberIdRanges;
    private List<Order> orders;
    private Integer pageNumber;
    private Integer pageSize;
}
