/*
 * Fills a CategoryIntroView with the intro content for a device category. bindCategoryIntro adds a
 * brand-specific title and link row and the main section, then calls bindIntroTexts and
 * bindSecondaryTexts, and ends with device support texts and a provider list. Tablet and phone
 * variants of texts and images are chosen by the isPad flag. The cast mode from DevicePropUtils
 * decides whether the cast section, the second section and the three-provider list appear. All
 * strings are resolved through the view's Context.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.heytap.mydevices.common.utils.DevicePropUtils;
import com.heytap.mydevices.common.utils.FlavorUtils;
import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView;

import java.util.Arrays;
import java.util.List;

public abstract class CategoryIntroKt {
    /**
     * Computed once when the class initializes, so every bind call in the process sees the same
     * value even if device properties change later.
     */
    public static final boolean isPad = DevicePropUtils.isTabletDevice();

    /**
     * Adds two texts and an image, then a subtitle, then two more texts and an image. Each group
     * of texts and image has a tablet variant and a phone variant, picked by isPad.
     */
    public static final void bindIntroTexts(CategoryIntroView categoryIntroView, Context context) {
        Intrinsics.checkNotNullParameter(categoryIntroView, "categoryIntroView");
        Intrinsics.checkNotNullParameter(context, "context");

        if (isPad) {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextFirstPad);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextSecondPad);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.introImageFirstPad);
        } else {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextFirst);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextSecond);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.introImageFirst);
        }

        // The subtitle is the same on tablets and phones, so it sits between the two isPad
        // branches rather than inside them.
        String subtitle = context.getString(StringRes.introSubtitle);
        Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
        CategoryIntroViewsKt.addSimpleText(categoryIntroView, subtitle);

        if (isPad) {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextThirdPad);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextFourthPad);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.introImageSecondPad);
        } else {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextThird);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.introTextFourth);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.introImageSecond);
        }
    }

    /**
     * The cast and second sections are added only when the device's current cast mode differs from
     * castMode. With castMode 0, as bindCategoryIntro passes, a device mode of 0 adds nothing and
     * a mode of 1 adds both sections.
     */
    public static final void bindSecondaryTexts(CategoryIntroView categoryIntroView, Context context, int castMode) {
        Intrinsics.checkNotNullParameter(categoryIntroView, "categoryIntroView");
        Intrinsics.checkNotNullParameter(context, "context");

        int mode = DevicePropUtils.getCastMode();
        if (mode != castMode) {
            String subtitle = context.getString(StringRes.castSectionTitle);
            Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
            // Both section titles in this method pass false as the margin flag, unlike the main
            // and devices titles in bindCategoryIntro, which pass true.
            CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, subtitle, false);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.castTextFirst);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.castTextSecond);

            if (isPad) {
                CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.castImagePad);
            } else {
                CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.castImage);
            }

            String title = context.getString(StringRes.secondSectionTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, title, false);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, StringRes.secondSectionText);

            if (isPad) {
                CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.secondSectionImagePad);
            } else {
                CategoryIntroViewsKt.addImageRes(categoryIntroView, DrawableRes.secondSectionImage);
            }
        }
    }

    /**
     * Throws NullPointerException through Intrinsics if view is null. The calls run in a fixed
     * order: title and link, margin text, main section, intro texts, cast and second sections,
     * devices section, divider, providers.
     */
    public static final void bindCategoryIntro(CategoryIntroView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The three section icons are loaded with the context theme up front, but only the
        // three-provider branch at the end reads this list.
        List icons = CollectionUtils.toList(new Drawable[]{
                view.getResources().getDrawable(DrawableRes.mainSectionIcon, view.getContext().getTheme()),
                view.getResources().getDrawable(DrawableRes.castSectionIcon, view.getContext().getTheme()),
                view.getResources().getDrawable(DrawableRes.secondSectionIcon, view.getContext().getTheme())});
        // Formats to " macOS 10.14", with a leading space, which is later substituted into
        // macSupportFormat.
        String macOs = String.format(" %s 10.14", Arrays.copyOf(new Object[]{"macOS"}, 1));
        Intrinsics.checkNotNullExpressionValue(macOs, "format(...)");


        // Uses the same test as bindSecondaryTexts with castMode 0. As long as getCastMode()
        // returns the same value on both calls, the three-provider list appears together with the
        // cast and second sections.
        boolean isMiphoneCast = DevicePropUtils.getCastMode() != 0;


        // Only domestic builds that are Oppo or OnePlus get flavorBrandName. Every other
        // combination, including every non-domestic build, gets defaultBrandName.
        String flavorName;
        if ( FlavorUtils.INSTANCE.isDomestic()) {
            if (FlavorUtils.INSTANCE.isOppo()) {
                flavorName = view.getContext().getString(StringRes.flavorBrandName);
            } else if (FlavorUtils.INSTANCE.isOnePlus()) {
                flavorName = view.getContext().getString(StringRes.flavorBrandName);
            } else {
                flavorName = view.getContext().getString(StringRes.defaultBrandName);
            }
        } else {
            flavorName = view.getContext().getString(StringRes.defaultBrandName);
        }


        Intrinsics.checkNotNull(flavorName);
        // Checked in order: a domestic build gets requestLinkDomestic whatever the brand, and a
        // non-domestic Oppo build also gets requestLinkDomestic. requestLinkOnePlus is reached
        // only for non-domestic OnePlus builds, and all remaining builds get requestLinkDefault.
        int requestLinkTextId = FlavorUtils.INSTANCE.isDomestic() ? StringRes.requestLinkDomestic :
                FlavorUtils.INSTANCE.isOppo() ? StringRes.requestLinkDomestic :
                        FlavorUtils.INSTANCE.isOnePlus() ? StringRes.requestLinkOnePlus :
                                StringRes.requestLinkDefault;

        // flavorName is substituted here and again into tipsFormat further down, so both lines
        // carry the same brand name.
        String title = view.getContext().getString(StringRes.introTitleFormat, flavorName);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        CategoryIntroViewsKt.addSubTextSection(view, title);
        CategoryIntroViewsKt.addLinkRow(view, requestLinkTextId, StringRes.requestLinkAction);


        CategoryIntroViewsKt.addSubTextResWithMargins(view, StringRes.marginText);
        String mainTitle = view.getContext().getString(StringRes.mainSectionTitle);
        Intrinsics.checkNotNullExpressionValue(mainTitle, "getString(...)");
        CategoryIntroViewsKt.addSubTextOptionalMargin(view, mainTitle, true);
        String intro = view.getContext().getString(StringRes.introBody);
        Intrinsics.checkNotNullExpressionValue(intro, "getString(...)");
        CategoryIntroViewsKt.addPlainText(view, intro);
        Context ctx = view.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
        // The context is fetched again and null-checked before each helper call, and each helper
        // resolves its own strings from it.
        bindIntroTexts(view, ctx);
        ctx = view.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
        bindSecondaryTexts(view, ctx, 0);
        String devicesTitle = view.getContext().getString(StringRes.devicesTitle);
        Intrinsics.checkNotNullExpressionValue(devicesTitle, "getString(...)");
        CategoryIntroViewsKt.addSubTextOptionalMargin(view, devicesTitle, true);
        String macLine = view.getContext().getString(StringRes.macSupportFormat, macOs);
        Intrinsics.checkNotNullExpressionValue(macLine, "getString(...)");
        CategoryIntroViewsKt.addText(view, macLine);
        String tipsLine = view.getContext().getString(StringRes.tipsFormat, flavorName);
        Intrinsics.checkNotNullExpressionValue(tipsLine, "getString(...)");
        CategoryIntroViewsKt.addText(view, tipsLine);
        // Tablets get supportTextPad and phones get supportText; footerText and the divider follow
        // on both.
        CategoryIntroViewsKt.addTextRes(view, isPad ? StringRes.supportTextPad : StringRes.supportText);
        CategoryIntroViewsKt.addTextRes(view, StringRes.footerText);
        CategoryIntroViewsKt.addDivider(view);
        // Without cast mode, a single provider row is added from the main section title and icon.
        // Otherwise the three titles are passed with the icons list, both ordered main, cast,
        // second.
        if (!isMiphoneCast) {
            Drawable icon = view.getResources().getDrawable(DrawableRes.mainSectionIcon, view.getContext().getTheme());
            Intrinsics.checkNotNullExpressionValue(icon, "getDrawable(...)");
            CategoryIntroViewsKt.addProviderFromRes(view, StringRes.mainSectionTitle, icon);
        } else {
            CategoryIntroViewsKt.addProviderListThreeRes(view, StringRes.mainSectionTitle, StringRes.castSectionTitle,
                    StringRes.secondSectionTitle, icons);
        }
    }
}
