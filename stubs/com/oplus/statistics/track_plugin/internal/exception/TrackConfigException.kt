// Stand-in for the statistics track plugin's error: the build script has no track configuration.
package com.oplus.statistics.track_plugin.internal.exception

class TrackConfigException : RuntimeException("track configuration not found")
