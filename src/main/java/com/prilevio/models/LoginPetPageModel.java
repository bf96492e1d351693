package com.prilevio.models;

/**
 * The whole answer envelope of a pet action: code ("10000" on success) and msg.
 */
public class LoginPetPageModel {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
