/*
 * Pairs a String label with an arbitrary Object payload, both public and settable. The
 * constructors set nothing, only the label, or both, and leave the rest null.
 */
package app.model;

public class TaggedValue {

    public String label;
    public Object payload;



    public Object getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public TaggedValue() {
    }

    public TaggedValue(String label) {
        setLabel(label);
    }

    public TaggedValue(String label, Object payload) {
        setLabel(label);
        setPayload(payload);
    }
}
