// Stand-in for the text resources of the system self-update (SAU) dialog SDK: the dialog's title,
// here the application's name.
package app.core;

public abstract class UpdateDialogTexts {
    public static final int title = R.string.app_name;
}
