package app.core;

/**
 * Menu resource ids, each joined to its resource in R.
 */
public abstract class MenuIds {
    public static final int cardSettings = R.menu.card_settings;
    public static final int deviceCardHome = R.menu.device_card_home;
    public static final int packCardListPanel = R.menu.pack_card_list_panel;
    public static final int quickCardSettingsMenu = R.menu.quick_card_settings_menu;
}
