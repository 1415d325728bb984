/*
 * Configures the toolbar of a preference screen and hides its list until shortly after the view is
 * created. onViewCreated hides the list, sets the navigation icon and back handling, and calls
 * detachToolbarViews, which also runs again on every configuration change. On large screens it
 * then drops the first child of the toolbar's parent. Finally delayShowListview reveals the list
 * about 50 ms later, using the fragment's shared main-thread scope.
 */
package com.oplus.mydevices.deviceui.devicecard.view.preference

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.core.BasePreferenceFragment
import app.core.DisplayHelper
import app.core.DrawableIds
import app.core.DrawableRes
import app.core.Logger2
import app.core.removeForce
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseFlexiblePreferenceWithAppbarFragment : BasePreferenceFragment() {

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Dispatchers.Main lets
     * launched work touch views directly.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineName("BaseFlexiblePreferenceWithAppbarFragment"))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //hide listview until delayShowListview shows it
        listView.visibility = View.INVISIBLE
        initToolbar()
        detachToolbarViews()

        // This runs after detachToolbarViews, so it acts on whatever parent the toolbar has at
        // that point; a missing parent skips the removal.
        if (DisplayHelper.isLargeScreen(resources.configuration)) {
            //remove first child of the toolbar's parent
            val toolbarParent = toolbar.parent as? ViewGroup
            Logger2.info(TAG, "onViewCreated: remove view ${toolbarParent}")
            toolbarParent?.removeViewAt(0)
        }
        delayShowListview()
    }

    private fun initToolbar() {
        Logger2.info(TAG, "initToolbar")
        // The large-screen icon comes from DrawableRes and the default icon from DrawableIds.
        if (DisplayHelper.isLargeScreen(resources.configuration)) {
            toolbar.setNavigationIcon(DrawableRes.flexibleNavigationIcon)
        } else {
            toolbar.setNavigationIcon(DrawableIds.iconFirst)
        }
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setNavigationOnClickListener{
            activity?.onBackPressed()
        }
    }

    /**
     * The finally block makes the list visible whether the delay finishes or is cancelled. Both
     * catches only log, so cancellation is not rethrown. TimeoutCancellationException is a
     * subclass of CancellationException, so it must be caught first.
     */
    fun delayShowListview() {
        scope.launch {
            try {
                delay(50)
            } catch (e: TimeoutCancellationException) {
                Logger2.error(TAG, "delayShowListview: e=${e.message}")
            } catch (e: CancellationException) {
                Logger2.error(TAG, "delayShowListview: e=${e.message}")
            } finally {
                listView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        detachToolbarViews()
    }

    fun detachToolbarViews(){
        val toolbarParent = toolbar.parent as? ViewGroup
        // The three removals run only while the fragment has an activity; when detached, none of
        // them happen.
        activity?.apply {
            toolbarParent?.removeForce()
            toolbar.removeForce()
            window.decorView.removeForce()
        }

    }

    companion object {
        private const val TAG = "BaseFlexiblePreferenceWithAppbarFragment"
    }

}
