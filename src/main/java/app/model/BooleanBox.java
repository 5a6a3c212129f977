package app.model;

/**
 * Mutable boolean wrapper; the no-arg constructor leaves it false.
 */
public class BooleanBox {
    public boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }


    public BooleanBox() {
    }


    public BooleanBox(boolean value) {
        setValue(value);
    }
}
