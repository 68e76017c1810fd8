/*
 * Parses JSON into any given type using a fresh default Gson each call.
 */
package com.netty.client.utils;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
    public static <T> T fromJson(String json, Type type) {
        return new GsonBuilder().create().fromJson(json, type);
    }
}
