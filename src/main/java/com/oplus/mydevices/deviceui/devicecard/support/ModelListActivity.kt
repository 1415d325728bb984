/*
 * Hosts a pager with one page per brand code for the category code passed in the intent. onCreate
 * builds the toolbar, pager and insets, then has the view model load the list. Each list it posts
 * replaces brandCodes, which the adapter, the tab mediator and setBrandCodes all read. Codes -4 to
 * -1 get an AbnormalStateFragment page, and any other code gets a ModelFragment that reads its
 * names from the same view model. Tabs and swiping appear only when there is more than one page.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import app.core.IntentHelper
import app.core.LayoutIds5
import app.core.StringRes
import app.core.ViewIds
import app.core.DisplayHelper
import app.core.WindowInsetsHelper
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.tablayout.COUITabLayoutMediator
import com.coui.appcompat.toolbar.COUIToolbar
import com.coui.appcompat.viewpager.COUIViewPager2
import com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import com.oplus.mydevices.deviceui.devicecard.viewmodel.ModelListViewModel
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModelListActivity : BaseActivity() {

    private lateinit var tabLayoutMediator: COUITabLayoutMediator

    private val viewPager: COUIViewPager2 by bindView(ViewIds.viewPager)
    private val tabLayout: COUITabLayout by bindView(ViewIds.tabLayout)

    private val appBarLayout: AppBarLayout by bindView(ViewIds.appBarLayout)

    private val toolbar: COUIToolbar by bindView(ViewIds.toolbar)

    private val viewModel: ModelListViewModel by viewModel()

    /**
     * Holds the current page order, and the adapter, tab titles and item IDs all index into it. It
     * is changed only through setBrandCodes, which also notifies the adapter.
     */
    private val brandCodes = mutableListOf<Int>()

    private val fragmentAdapter by lazy {
        object : COUIFragmentStateAdapter(this) {

            override fun getItemCount(): Int {
                return brandCodes.size
            }

            /**
             * The brand code is the stable item ID. After a new list is posted, pages whose code
             * is still present keep their fragment, and containsItem lets the rest be dropped.
             * Each code must therefore appear at most once in the list.
             */
            override fun getItemId(position: Int): Long {
                return brandCodes[position].toLong()
            }

            override fun containsItem(itemId: Long): Boolean {
                return brandCodes.find { it.toLong() == itemId } != null
            }

            override fun createFragment(position: Int): Fragment {
                val brandCode = brandCodes[position]
                return when (brandCode) {
                    // Negative codes stand for abnormal list states
                    -4, -3, -2, -1 -> {
                        AbnormalStateFragment().apply {
                            arguments = Bundle().apply {
                                putInt("brandCode", brandCode)
                            }
                        }
                    }
                    else -> {
                        ModelFragment().apply {
                            arguments = Bundle().apply {
                                putInt("brandCode", brandCode)
                            }
                        }
                    }
                }
            }

        }
    }

    private fun initToolbar() {
        // In landscape, the app bar is pushed below the status bar by padding its top with the
        // status bar height.
        if (!DisplayHelper.isPortrait(resources.configuration)) {
            appBarLayout.apply {
                updatePadding(top = DisplayUtils.getStatusBarHeight(this@ModelListActivity))
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(StringRes.modelListTitle))
        }
        toolbar.apply {
            setIsTitleCenterStyle(false)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    private fun applyFeatureEffects() {
        WindowInsetsHelper.applyInsets(toolbar)
        WindowInsetsHelper.applyInsets(tabLayout)
        WindowInsetsHelper.applyInsets(appBarLayout)
        WindowInsetsHelper.applyInsets(window.decorView)
    }

    private fun initViewPager() {
        viewPager.run {
            // Swiping starts off, and setBrandCodes turns it on only once there are two or more
            // pages.
            isUserInputEnabled = false
            offscreenPageLimit = 2
            // Child 0 is the pager's inner RecyclerView, and nested scrolling is turned off on it.
            getChildAt(0).isNestedScrollingEnabled = false
            adapter = fragmentAdapter
        }
        tabLayoutMediator = COUITabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(viewModel.getCategoryTitle(brandCodes[position]))
        }
        tabLayoutMediator.attach()
    }

    private fun setBrandCodes(list: List<Int>) {
        brandCodes.clear()
        brandCodes += list
        // For example, [-1] leaves one page with tabs hidden and swiping off, while [3, 7] shows
        // two tabs and allows swiping. An empty list also hides the tabs.
        if (list.size <= 1) {
            tabLayout.visibility = View.GONE
            viewPager.isUserInputEnabled = false
        } else {
            tabLayout.visibility = View.VISIBLE
            viewPager.isUserInputEnabled = true
        }
        fragmentAdapter.notifyDataSetChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyFeatureEffects()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds5.activityModelList)
        initToolbar()
        initViewPager()
        applyFeatureEffects()
        val categoryCode = IntentHelper.getIntExtra(intent, "categoryCode", -1)
        // The view model gets the category before loading. The pager is already attached at this
        // point, so the first posted list can fill it.
        viewModel.init(this, categoryCode)
        viewModel.loadModelList()
        viewModel.modelListLiveData.observe(this) {
            setBrandCodes(it)
        }
        DeviceMainPageEvent.entrySupportModel(SupportCategoryCode.from(categoryCode))
    }
}
