/*
 * A plain Lombok @Data bean with no checks of its own, so any field left unset, including both
 * lists, stays null.
 */
package com.quatatec.couponservice.common.datavo;

import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 配额分析详情：任务名称、创建时间、门店数、涉及的券定义，以及每个批次明细的有效期。
 */
@Data
public class BitDataRequestVO {

    private String taskName;

    private Date createDate;

    /**
     * 门店数
     */
    private String storesSum;

    private List<CouponDefinitionVO> couponDefinitionPOList;

    private List<BitDataXiaLaiVO> bitDataXiaLaiVOList;
}
