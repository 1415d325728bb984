/*
 * Stores a FullyDrawnReporterOwner on a view as a tag under the CardIds.cardContainer key, after
 * rejecting null arguments.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.activity.FullyDrawnReporterOwner;

public abstract class ViewFullyDrawnKt {
    /**
     * Define o [fullyDrawnReporterOwner] associado a esta [View].
     */
    public static final void setFullyDrawnOwner(View view, FullyDrawnReporterOwner fullyDrawnReporterOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(fullyDrawnReporterOwner, "fullyDrawnReporterOwner");
        // To read the owner back, call getTag with this same key.
        view.setTag(CardIds.cardContainer, fullyDrawnReporterOwner);
    }
}
