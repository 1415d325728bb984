package com.oplus.mydevices.domain.entities.exception

/**
 * A device app's provider could not be queried; [code] 1 means no resolver or provider client.
 */
class QueryException(val code: Int, message: String) : Exception(message)
