package app.core

import com.heytap.connect.TapConnectClient

/** A part of a long-connection client that is set up once the client is made. */
interface ClientPlugin {
    fun onAttach(client: TapConnectClient, logger: DnsLogger, config: ConnectConfig)
}
