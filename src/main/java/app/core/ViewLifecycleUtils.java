package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewLifecycleUtils {
    public static final void setLifecycleOwner(View $this$lifecycleOwner, LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter($this$lifecycleOwner, "<this>");
        // Stored under the lifecycle library's view-tree owner key; a null owner replaces any
        // earlier tag.
        $this$lifecycleOwner.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
