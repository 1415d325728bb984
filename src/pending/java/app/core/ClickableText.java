package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class ClickableText {
    public static final ClickableText instance = new ClickableText();
    public static long lastClickTime;

    /**
     * Unit 1 is dp. The cast truncates, so 10 dp at density 2.75 gives 27.5, which becomes 27 px.
     */
    public static final int dpToPx(Context context, int n) {
        Intrinsics.g(context, "context");
        return (int) TypedValue.applyDimension(1, n, context.getResources().getDisplayMetrics());
    }

    // Returns true when called again within one second of the last accepted click.
    public static final boolean isFastClick() {
        if (TimeUtils.isWithinInterval(lastClickTime, 1000L)) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Only the first occurrence of spanTextValue in the view's current text becomes clickable.
     */
    public static final void setClickableSpan(Context context, String spanTextValue, TextView textView, Function0 clickCallback) {
        Intrinsics.g(context, "context");
        Intrinsics.g(spanTextValue, "spanTextValue");
        Intrinsics.g(textView, "textView");
        Intrinsics.g(clickCallback, "clickCallback");
        SpannableString spannableString = new SpannableString(textView.getText());
        CharSequence charSequence = textView.getText();
        Intrinsics.f(charSequence, "getText(...)");
        int start = StringsFacadeKt.indexOfString$default(charSequence, spanTextValue, 0, false, 6, null);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.g(widget, "widget");
                clickCallback.invoke();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.g(ds, "ds");
                super.updateDrawState(ds);
                ThemeHelper.getInstance().applyTheme(context);
                ds.setColor(ColorUtils.getAttrColor(context, ThemeAttrs.linkColor));
                ds.setUnderlineText(false);
            }
        }, start, start + spanTextValue.length(), 33);
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
