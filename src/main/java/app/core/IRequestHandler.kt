package app.core

/**
 * Sends the HTTP stack's own requests (DNS server, cloud config). Registered once per process in
 * HeyCenter's shared services.
 */
interface IRequestHandler {
    fun execute(request: HttpRequest): RequestData?
}
