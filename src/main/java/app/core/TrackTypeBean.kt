package app.core

/**
 * systemProperty defaults to an empty string when only trackType is given.
 */
data class TrackTypeBean(val trackType: Int, val systemProperty: String = "")
