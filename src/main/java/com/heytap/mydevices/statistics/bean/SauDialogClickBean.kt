/*
 * Version-1 statistics record of the dialog button pressed, stored under key_button; the constants
 * name both buttons.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1)
data class SauDialogClickBean(@KEY(key = "key_button") val button: String) {
    companion object {
        const val BUTTON_POSITIVE = "PositiveButton"
        const val BUTTON_NEGATIVE = "NegativeButton"
    }
}
