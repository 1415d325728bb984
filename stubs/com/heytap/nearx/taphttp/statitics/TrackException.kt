// Stand-in for the vendor HTTP stack's crash collector; collects nothing and sends nothing.
package com.heytap.nearx.taphttp.statitics

import android.content.Context

class TrackException {
    companion object c {
        /** Starts collection for the product; the stand-in records nothing. */
        fun b(context: Context, productId: Int) {
        }
    }
}
