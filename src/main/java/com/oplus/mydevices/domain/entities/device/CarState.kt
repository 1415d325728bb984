/*
 * Describes a car state's text and its button: label, action, component, extras, disabled and
 * loading flags.
 */
package com.oplus.mydevices.domain.entities.device

data class CarState(
    val description: String?,
    val buttonName: String?,
    val extra: String?,
    val disable: Boolean,
    val needLoading: Boolean,
    val buttonAction: String?,
    val buttonComponent: Int,
    val componentExtra: String?
)
