/*
 * Handles unexpected cloud-config exceptions by calling ReportUtils.report with the value that
 * center.g returns for Marker2.
 */
package app.core

import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.taphttp.core.HeyCenter

class ExceptionReporter(
    val center: HeyCenter
) : ExceptionHandler {

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        ReportUtils.report(
            center.g(Marker2::class.java)
        )
    }
}
