/*
 * Gathers layout resource ids under names that callers use instead of R.layout directly. Each
 * constant copies the id of the layout written on its right, so renaming a constant leaves the
 * resource untouched, and renaming the resource needs only the right-hand side changed. The class
 * is abstract, so it cannot be instantiated on its own; only its static fields are meant for use.
 */
package app.core;

/**
 * Layout resource ids, each joined to its resource in R.
 */
public abstract class LayoutIds5 {
    /**
     * Some constants are in camelCase and some keep the resource's snake_case name; in both cases
     * the value is just the R.layout id shown.
     */
    public static final int activityAirpodsSetting = R.layout.activity_airpods_setting;
    public static final int activityDeviceCardHome = R.layout.activity_device_card_home;
    public static final int activityFragmentContainer = R.layout.activity_fragment_container;
    public static final int activityModelList = R.layout.activity_model_list;
    public static final int activity_personalized_spatial_audio = R.layout.activity_personalized_spatial_audio;
    public static final int cardSettingsContent = R.layout.card_settings_content;
    public static final int connectStateButton = R.layout.connect_state_button;
    public static final int deviceCard = R.layout.device_card;
    public static final int device_card_view = R.layout.device_card_view;
    public static final int emptyCardItem = R.layout.empty_card_item;
    public static final int errorStateLayout = R.layout.error_state_layout;
    public static final int iconTextItem = R.layout.icon_text_item;
    public static final int item_device_selected = R.layout.item_device_selected;
    public static final int item_device_unselected = R.layout.item_device_unselected;
    /**
     * landscape and portrait are plain layout resources with those names; nothing here picks
     * between them by orientation.
     */
    public static final int landscape = R.layout.landscape;
    public static final int lockScreenSettingsLayout = R.layout.lock_screen_settings_layout;
    public static final int microCardContent = R.layout.micro_card_content;
    public static final int microCardEmpty = R.layout.micro_card_empty;
    public static final int packCardListHost = R.layout.pack_card_list_host;
    public static final int portrait = R.layout.portrait;
    public static final int quick_cards_layout = R.layout.quick_cards_layout;
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int widget_card_preview_unselected_list = R.layout.widget_card_preview_unselected_list;
}
