package app.core

import org.json.JSONException
import org.json.JSONObject

/** The text with addresses and names masked, for logs. */
fun String.masked(): String = AddressMasker.mask(this)

/** A JSON object's text indented for logs; any other text unchanged. */
fun String.jsonFormat(): String = try {
    JSONObject(this).toString(2)
} catch (e: JSONException) {
    this
}
