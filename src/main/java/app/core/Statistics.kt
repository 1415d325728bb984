package app.core

/** The statistics component a long-connection client may be given; the client sets none up. */
interface Statistics
