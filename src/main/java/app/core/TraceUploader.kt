package app.core

import com.heytap.trace.TraceSegment

/**
 * Takes finished trace segments of HTTP calls. intercept runs a request through the tracer and
 * returns its result, or null when the request was not traced (the caller then sends it itself).
 */
interface TraceUploader {
    fun sampleRatio(): Int?

    fun upload(segment: TraceSegment)

    fun intercept(request: HttpRequest, method: String, proceed: () -> RequestData?): RequestData?
}
