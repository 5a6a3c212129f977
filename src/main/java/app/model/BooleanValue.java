package app.model;

/**
 * Mutable boolean wrapper; ConversationFragment receives it as an event.
 */
public class BooleanValue {
    public boolean value;


    public BooleanValue(boolean value) {
        setValue(value);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

}
