package app.core

object BluetoothConstants {

    /** The address Android reports for the local adapter when the real one is not given out. */
    const val DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00"
}
