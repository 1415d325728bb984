/*
 * Each call sets a new accessibility delegate on the view. Only the reported class name changes;
 * the rest of the node info comes from the default delegate.
 */
package app.core

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

object AccessibilityUtil {

    /** Has screen readers announce the (clickable) view as a button. */
    fun applyAccessibility(view: View?) {
        // A null view is ignored, and any delegate set earlier is replaced.
        view?.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }
    }
}
