/*
 * Supplies one fixed set of card settings to subclasses: float sizes, integer host ids, modes,
 * status codes and paging counts, string lookup keys, names of bundled JSON layout assets, and
 * widget URIs. The constructor fills every final field in a single pass, and each getter returns
 * its field unchanged. All instances therefore carry identical values apart from assistantHostId,
 * the one writable field. Eight of the widget URIs are built by appending one shared query string,
 * while the other three are plain literals.
 */
package app.core;

/**
 * Holds fixed card sizes, lookup keys, asset file names and widget URLs. Every field except assistantHostId
 * is final and set once in the constructor, so subclasses can read these values but cannot change
 * them.
 */
public abstract class CardConstants {
    /**
     * Grid counts of 4 columns by 2 rows are stored independently of the float card sizes, so
     * changing one does not rescale the other.
     */
    public final int cardColumns;
    public final int cardRows;
    public final String authority;
    public final float cardPadding;
    /**
     * cardIdKey, cardTypeKey and hostIdKey each hold a string identical to their own name, such as
     * cardId; any lookup made through these getters depends on that exact spelling and case.
     */
    public final String cardIdKey;
    public final float cardWidth;
    public final String cardTypeKey;
    public final String hostIdKey;
    public final float smallCardHeight;
    public final float mediumCardHeight;
    public final float largeCardWidth;
    public final float largeCardHeight;
    public final float titleSize;
    public final int defaultCardDesignSize;
    public final int defaultMode;
    public final int secondaryMode;
    public final int microCardDesignSize;
    public final int errorCode;
    public final int launcherHostId;
    public final int fullBatteryLevel;
    public final int maxRetries;
    /**
     * Each version suffix of a packed or single card layout is a separate asset name;
     * packedSmallV2Json and packedMediumV2Json are the two packed names with no getter in this
     * class and can only be read through their public fields here.
     */
    public final String packedMediumV3Json;
    public final String packedMediumV4Json;
    public final String packedMediumV42Json;
    public final String packedSmallV3Json;
    public final String packedSmallV4Json;
    public final String packedSmallV2Json;
    public final String packedSmallJson;
    public final String packedMediumJson;
    public final String packedMediumV2Json;
    public final int pageSize;
    public final int pageLimit;
    public final String emptyCardJson;
    public final String noAuthSmallJson;
    public final String noAuthMediumJson;
    public final float lockScreenOutlineWeight;
    public final float maxAlpha;
    public final String rpkPathQuery;
    /**
     * These card URIs each end with the rpkPathQuery text, so a change to that query alters all
     * eight together.
     */
    public final String singleCard2x1Url;
    public final String singleCard2x2Url;
    public final String singleCard4x2Url;
    public final int previewCardId;
    public final int fallbackVersion;
    public final int lockScreenHostId;
    public final String singleCardSmallJson;
    public final String singleCardMediumJson;
    public final String singleMultiModeMediumJson;
    public final String singleCardLargeJson;
    public final String singleMultiModeLargeJson;
    public final String singleCardSmallV2Json;
    public final String singleCardMediumV2Json;
    public final String singleCardMediumV3Json;
    public final String singleCardSmallV3Json;
    public final int lockScreenOutlineRadius;
    public final int successCode;
    public final int lockScreenPreviewConfig;
    public final String lockScreenCard1x1Url;
    public final String lockScreenCard2x1Url;
    public final float cornerRadius;
    public final String packCard2x1Url;
    public final String packCard2x2Url;
    public final String packCard4x2Url;
    public final int maxPerPage;
    public final int versionLimit;
    public final int legacyCode;
    /**
     * Unlike the eight card URIs above, these three widget URIs carry no query suffix, and this
     * class offers no getter for them.
     */
    public final String smallWidgetUrl;
    public final String mediumWidgetUrl;
    public final String desktopWidgetUrl;
    public final String reserved1;
    public final String reserved2;
    public final String reserved3;
    /**
     * The only non-final field: the constructor never assigns it, so it holds Java's int default
     * of 0 until something writes it, and getAssistantHostId reports its current value.
     */
    public int assistantHostId;

    /**
     * Every final field must be assigned exactly once before this returns, so a new final field
     * needs its assignment added here or the class will not compile.
     */
    public CardConstants() {
        // Sizes are bare floats with no unit conversion in this class; for example getCardWidth
        // returns 144.0 and getLargeCardWidth returns 176.0 exactly as written here.
        this.cardWidth = 144.0f;
        this.smallCardHeight = 54.0f;
        this.mediumCardHeight = 60.0f;
        this.largeCardHeight = 308.0f;
        this.cardPadding = 16.0f;
        this.lockScreenPreviewConfig = 10000;
        // Host ids are 1 for the launcher and 5 for the lock screen, while assistantHostId stays 0
        // unless set, so the three host getters return distinct values unless assistantHostId is
        // later given 1 or 5.
        this.launcherHostId = 1;
        this.maxRetries = 3;
        this.lockScreenHostId = 5;
        this.titleSize = 51.0f;
        this.cornerRadius = 127.5f;
        this.maxAlpha = 255.0f;
        this.largeCardWidth = 176.0f;
        this.cardRows = 2;
        this.cardColumns = 4;
        this.fullBatteryLevel = 100;
        // pageSize is one of three separate paging counts, alongside pageLimit 10 and maxPerPage
        // 5; each has its own field and getter, so none is derived from another.
        this.pageSize = 20;
        this.cardTypeKey = "cardType";
        this.cardIdKey = "cardId";
        this.hostIdKey = "hostId";
        this.authority = "com.oplus.mydevices.authority.quickappcards";
        // Asset names carry no directory part; the plain, v2, v3, v4 and v4_2 variants are
        // distinct files, so choosing a version means choosing the matching field.
        this.packedSmallJson = "packed_card_small.json";
        this.packedMediumJson = "packed_card_medium.json";
        this.packedSmallV2Json = "packed_card_small_v2.json";
        this.packedMediumV2Json = "packed_card_medium_v2.json";
        this.packedSmallV3Json = "packed_card_small_v3.json";
        this.packedSmallV4Json = "packed_card_small_v4.json";
        this.packedMediumV3Json = "packed_card_medium_v3.json";
        this.packedMediumV4Json = "packed_card_medium_v4.json";
        this.packedMediumV42Json = "packed_card_medium_v4_2.json";
        this.emptyCardJson = "empty_card.json";
        this.noAuthSmallJson = "no_auth_card_small.json";
        this.noAuthMediumJson = "no_auth_card_medium.json";
        this.singleCardSmallJson = "single_card_small.json";
        this.singleCardMediumJson = "single_card_medium.json";
        this.singleMultiModeMediumJson = "single_multi_mode_card_medium.json";
        this.singleCardLargeJson = "single_card_large.json";
        this.singleMultiModeLargeJson = "single_multi_mode_card_large.json";
        this.singleCardSmallV2Json = "single_card_small_v2.json";
        this.singleCardMediumV2Json = "single_card_medium_v2.json";
        this.singleCardMediumV3Json = "single_card_medium_v3.json";
        this.singleCardSmallV3Json = "single_card_small_v3.json";
        this.defaultCardDesignSize = 5;
        this.microCardDesignSize = 10;
        // fallbackVersion is previewCardId + 1 (9000000 → 9000001), and versionLimit below holds the
        // same 9000001. If one of these three changes, update the others to match.
        this.previewCardId = 9000000;
        this.fallbackVersion = 9000001;
        // errorCode 444, successCode 162 and legacyCode 56 are all different values, so one code
        // compared against them can match at most one.
        this.errorCode = 444;
        this.successCode = 162;
        this.lockScreenOutlineRadius = 38;
        this.lockScreenOutlineWeight = 0.99f;
        // Kept in a local so rpkPathQuery and the eight card URIs share exactly the same suffix;
        // singleCard2x1Url, for instance, is the SingleDeviceCard2x1 path followed directly by
        // this text, whose leading question mark starts the query.
        String str = "?__RPK_PATH__=android://com.heytap.mydevices/assets/com.heytap.mydevices.quickapp.kdRpk.rpk&__LOC_VER__=212&__LOAD_STRATEGY__=1";
        this.rpkPathQuery = str;
        this.singleCard2x1Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/SingleDeviceCard2x1" + str;
       this.singleCard2x2Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/SingleDeviceCard2x2" + str;
       this.singleCard4x2Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/SingleDeviceCard4x2" + str;
       this.lockScreenCard1x1Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/LockScreenSingleCard1x1" + str;
       this.lockScreenCard2x1Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/LockScreenSingleCard2x1" + str;
       this.packCard2x1Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/PackDeviceCard2x1" + str;
       this.packCard2x2Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/PackDeviceCard2x2" + str;
       this.packCard4x2Url = "hap://widget/com.heytap.mydevices.quickapp.kdRpk/cards/PackDeviceCard4x2" + str;
        // The two mode values differ, 1 and 2, so a mode int can match at most one of them.
        this.defaultMode = 1;
        this.secondaryMode = 2;
        this.maxPerPage = 5;
        this.pageLimit = 10;
        this.versionLimit = 9000001;
        this.legacyCode = 56;
        this.smallWidgetUrl = "hap://widget/com.mydevices.demo/liteWidgets/card1x1";
        this.mediumWidgetUrl = "hap://widget/com.mydevices.demo/liteWidgets/card2x1";
        this.desktopWidgetUrl = "hap://widget/com.mydevices.demo/liteWidgets/desktop2x1";
        this.reserved1 = "";
        this.reserved2 = "";
        this.reserved3 = "";
    }

    public int getFullBatteryLevel() {
        return this.fullBatteryLevel;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getMicroCardDesignSize() {
        return this.microCardDesignSize;
    }

    public int getDefaultCardDesignSize() {
        return this.defaultCardDesignSize;
    }

    public float getMaxAlpha() {
        return this.maxAlpha;
    }

    public String getCardIdKey() {
        return this.cardIdKey;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public String getEmptyCardJson() {
        return this.emptyCardJson;
    }

    public String getPackedMediumJson() {
        return this.packedMediumJson;
    }

    public String getPackedMediumV3Json() {
        return this.packedMediumV3Json;
    }

    public String getPackedMediumV4Json() {
        return this.packedMediumV4Json;
    }

    public String getPackedMediumV42Json() {
        return this.packedMediumV42Json;
    }

    public String getPackedSmallJson() {
        return this.packedSmallJson;
    }

    public String getPackedSmallV3Json() {
        return this.packedSmallV3Json;
    }

    public String getPackedSmallV4Json() {
        return this.packedSmallV4Json;
    }

    public String getSingleCardLargeJson() {
        return this.singleCardLargeJson;
    }

    public String getSingleCardMediumJson() {
        return this.singleCardMediumJson;
    }

    public String getSingleCardMediumV2Json() {
        return this.singleCardMediumV2Json;
    }

    public String getSingleCardMediumV3Json() {
        return this.singleCardMediumV3Json;
    }

    public String getSingleMultiModeLargeJson() {
        return this.singleMultiModeLargeJson;
    }

    public String getSingleMultiModeMediumJson() {
        return this.singleMultiModeMediumJson;
    }

    public String getSingleCardSmallJson() {
        return this.singleCardSmallJson;
    }

    public String getSingleCardSmallV2Json() {
        return this.singleCardSmallV2Json;
    }

    public String getSingleCardSmallV3Json() {
        return this.singleCardSmallV3Json;
    }

    /**
     * Of the two fields tied to this id in the constructor, only versionLimit has a getter;
     * fallbackVersion is read through its public field.
     */
    public int getPreviewCardId() {
        return this.previewCardId;
    }

    public int getSuccessCode() {
        return this.successCode;
    }

    public int getLockScreenOutlineRadius() {
        return this.lockScreenOutlineRadius;
    }

    public float getLockScreenOutlineWeight() {
        return this.lockScreenOutlineWeight;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getCardTypeKey() {
        return this.cardTypeKey;
    }

    public float getCardWidth() {
        return this.cardWidth;
    }

    public float getCardPadding() {
        return this.cardPadding;
    }

    public float getLargeCardHeight() {
        return this.largeCardHeight;
    }

    public float getSmallCardHeight() {
        return this.smallCardHeight;
    }

    public float getMediumCardHeight() {
        return this.mediumCardHeight;
    }

    public String getHostIdKey() {
        return this.hostIdKey;
    }

    /**
     * Unlike the other getters, this can return different values over time, because it reads the
     * one writable field; before any write it returns 0.
     */
    public int getAssistantHostId() {
        return this.assistantHostId;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public int getLauncherHostId() {
        return this.launcherHostId;
    }

    public int getLockScreenHostId() {
        return this.lockScreenHostId;
    }

    public int getLockScreenPreviewConfig() {
        return this.lockScreenPreviewConfig;
    }

    public String getNoAuthMediumJson() {
        return this.noAuthMediumJson;
    }

    public int getCardColumns() {
        return this.cardColumns;
    }

    public int getCardRows() {
        return this.cardRows;
    }

    public String getAuthority() {
        return this.authority;
    }

    public String getLockScreenCard1x1Url() {
        return this.lockScreenCard1x1Url;
    }

    public String getLockScreenCard2x1Url() {
        return this.lockScreenCard2x1Url;
    }

    public String getPackCard2x1Url() {
        return this.packCard2x1Url;
    }

    public String getPackCard2x2Url() {
        return this.packCard2x2Url;
    }

    public String getPackCard4x2Url() {
        return this.packCard4x2Url;
    }

    /**
     * The returned URI already includes the rpkPathQuery suffix, so appending the query again
     * would repeat its parameters.
     */
    public String getSingleCard2x1Url() {
        return this.singleCard2x1Url;
    }

    public String getSingleCard2x2Url() {
        return this.singleCard2x2Url;
    }

    public String getSingleCard4x2Url() {
        return this.singleCard4x2Url;
    }

    public float getLargeCardWidth() {
        return this.largeCardWidth;
    }

    public int getPageLimit() {
        return this.pageLimit;
    }

    public int getMaxPerPage() {
        return this.maxPerPage;
    }

    public int getDefaultMode() {
        return this.defaultMode;
    }

    public int getSecondaryMode() {
        return this.secondaryMode;
    }

    public int getVersionLimit() {
        return this.versionLimit;
    }

    public String getNoAuthSmallJson() {
        return this.noAuthSmallJson;
    }
}
