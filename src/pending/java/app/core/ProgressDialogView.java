/*
 * Builds and shows an AlertDialog with a custom progress layout. initDialog has to run first,
 * because setButtonTexts and showDialog do nothing while the dialog is null. The displayed message
 * joins the title, message, detail and footer texts inherited from ProgressDialogBase.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressDialogView extends ProgressDialogBase {

    public AlertDialog dialog;
    public AlertDialogBuilder progressDialog;

    public ProgressDialogView(Context context) {
        super(context);
    }

    @Override
    public void initDialog(int iconId) {
        // The dialog configuration wraps the context with secondaryResourceId, and ThemeHelper
        // applies its theme before either builder is created.
        DialogConfig sContext = new DialogConfig(context, ResourceIdsC.secondaryResourceId);
        ThemeHelper.getInstance().apply(sContext);
        // An iconId of 0 selects the builder constructor without an icon argument.
        if (iconId == 0) {
            progressDialog = new AlertDialogBuilder(sContext);
        } else {
            progressDialog = new AlertDialogBuilder(sContext, iconId);
        }
        dialog = progressDialog
                .setCustomView(DialogIds.progressLayout)
                .create();
        baseDialog = dialog;
    }

    @Override
    public void setButtonTexts(String negativeText, String positiveText) {
        if (dialog != null) {
            // Both buttons share the listener returned by getButtonListener().
            dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeText, getButtonListener());
            dialog.setButton(Dialog.BUTTON_POSITIVE, positiveText, getButtonListener());
        }
    }

    @Override
    public void showDialog() {
        if (dialog != null && progressDialog != null) {
            // The message is built twice from the current texts, once for the builder and once for
            // the dialog, so text changes made before this call take effect.
            progressDialog.setMessage(buildMessage());
            dialog.setMessage(buildMessage());
            dialog.show();
            // findViewById is done after show() because the dialog's content view exists only once
            // it has been shown. A null result is tolerated.
            TextView messageTextView = dialog.findViewById(android.R.id.message);
            if (messageTextView != null) {
                messageTextView.setFallbackLineSpacing(false);
            }
            progressDialog.applyDialogStyle();
        }
    }

    /**
     * Example: title "A", message "B", detail "C" and footer "D" give "A\nB\nC\n\nD". An empty or
     * null title drops the first line, while a null message, detail or footer is appended as the
     * text "null".
     */
    public final String buildMessage() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(titleText)) {
            builder.append(titleText).append("\n");
        }
        builder.append(messageText).append("\n")
                .append(detailText).append("\n").append("\n")
                .append(footerText);
        return builder.toString();
    }
}
