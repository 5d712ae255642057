/*
 * Selects one send business by sendBusinessId and sendType within a company and brand, with
 * optional name and cardNo filters and page settings.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 某次业务发放的异业券接收会员列表查询条件。
 */
@Data
public class CouponSendMemberListRequestVO {

    private Long sysCompanyId;

    private Long brandId;

    /**
     * 发放业务 id
     */
    private Long sendBusinessId;

    /**
     * 发放业务类型
     */
    private String sendType;

    /**
     * 会员姓名、卡号（可选）
     */
    private String name;

    private String cardNo;

    private Integer pageNumber;

    private Integer pageSize;
}
