/*
 * Parses JSON into an object of a caller-given type through one shared Gson instance, and turns
 * parse failures into a null result.
 */
package com.velvitra.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** null on bad input. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
