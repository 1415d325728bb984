package app.core;

/**
 * Preference screens of the hidden-cards editor: one category that holds a switch per device.
 */
public final class Xmls {
    public static final int hidden_cards_edit_preferences = R.xml.hidden_cards_edit_preferences;

    private Xmls() {
    }
}
