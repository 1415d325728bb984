// Stand-in for the listener of the system self-update (SAU) dialog SDK: the caller hears which
// button of the download dialog or of the install dialog was pressed.
package app.core;

public interface UpdateDialogListener {
    void onDownloadDialogNegative();

    void onDownloadDialogPositive();

    void onInstallDialogNegative();

    void onInstallDialogPositive();
}
