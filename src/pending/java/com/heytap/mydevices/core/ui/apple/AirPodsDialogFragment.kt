package com.heytap.mydevices.core.ui.apple

import app.core.AppLogger
import aa.PermissionDialogHelper
import app.core.UiIpcManager
import aa.wE
import aa.wj
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.heytap.mydevices.core.R
import com.heytap.mydevices.core.ui.widget.AirpodsVideoAnimationView
import com.heytap.mydevices.core.ui.widget.AppleVideoView
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics
import java.util.concurrent.CancellationException
import java.util.function.BiConsumer
import java.util.function.Function
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class AirPodsDialogFragment : Fragment() {

    private val viewModel by activityViewModels<AirPodsDialogViewModel>()

    class AirPodsDialogContentFragment : Fragment(R.layout.fragment_airpods_dialog_content) {

        private val vm by activityViewModels<AirPodsDialogViewModel>()
        private var connectSource = 0
        private val ipcManager by inject<UiIpcManager>()
        private var loadResourceSucceed = false
        private val blueStatistics: BlueStatistics? by lazy(BlueStatisticsFactory)
        private var videoStartTime: Long = 0
        private var createTime : Long = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Start point for duration_ms in the auto-dismiss statistics.
            createTime = System.currentTimeMillis()
            val argument = arguments
            if (argument != null) {
                // Defaults to 0 when no arguments or no "connect_source" entry is present.
                connectSource = argument.getInt("connect_source")
            }
            blueStatistics?.airpodsOpenLidEvent(vm.getAdv()?.productId)
            AppLogger.d(TAG, " onCreate() resource ...")
            vm.getAnimationResourcesFile().whenComplete(AnimationResourcesCallback)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_airpods_dialog_content, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            AppLogger.d(TAG, "onViewCreated()")

            view.findViewById<TextView>(R.id.tv_title).text = vm.getTileTitle(connectSource)

            val imageView = view.findViewById<ImageView>(R.id.iv_instruction)
            imageView.setImageDrawable(vm.getInstructionDrawable())

            vm.getAdv()?.let { adv ->
                vm.getPicCacheDir().thenApplyAsync(vm.getPush(adv)).whenComplete { bitmap, ex ->
                    if (ex != null) {
                        AppLogger.i(TAG, " getPic(): e: " + ex.message)
                    }
                    // On a null bitmap the instruction drawable set above is kept.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap as Bitmap?)
                    } else {
                        AppLogger.i(TAG, " getPic(): pic is null")
                    }
                }
            }

            val videoView = view.findViewById<AirpodsVideoAnimationView>(R.id.videoView)
            var loadVideoFileFuture = vm.getPlayVideoFileFuture()
            // No prepared video future exists yet, so one is started here and the video view stays
            // hidden meanwhile.
            if (loadVideoFileFuture == null) {
                loadVideoFileFuture = vm.prepareVideoFileFuture()
                loadVideoFileFuture.whenComplete(PrepareVideoCallback)
                videoView.visibility = View.GONE
            }

            // Runs once the video file future settles. Any failure finishes the activity, and the
            // push load, the auto-dismiss timer and the close button are only set up after the
            // video step succeeded.
            loadVideoFileFuture.thenApplyAsync(PlayVideoUriCallback(this, videoView)).handle { uri, ex ->
                if (ex != null) {
                    AppLogger.i(TAG, " loadVideoFileFuture error: " + ex.message)
                    tryFinishOnError()
                    return@handle null
                }

                vm.getPushFuture(imageView, view.findViewById(R.id.pb_loading_air_pod_head)).whenComplete { v, ex ->
                    if (ex != null) {
                        AppLogger.i(TAG, " Push is complete error.  " + ex.message)
                        // A push failure only finishes the activity while the resources have not
                        // been marked as loaded.
                        if (!loadResourceSucceed) {
                            tryFinishOnError()
                        }
                    }
                }

                view.findViewById<TextView>(R.id.tv_tip_waiting).visibility = View.GONE

                AppLogger.i(TAG, "onVideoWithPushComplete.")
                // 120000 ms is two minutes after the video step completes.
                scheduleAutoDismiss(120000L)

                view.findViewById<View>(R.id.btn_close).setOnClickListener {
                    // Clicks after the lifecycle scope has ended do nothing.
                    if (lifecycleScope.isActive) {
                        lifecycleScope.launch { requestPopCountAndTime() }
                    }
                }
                null
            }
        }

        private fun startVideoView(videoView: AirpodsVideoAnimationView) {
            videoView.setOnCompletionListener(object : AppleVideoView.OnCompletionListener {
                override fun onCompletion(videoView: AppleVideoView) {
                    videoStartTime = System.currentTimeMillis()
                    blueStatistics?.airpodsOpenLidVideo(videoView.duration)
                }
            })
            videoView.start()
        }

        private fun tryFinishOnError() {
            // Async callbacks can arrive after the fragment is removed, so the activity is only
            // finished while the fragment is still attached.
            if (isAdded && !isDetached) {
                activity?.finish()
            }
        }

        private fun scheduleAutoDismiss(delayMillis: Long) {
            lifecycleScope.launch {
                delay(delayMillis)
                // Re-checked after the delay because the fragment may have left its activity
                // during the wait.
                if (isAdded && !isDetached && activity != null) {
                    AppLogger.i(TAG, "auto dismiss dialog！")
                    blueStatistics?.airpodsOpenLid(
                        wE.h(
                            "model" to vm.getModel().toString(),
                            "type" to 1,
                            "result" to 1,
                            "duration_ms" to (System.currentTimeMillis() - createTime),
                        )
                    )
                    (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
                }
            }
        }

        private suspend fun requestPopCountAndTime() {
            try {
                // When no count and time info is available, no remote request is sent.
                vm.getCountAndTimeInfo()?.let {
                    ipcManager.remoteRequest("method_airpods", "PARAMS_POP_CNT_AND_TIME", it)
                }
            } catch (e: CancellationException) {
                Log.e(TAG, "lifecycleScope already cancel")
            } catch (e: Exception) {
                Log.e(TAG, "uiIpcManager.remoteRequest error !")
            }
            // Dismissal follows the request attempt whether it succeeded, failed or was skipped.
            withContext(wj.c()) {
                (activity as? AirpodsDiscoveryActivity)?.dismissDialog()
            }
        }

        private object BlueStatisticsFactory : () -> BlueStatistics? {
            override fun invoke(): BlueStatistics {
                return Statistics.create(BlueStatistics::class.java)
            }
        }

        // Only logs the error. The callback has no other effect on the fragment.
        private object AnimationResourcesCallback : BiConsumer<Void?, Throwable> {
            override fun accept(v: Void?, e: Throwable) {
                AppLogger.i(TAG, " getAnimationResourcesFile(): e: " + e.message)
            }
        }

        // Starts playback once the video file is ready and passes the URI through unchanged.
        private class PlayVideoUriCallback(
            private val fragment: AirPodsDialogContentFragment,
            private val videoView: AirpodsVideoAnimationView
        ) : Function<Uri?, Uri?> {
            override fun apply(uri: Uri?): Uri? {
                fragment.startVideoView(videoView)
                return uri
            }
        }

        private object PrepareVideoCallback : BiConsumer<Uri?, Throwable?> {
            override fun accept(v: Uri?, e: Throwable?) {
                AppLogger.i(TAG, " prepareVideoFileFuture complete: e: " + e?.message)
            }
        }

        private inner class AirPodsPermissionCallback : PermissionDialogHelper.PermissionDialogCallback {
            override fun onPermissionGranted() {
                AppLogger.d(TAG, "onPermissionGranted")
                try {
                    // A SecurityException from the view model is logged instead of being allowed
                    // to crash the dialog.
                    vm.handlePermissionGranted()
                } catch (e: SecurityException) {
                    AppLogger.e(TAG, " permission not grant ! ", e)
                }
            }

            override fun onPermissionDenied() {
                AppLogger.d(TAG, "onPermissionDenied finish")
            }

            override fun onDialogDismissed() {
                AppLogger.d(TAG, "onDialogDismissed finish")
            }
        }

        companion object {
            private const val TAG = "ApDialogFragment"

            /**
             * The source goes into the arguments Bundle so that it survives fragment recreation,
             * and onCreate reads it back.
             */
            fun newInstance(connectSource: Int): AirPodsDialogContentFragment {
                val fragment = AirPodsDialogContentFragment()
                val args = Bundle().apply {
                    putInt("connect_source", connectSource)
                }
                fragment.arguments = args
                return fragment
            }
        }
    }
}
