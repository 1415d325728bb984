/*
 * Reports network access as allowed exactly when EmptyHolder.empty() returns true.
 */
package app.core

class NetworkAllowedCheck : NetworkChecker {

    override fun isAllowed(): Boolean {
        return EmptyHolder.empty()
    }

}
