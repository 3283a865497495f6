/*
 * Holds two shared Gson instances: one writes null fields, the other omits them. toJson3 always
 * uses the null-writing one, toJson2 chooses by flag, and fromJson parses with the null-writing
 * one.
 */
package com.melsadex.join.homed.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtil {

    private static final Gson nullSerializingGson = createGson(true);

    private static final Gson defaultGson = createGson(false);

    public static String toJson3(final Object src) {
        return toJson2(src,  true);
    }

    public static String toJson2(final Object src, final boolean isNullSerialize) {
        return (isNullSerialize ? nullSerializingGson : defaultGson).toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return nullSerializingGson.fromJson(json, clazz);
        } catch (Exception err) {
            // Any parse failure, including malformed JSON, returns null instead of throwing.
            return null;
        }
    }

    private static Gson createGson(final boolean serializingNull) {
        final GsonBuilder builder = new GsonBuilder();
        if (serializingNull) {
            builder.serializeNulls();
        }
        return builder.create();
    }
}
