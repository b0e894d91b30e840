package com.fentavo.hzxwremotevideo.utils;

import com.google.gson.Gson;

/**
 * Reads a push payload into a plain bean by its field names.
 */
public class JsonUitl {

    public static Object stringToObject(String json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }
}
