package com.fentavo.hzxwremotevideo.utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Turns a request param into form fields: each field set on it, under the field's own name, as text.
 * Files are left to the file parts that CommonNetWorkManager adds.
 */
public class ParamsUtil {

    public static HashMap<String, String> toMapByField(Object param) {
        HashMap<String, String> map = new HashMap<>();
        for (Field field : param.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(param);
                if (value != null && !(value instanceof File)) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
