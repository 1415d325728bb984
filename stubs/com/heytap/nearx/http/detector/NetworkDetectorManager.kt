// Stand-in for the vendor network probing manager; it probes nothing.
package com.heytap.nearx.http.detector

import android.content.Context
import java.util.concurrent.ExecutorService

class NetworkDetectorManager(
    val context: Context,
    val productId: String,
    val cloudConfigCtrl: Any,
    val threadPool: ExecutorService
)
