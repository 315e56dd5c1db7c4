/*
 * Unchecked exception for the export module that carries an integer error code alongside its
 * message.
 */
package com.zenronix.datakbase.export.base;

/**
 * 导出业务异常
 */
public class BaseException extends RuntimeException {

    /**
     * 错误码
     */
    private final int code;

    public BaseException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
