/*
 * Gson-mapped server reply with status, code and untyped data, plus static helpers that read and
 * write JSON with a new Gson on each call.
 */
package app.base;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import app.util.JsonUtil;

public class JsonResponse {

    public int status;

    public Object data;

    public int code;

    public JsonResponse() {
    }

    public JsonResponse(Object data, int status) {
        setStatus(status);
        setData(data);
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public String getDataString() {
        // Gson decodes a JSON object held in an Object field as a LinkedTreeMap, so that case is
        // turned back into JSON text; other values use toString, so the number 3 decoded as a
        // Double reads as 3.0, and null data throws NullPointerException.
        return getData() instanceof LinkedTreeMap ? JsonUtil.toJson(getData()) : getData().toString();
    }

    public static JsonResponse fromJson(String json) {

        return new Gson().fromJson(json, JsonResponse.class);
    }

    public static JsonResponse fromJsonClass(String json, Class<JsonResponse> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public static Object fromJsonAs(String json, Class<?> clazz) {

        return new Gson().fromJson(json, clazz);
    }

    public int getCode() {
        return code;
    }

    /**
     * @param bean object
     *
     * @return json string
     */
    public static String toJsonString(Object bean) {
        // Null input returns null instead of the text null.
        if (bean == null) {
            return null;
        }
        return new Gson().toJson(bean);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }
}
