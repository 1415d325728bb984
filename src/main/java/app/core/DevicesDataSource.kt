package app.core

/** A source of device cards that is told when the stored devices change. */
interface DevicesDataSource {
    fun onDataChanged()
}
