/*
 * Stores the given owner on a view as a tag under a fixed key.
 */
package app.core;

import android.view.View;

public abstract class ViewExtensionsKt {
    public static final void setTagValue(View view, wb0 owner) {
        nB.g(view, "<this>");
        view.setTag(cV.a, owner);
    }
}
