package app.core

/**
 * Marks a card preview view that takes the standard small-card preview width when BaseCardView draws its preview bitmap.
 */
interface StandardWidthCardView
