package com.prilevio.base;

/**
 * 接口返回的外层：{"code": "10000", "msg": "...", "data": ...}
 */
public class BaseModel {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
