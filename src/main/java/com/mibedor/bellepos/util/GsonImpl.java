package com.mibedor.bellepos.util;

import com.google.gson.Gson;

/**
 * One shared Gson for turning beans into JSON text and back.
 */
public class GsonImpl {

    private static final GsonImpl instance = new GsonImpl();

    private final Gson gson = new Gson();

    public static GsonImpl get() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
