package app.core

/**
 * The app's receiver of the HTTP stack's statistics, handed in through HttpStatConfig and looked
 * up on HeyCenter by the IP switcher.
 */
interface StatisticCaller
