/*
 * Immutable stepped setting holding min, max, step size, value and unit.
 */
package com.oplus.mydevices.domain.entities.cards

data class StepData(val min: Int, val max: Int, val step: Int, val value: Int, val unit: String) {
}
