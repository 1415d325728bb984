// Stand-in for the PantaConnect SDK's IntentParams message: package and action of the intent that wakes the app.
package com.oplus.pantaconnect.fusionservice;

/**
 * Keeps a package name and an action, both empty strings unless set on the Builder; toString is
 * the only way to read them.
 */
public final class IntentParams {
    private final String packageName;
    private final String action;

    private IntentParams(Builder builder) {
        this.packageName = builder.packageName;
        this.action = builder.action;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "IntentParams(packageName=" + packageName + ", action=" + action + ")";
    }

    public static final class Builder {
        private String packageName = "";
        private String action = "";

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public IntentParams build() {
            return new IntentParams(this);
        }
    }
}
