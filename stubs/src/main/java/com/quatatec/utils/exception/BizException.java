// Stand-in for the shared library's business exception (the real library is not available here).
package com.quatatec.utils.exception;

import java.util.logging.Level;

import lombok.Getter;

/**
 * A business rule was broken. clientMessage is meant for the caller, serviceMessage for the log.
 */
@Getter
public class BizException extends RuntimeException {

    public static final int DEFAULT_CODE = 1;

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String clientMessage;
    private final String serviceMessage;
    private final Level level;

    public BizException(int code, String clientMessage, String serviceMessage, Level level) {
        super(clientMessage);
        this.code = code;
        this.clientMessage = clientMessage;
        this.serviceMessage = serviceMessage;
        this.level = level;
    }

    public BizException(String clientMessage) {
        this(DEFAULT_CODE, clientMessage, clientMessage, Level.WARNING);
    }

    public BizException(int code, String clientMessage) {
        this(code, clientMessage, clientMessage, Level.WARNING);
    }

    public BizException(String clientMessage, Level level) {
        this(DEFAULT_CODE, clientMessage, clientMessage, level);
    }

    public BizException(String clientMessage, String serviceMessage, Level level) {
        this(DEFAULT_CODE, clientMessage, serviceMessage, level);
    }
}
