/*
 * Identifies one coupon whose details are requested, optionally scoped to a shop and its
 * headquarters shop, with free-form extras in extMap.
 */
package com.quatatec.couponservice.common.datavo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

import javax.validation.constraints.NotNull;

@Data
public class CouponDetailsVo {

    @ApiModelProperty(value = "券ID  ", name = "couponId", required = true, example = "")
    @NotNull
    private Long id;
    @ApiModelProperty(value = "当前店铺Id  ", name = "kdtId", required = false, example = "")
    private Long kdtId;
    @ApiModelProperty(value = "总部店铺Id，若为单店，则该值为当前店铺Id ", name = "rootKdtId", required = false, example = "")
    private Long rootKdtId;
    @ApiModelProperty(value = "扩展字段", name = "extMap", required = false, example = "")
    private Map<String,Object> extMap;

}
