/*
 * Value key for a tracked event: two instances are equal only when both group and id match, and
 * the hash combines both strings with the usual 31 multiplier, so equal keys hash alike.
 */
package app.core

class TrackEventId(val eventGroup: String, val eventId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TrackEventId

        if (eventGroup != other.eventGroup) return false
        if (eventId != other.eventId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventGroup.hashCode()
        result = 31 * result + eventId.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackEvent(eventGroup=$eventGroup, eventId=$eventId)"
    }
}
