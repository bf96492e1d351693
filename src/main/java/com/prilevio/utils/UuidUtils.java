/*
 * Makes ids: the given prefix followed by the 32 hex characters of a random UUID, with its dashes
 * removed.
 */
package com.prilevio.utils;

import java.util.UUID;

/**
 * 生成id
 */
public class UuidUtils {

    /**
     * prefix加上去掉横线的UUID
     */
    public static String getUUID(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }
}
