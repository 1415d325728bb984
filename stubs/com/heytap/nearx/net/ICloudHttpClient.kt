// Stand-in for the vendor cloud-config SDK's (heytap) HTTP client interface, which the project's
// adapter implements. The request and response are typed Any until the project's CloudRequest
// and CloudResponse are in the build.
package com.heytap.nearx.net

interface ICloudHttpClient {
    fun a(request: Any): Any
}
