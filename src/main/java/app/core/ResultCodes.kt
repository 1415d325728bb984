/*
 * Holds fixed string keys as companion properties of an abstract class.
 */
package app.core

abstract class ResultCodes {
    companion object {
        val codeHostNotInWhiteList = "CODE_HOST_NOT_IN_WHITE_LIST"
        val codeForceLocal = "CODE_FORCE_LOCAL"
        val domainUnitSet = "DOMAIN_UNIT_SET"
    }
}
