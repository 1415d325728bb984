/*
 * Shows a bottom-sheet panel where a quick card is chosen and its binding saved.
 * QuickCardSettingsFragment builds a toolbar with cancel and save items and embeds
 * ContentFragment. ContentFragment tests the widget code's host id to pick a lock-screen or
 * regular layout, then places QuickJumpablePreferenceFragment and QuickCardsFragment into the
 * matching containers. The selected card lives in a view model obtained from
 * QuickCardSettingsActivity: its LiveData enables the save item, and saving writes the binding,
 * closes the sheet and reports the widget code. Each time the panel shows, it is tinted and
 * expanded, and a card click event is reported.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import app.core.ColorIds
import app.core.ColorUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import app.core.LayoutIds5
import app.core.MenuIds
import app.core.Logger2
import app.core.WidgetConstants
import app.core.StringRes
import app.core.ThemeHelper
import app.core.ViewIds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.coui.appcompat.panel.COUIBottomSheetBehavior
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import kotlin.math.min

class QuickCardSettingsFragment : COUIPanelFragment() {

    /**
     * Set in onActivityCreated and again in uploadQuickCardSettingsEvent; stays null when the host
     * activity is not a QuickCardSettingsActivity, so the safe calls on it then do nothing.
     */
    private var mViewModel: QuickCardSettingsViewModel? = null

    /**
     * Closes the whole sheet through the parent dialog fragment; if the panel is not hosted in a
     * COUIBottomSheetDialogFragment, nothing happens.
     */
    private fun dismissPanel() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    private fun initContentView() {
        // Uses replace, so running initView again still leaves only one ContentFragment in
        // contentResId.
        childFragmentManager.beginTransaction().replace(contentResId, ContentFragment()).commit()
    }

    private fun initToolbar() {
        getToolbar().apply {
            title = context.resources.getString(StringRes.quickCardSettingsTitle)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuIds.quickCardSettingsMenu)
            // Returning true marks the menu click as consumed.
            menu.findItem(ViewIds.menuCancel).setOnMenuItemClickListener {
                dismissPanel()
                true
            }
            menu.findItem(ViewIds.menuSave).setOnMenuItemClickListener {
                // With no card selected, save only logs and keeps the panel open; the observer in
                // onActivityCreated also disables the item in that state.
                val selectedCard = mViewModel?.selectedCard?.value
                if (selectedCard == null) {
                    Logger2.logger.logInfo(TAG, "current card not select.")
                    return@setOnMenuItemClickListener true
                }
                // The binding is saved before the sheet is dismissed, and the widget code is
                // reported last.
                saveBinding()
                dismissPanel()
                mViewModel?.reportWidgetCode()
                true
            }
            // Stores the configured toolbar in the panel's toolbar property.
            toolbar = this
        }
    }

    private fun saveBinding() {
        // Reads the selection again from the activity's view model rather than from mViewModel.
        val settingsActivity = activity as QuickCardSettingsActivity
        val viewModel = settingsActivity.getViewModel()
        val selectedCard = viewModel.selectedCard.value
        if (selectedCard != null) {
            viewModel.saveCardBind(selectedCard)
        } else {
            Logger2.logger.logInfo(TAG, "current cards is null")
        }
    }

    /**
     * Maps the widget code's card type to a CardSpec. For example, a type equal to code100773
     * gives LITE_CARD, while any unlisted or null type gives SMALL.
     */
    private fun uploadQuickCardSettingsEvent() {
        mViewModel = (activity as? QuickCardSettingsActivity)?.getViewModel()
        val cardType = (activity as? QuickCardSettingsActivity)?.getWidgetCode()?.getCardType()
        val cardSpec = when (cardType) {
            WidgetConstants.instance.code1007732 -> CardSpec.MINI_DESK_CARD
            WidgetConstants.instance.code100773 -> CardSpec.LITE_CARD
            WidgetConstants.instance.code100774 -> CardSpec.MICRO_CARD
            else -> CardSpec.SMALL
        }

        // A host id matching lockScreenHostId is treated as the lock screen. Unrecognised ids fall
        // back to LAUNCHER.
        val cardHosts = when ((activity as? QuickCardSettingsActivity)?.getWidgetCode()?.getHostId()) {
            WidgetConstants.instance.lockScreenHostId -> CardHost.LOCK_SCREEN
            WidgetConstants.instance.launcherHostId -> CardHost.LAUNCHER
            WidgetConstants.instance.assistantHostId -> CardHost.ASSISTANT
            else -> CardHost.LAUNCHER
        }
        // 上报点击卡片事件
        RemoteCardEvent.cardsClicked(cardSpec, cardHosts, listOfNotNull(mViewModel?.selectedCard?.value), "2")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger2.logger.logInfo(TAG, "onActivityCreated.")
        mViewModel = (activity as? QuickCardSettingsActivity)?.getViewModel()
        // The observer is tied to viewLifecycleOwner and enables save only while selectedCard
        // holds a non-null card.
        mViewModel?.selectedCard?.observe(viewLifecycleOwner) {
            getToolbar().menu.findItem(ViewIds.menuSave).isEnabled = it != null
        }
    }

    override fun initView(root: View) {
        super.initView(root)
        Logger2.logger.logInfo(TAG, "initView.")
        initToolbar()
        initContentView()
    }

    /**
     * Runs on every show, so the tint, the forced STATE_EXPANDED and the click event are repeated
     * each time the panel appears.
     */
    override fun onShow(isFull: Boolean?) {
        super.onShow(isFull)
        Logger2.logger.logInfo(TAG, "onShow.")
        ((parentFragment as? COUIBottomSheetDialogFragment)?.dialog as? COUIBottomSheetDialog)?.let { dialog ->
            dialog.setPanelBackgroundTintColor(ColorUtils.getColor(context, ColorIds.panelBackground))
            (dialog.behavior as? COUIBottomSheetBehavior<*>)?.setPanelState(
                COUIBottomSheetBehavior.STATE_EXPANDED
            )
        }
        uploadQuickCardSettingsEvent()
    }

    class ContentFragment : Fragment() {

        /**
         * A lock-screen host id gets lockScreenSettingsLayout, and every other host id, including
         * a null widget code, gets settingsLayout.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val widgetCode = (activity as? QuickCardSettingsActivity)?.getWidgetCode()
            if (widgetCode != null && widgetCode.getHostId() == WidgetConstants.instance.lockScreenHostId) {
                return inflater.inflate(LayoutIds5.lockScreenSettingsLayout, container, false).apply {
                    val defHeight = (activity as? QuickCardSettingsActivity)?.getDialogDefaultHeight()
                    // The cards container is resized only when the activity reports a positive
                    // default height; otherwise the layout stays as inflated.
                    if (defHeight!! > 0) {
                        val container = findViewById<View>(ViewIds.cardsContainerLockScreen)
                        // matchConstraintMinHeight exists only on ConstraintLayout params, so
                        // other parent types are left untouched.
                        if (container.layoutParams is ConstraintLayout.LayoutParams) {
                            val layoutParams = container.layoutParams as ConstraintLayout.LayoutParams
                            val maxHeight =
                                COUIPanelMultiWindowUtils.getPanelMaxHeight(requireActivity(), null)
                            // The default height is capped at the panel's maximum height, and
                            // largeCardWidth, converted by DisplayUtils.dpToPx, is subtracted from
                            // it. Example: default 1200 px, max 1000 px and 100 dp at density 3
                            // give a minimum height of 1000 − 300 = 700 px.
                            val defaultHeight = min(
                                (activity as? QuickCardSettingsActivity)?.getDialogDefaultHeight()!!,
                                maxHeight
                            )
                            layoutParams.matchConstraintMinHeight =
                                defaultHeight - DisplayUtils.dpToPx(
                                    WidgetConstants.instance.largeCardWidth,
                                    requireActivity()
                                )
                            // Reassigning layoutParams makes the view apply the new minimum
                            // height.
                            container.layoutParams = layoutParams
                        }
                    }
                }
            }
            return inflater.inflate(LayoutIds5.settingsLayout, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The jumpable fragment is added before the cards fragment, and the theme is applied
            // to the activity after both.
            addQuickJumpableFragment()
            addQuickCardsFragment()
            ThemeHelper.getInstance().applyToActivity(activity)
        }

        fun addQuickCardsFragment() {
            val fragment = QuickCardsFragment()
            val widgetCode = (activity as? QuickCardSettingsActivity)?.getWidgetCode()
            // Repeats the host-id test from onCreateView so the fragment goes into a container of
            // whichever layout was inflated.
            val fmContentId = if (widgetCode != null && widgetCode.getHostId() == WidgetConstants.instance.lockScreenHostId) {
                ViewIds.cardsContainerLockScreen
            } else {
                ViewIds.cardsContainer
            }
            childFragmentManager.beginTransaction().replace(fmContentId, fragment)
                .commit()
        }

        fun addQuickJumpableFragment() {
            val fragment = QuickJumpablePreferenceFragment()
            val widgetCode = (activity as? QuickCardSettingsActivity)?.getWidgetCode()
            // Uses the same lock-screen test as addQuickCardsFragment so both child fragments land
            // in containers of the same layout.
            val fmContentId = if (widgetCode != null && widgetCode.getHostId() == WidgetConstants.instance.lockScreenHostId) {
                ViewIds.jumpableContainerLockScreen
            } else {
                ViewIds.jumpableContainer
            }
            childFragmentManager.beginTransaction().replace(fmContentId, fragment)
                .commit()
        }
    }

    companion object {
        private const val TAG = "QuickCardSettingsFragment"
    }
}
