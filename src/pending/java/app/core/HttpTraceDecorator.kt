package app.core

import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceSegment

import java.util.Locale

/**
 * A helper object to decorate trace segments with HTTP event details.
 */
object HttpTraceDecorator {
    private const val ipv4Regex = "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$"
    private const val hostHeaderName = "Host"

    /**
     * Decorates a trace segment with HTTP event details.
     *
     * @param traceSegment The trace segment to decorate
     * @param call The HttpCall containing the event details
     * @return The decorated trace segment
     */
    fun decorate(traceSegment: TraceSegment, call: HttpCall): TraceSegment {
        // Get the event timings object
        val eventTimings = TraceUtils.getEventTimings(call)
        
        // Get the trace level for this request
        val trackLevel = TraceRequestUtils.INSTANCE.getTraceLevel(call.request())
        
        // If the trace level is DEFAULT, we don't need to do anything
        if (trackLevel == TraceLevel.DEFAULT) {
            // At DEFAULT level the segment is returned with no attachments added.
            return traceSegment
        }
        
        // Set basic timing information
        traceSegment.addAttachment("dnsEndTime", eventTimings?.dnsEndTime().toString())
        // When eventTimings is null, these attachments hold the text "null".
        traceSegment.addAttachment("dnsStartTime", eventTimings?.dnsStartTime().toString())
        
        // Calculate network request start time
        var reqTime = eventTimings?.let {
            // A requestStartTime of 0 counts as unrecorded and falls back to the connect start.
            // Null timings give 0.
            if (it.requestStartTime() == 0L) {
                it.connectStartTime()
            } else {
                it.requestStartTime()
            }
        } ?: 0L
        
        traceSegment.addAttachment("networkRequestStartTime", reqTime.toString())
        traceSegment.addAttachment("sslStartTime", eventTimings?.sslStartTime().toString())
        traceSegment.addAttachment("sslEndTime", eventTimings?.sslEndTime().toString())
        
        // Check if we need the host header (IP address case)
        val hostName = call.request().headers().get(hostHeaderName)
        val url = call.request().url()
        
        // Check if the host is an IP address and we have a host header
        val isIpAddressCase = Regex(ipv4Regex).matches(url.host()) && 
                             hostName != null && 
                             hostName.isNotEmpty()
        
        // Apply different transformations based on trace level
        when (trackLevel) {
            TraceLevel.HOST -> {
                traceSegment.setMethodName(buildMethodName(url))
                
                val fullPath = extractPath(url)
                var uri = if (isIpAddressCase && hostName != null) {
                    // The URL host is used as a regular expression, so every match in the path is
                    // replaced with the Host header value.
                    url.host().toRegex().replace(fullPath, hostName)
                } else {
                    fullPath
                }
                traceSegment.addAttachment("uri", url.host() + uri)
            }
            TraceLevel.URI -> {
                // URI level drops the query. FULL level below keeps it.
                var uri = url.toString()
                if (isIpAddressCase && hostName != null) {
                    uri = url.host().toRegex().replace(stripQuery(uri), hostName)
                } else {
                    uri = stripQuery(uri)
                }
                traceSegment.setMethodName(uri)
            }
            TraceLevel.FULL -> {
                var fullUrl = url.toString()
                if (isIpAddressCase && hostName != null) {
                    fullUrl = url.host().toRegex().replace(fullUrl, hostName)
                }
                traceSegment.setMethodName(fullUrl)
            }
            else -> { }
        }
        
        return traceSegment
    }
    
    /**
     * Extracts the path portion of a URL.
     */
    fun extractPath(url: HttpUrl): String {
        val firstSlashIndex = url.toString().indexOf('/', url.scheme().length + 3)
        // A URL with no slash after the host gives an empty path.
        return if (firstSlashIndex > 0) url.toString().substring(firstSlashIndex) else ""
    }
    
    /**
     * Strips query parameters from a URL.
     */
    fun stripQuery(url: String): String {
        val queryIndex = url.indexOf("?")
        return if (queryIndex >= 0) url.substring(0, queryIndex) else url
    }
    
    /**
     * Builds the method name for a URL.
     */
    fun buildMethodName(src: HttpUrl): String {
        // The port is omitted when it equals the scheme's default or is -1.
        val port = if (src.port() != HttpUrl.defaultPort(src.scheme()) && src.port() != -1) {
            ":${src.port()}"
        } else {
            ""
        }
        
        // Locale.US keeps the format independent of the device locale.
        return String.format(Locale.US, "%s://%s%s", src.scheme(), src.host(), port)
    }
}
