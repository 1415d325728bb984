/*
 * Gathers string identifiers as public static int fields in three groups: two literals at the top,
 * 29 that read entries of R.string, and eleven more literals under letter names at the end.
 */
package app.core;

public abstract class StringIds {
    /**
     * Bare literals are not checked against R at build time and do not change when string ids are
     * regenerated.
     */
    public static int titleStringId = 2131820620;
    public static int messageStringId = 2131820820;
    /**
     * From here to bluetooth_off_message, each value references R.string by name, so a removed
     * string breaks the build rather than pointing at the wrong text.
     */
    public static int bluetooth_off_title = R.string.bluetooth_off_title;
    public static int turn_on = R.string.turn_on;
    public static int cancel = R.string.cancel;
    public static int feature_not_supported = R.string.feature_not_supported;
    public static int feature_not_supported_on_model = R.string.feature_not_supported_on_model;
    public static int airpods_model_repaired = R.string.airpods_model_repaired;
    public static int airpods_settings = R.string.airpods_settings;
    public static int audition_idle = R.string.audition_idle;
    public static int audition_playing = R.string.audition_playing;
    public static int connect = R.string.connect;
    public static int connected_action = R.string.connected_action;
    public static int connected_title = R.string.connected_title;
    public static int connecting_title = R.string.connecting_title;
    public static int coui_transfer_connected_airpods = R.string.coui_transfer_connected_airpods;
    public static int disconnected_action = R.string.disconnected_action;
    public static int disconnected_hint = R.string.disconnected_hint;
    public static int disconnected_title = R.string.disconnected_title;
    public static int done = R.string.done;
    public static int error_airpods_connectfailed = R.string.error_airpods_connectfailed;
    public static int loading = R.string.loading;
    public static int not_your_device = R.string.not_your_device;
    public static int not_your_device_model = R.string.not_your_device_model;
    public static int oplus_connecting = R.string.oplus_connecting;
    public static int oplus_try_again = R.string.oplus_try_again;
    public static int personalized_spatial_audio_title = R.string.personalized_spatial_audio_title;
    public static int press_case_button = R.string.press_case_button;
    public static int airpods_model = R.string.airpods_model;
    public static int seui_pair_via_app = R.string.seui_pair_via_app;
    public static int bluetooth_off_message = R.string.bluetooth_off_message;
    /**
     * Like the first two fields, these eleven are literals with no build-time tie to an existing
     * string resource.
     */
    public static int STRING_A = 2131820733;
    public static int STRING_B = 2131820735;
    public static int STRING_C = 2131820736;
    public static int STRING_D = 2131820737;
    public static int STRING_E = 2131820739;
    public static int STRING_F = 2131820740;
    public static int STRING_G = 2131820742;
    public static int STRING_H = 2131820773;
    public static int STRING_I = 2131821398;
    public static int STRING_J = 2131821402;
    public static int STRING_K = 2131821403;
}
