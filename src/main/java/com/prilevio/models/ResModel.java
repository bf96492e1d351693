/*
 * Parses a JSON response text with fastjson into code, msg and data. getCode reads only code. The
 * five init factories each read code and msg the same way and differ only in how they read data:
 * as a JSONObject, a String, an Integer, a JSONArray or a Boolean. isLogin reads code and starts
 * LoginActivity when it equals 10001.
 */
package com.prilevio.models;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.activity.login.LoginActivity;

public class ResModel {
    /**
     * code starts at 1 and msg at an empty string. Every factory overwrites code, and the init
     * factories also overwrite msg, which becomes null when the key is absent.
     */
    public int code = 1;
    public String msg = "";
    public Object data;

    /**
     * Reads only the code key. If code is missing, getInteger yields null, and unboxing it into
     * setCode throws NullPointerException.
     */
    public static int getCode(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        return resModel.getCode();
    }
    public static boolean isLogin(Activity act,String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        // 10001 is the only value that opens the login screen and returns false; any other code
        // returns true without side effects.
        if(resModel.getCode() == 10001){
            Intent intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
            return false;
        }else {
            return true;
        }
    }
    public static ResModel init(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        resModel.setMsg(resObj.getString("msg"));
        // Reads data as a JSON object; this line is the only difference between init and its four
        // siblings, so pick the factory that matches the data's JSON type.
        resModel.setData(resObj.getJSONObject("data"));
        return resModel;
    }
    public static ResModel initDataString(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        resModel.setMsg(resObj.getString("msg"));
        resModel.setData(resObj.getString("data"));
        return resModel;
    }
    public static ResModel initDataInteger(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        resModel.setMsg(resObj.getString("msg"));
        resModel.setData(resObj.getInteger("data"));
        return resModel;
    }

    public static ResModel initDataArray(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        resModel.setMsg(resObj.getString("msg"));
        resModel.setData(resObj.getJSONArray("data"));
        return resModel;
    }
    public static ResModel initBoolean(String str){
        ResModel resModel = new ResModel();
        JSONObject resObj = JSONObject.parseObject(str);
        resModel.setCode(resObj.getInteger("code"));
        resModel.setMsg(resObj.getString("msg"));
        resModel.setData(resObj.getBoolean("data"));
        return resModel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
