// Stand-in for the vendor HTTP stack's request handler that the cloud-config client sends through.
// It sends nothing; the project's IRequestHandler is not in the build yet.
package com.heytap.okhttp.extension.request

class OKHttpRequestHandler(val client: Any?)
