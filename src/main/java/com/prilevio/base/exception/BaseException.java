/*
 * Checked exception that carries the server's status code with its message; the constants are the
 * codes JsonCallback compares against.
 */
package com.prilevio.base.exception;

/**
 * 基础异常
 */
public class BaseException extends Exception {
    public static final String  SUCCESS = "10000";
    public static final String UN_LOGIN = "10001";
    public static final String BUSSINESS_ERROR = "20000";
    /**
     * 错误码
     */
    private String status;

    public BaseException(String status, String detail) {
        super(detail);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
