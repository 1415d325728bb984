// Stand-in for the dialog builder of the system self-update (SAU) dialog SDK. The update service is
// part of the vendor OS and can't be had, so nothing is downloaded or installed: the dialog is a plain
// AlertDialog with the given title whose two buttons report to the listener as the download dialog's.
// As the SDK, it shows only while the update service has an update for the app; this stand-in's
// service has none unless a test's own call to setUpdateAvailable reports one.
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

public final class UpdateDialogBuilder {
    private static volatile boolean updateAvailable;

    private UpdateDialogBuilder() {
    }

    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    /** Shows only while the update service reports an update. */
    private static final class UpdateDialog extends AlertDialog {
        UpdateDialog(Context context) {
            super(context, 0);
        }

        @Override
        public void show() {
            if (updateAvailable) {
                super.show();
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private final int style;
        private int title;
        private UpdateDialogListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setListener(UpdateDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            AlertDialog dialog = new UpdateDialog(new ContextThemeWrapper(context, style));
            dialog.setTitle(title);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getText(android.R.string.cancel),
                    (d, which) -> {
                        if (listener != null) {
                            listener.onDownloadDialogNegative();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getText(android.R.string.ok),
                    (d, which) -> {
                        if (listener != null) {
                            listener.onDownloadDialogPositive();
                        }
                    });
            return dialog;
        }
    }
}
