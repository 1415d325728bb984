package app.core

interface BodyConverter : Converter {
	companion object {
		val bytesConverter: BodyConverter = object : BodyConverter {
				// Strings and other objects become UTF-8 bytes, the latter via toString. Byte
				// arrays pass through unchanged.
				override fun toBytes(body: Any): ByteArray {
					if (body is String) {
						return body.toByteArray(Charsets.UTF_8)
					} else {
						return if (body is ByteArray) body else body.toString().toByteArray(Charsets.UTF_8)
					}
				}


				override fun fromBytes(body: ByteArray): Any {
					return body
				}
			}
	}
}
