/*
 * Intercepts a request to record a trace segment around it. Requests whose trace level is NONE
 * skip tracing. Otherwise a segment is built from three request values, including the Host header,
 * and the request also skips tracing if that segment is null. With a segment, the interceptor
 * records end time, status and server IP on success, or marks the segment as an error and rethrows
 * on IOException or RuntimeException. In every case it then tries to upload the segment.
 */
package app.core

import app.core.UY
import app.core.ZA
import com.heytap.trace.TraceLevel
import java.io.IOException

class TraceInterceptor(
    private val logger: AppLogger?,
    private val uploader: TraceUploader?,
) : ZA {

    override fun intercept(chain: ZA.a_2): UY {
        val request = chain.a()
        val requestBuilder = request.m()
        val traceLevel = TraceRequestUtils.INSTANCE.getTraceLevel(request)

        if (traceLevel == TraceLevel.NONE) {
            return chain.b(requestBuilder.b())
        }

        val segment = TraceSegmentFactory.implement.buildTraceName(
                request.r().toString(),
                request.k(),
                request.g("Host"),
            ).let { TraceSegmentFactory.implement.createSegment(it, uploader?.sampleRatio()) }


        return if (segment != null) {
            chain.call().a().p(segment.traceId)

            logger?.log("AppTrace", "appTrace  traceId =  ${segment.traceId}")

            try {
                // traceId and level are attached only when shouldTrace allows it, and null values
                // are sent as empty strings.
                if (TraceRequestUtils.shouldTrace(request)) {
                    requestBuilder.a("traceId", segment.traceId.orEmpty())
                    requestBuilder.a("level", segment.level.orEmpty())
                }

                chain.b(requestBuilder.b()).also { response ->
                    HttpTraceDecorator.decorate(segment, chain.call())
                    // Falls back to an empty server IP when the request carries no
                    // RequestAttachInfo.
                    segment.serverIp = request.q(RequestAttachInfo::class.java).let { if (it is RequestAttachInfo) it.getTargetIp() else "" }
                    segment.endTime = com.heytap.common.util.currentTime()
                    segment.status = response.p().toString()
                }
            } catch (e: IOException) {
                segment.endTime = com.heytap.common.util.currentTime()
                segment.status = "error"
                segment.errorMsg = e.toString()
                throw e
            } catch (e: RuntimeException) {
                segment.endTime = com.heytap.common.util.currentTime()
                segment.status = "error"
                segment.errorMsg = e.toString()
                throw e
            } finally {
                logger?.log("AppTrace", "upload com.heytap.trace-> $segment")
                try {
                    // Upload failures are logged and swallowed, so they never replace the response
                    // or the exception being rethrown.
                    uploader?.upload(segment)
                } catch (e: Throwable) {
                    logger?.log("AppTrace", "upload error ", e)
                }
            }
        } else {
            chain.b(requestBuilder.b())
        }
    }

    companion object
}
