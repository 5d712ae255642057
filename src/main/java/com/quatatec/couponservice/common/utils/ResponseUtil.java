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

    /** The data of a successful response; null when the response is null or not a success. */
    public static <T> T data(ResponseData<T> response) {
        if (response == null || response.getCode() == null || response.getCode() != SysResponseEnum.SUCCESS.getCode()) {
            return null;
        }
        return response.getData();
    }
}
