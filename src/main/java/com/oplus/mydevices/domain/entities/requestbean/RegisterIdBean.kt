/*
 * Wraps a single registerId string in a var property, so it can be reassigned.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class RegisterIdBean (
    var registerId: String
)
