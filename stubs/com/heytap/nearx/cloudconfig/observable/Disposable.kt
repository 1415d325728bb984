// Stand-in for the vendor cloud-config SDK's (heytap) handle of a subscription.
package com.heytap.nearx.cloudconfig.observable

interface Disposable {
    fun dispose()
}
