/*
 * Holds the query for listing a holder's coupon certificates. It pairs the same owner and shop
 * fields as the available-coupon request with paging and a status filter, and @Data supplies the
 * accessors.
 */
package com.quatatec.couponservice.common.datavo;

import com.alibaba.fastjson.JSONArray;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

import javax.validation.constraints.NotEmpty;

@Data
public class CertificateVo {

    @ApiModelProperty(value = "券归属人id", name = "phone", required = false, example = "")
    @NotEmpty
    private String phone;
    @ApiModelProperty(value = "外部券活动ID", name = "activityId", required = false, example = "")
    private JSONArray activityIds;
    @ApiModelProperty(value = "当前店铺Id  ", name = "kdtId", required = false, example = "")
    private Long kdtId;
    /**
     * As its description states, a single shop has a rootKdtId equal to its kdtId.
     */
    @ApiModelProperty(value = "总部店铺Id，若为单店，则该值为当前店铺Id ", name = "rootKdtId", required = false, example = "")
    private Long rootKdtId;
    @ApiModelProperty(value = "有赞用户openId", name = "yzOpenId", required = false, example = "")
    private String yzOpenId;
    @ApiModelProperty(value = "扩展字段", name = "extMap", required = false, example = "")
    private Map<String,Object> extMap;
    @ApiModelProperty(value = "页码 ", name = "pageNum", required = false, example = "")
    private Integer pageNum;
    @ApiModelProperty(value = "每页大小", name = "pageSize", required = false, example = "")
    private Integer pageSize;
    /**
     * Per its description, 0 selects all coupons, 1 those unused and unexpired, and 2 those used
     * or expired; as an Integer it may also arrive null.
     */
    @ApiModelProperty(value = "优惠券查询状态： 0. 全部 1. 未使用 and 未过期 2. 已使用 or 已过期", name = "searchStatus", required = false, example = "")
    private Integer searchStatus;

}
