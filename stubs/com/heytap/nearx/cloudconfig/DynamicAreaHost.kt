// Stand-in for the vendor cloud-config SDK's (heytap) area host that is chosen at run time from
// the area-host config; the stand-in has no server, so it holds only what it is given.
package com.heytap.nearx.cloudconfig

class DynamicAreaHost {
    @Volatile
    var host: String = ""
}
