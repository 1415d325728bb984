/*
 * No-op AnimListener, so subclasses override only the callbacks they need.
 */
package app.core;

import android.view.View;

public abstract class AnimListenerAdapter implements AnimListener {
    @Override
    public void onStart(View view) {
    }

    @Override
    public void onEnd(View view) {
    }
}
