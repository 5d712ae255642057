// Stand-in for the core service's action-log type codes (the real library is not available here).
package com.quatatec.core.facade.enums;

public enum ActionLogEnum {

    OPERATION_TYPE_MODIFY(2, "修改");

    private final Integer code;
    private final String message;

    ActionLogEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
