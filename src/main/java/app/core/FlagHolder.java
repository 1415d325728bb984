/*
 * Singleton exposing one static nullable Boolean through getter and setter; it starts null and is
 * shared by every instance.
 */
package app.core;

public final class FlagHolder {
    public static final FlagHolder INSTANCE = new FlagHolder();
    public static Boolean flag;

    public final Boolean getFlag() {
        return flag;
    }

    public final void setFlag(Boolean bool) {
        flag = bool;
    }
}
