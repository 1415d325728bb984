/*
 * Displays a feature introduction page for one device category passed in the launching intent.
 * onCreate sets the layout, sets the toolbar title, applies window insets, fills the shared
 * CategoryIntroView through the binder that matches the category code, and then logs an entry
 * statistics event. Headset and health get a callback that opens ModelListActivity for the same
 * category. iPhone gets two callbacks that fire implicit intents, and TV and pen pick a tablet
 * variant on tablets. An unrecognised code logs an error and finishes the activity, and the scroll
 * view's top padding is set after layout to the app bar's height.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.view.ViewCompat
import app.core.ClickableText
import app.core.DisplayHelper
import app.core.FoldKeyboardIntroductionBinder
import app.core.IntentHelper
import app.core.KeyboardIntroductionBinder
import app.core.Logger2
import app.core.PenIntroductionBinder
import app.core.PhoneIntroductionBinder
import app.core.R
import app.core.SmartHomeIntroductionBinder
import app.core.TvIntroductionBinder
import app.core.CategoryIntroKt.bindCategoryIntro
import app.core.DeviceCategoryHelper.bindCategoryView
import app.core.IntroBinderPrimary.bindIntro
import app.core.ComponentUtils
import app.core.WindowInsetsHelper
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
    /**
     * Looked up by id in the content view, so none of these is touched until setContentView has
     * run in onCreate.
     */
    private val categoryIntroView: CategoryIntroView by bindView(idRes = R.id.category_intro_view)
    private val toolbar: COUIToolbar by bindView(idRes = R.id.toolbar_container)
    private val appBarLayout: AppBarLayout by bindView(idRes = R.id.appBarLayout)
    private val scrollView: COUIScrollView by bindView(idRes = R.id.scrollView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_intro)
        ViewCompat.setNestedScrollingEnabled(scrollView, true)
        Logger2.info(className, "onCreate")
        // Posted so it runs after the first layout pass; before that, appBarLayout.measuredHeight
        // is still 0.
        appBarLayout.post { adjustScrollPadding() }
        // categoryName carries a string resource id. When that extra is absent (-1), the title
        // resource is derived from categoryCode instead.
        val categoryName = IntentHelper.getIntExtra(intent, "categoryName", -1)
        val categoryCode = IntentHelper.getIntExtra(intent, "categoryCode", -1)
        initToolbar(if (categoryName == -1) CategoryCodeToName.getNameResByCode(categoryCode) else categoryName)
        applyWindowInsets()
        initContent(categoryCode)
        // Still runs when initContent has just called finish for an unknown code, because finish
        // does not end onCreate early.
        DeviceMainPageEvent.entryFunctionIntro(SupportCategoryCode.from(categoryCode))
    }

    private fun initToolbar(titleRes: Int) {
        // When the status bar is visible, the app bar's top padding is replaced by the status bar
        // height so the toolbar sits below it. The other three paddings are kept as they are.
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
        // The navigation icon simply closes this activity.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun applyWindowInsets() {
        WindowInsetsHelper.applyInsets(toolbar)
        WindowInsetsHelper.applyInsets(appBarLayout)
        WindowInsetsHelper.applyInsets(window.decorView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Insets are applied again because a configuration change this activity handles itself
        // does not recreate it, so onCreate does not run again.
        applyWindowInsets()
    }

    private fun initContent(categoryCode: Int) {
        // Any value not matched below, including whatever from returns for an unlisted code, falls
        // through to the else branch.
        when (SupportCategoryCode.from(categoryCode)) {
            SupportCategoryCode.HEADSET -> bindHeadsetIntroduction(categoryIntroView) {
                // Opens the model list with the same categoryCode extra this page received; the
                // health branch below does the same.
                ComponentUtils.startActivityAdaptive(
                    this,
                    Intent(this, ModelListActivity::class.java)
                        .apply {
                            putExtra("categoryCode", categoryCode)
                        },
                    false,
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
                    // The lambda returns early when isFastClick reports a rapid repeat tap, so one
                    // burst of taps starts at most one screen.
                    if (ClickableText.isFastClick()) return@bindIPhoneIntroduction
                    val intent = Intent("com.usercenter.action.activity.CAPTURE")
                    // Implicit action that is resolved outside this class and started through
                    // startActivitySafe rather than startActivity.
                    ComponentUtils.startActivitySafe(this, intent)
                },
                {
                    if (ClickableText.isFastClick()) return@bindIPhoneIntroduction
                    val intent = Intent("com.oplus.linker.action.Bind_iPhone_Notice")
                        .putExtra("from", 3)
                    ComponentUtils.startActivitySafe(this, intent)
                },
            )
            SupportCategoryCode.KEYBOARD -> KeyboardIntroductionBinder.bind(categoryIntroView)
            // Tablets get a separate TV binding; the pen branch below makes the same split.
            SupportCategoryCode.TV -> if (DevicePropUtils.isTabletDevice()) {
                TvIntroductionBinder.bindForTablet(categoryIntroView)
            } else {
                TvIntroductionBinder.bind(categoryIntroView)
            }
            SupportCategoryCode.HEALTH -> bindWatchIntroduction(categoryIntroView) {
                ComponentUtils.startActivityAdaptive(
                    this,
                    Intent(this, ModelListActivity::class.java)
                        .apply {
                            putExtra("categoryCode", categoryCode)
                        },
                    false,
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
                // Finishing avoids leaving an empty introduction view for a code that has no
                // binder.
                Logger2.error(className, "initContent: unknown category code")
                finish()
            }
        }
    }

    private fun adjustScrollPadding() {
        // The top padding equals the app bar's measured height so the first content starts just
        // below the bar; for example, a 200 px bar gives 200 px of top padding.
        scrollView.setPadding(
            scrollView.paddingLeft,
            appBarLayout.measuredHeight,
            scrollView.paddingRight,
            scrollView.paddingBottom,
        )
        // Lets content scroll up into the padded area behind the app bar instead of being clipped
        // at the padding edge.
        scrollView.clipToPadding = false
    }
}
