/*
 * Coupon-specific business exception that adds no behaviour: each constructor forwards its client
 * message, optional service message, error code and log level unchanged to BizException.
 */
package com.quatatec.couponservice.common.utils;

import com.quatatec.utils.exception.BizException;

import java.util.logging.Level;

public class CouponException extends BizException {
    public CouponException(int code, String clientMessage, String serviceMessage, Level level) {
        super(code, clientMessage, serviceMessage, level);
    }

    public CouponException(String clientMessage) {
        super(clientMessage);
    }

    public CouponException(String clientMessage, Level level) {
        super(clientMessage, level);
    }

    public CouponException(String clientMessage, String serviceMessage, Level level) {
        super(clientMessage, serviceMessage, level);
    }
}
