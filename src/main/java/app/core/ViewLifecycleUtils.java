package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewLifecycleUtils {
    public static final void setLifecycleOwner(View view, LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // Stored under the lifecycle library's view-tree owner key; a null owner replaces any
        // earlier tag.
        view.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
