package app.core

/**
 * A corner radius in pixels and the weight of the corner's smoothing, as the card hosts give them.
 */
data class OutlineRadius(val radius: Int, val weight: Float)
