/*
 * Runs UIAccountDeviceAction over UISmartHomeSdkReqProcessor against an in-memory
 * SmartHomeSdkRequestSource. Binding logs the sent bean in server and stores a copy under the
 * server id "srv-1", which later listings return. The tests check how each callback outcome
 * becomes a BaseResponse and what reaches the source.
 */
package com.oplus.mydevices.service.processor

import android.app.Application
import app.core.LanguageUsecase
import app.core.LanguageRepositoryApi
import app.core.SmartHomeSdkRequestSource
import app.core.toJson
import app.core.toSmartHomeDeviceBean
import com.oplus.mydevices.action.UIAccountDeviceAction
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import com.oplus.mydevices.domain.entities.requestbean.UpdatePairedDeviceBean
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** The main process's paired-device requests as the :cards process sends them to the smart home server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UISmartHomeSdkReqProcessorTest {

    private val server = mutableListOf<Any>()
    /**
     * What getPairedDevices reports. It stays empty until bindDevice replaces it with the bound
     * bean carrying deviceId "srv-1".
     */
    private var stored = listOf<SmartHomeDeviceBean>()

    private val source = object : SmartHomeSdkRequestSource {
        // Every unbind fails with code -1 and message "offline".
        override fun unbindDevices(did: UnbindDeviceIdsBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit) =
            onError(-1, "offline")

        override fun updateDevices(updateDeivceBean: UpdatePairedDeviceBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit) {
            server += updateDeivceBean
            onSuccess()
        }

        override fun bindDevice(did: SmartHomeDeviceBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: (String?) -> Unit) {
            server += did
            stored = listOf(did.copy(deviceId = "srv-1"))
            // The did field of this JSON is what bindDevice returns as the response data.
            onSuccess("{\"code\":0,\"msg\":\"\",\"ts\":\"\",\"traceId\":\"\",\"did\":\"srv-1\",\"ok\":true}")
        }

        override fun getPairedDevices(page: Int, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: (String?) -> Unit) =
            onSuccess(toJson(BaseResponse(0, "", stored)))
    }

    /**
     * The LanguageRepositoryApi proxy answers null to every call.
     */
    private val action = UIAccountDeviceAction(
        UISmartHomeSdkReqProcessor(
            LanguageUsecase(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LanguageRepositoryApi::class.java)) { _, _, _ -> null } as LanguageRepositoryApi),
            source
        )
    )

    @Test
    fun bindThenListGivesThePairedDeviceBackWithTheServersId() = runBlocking {
        val buds = PairedDevice("AA:BB:CC:DD:EE:FF", boundStatus = 1, timeStamp = 42L, ssoid = "u1", deviceName = "Buds")

        assertEquals(BaseResponse(0, "", "srv-1"), action.bindDevice(buds))
        assertEquals(buds.toSmartHomeDeviceBean(), server.single())
        // The bean sent carries no device id; the server's id comes back only in the response and
        // in the listing.
        assertEquals(null, (server.single() as SmartHomeDeviceBean).deviceId)
        // The listed bean maps back to the same PairedDevice, with serverDeviceId filled from its
        // deviceId.
        assertEquals(listOf(buds.copy(serverDeviceId = "srv-1")), action.getBoundDevice()?.data)
    }

    @Test
    fun updateNeedsTheServersIdAndUnbindErrorsCarryTheirCode() = runBlocking {
        val unbound = PairedDevice("AA:BB:CC:DD:EE:FF", deviceName = "Buds")
        // Without serverDeviceId the update fails with code 1 before anything reaches the source.
        assertEquals(1, action.updateDevice(unbound).code)
        assertEquals(emptyList<Any>(), server)

        assertEquals(BaseResponse(0, "", true), action.updateDevice(unbound.copy(serverDeviceId = "srv-1")))
        // With the id set, the UpdatePairedDeviceBean that is sent carries it as deviceId.
        assertEquals("srv-1", (server.single() as UpdatePairedDeviceBean).deviceId)

        // The SDK's no-network code (-1) reaches the main process as the app's 20001.
        assertEquals(BaseResponse(20001, "offline", false), action.unbindDevice(listOf("srv-1")))
    }
}
