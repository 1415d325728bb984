package app.core

import com.heytap.okhttp.trace.TraceSettingStore
import com.heytap.trace.TraceSegment
import java.util.UUID
import kotlin.random.Random

/**
 * The trace uploader of one product, backed by its trace settings: a call is traced when a random
 * draw out of 100 falls under the sampling ratio the settings give; no ratio traces nothing.
 */
class TraceStoreHolder(private val store: TraceSettingStore) : TraceUploader {

    override fun sampleRatio(): Int? = store.sampleRatio

    override fun upload(segment: TraceSegment) {
        store.upload(segment)
    }

    override fun intercept(request: HttpRequest, method: String, proceed: () -> RequestData?): RequestData? {
        val ratio = sampleRatio() ?: return null
        if (Random.nextInt(100) >= ratio) {
            return null
        }
        val segment = TraceSegment()
        segment.traceId = UUID.randomUUID().toString()
        segment.setMethodName(method)
        segment.addAttachment("url", request.url())
        try {
            val result = proceed()
            segment.status = if (result != null) "success" else "empty"
            return result
        } catch (e: Exception) {
            segment.status = "error"
            segment.errorMsg = e.toString()
            throw e
        } finally {
            segment.endTime = System.currentTimeMillis()
            upload(segment)
        }
    }
}
