/*
 * Wraps one Gson JsonObject, set through the constructor or setObject and returned as is by
 * getObject.
 */
package app.base;

import com.google.gson.JsonObject;

public class JsonPayload {

    public JsonObject object;

    public JsonPayload() {

    }

    public JsonPayload(JsonObject object) {
        setObject(object);
    }

    public JsonObject getObject() {

        return object;
    }

    public void setObject(JsonObject object) {
        this.object = object;
    }

}
