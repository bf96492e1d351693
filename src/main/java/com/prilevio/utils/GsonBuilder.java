/*
 * Builds JSON request bodies: putObject adds fields in call order and build serialises them as one
 * JSON object, while toJson serialises any object directly.
 */
package com.prilevio.utils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求体json构造：putObject逐个放入字段，build得到json对象字符串
 */
public class GsonBuilder {

    private static final Gson gson = new Gson();
    /**
     * LinkedHashMap keeps keys in insertion order; putting a key twice overwrites its value in its
     * first position.
     */
    private Map<String, Object> params = new LinkedHashMap<>();

    public GsonBuilder putObject(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        return gson.toJson(params);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
