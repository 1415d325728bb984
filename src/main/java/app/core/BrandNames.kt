/*
 * Holds keyword constants as byte arrays in a companion object; the abstract class has no other
 * members, so only the companion values are used.
 */
package app.core

abstract class BrandNames {
    companion object {
        // Brand keywords stored as ASCII bytes
        val subBrandBytes = byteArrayOf(111, 110, 101, 112, 108, 117, 115)
        val mobiBytes = byteArrayOf(109, 111, 98, 105)
        val serviceBrandBytes = byteArrayOf(104, 101, 121, 116, 97, 112)
        val osNameBytes = byteArrayOf(67, 111, 108, 111, 114, 79, 83)
        val upperBrandBytes = byteArrayOf(79, 80, 80, 79) 
        val lowerBrandBytes = byteArrayOf(111, 112, 112, 111)
    }
}
