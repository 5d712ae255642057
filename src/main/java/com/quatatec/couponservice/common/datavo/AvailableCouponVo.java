/*
 * Carries the request for looking up a holder's available coupons. Lombok's @Data generates the
 * accessors, equals, hashCode and toString, and only phone carries a validation constraint.
 */
package com.quatatec.couponservice.common.datavo;

import com.alibaba.fastjson.JSONArray;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

import javax.validation.constraints.NotEmpty;

@Data
public class AvailableCouponVo {
    @ApiModelProperty(value = "券归属人id", name = "phone", required = false, example = "")
    @NotEmpty
    private String phone;
    @ApiModelProperty(value = "外部券活动ID", name = "activityIds", required = false, example = "")
    private JSONArray activityIds;
    @ApiModelProperty(value = "当前店铺Id  ", name = "kdtId", required = false, example = "")
    private Long kdtId;
    @ApiModelProperty(value = "总部店铺Id，若为单店，则该值为当前店铺Id ", name = "rootKdtId", required = false, example = "")
    private Long rootKdtId;
    @ApiModelProperty(value = "有赞用户openId", name = "yzOpenId", required = false, example = "")
    private String yzOpenId;
    @ApiModelProperty(value = "扩展字段", name = "extMap", required = false, example = "")
    private Map<String,Object> extMap;
}
