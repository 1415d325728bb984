package com.heytap.connect.service.proto

import org.junit.Assert.assertEquals
import org.junit.Test

class CmdDataTest {
    @Test
    fun commandAndDownlinkMessagesSurviveTheWire() {
        val cmd = CmdData(clientId = "client", cmdType = "sub", dataPayload = "{\"t\":1}", messageId = "m1")
        val decoded = CmdData.ADAPTER.decode(CmdData.ADAPTER.encode(cmd))
        assertEquals(cmd, decoded)
        assertEquals(CmdData.ADAPTER.encodedSize(cmd), CmdData.ADAPTER.encode(cmd).size)

        val down = DownlinkData(clientId = "client", dataPayload = "p", messageId = "m2")
        assertEquals(down, DownlinkData.ADAPTER.decode(DownlinkData.ADAPTER.encode(down)))
    }
}
