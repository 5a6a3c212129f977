/*
 * Wraps one mutable int, exposed directly and through accessors, and starts at zero by default.
 */
package app.model;

public class IntBox {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


    public IntBox() {
    }




    public IntBox(int value) {
        setValue(value);
    }
}
