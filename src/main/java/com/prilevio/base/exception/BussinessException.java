/*
 * Business failure whose status is always the business-error code.
 */
package com.prilevio.base.exception;

/**
 * 用户业务失败
 */
public class BussinessException extends BaseException {
    public BussinessException(String detail) {
        super(BaseException.BUSSINESS_ERROR,detail);
    }
}
