/*
 * Reads and writes one private SharedPreferences file, choosing the typed accessor by the runtime
 * class of the value or default. It also decodes the signed-in user stored as JSON under USER_KEY.
 * Writes go through apply, so they are visible in memory at once and reach disk in the background.
 * Read a key back with a default of the type it was stored as, because a mismatched typed getter
 * throws ClassCastException.
 */
package com.prilevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.prilevio.models.User;

/**
 * SharedPreferences封装：一个实例对应一个文件
 */
public class SPUtils {

    private SharedPreferences sp;

    public SPUtils(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存，其它类型存为toString()
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        // Type tests run in order. Double isn't listed, so 1.5 falls to the last branch and is
        // stored as the string "1.5".
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null value is stored as the string "null"; it does not remove the key.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // A null default matches no branch and falls through to the string read.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // For any other default type the stored string is returned, or null when absent, and
            // the given default is ignored.
            return sp.getString(key, null);
        }
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 当前登录用户，未保存时返回null
     */
    public User getMyUserInfo() {
        // Returns null when nothing is stored or the string is empty; otherwise fastjson maps the
        // JSON fields onto User.
        String userJson = sp.getString(Constant.USER_KEY, null);
        if (CommonUtils.isNullOrEmpty(userJson)) {
            return null;
        }
        return JSON.parseObject(userJson, User.class);
    }
}
