package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponQuotaPO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 新增/修改异业券配额：配额主表字段加上选中的导购。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CouponQuotaDifferentBrandSaveVO extends CouponQuotaPO {

    /**
     * 中台缓存的已选导购 key
     */
    private String selectedStaffKey;

    /**
     * 导购 id 列表（有 selectedStaffKey 时由其解析覆盖）
     */
    private List<Long> sysStaffIds;
}
