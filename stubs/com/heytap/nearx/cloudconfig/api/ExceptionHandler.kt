// Stand-in for the vendor cloud-config SDK's (heytap) handler of unexpected errors.
package com.heytap.nearx.cloudconfig.api

interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}
