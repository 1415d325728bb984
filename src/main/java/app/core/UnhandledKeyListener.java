/*
 * Implements the platform View.OnUnhandledKeyEventListener interface and takes a
 * ViewCompat.OnUnhandledKeyEventListenerCompat at construction.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
  public UnhandledKeyListener(ViewCompat.OnUnhandledKeyEventListenerCompat callback) {
  }

  @Override // android.view.View.OnUnhandledKeyEventListener
  public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
    throw null;
  }
}
