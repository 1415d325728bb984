/*
 * Abstract host that creates fragments by class name through Fragment.instantiate, passing the
 * arguments bundle on unchanged, and leaves view lookup and readiness to subclasses.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** Thin wrapper around fragment instantiation and view lookup. */
public abstract class FragmentHost {
    public Fragment instantiateFragment(Context context, String className, Bundle arguments) {
        return Fragment.instantiate(context, className, arguments);
    }

    public abstract View findViewById(int id);

    public abstract boolean isReady();
}
