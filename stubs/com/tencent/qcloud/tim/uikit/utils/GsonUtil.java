// Stand-in for TUIKit fork's com.tencent.qcloud.tim.uikit.utils.GsonUtil (JSON through Gson).
package com.tencent.qcloud.tim.uikit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static JsonObject parseJson(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
