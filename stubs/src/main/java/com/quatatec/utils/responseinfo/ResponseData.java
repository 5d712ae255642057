// Stand-in for the shared library's response wrapper (the real library is not available here).
package com.quatatec.utils.responseinfo;

import java.io.Serializable;

import lombok.Data;

/**
 * Result of a call: code 0 means success. The bare and data-only constructors mean success.
 */
@Data
public class ResponseData<T> implements Serializable {

    public static final int SUCCESS_CODE = 0;
    public static final String SUCCESS_MESSAGE = "操作成功";

    private static final long serialVersionUID = 1L;

    private Integer code;
    private String message;
    private T data;

    public ResponseData() {
        this.code = SUCCESS_CODE;
        this.message = SUCCESS_MESSAGE;
    }

    public ResponseData(T data) {
        this();
        this.data = data;
    }

    public ResponseData(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public ResponseData(Integer code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
