// Stand-in for the smart-home IoT SDK's DeviceConstant: the category codes of the device kinds the app
// treats specially (Java reads them through getCategoryCode...(), Kotlin as properties).
package com.heytap.smarthome.iot.api.comm

object DeviceConstant {
    @JvmStatic
    val categoryCodeLamp = "lamp"

    @JvmStatic
    val categoryCodeAirconditioning = "airconditioning"

    @JvmStatic
    val categoryCodeCamera = "camera"
}
