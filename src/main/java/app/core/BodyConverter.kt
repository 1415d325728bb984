/*
 * Turns bodies into bytes and back: strings become UTF-8 bytes, byte arrays pass through as is,
 * any other object is encoded from its toString(), and decoding hands back the same bytes.
 */
package app.core

interface BodyConverter {
	fun encode(body: Any): ByteArray

	fun decode(body: ByteArray): Any

	companion object {
		@JvmStatic
		fun create(): BodyConverter = bytesConverter

		val bytesConverter: BodyConverter = object : BodyConverter {
				override fun encode(body: Any): ByteArray {
					if (body is String) {
						return body.toByteArray(Charsets.UTF_8)
					} else {
						return if (body is ByteArray) body else body.toString().toByteArray(Charsets.UTF_8)
					}
				}


				override fun decode(body: ByteArray): Any {
					return body
				}
			}
	}
}
