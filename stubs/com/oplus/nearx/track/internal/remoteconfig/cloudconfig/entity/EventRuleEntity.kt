// Stand-in for the tracking SDK's cloud-config entity of an event rule. The columns are read by
// index (app.core.Index) into a new instance.
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import app.core.Index

class EventRuleEntity {
    @field:Index(index = 1)
    var eventType: String = ""

    @field:Index(index = 2)
    var eventId: String = ""
}
