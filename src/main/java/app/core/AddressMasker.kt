package app.core

/**
 * Hides addresses, ids and device names before they are written to the log.
 * A MAC address keeps its last two octets, a name its first and last character, an id its last
 * four characters; null comes back as an empty string.
 */
object AddressMasker {

    private val MAC_PATTERN = Regex("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")
    private val ID_PATTERN = Regex("[0-9A-Za-z_-]{12,}")
    private const val MASK = "*"
    private const val KEPT_ID_CHARS = 4

    /**
     * Masks every MAC address and every long id (twelve or more letters and digits, with at least
     * one digit) inside [text]; the rest of the text stays readable, so a whole log line can pass.
     */
    @JvmStatic
    fun mask(text: String?): String {
        if (text.isNullOrEmpty()) {
            return ""
        }
        val withoutMacs = MAC_PATTERN.replace(text) { maskAddress(it.value) }
        return ID_PATTERN.replace(withoutMacs) { if (it.value.any(Char::isDigit)) maskId(it.value) else it.value }
    }

    @JvmStatic
    fun format(text: String?): String = mask(text)

    /** "AA:BB:CC:DD:EE:FF" gives "**:**:**:**:EE:FF"; any other text is masked as sensitive. */
    @JvmStatic
    fun maskAddress(address: String?): String {
        if (address.isNullOrEmpty()) {
            return ""
        }
        if (!MAC_PATTERN.matches(address)) {
            return maskSensitive(address)
        }
        val separator = address[2]
        val octets = address.split(separator)
        return octets.mapIndexed { index, octet ->
            if (index < octets.size - 2) MASK.repeat(octet.length) else octet
        }.joinToString(separator.toString())
    }

    @JvmStatic
    fun maskMac(address: String?): String = maskAddress(address)

    @JvmStatic
    fun maskMacAddress(address: String?): String = maskAddress(address)

    /** "Buds Pro" gives "B******o"; one character gives "*". */
    @JvmStatic
    fun maskName(name: String?): String {
        if (name.isNullOrEmpty()) {
            return ""
        }
        if (name.length <= 2) {
            return MASK.repeat(name.length)
        }
        return name.first() + MASK.repeat(name.length - 2) + name.last()
    }

    /** Masks every occurrence of [name] inside [text]. */
    @JvmStatic
    fun maskName(text: String?, name: String?): String {
        if (text.isNullOrEmpty()) {
            return ""
        }
        if (name.isNullOrEmpty()) {
            return text
        }
        return text.replace(name, maskName(name))
    }

    @JvmStatic
    fun maskDeviceName(name: String?): String = maskName(name)

    @JvmStatic
    fun maskTitle(title: String?): String = maskName(title)

    @JvmStatic
    fun maskText(text: String?): String = maskName(text)

    @JvmStatic
    fun maskModel(model: String?): String = maskName(model)

    /** Masks each of [names] inside [text]. */
    @JvmStatic
    fun maskWithNames(text: String?, names: List<String?>?): String {
        var result = text ?: return ""
        names?.filterNot { it.isNullOrEmpty() }?.forEach { result = maskName(result, it) }
        return result
    }

    @JvmStatic
    fun maskDeviceNames(text: String?, names: List<String?>?): String = maskWithNames(text, names)

    /** Keeps the last four characters: "1234567890" gives "******7890". */
    @JvmStatic
    fun maskId(id: String?): String {
        if (id.isNullOrEmpty()) {
            return ""
        }
        if (id.length <= KEPT_ID_CHARS) {
            return MASK.repeat(id.length)
        }
        return MASK.repeat(id.length - KEPT_ID_CHARS) + id.takeLast(KEPT_ID_CHARS)
    }

    @JvmStatic
    fun maskIdentifier(id: String?): String = maskId(id)

    /** Keeps only the second half, prefixed with "**": "abcde" gives "**cde". */
    @JvmStatic
    fun maskSensitive(text: String?): String {
        if (text.isNullOrEmpty()) {
            return ""
        }
        return "**" + text.substring(text.length / 2)
    }
}
