/*
 * Holds a single float, starting at 0, that callers can read and overwrite in place.
 */
package app.core;

public final class MutableFloat {
    public float value = 0.0F;

    public MutableFloat() {
    }

    public MutableFloat(float value) {
        setValue(value);
    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float f) {
        this.value = f;
    }
}
