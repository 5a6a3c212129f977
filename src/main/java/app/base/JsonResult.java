/*
 * Holder for a result code with either a Gson JsonObject or an untyped data value; each
 * constructor fills whichever pair is passed.
 */
package app.base;

import com.google.gson.JsonObject;

public class JsonResult {

    public JsonObject object;
    public Object data;
    public int     code;

    public JsonResult() {
    }

    public JsonResult(int code){
        setCode(code);
    }

    public JsonResult(JsonObject object,int code) {
        setObject(object);
        setCode(code);
    }

    public JsonResult(Object data,int code) {
        setData(data);
        setCode(code);
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns this so a data value can be set in a chain, unlike the other setters.
     */
    public JsonResult setData(Object data) {
        this.data = data;
        return this;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JsonObject getObject() {
        return object;
    }

    public void setObject(JsonObject object) {
        this.object = object;
    }
}
