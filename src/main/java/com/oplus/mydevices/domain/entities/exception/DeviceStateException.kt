package com.oplus.mydevices.domain.entities.exception

/**
 * The device list could not be given in a usable state. code 1: the cards are in the error state
 * (nothing loaded and no network).
 */
class DeviceStateException(val code: Int) : Exception("device state error, code: $code")
