package com.quatatec.couponservice.common.utils;

import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;

/** Builds ResponseData results with this service's codes. */
public final class ResponseUtil {

    private ResponseUtil() {
    }

    public static <T> ResponseData<T> success() {
        return success(null);
    }

    public static <T> ResponseData<T> success(T data) {
        return new ResponseData<>(SysResponseEnum.SUCCESS.getCode(), SysResponseEnum.SUCCESS.getMessage(), data);
    }

    public static <T> ResponseData<T> error(String message) {
        return new ResponseData<>(SysResponseEnum.FAILED.getCode(), message);
    }
}
