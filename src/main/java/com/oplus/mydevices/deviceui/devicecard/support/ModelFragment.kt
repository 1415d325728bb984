/*
 * Shows the model names for one brand code, taken from the fragment's arguments, as a flat
 * preference list. The list view is restyled when the view is built. The preference category is
 * refilled from the activity-scoped ModelListViewModel each time its model list LiveData emits, so
 * these pages stay in step with the tabs that the hosting activity builds from that same data.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import app.core.BasePreferenceFragment
import app.core.Logger2
import app.core.StringRes
import app.core.StringResources
import app.core.ViewIds
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.oplus.mydevices.deviceui.devicecard.viewmodel.ModelListViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ModelFragment : BasePreferenceFragment() {

    /**
     * Scoped to the hosting activity, so this is the same view model instance that loads the list
     * and drives the pager tabs.
     */
    private val viewModel: ModelListViewModel by activityViewModel()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val container: ViewGroup = view as ViewGroup
        // The base layout brings its own app bar view. It is removed so that only the list shows
        // inside the pager page.
        container.removeView(view.findViewById(ViewIds.appBarLayout))
        Logger2.logger.infoWithTag(TAG, "onCreateView")
        listView.apply {
            clipToPadding = true
            setBackgroundColor(Color.TRANSPARENT)
        }
        if (listView is COUIRecyclerView) {
            (listView as COUIRecyclerView).setDispatchEventWhileScrolling(true)
        }
        Logger2.logger.infoWithTag(TAG, "onCreateView")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.logger.infoWithTag(TAG, "onViewCreated")
        listView.run {
            this.isVerticalScrollBarEnabled = false
            // With no item animator, clearing and refilling the category on each emission does not
            // animate.
            itemAnimator = null
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(StringResources.actionText)
        val category: COUIPreferenceCategory? = findPreference("model_list")
        // A missing key gives -1. Only missing arguments give null, and then nothing is observed
        // and the category keeps only what the resource defined.
        val brandCode = arguments?.getInt("brandCode", -1)
        // The names are read again for each list the activity's view model posts (the cached one,
        // then the server's), so a page kept across both shows the server's names.
        if (brandCode != null) viewModel.modelListLiveData.observe(this) {
            // Cleared first so that a later emission replaces the rows instead of appending
            // duplicates.
            category?.removeAll()
            val models = viewModel.getModelNames(brandCode)
            models.forEach { model ->
                val preference = COUIPreference(context).apply {
                    title = model
                    // One particular model gets an extra summary line
                    if (model == context.getString(StringRes.specialModelName)) {
                        summary = context.getString(StringRes.specialModelSummary)
                    }
                    isIconSpaceReserved = false
                }
                category?.addPreference(preference)
            }
        }
    }

    companion object {
        private const val TAG = "ModelFragment"
    }
}
