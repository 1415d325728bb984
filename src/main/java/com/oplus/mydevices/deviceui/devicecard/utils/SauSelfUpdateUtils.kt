/*
 * Builds and shows the self-update dialog with a fixed style and title, and reports each button
 * press to the home card statistics API. The dialog has two stages, download-and-install and
 * install. Each stage reports its presses through its own statistics method, with a label naming
 * the button that was pressed. No state is kept between calls apart from the lazily created
 * statistics API.
 */
package com.oplus.mydevices.deviceui.devicecard.utils

import android.content.Context
import app.core.Logger2
import app.core.UpdateDialogBuilder
import app.core.UpdateDialogListener
import app.core.UpdateDialogStyle
import app.core.UpdateDialogTexts
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.SauDialogClickBean
import com.heytap.mydevices.statistics.ports.HomeCardStatistics

object SauSelfUpdateUtils {
    /**
     * Created on first access, so no statistics API exists until a dialog button is pressed. It is
     * nullable, and every callback skips reporting when it is null.
     */
    private val homeCardStatistics: HomeCardStatistics? by lazy {
        Statistics.createApi(HomeCardStatistics::class.java)
    }

    @JvmStatic
    fun checkUpdate(context: Context) {
        Logger2.logger.debugWithTag("SauSelfUpdateUtils", "sauCheckUpdate")
        // The listener is set on the builder before build(), and show() is called on the built
        // dialog, so the callbacks belong to the dialog the user sees.
        UpdateDialogBuilder.Builder(context, UpdateDialogStyle.builderStyle)
            .setTitle(UpdateDialogTexts.title)
            .setListener(object : UpdateDialogListener {
                override fun onDownloadDialogNegative() {
                    // The first button press reads the lazy property here, and that read creates
                    // the API.
                    val statistics = homeCardStatistics
                    statistics?.clickDownloadAndInstallDialog(SauDialogClickBean("NegativeButton"))
                }

                override fun onDownloadDialogPositive() {
                    val statistics = homeCardStatistics
                    statistics?.clickDownloadAndInstallDialog(SauDialogClickBean("PositiveButton"))
                }

                override fun onInstallDialogNegative() {
                    val statistics = homeCardStatistics
                    statistics?.clickInstallDialog(SauDialogClickBean("NegativeButton"))
                }

                override fun onInstallDialogPositive() {
                    val statistics = homeCardStatistics
                    statistics?.clickInstallDialog(SauDialogClickBean("PositiveButton"))
                }
            })
            .build()
            .show()
    }
}
