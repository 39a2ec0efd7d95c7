package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** JSON to and from beans, maps and lists through one shared Gson. */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> Map<String, T> toMaps(String json) {
        // Values come as Gson reads them (strings, numbers, maps, lists).
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        // Empty or null JSON gives an empty list: callers iterate the result directly.
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list != null ? list : new java.util.ArrayList<>();
    }
}
