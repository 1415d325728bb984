package app.core

/**
 * The noise modes that an AirPods model offers, read from its feature mask: noise cancelling,
 * adaptive, off and transparency. BluetoothDeviceExt builds the noise-mode shortcuts from it.
 */
data class ModeStatus(
    val isNoiseCancellingSupported: Boolean,
    val isAdaptiveSupported: Boolean,
    val isOffSupported: Boolean,
    val isTransparencySupported: Boolean
)
