/*
 * Failure whose status is always the not-logged-in code.
 */
package com.prilevio.base.exception;

/**
 * 未登录
 */
public class UnLoginException extends BaseException {
    public UnLoginException(String detail) {
        super(BaseException.UN_LOGIN,detail);
    }
}
