/*
 * Shows either a spinning loading indicator or an error panel with a retry button, chosen once
 * from the integer "brandCode" argument when the view is created. onViewCreated caches the child
 * views, then maps the code to showLoading or to showError with a title, message and retry action.
 * Every retry action calls loadModelList on the ModelListViewModel held by the host activity, so
 * whoever shares that view model sees the reload, not only this fragment. The rotation animation
 * is built lazily on first use and is stopped when the error panel is shown and in onDestroy.
 */
package com.oplus.mydevices.deviceui.devicecard.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.view.animation.LinearInterpolator
import app.core.Logger2
import app.core.R
import app.core.ViewVisibilityUtils
import com.oplus.mydevices.deviceui.devicecard.viewmodel.ModelListViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * 异常状态Fragment, 用于展示未加载、异常错误等界面
 */
class AbnormalStateFragment : Fragment() {
    companion object {
        private const val TAG = "AbnormalStateFragment"
    }

    /**
     * Scoped to the host activity, so a retry reloads the list the activity and its other
     * fragments observe rather than a fragment-local copy.
     */
    private val viewModel: ModelListViewModel by activityViewModel()
    /**
     * Built only when showLoading first runs; later calls reuse the same instance.
     */
    private val loadingAnimation by lazy {
        createRotateAnimation()
    }

    /**
     * Filled in onViewCreated; every use goes through ?., so a call made before then does nothing
     * instead of throwing.
     */
    private var loadingLayout: LinearLayout? = null
    private var loadingImageView: ImageView? = null
    private var errorLayout: LinearLayout? = null
    private var errorTitle: TextView? = null
    private var errorMessage: TextView? = null
    private var errorButton: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger2.debug(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_abnormal_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorLayout = view.findViewById(R.id.error_layout)
        loadingLayout = view.findViewById(R.id.loading_layout)
        loadingImageView = view.findViewById(R.id.loading_image)
        errorTitle = view.findViewById(R.id.title)
        errorMessage = view.findViewById(R.id.message)
        errorButton = view.findViewById(R.id.button)
        // A missing key reads as -1 and shows the loading state. A null arguments bundle, or any
        // code other than -1 to -4, leaves both layouts as the layout file defines them.
        arguments?.getInt("brandCode", -1)?.let {
            when (it) {
                -2 -> {
                    Logger2.debug(TAG, "onViewCreated: BRAND_CODE_NO_NETWORK")
                    showError(
                        getString(R.string.no_network_title),
                        getString(R.string.no_network_message),
                        {
                            Logger2.debug(TAG, "onViewCreated: onClick BRAND_CODE_NO_NETWORK")
                            viewModel.loadModelList()
                        },
                    )
                }
                -3 -> {
                    Logger2.debug(TAG, "onViewCreated: BRAND_CODE_TIME_ERROR")
                    showError(
                        getString(R.string.incorrect_device_time_title),
                        getString(R.string.incorrect_device_time_message),
                        {
                            Logger2.debug(TAG, "onViewCreated: onClick BRAND_CODE_TIME_ERROR")
                            viewModel.loadModelList()
                        },
                    )
                }
                -4 -> {
                    Logger2.debug(TAG, "onViewCreated: BRAND_CODE_UNKNOWN_ERROR")
                    showError(
                        getString(R.string.unknown_error),
                        getString(R.string.no_network_message),
                        {
                            Logger2.debug(TAG, "onViewCreated: onClick BRAND_CODE_TIME_ERROR")
                            viewModel.loadModelList()
                        },
                    )
                }
                -1 -> {
                    showLoading()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug(TAG, "onDestroy")
        // Stops the infinite rotation when the fragment goes away; the cached view fields are not
        // cleared here.
        loadingImageView?.clearAnimation()
    }

    private fun createRotateAnimation(): Animation {
        // One full turn around the view's own centre (0.5 of its width and height) every 1500 ms
        // at constant speed. It repeats forever after a 10 ms start delay, so it runs until
        // clearAnimation is called.
        return RotateAnimation(
            0.0f,
            360.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
        )
            .apply {
                interpolator = LinearInterpolator()
                duration = 1500
                repeatCount = Animation.INFINITE
                fillAfter = true
                startOffset = 10
            }
    }

    private fun showError(title: String, message: String, onClick: () -> Unit) {
        Logger2.debug(TAG, "showError")
        loadingLayout?.visibility = View.GONE
        // Stopped before hiding so the infinite animation does not keep running on a view that is
        // gone.
        loadingImageView?.clearAnimation()
        errorLayout?.visibility = View.VISIBLE
        errorTitle?.text = title
        errorMessage?.text = message
        // Each call replaces the previous listener, so only the latest retry action fires.
        errorButton?.setOnClickListener { onClick.invoke() }
        ViewVisibilityUtils.show(errorButton)
    }

    private fun showLoading() {
        Logger2.debug(TAG, "showLoading loadingImageView=$loadingImageView")
        loadingLayout?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        // Clearing first restarts the shared animation from 0 degrees if showLoading is called
        // again while it is already spinning.
        loadingImageView?.clearAnimation()
        loadingImageView?.startAnimation(loadingAnimation)
    }
}
