/*
 * Collects layout identifiers as public static int fields. mainLayout is a fixed integer literal,
 * and each of the other seventeen fields reads an entry of the generated R.layout class when the
 * class initializes.
 */
package app.core;

public abstract class LayoutIds {
    /**
     * As a bare literal, this value is not checked against R at build time and does not change
     * when layout ids are regenerated.
     */
    public static int mainLayout = 2130970017;
    /**
     * Referencing R.layout by name means a missing layout fails the build rather than yielding a
     * wrong id.
     */
    public static int VIEW_BLUETOOTH_HORIZONTAL_CARD = R.layout.view_bluetooth_horizontal_card;
    public static int activity_apple_airpods_setting = R.layout.activity_apple_airpods_setting;
    public static int activity_bluetooth_detail = R.layout.activity_bluetooth_detail;
    public static int airpods_dialog_content = R.layout.airpods_dialog_content;
    public static int airpods_dialog_content_land = R.layout.airpods_dialog_content_land;
    public static int blueToothCardView = R.layout.blue_tooth_card_view;
    public static int bluetooth_card_preference = R.layout.bluetooth_card_preference;
    public static int bluetooth_connect_state_preference = R.layout.bluetooth_connect_state_preference;
    public static int bluetooth_horizontal_card_preference = R.layout.bluetooth_horizontal_card_preference;
    public static int capsuleWindow = R.layout.capsule_window;
    public static int deviceCard = R.layout.device_card;
    public static int fragmentDeviceSingleCardPreviewContent = R.layout.fragment_device_single_card_preview_content;
    public static int fragmentPackCardPreviewContent = R.layout.fragment_pack_card_preview_content;
    public static int header = R.layout.header;
    public static int item_device = R.layout.item_device;
    public static int item_mac_device = R.layout.item_mac_device;
    public static int smart_engine_card_content = R.layout.smart_engine_card_content;
}
