// Stand-in for the PantaConnect SDK's Agent: a peer found or connected through the service.
package com.oplus.pantaconnect.sdk

interface Agent {
    val serviceId: String
    val displayName: String?
    val extensions: Any?
}
