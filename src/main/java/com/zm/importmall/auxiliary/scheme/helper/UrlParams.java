/*
 * Stores query parameters by name, with each name keeping every value added under it in insertion
 * order. Values are keyed by a running index shared across all names. put accepts only null,
 * String and boxed primitive values. get returns the first value of a name as a String, turning
 * null or "null" into "".
 */
package com.zm.importmall.auxiliary.scheme.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description:
 * URL 参数容器
 */

public class UrlParams {
    /**
     * The outer LinkedHashMap keeps names in first-seen order, so keys() iterates parameters in
     * the order they appeared in the query.
     */
    private final Map<String, Map<Integer, Object>> values =
            new LinkedHashMap<String, Map<Integer, Object>>();
    // 最大存储自定义的参数数目
    private int maxCount = -1;

    private int count = 0;// use to record added param
    /**
     * Shared across names, so a=1&b=2&a=3 stores a as {0:"1", 2:"3"} and b as {1:"2"}.
     */
    private int index = 0;

    public void put(String name, Object value) {
        if (name != null) {
            if (!isPrimitive(value)) {
                throw new IllegalArgumentException(
                        "Please use value which is primitive type like: String,Integer,Long and so on. But not Collection !");
            }
            // count rises before the limit check, so with maxCount 2 the third put throws.
            count++;
            if (maxCount > -1 && count > maxCount) {
                throw new IllegalStateException("parameters.maxCountFail: " + maxCount);
            }

            Map<Integer, Object> item = values.get(name);
            if (item == null) {
                item = new LinkedHashMap<Integer, Object>(1);
                values.put(name, item);
            }

            // A null value is stored as "", so get never reads null back from put.
            item.put(index++, value == null ? "" : value);
        }
    }

    private boolean isPrimitive(Object value) {
        return (value == null || value instanceof String || value instanceof Integer
                || value instanceof Long || value instanceof Boolean || value instanceof Float
                || value instanceof Double || value instanceof Character || value instanceof Byte
                || value instanceof Short);
    }

    public String get(String name) {
        String returnValue = "";
        Map<Integer, ?> item = values.get(name);
        if (item != null) {
            if (item.size() == 0) {
                returnValue = "";
            } else {
                // Duplicates resolve to the first value: for a=1&a=3, get("a") returns "1".
                Object rawValue = item.values().iterator().next();
                returnValue = (rawValue != null ? rawValue.toString() : "");
                if (returnValue == null || "null".equals(returnValue)) {
                    returnValue = "";
                }
            }
        }

        return returnValue;
    }

    public Set<String> keys() {
        return values.keySet();
    }
}
