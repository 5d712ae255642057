// Stand-in for the members facade's "members with expiring coupons" query (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Members of a company (and brand) holding coupons that expire within expireDay days from now, one page of them.
 */
@Data
public class MemberCouponExpireRequestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "企业id不能为空")
    private Long sysCompanyId;
    private Long sysBrandId;
    @NotNull(message = "过期天数不能为空")
    @Min(value = 0, message = "过期天数不能小于0")
    private Integer expireDay;
    private Integer pageNumber = 1;
    private Integer pageSize = 10;
}
