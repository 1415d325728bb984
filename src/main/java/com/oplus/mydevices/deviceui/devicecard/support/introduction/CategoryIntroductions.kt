package com.oplus.mydevices.deviceui.devicecard.support.introduction

import app.core.R
import app.core.StringRes
import app.core.addClickableButton
import app.core.addSubTextSection
import app.core.addText
import app.core.addTextRes
import app.core.getStringRes
import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView

/*
 * The intro pages of FunctionIntroActivity's headset, watch, car and iPhone categories, written from
 * the activity's calls: the category's name, the texts that the add-device panel holds for that
 * kind of device, and a button for each action the activity hands in.
 */

fun bindHeadsetIntroduction(view: CategoryIntroView, onModelsClick: () -> Unit) {
    view.addSubTextSection(view.getStringRes(StringRes.categoryHeadset))
    view.addText(view.context.getString(R.string.headset_search_bluetooth, view.getStringRes(R.string.headset_with_kind_global)))
    view.addTextRes(R.string.headset_search_bluetooth_headset)
    view.addText(view.context.getString(R.string.headset_switched_over_headset, view.getStringRes(R.string.bluetooth)))
    view.addClickableButton(StringRes.modelListTitle, onModelsClick)
}

fun bindWatchIntroduction(view: CategoryIntroView, onModelsClick: () -> Unit) {
    val osName = view.getStringRes(R.string.watch_health_board_os_name)
    view.addSubTextSection(view.getStringRes(StringRes.categoryHealth))
    view.addText(view.context.getString(R.string.watch_health_board_content, osName))
    view.addClickableButton(StringRes.modelListTitle, onModelsClick)
}

fun bindCarIntroduction(view: CategoryIntroView) {
    view.addSubTextSection(view.getStringRes(StringRes.categoryCar))
}

fun bindIPhoneIntroduction(view: CategoryIntroView, onScanClick: () -> Unit, onNoticeClick: () -> Unit) {
    view.addSubTextSection(view.getStringRes(StringRes.categoryIphone))
    view.addClickableButton(R.string.intro_iphone_scan, onScanClick)
    view.addClickableButton(R.string.intro_iphone_notice, onNoticeClick)
}
