/*
 * Holds a shared CONDITION_FALSE marker object and unwraps a value to a LockFreeLinkedListNode,
 * taking the node from a NodeHolder when it has one and casting the value otherwise.
 */
package app.core

import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal abstract class CoroutineUtils2 {
	companion object {
		val conditionFalse: Any = Scope2("CONDITION_FALSE")

		internal fun asLockFreeNode(o: Any?): LockFreeLinkedListNode {
			val node = (o as? NodeHolder)?.node
			if (node != null) {
				return node
			} else {
				return o as LockFreeLinkedListNode
			}
		}
	}
}
