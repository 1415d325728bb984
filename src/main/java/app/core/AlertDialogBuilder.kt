package app.core

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * The app's alert dialog builder. Every setter returns this builder, so a chain can be kept as an
 * AlertDialogBuilder; the title and a custom content layout can be given as resources.
 */
open class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context) {

    /** A builder whose dialog shows the icon [iconId]. */
    constructor(context: Context, @DrawableRes iconId: Int) : this(context) {
        setIcon(iconId)
    }

    fun setDialogTitle(@StringRes titleId: Int): AlertDialogBuilder = setTitle(titleId)

    fun setTitleRes(@StringRes titleId: Int): AlertDialogBuilder = setTitle(titleId)

    fun setCustomView(@LayoutRes layoutId: Int): AlertDialogBuilder = setView(layoutId)

    override fun setTitle(titleId: Int): AlertDialogBuilder = apply { super.setTitle(titleId) }

    override fun setTitle(title: CharSequence?): AlertDialogBuilder = apply { super.setTitle(title) }

    override fun setMessage(messageId: Int): AlertDialogBuilder = apply { super.setMessage(messageId) }

    override fun setMessage(message: CharSequence?): AlertDialogBuilder = apply { super.setMessage(message) }

    override fun setView(layoutResId: Int): AlertDialogBuilder = apply { super.setView(layoutResId) }

    override fun setView(view: View?): AlertDialogBuilder = apply { super.setView(view) }

    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setPositiveButton(textId, listener) }

    override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setPositiveButton(text, listener) }

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setNegativeButton(textId, listener) }

    override fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setNegativeButton(text, listener) }

    override fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setNeutralButton(textId, listener) }

    override fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): AlertDialogBuilder =
        apply { super.setNeutralButton(text, listener) }

    /** The dialog that [create] made last, until [release]. */
    var dialog: AlertDialog? = null
        private set

    override fun create(): AlertDialog = super.create().also { dialog = it }

    /** Called right after the created dialog is shown; it needs nothing more here. */
    fun afterShow() = Unit

    /** Called when the owner drops this builder: the builder lets go of its dialog. */
    fun release() {
        dialog = null
    }
}
