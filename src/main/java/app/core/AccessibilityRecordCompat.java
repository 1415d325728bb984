/*
 * Thin static wrappers over AccessibilityRecord that keep no state. The outer apply methods
 * forward to the nested ScrollRecordCompat and SourceRecordCompat helpers, and those helpers call
 * the record's own setters and getters directly.
 */
package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {
    /**
     * Routes through the nested helper, so any change to how scroll limits are set only needs to
     * be made there.
     */
    public static void applyMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        ScrollRecordCompat.setMaxScrollX(accessibilityRecord, maxScrollX);
    }

    public static void applyMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        ScrollRecordCompat.setMaxScrollY(accessibilityRecord, maxScrollY);
    }

    /**
     * Makes the record's source the virtual child of view that has the given id, not view itself.
     */
    public static void applySource(AccessibilityRecord accessibilityRecord, View view, int virtualDescendantId) {
        SourceRecordCompat.setSource(accessibilityRecord, view, virtualDescendantId);
    }

    /**
     * The getters here have no matching apply method on the outer class.
     */
    public abstract static class ScrollRecordCompat {
        public static int getMaxScrollX(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollX();
        }

        public static int getMaxScrollY(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollY();
        }

        public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
            accessibilityRecord.setMaxScrollX(maxScrollX);
        }

        public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
            accessibilityRecord.setMaxScrollY(maxScrollY);
        }
    }

    public abstract static class SourceRecordCompat {
        public static void setSource(AccessibilityRecord accessibilityRecord, View view, int virtualDescendantId) {
            accessibilityRecord.setSource(view, virtualDescendantId);
        }
    }
}
