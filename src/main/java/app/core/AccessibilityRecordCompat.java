package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {
    /**
     * Each apply method forwards to a nested holder that calls the framework method directly, with
     * no API-level check.
     */
    public static void applyMaxScrollX(AccessibilityRecord accessibilityRecord, int i) {
        ScrollRecordCompat.setMaxScrollX(accessibilityRecord, i);
    }

    public static void applyMaxScrollY(AccessibilityRecord accessibilityRecord, int i) {
        ScrollRecordCompat.setMaxScrollY(accessibilityRecord, i);
    }

    /**
     * The int is the virtual descendant id for setSource(View, int), so the record's source can be
     * a virtual child of the view.
     */
    public static void applySource(AccessibilityRecord accessibilityRecord, View view, int i) {
        SourceRecordCompat.setSource(accessibilityRecord, view, i);
    }

    /**
     * Getters and setters here are plain pass-throughs to AccessibilityRecord.
     */
    public abstract static class ScrollRecordCompat {
        public static int getMaxScrollX(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollX();
        }

        public static int getMaxScrollY(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollY();
        }

        public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int i) {
            accessibilityRecord.setMaxScrollX(i);
        }

        public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int i) {
            accessibilityRecord.setMaxScrollY(i);
        }
    }

    public abstract static class SourceRecordCompat {
        public static void setSource(AccessibilityRecord accessibilityRecord, View view, int i) {
            accessibilityRecord.setSource(view, i);
        }
    }
}
