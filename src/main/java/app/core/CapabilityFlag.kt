package app.core

/** The capability bits of a linkage device model (its feature field). */
object CapabilityFlag {

    /** [capability] with the bits of [flag] set. */
    fun applyCapability(capability: Int, flag: Int): Int = capability or flag
}
