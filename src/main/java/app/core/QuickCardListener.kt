package app.core

/**
 * The single and lock cards' preview look: that of ThemeStyleProvider for cards that are not
 * pack cards.
 */
class QuickCardListener : ThemeProvider by ThemeStyleProvider()
