package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/** A paired device is valid while it is bound (boundStatus 1); 2 marks a binding made invalid. */
fun isValidDevice(device: PairedDevice): Boolean = device.boundStatus == 1
