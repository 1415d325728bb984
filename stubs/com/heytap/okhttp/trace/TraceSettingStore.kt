// Stand-in for the vendor HTTP stack's store of trace settings for one product.
package com.heytap.okhttp.trace

class TraceSettingStore(val logger: Any?)
