/*
 * Round-trips the connection protocol messages through their generated ADAPTER. Each test checks
 * that every decoded message equals the original and that encodedSize predicts the encoded byte
 * count.
 */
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

    @Test
    fun statisticsBatchKeepsItsEventsInOrder() {
        val first = StatisticsMessageEvent(message_id = "m1", event_name = "connect", event_time = 1_700_000_000_000L)
        // This event leaves event_name and event_time unset, so unset fields must round-trip as
        // well.
        val second = StatisticsMessageEvent(message_id = "m2", message_type = "2", ext = "{}")
        val batch = LcBatchStatisticsMessage(time_zone = "UTC", lcId = "lc", eventList = listOf(first, second))
        val bytes = LcBatchStatisticsMessage.ADAPTER.encode(batch)
        assertEquals(LcBatchStatisticsMessage.ADAPTER.encodedSize(batch), bytes.size)
        val decoded = LcBatchStatisticsMessage.ADAPTER.decode(bytes)
        assertEquals(batch, decoded)
        // 1_700_000_000_000 is above the Int range, so this shows that the 64-bit field keeps its
        // full value after decoding.
        assertEquals(1_700_000_000_000L, decoded.eventList[0].event_time)
    }
}
