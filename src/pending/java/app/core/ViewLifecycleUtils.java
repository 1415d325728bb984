package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import app.core.HD;

public abstract class ViewLifecycleUtils {
    public static final void setLifecycleOwner(View $this$lifecycleOwner, HD lifecycleOwner) {
        Intrinsics.checkNotNullParameter($this$lifecycleOwner, "<this>");
        // Stored under the lifecycleOwnerTag key; a null owner replaces any earlier tag.
        $this$lifecycleOwner.setTag(ViewTagKeys.lifecycleOwnerTag, lifecycleOwner);
    }
}
