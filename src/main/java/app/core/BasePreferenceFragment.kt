package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.preference.PreferenceFragmentCompat
import com.coui.appcompat.toolbar.COUIToolbar

/**
 * Base of the app's preference pages: an app bar with the page's [toolbar] above the list.
 * Subclasses build their screen in onCreatePreferences after calling super, which adds nothing
 * itself, and name the page in [getTitle].
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    lateinit var toolbar: COUIToolbar
        private set

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    open fun getTitle(): String = activity?.title?.toString().orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = super.onCreateView(inflater, container, savedInstanceState)
        toolbar = COUIToolbar(inflater.context).apply { title = this@BasePreferenceFragment.getTitle() }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply { id = ViewIds.appBarLayout; addView(toolbar) })
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** Redraws the list after its preferences changed. */
    fun refreshDisplay() {
        listView?.adapter?.notifyDataSetChanged()
    }
}
