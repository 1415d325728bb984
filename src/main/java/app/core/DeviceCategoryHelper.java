/*
 * Fills a CategoryIntroView with the texts, images, divider and provider list of a device category
 * introduction page. bindCategoryView is the entry point: it adds the opening title, link and
 * cloud-app items, calls applyCategoryIntro and applyCategoryOptions for the middle sections, then
 * closes with provider information and a provider list. Items go to the view in call order, so
 * statement order is page order. The static useNewUi flag picks between paired new-UI and old-UI
 * resources. getFlavorName supplies the brand name that some strings format in, and remote-control
 * availability decides both the control option section and the size of the final list.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.heytap.mydevices.common.utils.DevicePropUtils;
import com.heytap.mydevices.common.utils.FlavorUtils;
import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView;

import java.util.List;

public abstract class DeviceCategoryHelper {
    // Selects between the new-UI and the old-UI texts and images below.
    public static final boolean useNewUi = DevicePropUtils.isNewUi();

    /**
     * Tests the flavors in a fixed order, Oppo then Realme then OnePlus, and returns the first
     * match's brand string. Any other flavor falls back to the same primary string that Oppo gets.
     */
    public static final String getFlavorName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        FlavorUtils flavorUtils = FlavorUtils.INSTANCE;
        if (flavorUtils.isOppo()) {
            String brandName = context.getString(R.string.str_brand_name_primary);
            // Throws NullPointerException if getString returned null; the same guard follows each
            // resource lookup in this class.
            Intrinsics.checkNotNullExpressionValue(brandName, "getString(...)");
            return brandName;
        } else if (flavorUtils.isRealme()) {
            String brandName = context.getString(R.string.str_brand_name_secondary);
            Intrinsics.checkNotNullExpressionValue(brandName, "getString(...)");
            return brandName;
        } else if (flavorUtils.isOnePlus()) {
            String brandName = context.getString(R.string.str_brand_name_tertiary);
            Intrinsics.checkNotNullExpressionValue(brandName, "getString(...)");
            return brandName;
        } else {
            String brandName = context.getString(R.string.str_brand_name_primary);
            Intrinsics.checkNotNullExpressionValue(brandName, "getString(...)");
            return brandName;
        }
    }

    /**
     * Adds the scenario section and then the warning section, choosing each text and image by
     * useNewUi, and the old UI gets an extra scenario notice and safety hint at the end. For
     * example, with useNewUi true it adds, in order, the earbuds text, the new-UI exercising text,
     * the scenario image, the warning, subtitle one, the branded subtitle two and the device
     * notice image, seven items in all. With useNewUi false the same seven slots use the old-UI
     * resources and five more items follow.
     */
    public static final void applyCategoryIntro(CategoryIntroView categoryIntroView, Context context) {
        int scenarioImage;
        Intrinsics.checkNotNullParameter(categoryIntroView, "categoryIntroView");
        Intrinsics.checkNotNullParameter(context, "context");
        CategoryIntroViewsKt.addTextRes(categoryIntroView, useNewUi ? R.string.txt_scenario_earbuds : R.string.txt_scenario_smart_watch);
        CategoryIntroViewsKt.addTextRes(categoryIntroView, useNewUi ? R.string.txt_scenario_music_exercising_newui : R.string.txt_scenario_music_exercising_old_ui);
        if (useNewUi) {
            scenarioImage = R.drawable.intro_category_intro_scenario_item;
        } else {
            scenarioImage = R.drawable.next_intro_category_intro_scenario_item;
        }
        CategoryIntroViewsKt.addImageRes(categoryIntroView, scenarioImage);
        String warning = context.getString(R.string.txt_trydevices_warning);
        Intrinsics.checkNotNullExpressionValue(warning, "getString(...)");
        CategoryIntroViewsKt.addSimpleText(categoryIntroView, warning);
        if (useNewUi) {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_trydevices_warning_subtitle_one_newui);
            // The flavor brand name fills the placeholder of subtitle two, so a OnePlus build, for
            // example, gets the tertiary brand string here.
            String subtitleTwo = context.getString(R.string.txt_trydevices_warning_subtitle_two_one_device_newui, getFlavorName(context));
            Intrinsics.checkNotNullExpressionValue(subtitleTwo, "getString(...)");
            CategoryIntroViewsKt.addText(categoryIntroView, subtitleTwo);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, R.drawable.intro_category_intro_notice_item_device);
        } else {
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_trydevices_warning_subtitle_one);
            String subtitleTwo = context.getString(R.string.txt_trydevices_warning_subtitle_two_one_device, getFlavorName(context));
            Intrinsics.checkNotNullExpressionValue(subtitleTwo, "getString(...)");
            CategoryIntroViewsKt.addText(categoryIntroView, subtitleTwo);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, R.drawable.next_intro_category_intro_notice_item_device);
        }
        if (!useNewUi) {
            String scenarioTitle = context.getString(R.string.txt_trydevices_warning_scenariotitle);
            Intrinsics.checkNotNullExpressionValue(scenarioTitle, "getString(...)");
            CategoryIntroViewsKt.addSimpleText(categoryIntroView, scenarioTitle);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_trydevices_warning_scenariosubtitle_one);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_trydevices_warning_scenariosubtitle_two);
            CategoryIntroViewsKt.addImageRes(categoryIntroView, R.drawable.intro_category_intro_notice_item_scenario);
            String safetyHint = context.getString(R.string.txt_about_safety_info_fold_safety_hint);
            Intrinsics.checkNotNullExpressionValue(safetyHint, "getString(...)");
            // Passes true for the optional-margin argument, unlike the false used for the section
            // titles in applyCategoryOptions.
            CategoryIntroViewsKt.addSimpleTextOptionalMargin(categoryIntroView, safetyHint, true);
        }
    }

    /**
     * Adds a remote-control section (title, two texts and an image) only when remote control is
     * available, then the time section, which is always added. Without remote control, for
     * example, just three items result: the time title, the time text and the try-devices image.
     */
    public static final void applyCategoryOptions(CategoryIntroView categoryIntroView, Context context) {
        int controlImage;
        Intrinsics.checkNotNullParameter(categoryIntroView, "categoryIntroView");
        Intrinsics.checkNotNullParameter(context, "context");
        if (AppUtils.isRemoteControlAvailable()) {
            String controlTitle = context.getString(R.string.txt_category_option_controlydevice);
            Intrinsics.checkNotNullExpressionValue(controlTitle, "getString(...)");
            CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, controlTitle, false);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_category_option_control_my_phone);
            CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_category_option_controldevice_tips);
            if (useNewUi) {
                controlImage = R.drawable.intro_category_option_item_controldevice;
            } else {
                controlImage = R.drawable.next_intro_category_option_item_controldevice;
            }
            CategoryIntroViewsKt.addImageRes(categoryIntroView, controlImage);
        }
        String timeTitle = context.getString(R.string.txt_about_friendship_category_time_title);
        Intrinsics.checkNotNullExpressionValue(timeTitle, "getString(...)");
        CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, timeTitle, false);
        CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_category_option_time_dynamic);
        CategoryIntroViewsKt.addImageRes(categoryIntroView, useNewUi ? R.drawable.intro_category_option_item_trydevices : R.drawable.next_intro_category_option_item_trydevices);
    }

    /**
     * Builds the whole introduction page. In order, it adds the branded title, a link row for the
     * official website URL, the scan-code text, the cloud-app title and description, the intro and
     * option sections, the provider information texts, a divider and a provider list.
     */
    public static final void bindCategoryView(CategoryIntroView categoryIntroView) {
        String brandName;
        Intrinsics.checkNotNullParameter(categoryIntroView, "<this>");
        // Three drawables for the three-entry provider list used when remote control is available.
        // The two-entry branch below builds its own two-drawable list without the trade-in image.
        List list = CollectionUtils.asList(categoryIntroView.getResources().getDrawable(R.drawable.intro_category_option_item_establishment, categoryIntroView.getContext().getTheme()), categoryIntroView.getResources().getDrawable(R.drawable.next_intro_category_trade_in, categoryIntroView.getContext().getTheme()), categoryIntroView.getResources().getDrawable(R.drawable.next_intro_category_option_item_establishment, categoryIntroView.getContext().getTheme()));
        FlavorUtils flavorUtils = FlavorUtils.INSTANCE;
        // Domestic Oppo and Realme builds get the self-service variant of the brand string.
        // Domestic builds of other flavors and every non-domestic build get the plain variant, so
        // a non-domestic Realme build, for example, uses the plain one.
        if (flavorUtils.isDomestic()) {
            if (flavorUtils.isOppo()) {
                brandName = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_brand_name_plz_self_service);
                Intrinsics.checkNotNull(brandName);
            } else if (flavorUtils.isRealme()) {
                brandName = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_brand_name_plz_self_service);
                Intrinsics.checkNotNull(brandName);
            } else {
                brandName = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_brand_name);
                Intrinsics.checkNotNull(brandName);
            }
        } else {
            brandName = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_brand_name);
            Intrinsics.checkNotNull(brandName);
        }
        // brandName fills the title placeholder here and is reused for the how-to-apply text
        // further down.
        String text = categoryIntroView.getContext().getString(R.string.txt_test_drive_page_title, brandName);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        CategoryIntroViewsKt.addSubTextSection(categoryIntroView, text);
        CategoryIntroViewsKt.addCopyableLinkRow(categoryIntroView, AppUtils.getOfficialWebsiteUrl(), R.string.txt_openscan_cardtitle);
        CategoryIntroViewsKt.addSubTextResWithMargins(categoryIntroView, R.string.txt_trydevices_introduction_scancode);
        String cloudAppTitle = categoryIntroView.getContext().getString(R.string.txt_about_cloud_app_title);
        Intrinsics.checkNotNullExpressionValue(cloudAppTitle, "getString(...)");
        CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, cloudAppTitle, true);
        String description = categoryIntroView.getContext().getString(R.string.txt_intro_category_description);
        Intrinsics.checkNotNullExpressionValue(description, "getString(...)");
        CategoryIntroViewsKt.addPlainText(categoryIntroView, description);
        Context context = categoryIntroView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // Both section helpers run between the cloud-app description and the provider information,
        // so their items appear in the middle of the page; they use the view's own context.
        applyCategoryIntro(categoryIntroView, context);
        applyCategoryOptions(categoryIntroView, context);
        String providerTitle = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_title);
        Intrinsics.checkNotNullExpressionValue(providerTitle, "getString(...)");
        CategoryIntroViewsKt.addSubTextOptionalMargin(categoryIntroView, providerTitle, true);
        String providerInfo = categoryIntroView.getContext().getString(R.string.txt_category_provider_info);
        Intrinsics.checkNotNullExpressionValue(providerInfo, "getString(...)");
        CategoryIntroViewsKt.addText(categoryIntroView, providerInfo);
        String howToApply = categoryIntroView.getContext().getString(R.string.txt_category_provider_info_how_to_apply, brandName);
        Intrinsics.checkNotNullExpressionValue(howToApply, "getString(...)");
        CategoryIntroViewsKt.addText(categoryIntroView, howToApply);
        CategoryIntroViewsKt.addTextRes(categoryIntroView, useNewUi ? R.string.txt_category_provider_info_item_two_newui : R.string.txt_category_provider_info_item_two);
        CategoryIntroViewsKt.addTextRes(categoryIntroView, R.string.txt_category_provider_info_item_three);
        CategoryIntroViewsKt.addDivider(categoryIntroView);
        // The provider list mirrors applyCategoryOptions. Without remote control it has two
        // entries, cloud app and time. With remote control a third control entry sits between
        // them, paired with the three-drawable list built at the start.
        if (!AppUtils.isRemoteControlAvailable()) {
            CategoryIntroViewsKt.addProviderListTwoRes(categoryIntroView, R.string.txt_about_cloud_app_title, R.string.txt_about_friendship_category_time_title, CollectionUtils.asList(categoryIntroView.getResources().getDrawable(R.drawable.intro_category_option_item_establishment, categoryIntroView.getContext().getTheme()), categoryIntroView.getResources().getDrawable(R.drawable.next_intro_category_option_item_establishment, categoryIntroView.getContext().getTheme())));
        } else {
            CategoryIntroViewsKt.addProviderListThreeRes(categoryIntroView, R.string.txt_about_cloud_app_title, R.string.txt_category_option_controlydevice, R.string.txt_about_friendship_category_time_title, list);
        }
    }
}
