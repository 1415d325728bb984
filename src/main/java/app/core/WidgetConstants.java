package app.core;

/**
 * Constants for QuickApp Card Widgets
 * 
 * 桌面小部件 widget code 定义
 */
public final class WidgetConstants extends CardConstants {
    
    /**
     * Shared instance. Each getter returns the matching static constant.
     */
    public static final WidgetConstants instance = new WidgetConstants();
    
    public static final int code53 = 53;

    public int getCode53() {
        return WidgetConstants.code53;
    }
    
    public static final int code38 = 38;

    public int getCode38() {
        return WidgetConstants.code38;
    }
    
    public static final int code54 = 54;

    public int getCode54() {
        return WidgetConstants.code54;
    }
    
    public static final int code55 = 55;

    public int getCode55() {
        return WidgetConstants.code55;
    }
    
    public static final int code56 = 56;

    public int getCode56() {
        return WidgetConstants.code56;
    }
    
    public static final int code100775 = 100775;

    public int getCode100775() {
        return WidgetConstants.code100775;
    }
    
    public static final int code100774 = 100774;

    public int getCode100774() {
        return WidgetConstants.code100774;
    }
    
    public static final int code100773 = 100773;

    public int getCode100773() {
        return WidgetConstants.code100773;
    }
    
    public static final int code1007732 = 1007732;

    public int getCode1007732() {
        return WidgetConstants.code1007732;
    }

    /** Host id of the lock-screen panel (CardHost.LOCK_SCREEN): its settings sheet hides the navigation bar. */
    public static final int handlePanelHostId = 5;

    /** Host id of cards whose settings open the add-device screen while the card process is not running. */
    public static int newCardHostId() {
        return handlePanelHostId;
    }

    /** Host id on which the battery bar is always drawn white. */
    public static int getWhiteBatteryHostId() {
        return handlePanelHostId;
    }

    /** Battery level at or under which the battery bar turns red (unless charging). */
    public static int getLowBatteryLevel() {
        return 20;
    }

    /** The layout name a card has before its first layout switch, as a new CardInfo. */
    public String getDefaultLayoutName() {
        return "";
    }

    public static final int code10000460 = 10000460;

    public int getCode10000460() {
        return WidgetConstants.code10000460;
    }
    
    public static final int code10000461 = 10000461;

    public int getCode10000461() {
        return WidgetConstants.code10000461;
    }
    
    public static final int code10000462 = 10000462;

    public int getCode10000462() {
        return WidgetConstants.code10000462;
    }

    /** Preview titles by card kind (ThemeStyleProvider): the spec names that CardDataFactory gives the codes. */
    public String getTextForCode10000460() {
        return "small_packer";
    }

    public String getTextForCode10000461() {
        return "medium_packer";
    }

    public String getDefaultText() {
        return "small";
    }

    /** Preview sizes in dp (ThemeStyleProvider converts them with the initial dpi). */
    public float getPrimarySize() {
        return 156.0f;
    }

    public float getSecondarySize() {
        return 76.0f;
    }

    public float getTertiarySize() {
        return 72.0f;
    }

    /** Preview text colours: light on the pack cards, dark on the others. */
    public int getColorForCode10000460() {
        return 0xFFFFFFFF;
    }

    public int getColorForCode10000461() {
        return 0xFFFFFFFF;
    }

    public int getDefaultColor() {
        return 0xE6000000;
    }
    
    /**
     * code100774Alt, code100775Alt and code100773Alt hold the same numbers as code100774,
     * code100775 and code100773. A lookup keyed by these values cannot tell the members of each
     * pair apart.
     */
    public static final int code100774Alt = 100774;

    public int getCode100774Alt() {
        return WidgetConstants.code100774Alt;
    }
    
    public static final int code100775Alt = 100775;

    public int getCode100775Alt() {
        return WidgetConstants.code100775Alt;
    }
    
    public static final int code100773Alt = 100773;

    public int getCode100773Alt() {
        return WidgetConstants.code100773Alt;
    }
    
    public static final int code10000580 = 10000580;

    public int getCode10000580() {
        return WidgetConstants.code10000580;
    }
    
    public static final int code10000581 = 10000581;

    public int getCode10000581() {
        return WidgetConstants.code10000581;
    }

    // Desktop 2x1
    public static final String desktop2x1Url = "hap://widget/com.mydevices.demo/liteWidgets/desktop2x1";

    public String getDesktop2x1Url() {
        return WidgetConstants.desktop2x1Url;
    }

    // Desktop 2x1 - fullUrl include rpk
    public static final String desktop2x1FullUrl = "hap://widget/com.mydevices.demo/liteWidgets/desktop2x1?__RPK_PATH__=android://com.heytap.mydevices/assets/com.mydevices.demo.rpk&__LOC_VER__=40&__LOAD_STRATEGY__=1";

    /**
     * Same path as desktop2x1Url plus a query naming the bundled rpk asset, __LOC_VER__=40 and
     * __LOAD_STRATEGY__=1. All three full URLs carry this same query, so changing one means
     * changing the other two.
     */
    public String getDesktop2x1FullUrl() {
        return WidgetConstants.desktop2x1FullUrl;
    }

    // Card 1x1
    public static final String card1x1Url = "hap://widget/com.mydevices.demo/liteWidgets/card1x1";

    public String getCard1x1Url() {
        return WidgetConstants.card1x1Url;
    }

    // Card 1x1 - fullUrl include rpk
    public static final String card1x1FullUrl = "hap://widget/com.mydevices.demo/liteWidgets/card1x1?__RPK_PATH__=android://com.heytap.mydevices/assets/com.mydevices.demo.rpk&__LOC_VER__=40&__LOAD_STRATEGY__=1";

    public String getCard1x1FullUrl() {
        return WidgetConstants.card1x1FullUrl;
    }

    // Card 2x1
    public static final String card2x1Url = "hap://widget/com.mydevices.demo/liteWidgets/card2x1";

    public String getCard2x1Url() {
        return WidgetConstants.card2x1Url;
    }

    // Card 2x1 - fullUrl include rpk
    public static final String card2x1FullUrl = "hap://widget/com.mydevices.demo/liteWidgets/card2x1?__RPK_PATH__=android://com.heytap.mydevices/assets/com.mydevices.demo.rpk&__LOC_VER__=40&__LOAD_STRATEGY__=1";

    public String getCard2x1FullUrl() {
        return WidgetConstants.card2x1FullUrl;
    }

    /**
     * Defaults of the quick-card sheet's preview size and corners, used when the host sends none:
     * 0 leaves the preview card at its own size and outline.
     */
    public int getDefaultCardWidthPx() {
        return 0;
    }

    public int getDefaultCardHeightPx() {
        return 0;
    }

    public int getDefaultCornerRadiusPx() {
        return 0;
    }

    public float getDefaultCornerRadiusWeight() {
        return 0f;
    }

    /**
     * First part of the home screen's card view cache keys ("prefix&deviceId&host"); the cache
     * builds and removes its keys with it, so only its sameness matters.
     */
    public String cardKeyPrefix() {
        return "homeCard";
    }
}
