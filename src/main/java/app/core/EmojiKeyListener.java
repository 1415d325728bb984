/*
 * Wraps another KeyListener so that EmojiCompat gets the first chance at key-down events. Every
 * other callback, and any key-down EmojiCompat declines, goes straight to the wrapped listener.
 * The emoji step sits in a small handler object, which the two-argument constructor lets callers
 * supply.
 */
package app.core;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener delegate;
    public final EmojiKeyHandler emojiHandler;

    public EmojiKeyListener(KeyListener keyListener) {
        // Uses the default handler, which defers to EmojiCompat.
        this(keyListener, new EmojiKeyHandler());
    }

    public EmojiKeyListener(KeyListener keyListener, EmojiKeyHandler emojiKeyHandler) {
        this.delegate = keyListener;
        this.emojiHandler = emojiKeyHandler;
    }

    @Override
    public int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        // When EmojiCompat handles the key, such as a delete over an emoji span, returning true
        // keeps the delegate from acting on the same key a second time.
        if (this.emojiHandler.handleKeyDown(editable, keyCode, keyEvent)) {
            return true;
        }
        return this.delegate.onKeyDown(view, editable, keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, keyCode, keyEvent);
    }

    @Override
    public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override
    public void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    /**
     * Kept separate so that the emoji step can be swapped through the second constructor.
     */
    public static class EmojiKeyHandler {
        public boolean handleKeyDown(Editable editable, int keyCode, KeyEvent keyEvent) {
            return EmojiCompat.handleOnKeyDown(editable, keyCode, keyEvent);
        }
    }
}
