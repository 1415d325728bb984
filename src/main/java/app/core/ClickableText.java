/*
 * Text-view helpers: a dp-to-pixel conversion, a one-second click throttle kept in static state,
 * and a routine that turns the first occurrence of a phrase inside a TextView's current text into
 * a themed link without underline that runs a callback.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
     * The cast truncates, so 10 dp at density 2.75 gives 27.5, which becomes 27 px.
     */
    public static final int dpToPx(Context context, int dp) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // Returns true when called again within one second of the last accepted click.
    public static final boolean isFastClick() {
        if (TimeUtils.isWithinInterval(lastClickTime, 1000L)) {
            return true;
        }
        // Updated only when a click is accepted, so a burst of rapid calls does not push the
        // one-second window forward.
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public static final void clickable(Context context, String spanTextValue, TextView textView, Function0 clickCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(spanTextValue, "spanTextValue");
        Intrinsics.checkNotNullParameter(textView, "textView");
        Intrinsics.checkNotNullParameter(clickCallback, "clickCallback");
        SpannableString spannableString = new SpannableString(textView.getText());
        CharSequence charSequence = textView.getText();
        Intrinsics.checkNotNullExpressionValue(charSequence, "getText(...)");
        // Case-sensitive search for the first match from the start; later occurrences stay plain
        // text.
        int start = StringsKt.indexOf(charSequence, spanTextValue, 0, false);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                clickCallback.invoke();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.checkNotNullParameter(ds, "ds");
                super.updateDrawState(ds);
                // The theme is applied before the link colour attribute is resolved, each time the
                // span is drawn.
                ThemeHelper.getInstance().applyTheme(context);
                ds.setColor(ColorUtils.getAttrColor(context, ThemeAttrs.linkColor));
                ds.setUnderlineText(false);
            }
        }, start, start + spanTextValue.length(), 33);
        textView.setText(spannableString);
        // Without LinkMovementMethod the span is drawn, but taps never reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
