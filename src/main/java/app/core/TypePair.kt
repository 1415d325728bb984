/*
 * A value key that pairs a call start type with a list of subtypes. Equality and hash use both
 * parts, with the lists compared element by element. toString puts "-" after the type and joins
 * the subtypes with ";", so ("a", [1, 2]) gives "a-1;2" and an empty list gives "a-null".
 */
package app.core

class TypePair(
    private val callStartType: String,
    val subType: List<Any?> = ArrayList()
) {
    override fun equals(obj: Any?): Boolean {
        return if (this === obj) {
            true
        } else if (obj !is TypePair) {
            false
        } else {
            callStartType == obj.callStartType && this.subType == obj.subType
        }
    }

    override fun hashCode(): Int {
        return callStartType.hashCode() * 31 + this.subType.hashCode()
    }

    override fun toString(): String {
        return if (this.subType.isNotEmpty()) {
            val delimiter = ";"
            val joinedString = subType.joinToString(delimiter)

            "$callStartType-$joinedString"
        } else callStartType + "-null"
    }
}
