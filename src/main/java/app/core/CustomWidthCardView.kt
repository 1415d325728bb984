package app.core

/**
 * Marks a card preview view that takes the custom (set-min) preview width when BaseCardView draws its preview bitmap.
 */
interface CustomWidthCardView
