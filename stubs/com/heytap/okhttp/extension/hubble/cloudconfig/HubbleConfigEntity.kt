// Stand-in for the vendor HTTP stack's cloud-config entity of the Hubble probe settings.
package com.heytap.okhttp.extension.hubble.cloudconfig

class HubbleConfigEntity
