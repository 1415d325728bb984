// Stand-in for the statistics track plugin's error: the track configuration names no module id.
package com.oplus.statistics.track_plugin.internal.exception

class TrackConfigModuleIdException : RuntimeException("track configuration has no moduleId")
