// Stand-in for the vendor cloud-config SDK's (heytap) entity of an area host: the host of a tag
// (such as BIZ or TECH). Columns are read by index (app.core.Index).
package com.heytap.nearx.cloudconfig

import app.core.Index

class AreaHostEntity {
    @field:Index(index = 1)
    var tag: String = ""

    @field:Index(index = 2)
    var host: String = ""
}
