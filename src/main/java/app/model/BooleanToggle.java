/*
 * Wraps one mutable boolean, reachable directly or through its accessors; the no-argument
 * constructor leaves it false.
 */
package app.model;

public class BooleanToggle {
    public boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }


    public BooleanToggle() {
    }



    public BooleanToggle(boolean value) {
        setValue(value);
    }


}
