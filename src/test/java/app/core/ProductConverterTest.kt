/*
 * Checks ProductConverter's product id and device type name for DeviceModels with and without a
 * model id and type.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductConverterTest {

    @Test
    fun productIdIsTheModelPrefixExceptForCars() {
        val converter = ProductConverter.INSTANCE
        val headset = DeviceModel("d1", "AA:BB", modelId = "P123&white", type = DeviceType.HEADSET)
        // The product id is the part of the model id before &, and the type name is the type in
        // lower case.
        assertEquals("P123", converter.getProductId(headset))
        assertEquals("headset", converter.getDeviceTypeName(headset))

        // A model built from only an id and an address gives empty strings for both.
        assertEquals("", converter.getProductId(DeviceModel("d2", "CC:DD")))
        assertEquals("", converter.getDeviceTypeName(DeviceModel("d2", "CC:DD")))

        val car = DeviceModel("d3", "EE:FF", modelId = "X9", type = DeviceType.CAR)
        // A car gives CarLink whatever its model id is.
        assertEquals("CarLink", converter.getProductId(car))
    }
}
