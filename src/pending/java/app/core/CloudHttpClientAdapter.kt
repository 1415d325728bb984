/*
 * Lets the cloud-config library send its HTTP requests through an IRequestHandler.
 */
package app.core

import com.heytap.nearx.net.ICloudHttpClient

class CloudHttpClientAdapter(
    val handler: IRequestHandler
) : ICloudHttpClient {

    override fun a(request: CloudRequest): CloudResponse {
        return handler.execute(request)
    }
}
