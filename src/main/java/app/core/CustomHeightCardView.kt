package app.core

/**
 * Marks a card preview view that takes the small-card width as its preview height when BaseCardView draws its preview bitmap.
 */
interface CustomHeightCardView
