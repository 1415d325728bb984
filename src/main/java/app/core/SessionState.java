/*
 * Mutable holder for a message, an enabled flag and a loading flag. It is accessed through plain
 * getters and setters, with no validation or synchronization.
 */
package app.core;

public final class SessionState {

    public String message;
    public boolean enabled;
    public boolean loading;

    public final String getMessage() {
        return this.message;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    /**
     * Puts every field back to its initial value, as for a new instance: both flags false and the
     * message null.
     */
    public final void reset() {
        this.enabled = false;
        this.loading = false;
        this.message = null;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
