/*
 * Implements ThemeProvider by mapping a card's type to text, a pair of pixel sizes and a color,
 * all taken from the shared WidgetConstants instance. Each method compares the type with the codes
 * in a fixed order and falls through to a default value. A match on the third code gives the same
 * value as no match in each method. Sizes are stored in dp and converted to pixels with the
 * context's initial DPI.
 */
package app.core;

import android.content.Context;

import com.heytap.mydevices.common.utils.DisplayUtils;

import kotlin.Pair;

/**
 * Picks text, sizes and color by comparing the card type with three codes from WidgetConstants.instance. A
 * null card or type gets the defaults.
 */
public final class ThemeStyleProvider implements ThemeProvider {
    @Override
    public String getThemeText(CardData cardData) {
        Integer type = null;

        if (cardData != null) {
            type = cardData.getType();
        }
        WidgetConstants widgetConstants = WidgetConstants.instance;
        int code10000460 = widgetConstants.getCode10000460();
        if (type == null || type.intValue() != code10000460) {
            int code10000461 = widgetConstants.getCode10000461();
            if (type == null || type.intValue() != code10000461) {
                int code10000462 = widgetConstants.getCode10000462();
                // Both arms of this condition return getDefaultText(), so the third code and an
                // unmatched type get the same text.
                return (type == null || type.intValue() != code10000462) ? widgetConstants.getDefaultText() : widgetConstants.getDefaultText();
            }
            return widgetConstants.getTextForCode10000461();
        }
        return widgetConstants.getTextForCode10000460();
    }

    @Override
    public Pair getThemeSizes(Context context, CardData cardData) {
        int firstSize;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // The DPI is read once and used for both conversions, so both sizes share one density.
        int initialDpi = DisplayUtils.getInitialDpi(context);
        Integer secondType = null;
        Integer type = cardData != null ? cardData.getType() : null;
        WidgetConstants widgetConstants = WidgetConstants.instance;
        int firstCode10000460 = widgetConstants.getCode10000460();
        if (type == null || type.intValue() != firstCode10000460) {
            int code10000461 = widgetConstants.getCode10000461();
            if (type == null || type.intValue() != code10000461) {
                int code10000462 = widgetConstants.getCode10000462();
                // The third code and no match both pick the secondary size.
                firstSize = (type == null || type.intValue() != code10000462) ? DisplayUtils.dpToPxWithDensity(widgetConstants.getSecondarySize(), context, initialDpi) : DisplayUtils.dpToPxWithDensity(widgetConstants.getSecondarySize(), context, initialDpi);
            } else {
                firstSize = DisplayUtils.dpToPxWithDensity(widgetConstants.getPrimarySize(), context, initialDpi);
            }
        } else {
            firstSize = DisplayUtils.dpToPxWithDensity(widgetConstants.getPrimarySize(), context, initialDpi);
        }
        // The type is read from the card again; only the first code changes the second size.
        if (cardData != null) {
            secondType = cardData.getType();
        }
        int code10000460 = widgetConstants.getCode10000460();
        int secondSize;
        if (secondType == null || secondType.intValue() != code10000460) {
            int code10000461 = widgetConstants.getCode10000461();
            // Both arms use the primary size, so only code10000460 gets the tertiary size.
            secondSize = (secondType == null || secondType.intValue() != code10000461) ? DisplayUtils.dpToPxWithDensity(widgetConstants.getPrimarySize(), context, initialDpi) : DisplayUtils.dpToPxWithDensity(widgetConstants.getPrimarySize(), context, initialDpi);
        } else {
            secondSize = DisplayUtils.dpToPxWithDensity(widgetConstants.getTertiarySize(), context, initialDpi);
        }
        return new Pair<>(firstSize, secondSize);
    }

    @Override
    public int getThemeColor(CardData cardData) {
        Integer type = null;
        if (cardData != null) {
            type = cardData.getType();
        }
        WidgetConstants widgetConstants = WidgetConstants.instance;
        int code10000460 = widgetConstants.getCode10000460();
        if (type == null || type.intValue() != code10000460) {
            int code10000461 = widgetConstants.getCode10000461();
            if (type == null || type.intValue() != code10000461) {
                int code10000462 = widgetConstants.getCode10000462();
                // The third code and no match both return getDefaultColor().
                return (type == null || type.intValue() != code10000462) ? widgetConstants.getDefaultColor() : widgetConstants.getDefaultColor();
            }
            return widgetConstants.getColorForCode10000461();
        }
        return widgetConstants.getColorForCode10000460();
    }
}
