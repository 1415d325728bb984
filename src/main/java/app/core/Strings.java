package app.core;

/**
 * Strings of the home screen: the toast after hiding a card and the subtitle while cards are
 * being moved, and the title of the hidden-cards editor.
 */
public final class Strings {
    public static final int cardHidden = R.string.card_hidden;
    public static final int editModeSubtitle = R.string.edit_mode_subtitle;
    public static final int hidden_cards_edit_title = R.string.hidden_cards_edit_title;

    private Strings() {
    }
}
