package app.model;

/**
 * Two public strings set at construction and still assignable; nothing checks either for null.
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
