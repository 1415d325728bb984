// Stand-in for the PantaConnect SDK's exceptions.
package com.oplus.pantaconnect.sdk.exception

class CallbackFunctionNotFoundException : Exception("no callback for this event")

class IpcInterfaceNullPointException(message: String) : RuntimeException(message)

class ServerRemoteException(val code: Int, message: String?) : Exception(message)
