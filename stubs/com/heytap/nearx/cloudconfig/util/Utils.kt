// Stand-in for the vendor cloud-config SDK's (heytap) URL helper: the path of the update check
// on a config host. The stand-in calls no server and has no path.
package com.heytap.nearx.cloudconfig.util

fun checkUpdateUrl(): String = ""
