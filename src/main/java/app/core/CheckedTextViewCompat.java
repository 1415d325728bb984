/*
 * Static helpers that read the check-mark drawable of a CheckedTextView and set its check-mark
 * tint list and tint mode. Each public method passes straight through a nested holder class, which
 * makes the single platform call on the view. Results, and what happens on a null tint list or
 * mode, are therefore exactly those of CheckedTextView itself.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

public abstract class CheckedTextViewCompat {

    public abstract static class Api16Impl {

        public static Drawable getCheckMarkDrawable(CheckedTextView textView) {
            return textView.getCheckMarkDrawable();
        }
    }

    public abstract static class Api21Impl {

        public static void setCheckMarkTintList(CheckedTextView textView, ColorStateList tintList) {
            textView.setCheckMarkTintList(tintList);
        }

        public static void setCheckMarkTintMode(CheckedTextView textView, PorterDuff.Mode tintMode) {
            textView.setCheckMarkTintMode(tintMode);
        }
    }

    public static Drawable getCheckMarkDrawable(CheckedTextView textView) {
        return Api16Impl.getCheckMarkDrawable(textView);
    }

    public static void setCheckMarkTintList(CheckedTextView textView, ColorStateList tintList) {
        Api21Impl.setCheckMarkTintList(textView, tintList);
    }

    public static void setCheckMarkTintMode(CheckedTextView textView, PorterDuff.Mode tintMode) {
        Api21Impl.setCheckMarkTintMode(textView, tintMode);
    }
}
