/*
 * Fills a CategoryIntroView with a fixed series of rows: title, descriptions, steps with images,
 * notes, a divider and a provider entry with its icon. Rows are appended in call order through the
 * CategoryIntroViewsKt helpers, so reordering the calls reorders the screen.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView;

public abstract class IntroBinderPrimary {
    public static final void bindIntro(CategoryIntroView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // Loaded once and then used as the format argument for primaryFormattedDescription further
        // down.
        String string = view.getContext().getString(StringRes.introFormatArg);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        CategoryIntroViewsKt.addSubTextResLargeTop(view, StringRes.primaryTitle);
        CategoryIntroViewsKt.addSimpleTextRes(view, StringRes.primarySubtitle);
        CategoryIntroViewsKt.addTextRes(view, StringRes.primaryDescription);
        // getString with an argument applies format substitution, so the text appears only if the
        // resource has a matching placeholder; without one the argument is ignored.
        String formattedText = view.getContext().getString(StringRes.primaryFormattedDescription, string);
        Intrinsics.checkNotNullExpressionValue(formattedText, "getString(...)");
        CategoryIntroViewsKt.addText(view, formattedText);
        CategoryIntroViewsKt.addTextRes(view, StringRes.primaryDescriptionExtra);
        CategoryIntroViewsKt.addSubTextRes(view, StringRes.introStepsHeader);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.primaryStepOne, StringRes.primaryStepOneDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.primaryStepOneImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.primaryStepTwo, StringRes.primaryStepTwoDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.primaryStepTwoImage);
        CategoryIntroViewsKt.addSimpleTextRes(view, StringRes.primaryStepThree);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.primaryStepThreeImage);
        // The returned row is kept because this is the only row whose margin is changed;
        // getDimensionPixelOffset converts the dimension resource to whole pixels.
        View lastTextView = CategoryIntroViewsKt.addSimpleTextRes(view, StringRes.primaryStepFour);
        CategoryIntroViewsKt.setMargins(lastTextView, lastTextView.getResources().getDimensionPixelOffset(DimenRes2.introTextMargin), -1);
        CategoryIntroViewsKt.addSubTextRes(view, StringRes.introNotesHeader);
        CategoryIntroViewsKt.addTextRes(view, StringRes.primaryNoteOne);
        CategoryIntroViewsKt.addTextRes(view, StringRes.primaryNoteTwo);
        CategoryIntroViewsKt.addTextRes(view, StringRes.primaryNoteThree);
        CategoryIntroViewsKt.addDivider(view);
        int providerRes = StringRes.primaryProviderName;
        // Resolved against the view's current theme, so themed attributes in the drawable follow
        // the host screen.
        Drawable drawable = view.getResources().getDrawable(IconResIds.primaryProviderIcon, view.getContext().getTheme());
        Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(...)");
        CategoryIntroViewsKt.addProviderFromRes(view, providerRes, drawable);
    }
}
