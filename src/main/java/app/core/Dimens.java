package app.core;

/**
 * Dimensions of the hidden-cards editor: the size of a device's icon beside its switch.
 */
public final class Dimens {
    public static final int device_icon_size = R.dimen.device_icon_size;

    private Dimens() {
    }
}
