/*
 * Names three JSON result kinds: error, object and array.
 */
package app.base;

public class JsonTypes {

    public enum JsonType{
        JSON_TYPE_ERROR,
        JSON_TYPE_OBJECT,
        JSON_TYPE_ARRAY;

        JsonType(){}
    }
}
