package com.heytap.smarthome.iot.longconnect.connect

import android.app.Application
import app.core.BodyConverter
import app.core.ClientBuilder
import app.core.Connection
import app.core.ConnectionCallbackAdapter
import app.core.ConnectionState
import app.core.DefaultBodyConverter
import app.core.HttpDnsClient
import app.core.MessageCipher
import com.heytap.connect.TapConnectClient
import com.heytap.connect.service.proto.DownlinkData
import com.heytap.push.codec.mqtt.MqttConnAckMessage
import com.heytap.push.codec.mqtt.MqttConnAckVariableHeader
import com.heytap.push.codec.mqtt.MqttConnectReturnCode
import com.heytap.push.codec.mqtt.MqttPublishMessage
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttFixedHeader
import io.netty.handler.codec.mqtt.MqttMessageType
import io.netty.handler.codec.mqtt.MqttQoS
import io.netty.handler.timeout.IdleStateEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The smart-home long connection end to end on this machine: the client finds 127.0.0.1 through
 * its DNS client, connects over TCP, takes the server's CONNACK and hands a pushed PUBLISH body to
 * the smart-home message processor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongConnectionTest {

    /**
     * Port 0 picks a free port; each test method gets a fresh instance and so a fresh socket.
     */
    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    /**
     * Held in a field so tearDown can release it even when an assertion fails part-way through a
     * test.
     */
    private var client: TapConnectClient? = null

    @After
    fun tearDown() {
        // Null when a test failed before building a client.
        client?.releaseClient()
        server.close()
    }

    /**
     * The port given here is where the client ends up connecting: the later tests pass the
     * server's port and see their TCP connect accepted, while the first test passes a port with
     * nothing on it.
     */
    private fun client(port: Int): TapConnectClient {
        val context = RuntimeEnvironment.getApplication()
        // Pass-through cipher: decrypt returns the same bytes and encrypt only casts, so the tests
        // can build message bodies in clear and they cross unchanged.
        val plain = object : MessageCipher {
            override val keys = Triple("", "", "")
            override fun decrypt(body: ByteArray) = body
            override fun encrypt(src: Any?): Any = src as ByteArray
        }
        return ClientBuilder.create(context, "client-1")
            .dns(HttpDnsClient(context, "http://127.0.0.1", port))
            .messageAck(true)
            .option(MessageCipher::class.java, plain)
            .option(BodyConverter::class.java, DefaultBodyConverter())
            .build()
    }

    /**
     * Collects the first connect failure. code is written before countDown, and await() then
     * guarantees the test thread sees that value.
     */
    private class Failures : ConnectionCallbackAdapter() {
        val failed = CountDownLatch(1)
        var code = 0
        override fun onConnectFailed(connection: Connection, errCode: Int, errMessage: String) {
            code = errCode
            failed.countDown()
        }
    }

    @Test
    fun connectGivesUpWithMinusThreeWhenNoAddressAnswers() {
        // Binds a free port and closes it at once, leaving a port where nothing listens, so every
        // connect attempt is refused.
        val port = ServerSocket(0).use { it.localPort }
        client = client(port)
        val failures = Failures()
        val connection = client!!.newConnect(failures)
        // Allows ten seconds for the client to exhaust its attempts and report failure.
        assertTrue(failures.failed.await(10, TimeUnit.SECONDS))
        assertEquals(-3, failures.code)
        connection.close()
    }

    @Test
    fun refusedConnAckFailsTheConnectWithTheServersCode() {
        // The server's end is kept: an accepted socket that nothing holds is closed when collected.
        val peers = mutableListOf<java.net.Socket>()
        // Accepts the client's TCP connect and keeps the socket in peers, as the comment above
        // requires.
        Thread { peers.add(server.accept()) }.start()
        client = client(server.localPort)
        val failures = Failures()
        val connection = client!!.newConnect(failures)
        // isConnected() is true here once TCP is up; no CONNACK exists yet. The wait is capped at
        // 15 s.
        val until = System.currentTimeMillis() + 15000
        while (!connection.isConnected() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        // Delivers a CONNACK with a refusing return code as though the server had sent it; the
        // channel is non-null once the loop above saw the connection.
        connection.getChannel()!!.pipeline().fireChannelRead(
            MqttConnAckMessage(
                MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                MqttConnAckVariableHeader(MqttConnectReturnCode.CONNECTION_REFUSED_SERVER_BUSY, false)
            )
        )
        assertTrue(failures.failed.await(5, TimeUnit.SECONDS))
        // The refusal surfaces through onConnectFailed with 101 for this return code, and not as a
        // disconnect.
        assertEquals(101, failures.code)
        connection.close()
    }

    @Test
    fun aReadTimeoutAfterConnectReportsTheDisconnectAndConnectsAgain() {
        val peers = mutableListOf<java.net.Socket>()
        // Two accepts: one for the first connection and one for the reconnect that the test waits
        // for.
        Thread { repeat(2) { peers.add(server.accept()) } }.start()
        client = client(server.localPort)
        val connected = CountDownLatch(1)
        val disconnected = CountDownLatch(1)
        // Set on the client's callback thread before countDown, then read after await() on the
        // test thread.
        var cause: Throwable? = null
        val connection = client!!.newConnect(object : ConnectionCallbackAdapter() {
            override fun onConnected(c: Connection, state: ConnectionState) = connected.countDown()
            override fun onDisconnected(c: Connection, e: Throwable?) {
                cause = e
                disconnected.countDown()
            }
        })
        val until = System.currentTimeMillis() + 15000
        while (!connection.isConnected() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        // The first channel is kept so the reconnect can be recognised by identity later.
        val first = connection.getChannel()!!
        first.pipeline().fireChannelRead(
            MqttConnAckMessage(
                MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                MqttConnAckVariableHeader(MqttConnectReturnCode.CONNECTION_ACCEPTED, false)
            )
        )
        // onConnected fires only after the injected CONNACK is accepted, not at the TCP connect.
        assertTrue(connected.await(5, TimeUnit.SECONDS))
        Thread.sleep(200)
        // The same event Netty's IdleStateHandler emits when nothing was read in time; the client
        // is expected to treat it as a read timeout.
        first.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT)
        assertTrue(disconnected.await(5, TimeUnit.SECONDS))
        // The disconnect reports a TimeoutException as its cause, which is how the idle event is
        // told apart from other drops.
        assertTrue(cause is java.util.concurrent.TimeoutException)
        val again = System.currentTimeMillis() + 5000
        // Waits up to 5 s until getChannel() returns a new, non-null channel; identity (===) is
        // used so the old channel never passes.
        while ((connection.getChannel() == null || connection.getChannel() === first) && System.currentTimeMillis() < again) {
            Thread.sleep(20)
        }
        // Both conditions must hold: the channel was replaced, and the new one is connected to the
        // second accept.
        assertTrue(connection.getChannel() !== first && connection.isConnected())
        connection.close()
    }

    @Test
    fun pushedDataReachesTheListenerAfterConnAck() {
        val accepted = CountDownLatch(1)
        val peers = mutableListOf<java.net.Socket>()
        // The latch lets the test wait for the TCP accept itself before looking for a channel.
        Thread { peers.add(server.accept()); accepted.countDown() }.start()
        client = client(server.localPort)

        val received = CountDownLatch(1)
        var payload: String? = null
        // Only onMessageReceived matters; the other callbacks are left empty.
        val listener = object : OnConnectListener {
            override fun onConnected(channel: ConnectChannel) {}
            override fun onConnectFailed(channel: ConnectChannel, what: Int, reason: String) {}
            override fun onDisconnected(channel: ConnectChannel, throwable: Throwable?) {}
            override fun onMessageReceived(message: String) {
                payload = message
                received.countDown()
            }
        }
        val connected = CountDownLatch(1)
        // lateinit because the callback below refers to connection; it runs only after CONNACK, by
        // which time newConnect has returned and the variable is set.
        lateinit var connection: com.heytap.connect.TapConnection
        connection = client!!.newConnect(object : ConnectionCallbackAdapter() {
            override fun onConnected(c: Connection, state: ConnectionState) {
                // The processor can be registered only here, because the ConnectionState is handed
                // over in onConnected.
                state.registerProcessor(2, MyProtoMessageProcessor(connection, listener))
                connected.countDown()
            }
        })
        // The message argument names the stage that failed.
        assertTrue("TCP connect to 127.0.0.1", accepted.await(10, TimeUnit.SECONDS))
        // The channel can lag slightly behind the accept, so it is polled for up to 15 s.
        var channel = connection.getChannel()
        val until = System.currentTimeMillis() + 15000
        while (channel == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            channel = connection.getChannel()
        }
        assertTrue(connection.isConnected())

        channel!!.pipeline().fireChannelRead(
            MqttConnAckMessage(
                MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                MqttConnAckVariableHeader(MqttConnectReturnCode.CONNECTION_ACCEPTED, false)
            )
        )
        assertTrue("CONNACK accepted", connected.await(5, TimeUnit.SECONDS))

        // Encodes a downlink protobuf; only its dataPayload string is expected to reach the
        // listener.
        val body = DownlinkData(clientId = "client-1", dataPayload = "{\"deviceId\":\"lamp\"}", messageId = "m1").encode()
        // A QoS 1 PUBLISH whose payload wraps the encoded bytes; Unpooled.wrappedBuffer wraps the
        // array without copying it.
        channel.pipeline().fireChannelRead(
            MqttPublishMessage(
                MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                MqttPublishVariableHeader(1, 2, "m1"),
                Unpooled.wrappedBuffer(body)
            )
        )
        assertTrue("pushed data handed on", received.await(5, TimeUnit.SECONDS))
        // The listener receives the dataPayload text exactly, not the whole encoded message.
        assertEquals("{\"deviceId\":\"lamp\"}", payload)
        connection.close()
    }
}
