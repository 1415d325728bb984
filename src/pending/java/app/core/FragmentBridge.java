/*
 * Wraps a FragmentHostCallbacks and routes fragment creation, lifecycle and options-menu calls to
 * the host's fragmentManager. Each dispatch method maps to exactly one manager call, and any
 * return value is passed back unchanged.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentBridge {
    public final FragmentHostCallbacks host;

    public FragmentBridge(FragmentHostCallbacks callbacks) {
        this.host = callbacks;
    }

    /**
     * The constructor itself does no null check, so a null host passed to it fails only at the
     * first call that reads host.fragmentManager.
     */
    public static FragmentBridge create(FragmentHostCallbacks callbacks) {
        return new FragmentBridge((FragmentHostCallbacks) Preconditions.checkNotNull(callbacks, "callbacks == null"));
    }

    public View onCreateView(View view, String name, Context context, AttributeSet attributeset) {
        return host.fragmentManager.y0().onCreateView(view, name, context, attributeset);
    }

    public FragmentManager getSupportFragmentManager() {
        return host.fragmentManager;
    }

    public void dispatchCreate() {
        host.fragmentManager.C();
    }

    public void dispatchActivityCreated() {
        host.fragmentManager.y();
    }

    public void dispatchStart() {
        host.fragmentManager.S();
    }

    public void dispatchResume() {
        host.fragmentManager.R();
    }

    public void dispatchPause() {
        host.fragmentManager.N();
    }

    public void dispatchStop() {
        host.fragmentManager.U();
    }

    public void dispatchDestroyView() {
        host.fragmentManager.b1();
    }

    public void dispatchDestroy() {
        host.fragmentManager.E();
    }

    public boolean dispatchPrepareOptionsMenu() {
        // The argument is always true here, and the manager's boolean result is returned
        // unchanged.
        return host.fragmentManager.b0(true);
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return host.fragmentManager.B(item);
    }

    public void attachFragment(Fragment fragment) {
        FragmentHostCallbacks host = this.host;
        // The same host object fills both of the first two arguments, followed by the fragment
        // being attached.
        host.fragmentManager.n(host, host, fragment);
    }
}
