package com.melsadex.alarm.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsadex.alarm.data.alarm.TResponse;

/**
 * Gson parsing of the alarm server's replies; a body that does not parse gives null.
 */
public final class JsonUtil {
    private static final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return com.melsadex.join.homed.util.JsonUtil.fromJson(json, clazz);
    }

    /** The envelope {code, msg, data} with data of the given class. */
    @SuppressWarnings("unchecked")
    public static <T> TResponse<T> fromJsonTResponse(String json, Class<T> dataClass) {
        try {
            return (TResponse<T>) gson.fromJson(json, TypeToken.getParameterized(TResponse.class, dataClass).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
