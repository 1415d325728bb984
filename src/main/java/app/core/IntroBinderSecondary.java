/*
 * Fills a CategoryIntroView with one of two intro layouts. Both share the title, step images,
 * notes header, divider and provider entry, but differ in their description, step texts and notes.
 * Each variant appends rows in call order through the CategoryIntroViewsKt helpers. Each also puts
 * one shared string into its description twice.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;

import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView;

public abstract class IntroBinderSecondary {
    /**
     * Variant A uses a large-top steps header and five steps, of which only the first four are
     * followed by an image, then a single note.
     */
    public static final void bindIntroVariantA(CategoryIntroView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        String string = view.getContext().getString(StringRes.introFormatArg);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        CategoryIntroViewsKt.addSubTextResLargeTop(view, StringRes.secondaryTitle);
        // The same argument is passed twice, so the description resource may use it in two
        // placeholders, and both get identical text.
        String formattedText = view.getContext().getString(StringRes.variantADescription, string, string);
        Intrinsics.checkNotNullExpressionValue(formattedText, "getString(...)");
        CategoryIntroViewsKt.addSimpleText(view, formattedText);
        CategoryIntroViewsKt.addSubTextResLargeTop(view, StringRes.introStepsHeader);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantAStepOne, StringRes.variantAStepOneDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepOneImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantAStepTwo, StringRes.variantAStepTwoDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepTwoImage);
        // The step-three heading is the secondary resource that both variants share; only the
        // detail text is variant-specific.
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.secondaryStepThree, StringRes.variantAStepThreeDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepThreeImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantAStepFour, StringRes.variantAStepFourDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepFourImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantAStepFive, StringRes.variantAStepFiveDetail);
        CategoryIntroViewsKt.addSubTextRes(view, StringRes.introNotesHeader);
        CategoryIntroViewsKt.addTextRes(view, StringRes.variantANote);
        CategoryIntroViewsKt.addDivider(view);
        int providerRes = StringRes.secondaryProviderName;
        // Resolved with the view's theme; the Intrinsics check throws if getDrawable returns null.
        Drawable drawable = view.getResources().getDrawable(IconResIds.secondaryProviderIcon, view.getContext().getTheme());
        Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(...)");
        CategoryIntroViewsKt.addProviderFromRes(view, providerRes, drawable);
    }

    /**
     * Variant B differs from A in its text resources. It uses the regular sub-text style for the
     * steps header instead of the large-top one, and it ends with two notes instead of one.
     */
    public static final void bindIntroVariantB(CategoryIntroView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        String string = view.getContext().getString(StringRes.introFormatArg);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        CategoryIntroViewsKt.addSubTextResLargeTop(view, StringRes.secondaryTitle);
        String formattedText = view.getContext().getString(StringRes.variantBDescription, string, string);
        Intrinsics.checkNotNullExpressionValue(formattedText, "getString(...)");
        CategoryIntroViewsKt.addSimpleText(view, formattedText);
        CategoryIntroViewsKt.addSubTextRes(view, StringRes.introStepsHeader);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantBStepOne, StringRes.variantBStepOneDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepOneImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantBStepTwo, StringRes.variantBStepTwoDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepTwoImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.secondaryStepThree, StringRes.variantBStepThreeDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepThreeImage);
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantBStepFour, StringRes.variantBStepFourDetail);
        CategoryIntroViewsKt.addImageRes(view, IconResIds.secondaryStepFourImage);
        // As in variant A, the fifth step is text only, with no image after it.
        CategoryIntroViewsKt.addSimpleTextFormatted(view, StringRes.variantBStepFive, StringRes.variantBStepFiveDetail);
        CategoryIntroViewsKt.addSubTextRes(view, StringRes.introNotesHeader);
        CategoryIntroViewsKt.addTextRes(view, StringRes.variantBNoteOne);
        CategoryIntroViewsKt.addTextRes(view, StringRes.variantBNoteTwo);
        // From the divider on, both variants are identical and end with the shared provider name
        // and icon.
        CategoryIntroViewsKt.addDivider(view);
        int providerRes = StringRes.secondaryProviderName;
        Drawable drawable = view.getResources().getDrawable(IconResIds.secondaryProviderIcon, view.getContext().getTheme());
        Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(...)");
        CategoryIntroViewsKt.addProviderFromRes(view, providerRes, drawable);
    }
}
