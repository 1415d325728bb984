package app.core;

/**
 * Mutable pair of strings; both fields can be reassigned.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String str, String str2) {
        this.key = str;
        this.value = str2;
    }
}
