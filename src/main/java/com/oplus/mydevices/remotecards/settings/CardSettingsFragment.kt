/*
 * Fills the settings bottom sheet with a toolbar and a content page; the page holds a preference
 * fragment and a card list in separate containers. initView builds the toolbar and content, then
 * onActivityCreated takes the view model from CardSettingsActivity and watches the card info. Save
 * is enabled only while that info is in the SUCCESS state. Pressing it with no selected device
 * does nothing; otherwise it saves the binding and dismisses the parent sheet. Close only
 * dismisses, and onShow tints the panel background each time the sheet appears.
 */
package com.oplus.mydevices.remotecards.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.ColorIds
import app.core.ColorUtils
import app.core.LayoutIds5
import app.core.Logger2
import app.core.MenuIds
import app.core.StringRes
import app.core.ThemeHelper
import app.core.ViewIds
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.uidata.UiState

/**
 * Card settings panel fragment.
 * Contains a toolbar and the card content page.
 */
class CardSettingsFragment : COUIPanelFragment() {
    /**
     * Null until onActivityCreated, and it stays null if the host is not CardSettingsActivity. In
     * that case the save handler treats the card as not selected.
     */
    private var viewModel: CardSettingsViewModel? = null

    override fun initView(view: View) {
        super.initView(view)
        Logger2.logger.info(TAG, "initView.")

        this.initToolbar()
        this.initContentView()
    }

    /**
     * 添加默认展示页面[ContentFragment], 包含卡片列表和设置项
     */
    private fun initContentView() {
        val contentFragment = ContentFragment()
        // replace keeps a single ContentFragment in the content slot even if initView runs more
        // than once.
        childFragmentManager.beginTransaction().replace(contentResId, contentFragment).commit()
    }

    private fun initToolbar() {
        // 顶部导航
        toolbar.apply {
            title = context.resources.getString(StringRes.cardSettingsTitle)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuIds.cardSettings)
            menu.findItem(ViewIds.actionClose).setOnMenuItemClickListener {
                dismissPanel()
                true
            }

            // 没有选中卡片时不保存, 也不关闭窗口.
            menu.findItem(ViewIds.actionSave).setOnMenuItemClickListener {
                val currentCards = viewModel?.selectedDevice?.value
                if (currentCards == null) {
                    Logger2.logger.info(TAG, "current card not select.")
                } else {
                    // The binding is requested before the panel closes. Closing a SettingsPanel
                    // parent also finishes the activity.
                    saveBinding()
                    dismissPanel()
                }
                true
            }
        }.also {
            toolbar = it
        }
    }

    /**
     * 执行绑定选中的卡片
     */
    private fun saveBinding() {
        val viewModel = (activity as CardSettingsActivity).viewModel
        val value = viewModel.selectedDevice.value
        // With no selected device nothing is saved; the case is only logged.
        if (value != null) {
            viewModel.saveCardBind(value)
        } else {
            Logger2.logger.info(TAG, "current cards is null")
        }
    }

    /**
     * The safe cast makes this a no-op when the parent is not a bottom-sheet dialog fragment.
     */
    private fun dismissPanel() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    /**
     * 默认展示页面, 包含卡片列表和设置项
     */
    class ContentFragment : Fragment() {
        /**
         * Each child goes into its own container from the content layout. replace keeps a
         * recreated view from stacking duplicate children.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            addPreferenceFragment()
            addCardsFragment()

            ThemeHelper.getInstance().register(requireActivity())
        }

        private fun addCardsFragment() {
            val cardsFragment = CardsFragment()
            childFragmentManager.beginTransaction()
                .replace(ViewIds.cardsContainer, cardsFragment).commit()
        }

        private fun addPreferenceFragment() {
            val fragment = JumpablePreferenceFragment()
            childFragmentManager.beginTransaction()
                .replace(ViewIds.preferenceContainer, fragment).commit()
        }

        /**
         * Inflated without attaching; the layout must provide preferenceContainer and
         * cardsContainer for the transactions above.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
                = inflater.inflate(LayoutIds5.cardSettingsContent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger2.logger.info(TAG, "onActivityCreated.")

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. A
        // null cardInfo or any state other than SUCCESS, such as a load still running, leaves Save
        // disabled.
        this.viewModel = (activity as? CardSettingsActivity)?.viewModel
        this.viewModel?.cardInfoLiveData?.observe(viewLifecycleOwner) { cardInfo: CardInfo? ->
            // 同步页面相关状态
            toolbar.menu.findItem(ViewIds.actionSave).isEnabled =
                cardInfo?.state == UiState.SUCCESS
        }
    }

    /**
     * The tint is applied on every show, but only when the parent's dialog is a
     * COUIBottomSheetDialog.
     */
    override fun onShow(lowInventory: Boolean?) {
        super.onShow(lowInventory)
        Logger2.logger.info(TAG, "onShow.")

        val fragment = parentFragment as? COUIBottomSheetDialogFragment
        (fragment?.dialog as? COUIBottomSheetDialog)
            ?.setPanelBackgroundTintColor(ColorUtils.getColor(context, ColorIds.panelBackground))
    }

    companion object {
        private const val TAG = "CardSettingsFragment"
    }
}
