package app.core

/**
 * A source of devices that DevicesManager runs: the scan policies (smart home, synergy,
 * Bluetooth) and one device-app scanner per package. The manager binds its observers, scans,
 * resumes every policy once its device cache is loaded, and stops them on release.
 */
interface DeviceScanner {
    fun bind(observer: DeviceCallback, result: ScannerResultCallback)

    fun scan()

    /** Called once the manager's device cache is loaded; a scanner with nothing to resume keeps this. */
    fun resume() {
    }

    fun stop()
}
