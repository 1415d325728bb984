/*
 * The fragment observes the view model's category list for the lifetime of its view and asks the
 * view model to load once the view exists. Each list it receives replaces the whole preference
 * screen with freshly built rows, so nothing from an earlier list remains.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.BasePreferenceFragment
import com.coui.appcompat.preference.COUIPreference
import com.oplus.mydevices.deviceui.devicecard.viewmodel.SupportCategoryViewModel
import com.oplus.mydevices.domain.entities.config.SupportDeviceCategory
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The supported-devices page: one row per device category that the app supports (name, brief
 * introduction, icon), read by SupportCategoryViewModel; a row opens the category's intro.
 */
class SupportCategoryFragment : BasePreferenceFragment() {

    /**
     * Obtained through Koin's viewModel delegate, so the same instance survives configuration
     * changes of this fragment.
     */
    private val viewModel: SupportCategoryViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before loadCategories, so no emission from that load is missed. Elements that
        // are not SupportDeviceCategory are dropped.
        viewModel.categoriesLiveData.observe(viewLifecycleOwner) { categories ->
            showCategories(categories.filterIsInstance<SupportDeviceCategory>())
        }
        viewModel.loadCategories(requireContext())
    }

    private fun showCategories(categories: List<SupportDeviceCategory>) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        categories.forEach { category ->
            screen.addPreference(COUIPreference(context).apply {
                // The enum name of the category code serves as the preference key.
                key = category.categoryCode.name
                setTitle(category.name)
                setSummary(category.briefIntroduction)
                setIcon(category.icon)
                setOnPreferenceClickListener {
                    // The intro page receives the category's display name and its code.
                    startActivity(
                        Intent(context, FunctionIntroActivity::class.java)
                            .putExtra("categoryName", category.name)
                            .putExtra("categoryCode", category.categoryCode.code)
                    )
                    // Returning true marks the click as handled.
                    true
                }
            })
        }
        preferenceScreen = screen
    }
}
