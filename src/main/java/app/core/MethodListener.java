package app.core;

/** Listener notified when an id has been registered. */
public interface MethodListener {
    void onIDRegistered(String message, boolean permission);

    abstract class DefaultImpls {
        /** Applies the default value of the boolean argument when bit 2 of the mask is set. */
        public static void onIdRegisteredDefault(MethodListener listener, String message, boolean permission, int mask, Object marker) {
            // Only a null marker reaches the listener; any other value throws.
            if (marker != null) {
               throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onIDRegistered");
            }
            // A set bit 2 means the caller left permission out, so it defaults to false.
            if ((mask & 2) != 0) {
               permission = false;
            }
            // When bit 2 is clear, the caller's permission is passed on unchanged.
            listener.onIDRegistered(message, permission);
         }
    }
}
