/*
 * Wraps one shared Gson for typed conversion and JsonParser for tree parsing, and reads arrays
 * from app assets. The two are separate paths: the Gson settings affect only fromJson and toJson.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * JSON helpers over one Gson instance. Whole numbers inside untyped values stay whole
 * (5, not 5.0) when they are written back out.
 */
public class JsonUtil {

    /**
     * LONG_OR_DOUBLE makes untyped numbers, such as those under Page.data, parse 5 as a Long and
     * 5.5 as a Double, so they go back out as 5 and 5.5.
     */
    private static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Returns null for null or empty input.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static JsonArray parseArray(String json) {
        // Malformed text throws, and so does valid JSON of another shape, since getAsJsonArray
        // needs an array.
        return JsonParser.parseString(json).getAsJsonArray();
    }

    public static JsonObject parseObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Reads an asset JSON file and returns the array under key.
     */
    public static JsonArray readAssetArray(Context context, String assetPath, String key) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetPath), "UTF-8")) {
            // An unreadable or malformed asset gives an empty array, but a readable object without
            // key gives null, since getAsJsonArray returns null for a missing member.
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(key);
        } catch (Exception e) {
            LogUtil.logError("JsonUtil", "read asset " + assetPath + " fail: " + e);
            return new JsonArray();
        }
    }
}
