// Stand-in for the dialog builder of the system self-update (SAU) dialog SDK. The update service is
// part of the vendor OS and can't be had, so nothing is downloaded or installed: the dialog is a plain
// AlertDialog with the given title whose two buttons report to the listener as the download dialog's.
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

public final class UpdateDialogBuilder {
    private UpdateDialogBuilder() {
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
            return new AlertDialog.Builder(new ContextThemeWrapper(context, style))
                    .setTitle(title)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (listener != null) {
                            listener.onDownloadDialogNegative();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (listener != null) {
                            listener.onDownloadDialogPositive();
                        }
                    })
                    .create();
        }
    }
}
