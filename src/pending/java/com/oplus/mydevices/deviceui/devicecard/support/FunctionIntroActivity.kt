package com.oplus.mydevices.deviceui.devicecard.support

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.core.ClickableText
import app.core.DisplayHelper
import app.core.FoldKeyboardIntroductionBinder
import app.core.IntentUtils
import app.core.KeyboardIntroductionBinder
import app.core.Logger2
import app.core.PenIntroductionBinder
import app.core.PhoneIntroductionBinder
import app.core.R
import app.core.SmartHomeIntroductionBinder
import app.core.TvIntroductionBinder
import app.core.ViewHelper
import app.core.bindCategoryIntro
import app.core.bindCategoryView
import app.core.bindIntro
import app.core.handleCPInsetsCondition
import app.core.launchActivity
import app.core.startActivitySafe
import com.coui.appcompat.scrollview.COUIScrollView
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import com.oplus.mydevices.deviceui.devicecard.support.introduction.bindCarIntroduction
import com.oplus.mydevices.deviceui.devicecard.support.introduction.bindHeadsetIntroduction
import com.oplus.mydevices.deviceui.devicecard.support.introduction.bindIPhoneIntroduction
import com.oplus.mydevices.deviceui.devicecard.support.introduction.bindWatchIntroduction
import com.oplus.mydevices.deviceui.devicecard.utils.CategoryCodeToName
import com.oplus.mydevices.deviceui.devicecard.view.CategoryIntroView
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode

/**
 * 功能介绍Activity
 */
class FunctionIntroActivity : BaseActivity() {
    private val categoryIntroView: CategoryIntroView by bindView(id = R.id.category_intro_view)
    private val toolbar: COUIToolbar by bindView(id = R.id.toolbar_container)
    private val appBarLayout: AppBarLayout by bindView(id = R.id.appBarLayout)
    private val scrollView: COUIScrollView by bindView(id = R.id.scrollView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_intro)
        ViewHelper.setScrollingEnabled(scrollView, true)
        Logger2.info(className, "onCreate")
        // Posted so it runs after layout, when the app bar's measured height is known. Read in
        // onCreate, it would still be 0.
        appBarLayout.post { adjustScrollPadding() }
        // A category name passed as -1 (missing) is derived from the category code instead.
        val categoryName = IntentUtils.getIntSafely(intent, "categoryName", -1)
        val categoryCode = IntentUtils.getIntSafely(intent, "categoryCode", -1)
        initToolbar(if (categoryName == -1) CategoryCodeToName.getCategoryName(categoryCode) else categoryName)
        applyWindowInsets()
        // Runs before the event below. For an unknown code, initContent calls finish(), but
        // onCreate keeps going, so the event still fires.
        initContent(categoryCode)
        DeviceMainPageEvent.entryFunctionIntro(SupportCategoryCode.from(categoryCode))
    }

    private fun initToolbar(titleRes: Int) {
        // Status bar height is added as top padding only while the status bar is visible.
        // Otherwise the layout's own padding stays.
        if (!DisplayHelper.isStatusBarHidden(resources.configuration)) {
            appBarLayout.setPadding(
                appBarLayout.paddingLeft,
                DisplayUtils.getStatusBarHeight(this),
                appBarLayout.paddingRight,
                appBarLayout.paddingBottom,
            )
        }
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(titleRes)
        }
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun applyWindowInsets() {
        toolbar.handleCPInsetsCondition()
        appBarLayout.handleCPInsetsCondition()
        window.decorView.handleCPInsetsCondition()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Insets are reapplied because a change delivered here does not rebuild the views.
        applyWindowInsets()
    }

    private fun initContent(categoryCode: Int) {
        when (SupportCategoryCode.from(categoryCode)) {
            // Headset and health intros both open the model list, passing the same category code
            // on.
            SupportCategoryCode.HEADSET -> bindHeadsetIntroduction(categoryIntroView) {
                launchActivity(
                    Intent(this, ModelListActivity::class.java)
                        .apply {
                            putExtra("categoryCode", categoryCode)
                        },
                )
            }
            SupportCategoryCode.FOLD_KEYBOARD -> FoldKeyboardIntroductionBinder.bind(categoryIntroView)
            SupportCategoryCode.PAD -> bindIntro(categoryIntroView)
            SupportCategoryCode.PHONE -> PhoneIntroductionBinder.bind(categoryIntroView)
            SupportCategoryCode.PC -> bindCategoryView(categoryIntroView)
            SupportCategoryCode.MAC -> bindCategoryIntro(categoryIntroView)
            SupportCategoryCode.SMARTHOME -> SmartHomeIntroductionBinder.bind(categoryIntroView)
            SupportCategoryCode.CAR -> bindCarIntroduction(categoryIntroView)
            SupportCategoryCode.IPHONE -> bindIPhoneIntroduction(
                categoryIntroView,
                {
                    // Drops rapid repeat taps so the target screen is not launched twice. The
                    // labeled return leaves only this click lambda.
                    if (ClickableText.isFastClick()) return@bindIPhoneIntroduction
                    val intent = Intent("com.usercenter.action.activity.CAPTURE")
                    startActivitySafe(intent)
                },
                {
                    if (ClickableText.isFastClick()) return@bindIPhoneIntroduction
                    val intent = Intent("com.oplus.linker.action.Bind_iPhone_Notice")
                        .putExtra("from", 3)
                    startActivitySafe(intent)
                },
            )
            SupportCategoryCode.KEYBOARD -> KeyboardIntroductionBinder.bind(categoryIntroView)
            // Tablets use a separate binder for the TV and pen intros.
            SupportCategoryCode.TV -> if (DevicePropUtils.isTabletDevice()) {
                TvIntroductionBinder.bindForTablet(categoryIntroView)
            } else {
                TvIntroductionBinder.bind(categoryIntroView)
            }
            SupportCategoryCode.HEALTH -> bindWatchIntroduction(categoryIntroView) {
                launchActivity(
                    Intent(this, ModelListActivity::class.java)
                        .apply {
                            putExtra("categoryCode", categoryCode)
                        },
                )
            }
            SupportCategoryCode.PEN -> {
                if (DevicePropUtils.isTabletDevice()) {
                    PenIntroductionBinder.bindForTablet(categoryIntroView)
                } else {
                    PenIntroductionBinder.bind(categoryIntroView)
                }
            }
            else -> {
                // An unknown category code closes the screen instead of showing an empty intro.
                Logger2.error(className, "initContent: unknown category code")
                finish()
            }
        }
    }

    /**
     * The top padding equals the app bar height so content starts below the bar. Turning off
     * clipToPadding lets it scroll up under the bar instead of being cut at the padding edge.
     */
    private fun adjustScrollPadding() {
        scrollView.setPadding(
            scrollView.paddingLeft,
            appBarLayout.measuredHeight,
            scrollView.paddingRight,
            scrollView.paddingBottom,
        )
        scrollView.clipToPadding = false
    }
}
