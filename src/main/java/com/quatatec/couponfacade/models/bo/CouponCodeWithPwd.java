/*
 * Pairs a coupon code with its password. The two-argument constructor takes the code first, then
 * the password.
 */
package com.quatatec.couponfacade.models.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导入券号及其核销密码（券定义类型为 2 时使用）。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CouponCodeWithPwd {

    private String couponCode;

    private String usePwd;
}
