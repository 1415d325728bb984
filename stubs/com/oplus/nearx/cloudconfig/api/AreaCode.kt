// Stand-in for the cloud-config SDK's service area. areaHost(), the area's update host, is left
// out until the project's AreaHost type is in the build.
package com.oplus.nearx.cloudconfig.api

enum class AreaCode {
    CN
}
