/*
 * Describes a request to cancel a coupon's use on an order, identified by the owner's phone, the
 * coupon id, the order number and the shop, with accessors generated by @Data.
 */
package com.quatatec.couponservice.common.datavo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class CouponCancelUseYzVo {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "会员号", name = "memberCode", required = false, example = "")
    private String phone;
    @ApiModelProperty(value = "券ID", name = "couponCode", required = false, example = "")
    private Long couponId;
    @ApiModelProperty(value = "订单号", name = "orderNo", required = false, example = "")
    private String orderNo;
    @ApiModelProperty(value = "当前店铺Id  ", name = "kdtId", required = false, example = "")
    private Long kdtId;

}
