// Stand-in for the launcher card widget SDK's widget-code helpers (com.oplus.cardwidget.util).
// A widget code reads "cardType&cardId&hostId". The callers use each helper both as a function of
// the code and as an extension on it, so both forms stand here.
package com.oplus.cardwidget.util

private fun part(widgetCode: String, index: Int): Int =
    widgetCode.split("&").getOrNull(index)?.trim()?.toIntOrNull() ?: 0

/** The card type, the first part of the code; 0 when it is missing. */
fun getCardType(widgetCode: String): Int = part(widgetCode, 0)

/** The card id, the second part of the code; 0 when it is missing. */
fun getCardId(widgetCode: String): Int = part(widgetCode, 1)

/** The host id, the third part of the code; 0 when it is missing. */
fun getHostId(widgetCode: String): Int = part(widgetCode, 2)

@JvmName("cardTypeOf")
fun String.getCardType(): Int = getCardType(this)

@JvmName("cardIdOf")
fun String.getCardId(): Int = getCardId(this)

@JvmName("hostIdOf")
fun String.getHostId(): Int = getHostId(this)
