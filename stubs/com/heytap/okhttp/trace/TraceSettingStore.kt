// Stand-in for the vendor HTTP stack's store of trace settings for one product.
package com.heytap.okhttp.trace

import app.core.AppLogger

class TraceSettingStore(val logger: AppLogger?)
