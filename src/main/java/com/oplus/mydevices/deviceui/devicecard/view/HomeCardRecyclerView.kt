/*
 * A grid RecyclerView for device cards that wires together the grid layout, the spacing decoration
 * and drag-to-reorder support. setCallbacks stores the drag and edit-mode listeners and then calls
 * configureGridLayout. That method rebuilds the layout manager and decoration, then calls
 * attachItemTouchHelper, which captures the current adapter and listeners in a new
 * DeviceCardDragCallback. A TouchInterceptor resets a drag left in progress when a new press
 * begins. dispatchDragStart and dispatchDragEnd stop and restart the attached children that
 * implement Session.
 */
package com.oplus.mydevices.deviceui.devicecard.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.core.DeviceCardDragCallback
import app.core.DimenRes2
import app.core.GridSpacingItemDecoration
import app.core.GridSpanUtils
import androidx.core.view.ViewCompat
import app.core.Session
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter
import com.oplus.mydevices.deviceui.devicecard.view.homecard.DragStateCallback
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

/**
 * 设备卡片 RecyclerView。
 * 聚合网格布局、拖拽、ItemDecoration。
 */
class HomeCardRecyclerView(
    context: Context,
    attrs: AttributeSet?
) : COUIRecyclerView(
    context,
    attrs
) {
    /**
     * Column count from GridSpanUtils. It is refreshed on every configureGridLayout call and
     * passed to the spacing decoration.
     */
    var spanCount = 0
    var itemTouchHelper: ItemTouchHelper? = null
        private set
    private var touchInterceptor: TouchInterceptor? = null
    /**
     * Read only when attachItemTouchHelper builds the drag callback, so replacing it later has no
     * effect until the helper is attached again.
     */
    var moveListener: ((QuickCardDeviceData?, ArrayList<String>) -> Unit)? = null
    var itemSelectedListener: ((Boolean) -> Unit)? = null

    /**
     * 设置拖拽回调，关闭 change 动画并配置网格布局
     */
    fun setCallbacks(onItemDragged: (QuickCardDeviceData?, ArrayList<String>) -> Unit, onEditModeChanged: (Boolean) -> Unit) {
        this.moveListener = onItemDragged
        this.itemSelectedListener = onEditModeChanged
        (getItemAnimator() as DefaultItemAnimator).supportsChangeAnimations = false
        ViewCompat.setNestedScrollingEnabled(this, true)

        // Keeps no recycled views of view type 1, so those holders are created anew rather than
        // reused.
        recycledViewPool.setMaxRecycledViews(1, 0)
        // Must run after the listeners are stored, because attachItemTouchHelper reads them.
        configureGridLayout()
    }

    fun configureGridLayout() {
        val context = getContext()
        spanCount = GridSpanUtils.getSpanCount(context)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // An empty item fills the whole row: with 4 columns it gets span 4, while each card
            // gets 1.
            override fun getSpanSize(position: Int): Int {
                val rvAdapter = this@HomeCardRecyclerView.adapter
                if (rvAdapter is DeviceCardAdapter && rvAdapter.isEmptyItem(position)) {
                    return layoutManager.getSpanCount()
                }
                return 1
            }
        })
        this.layoutManager = layoutManager
        setDispatchEventWhileScrolling(true)

        // Clears every existing decoration so that repeated calls do not stack spacing.
        while (itemDecorationCount > 0) {
            removeItemDecorationAt(0)
        }
        val horizontalSpace = context.resources.getDimension(DimenRes2.cardSpacing)
        addItemDecoration(GridSpacingItemDecoration(this.spanCount, horizontalSpace))

        attachItemTouchHelper()
    }

    fun attachItemTouchHelper() {
        // The previous helper and interceptor are released, so reconfiguring does not stack them.
        itemTouchHelper?.attachToRecyclerView(null)
        touchInterceptor?.let { removeOnItemTouchListener(it) }
        // Null if no DeviceCardAdapter is set yet; the drag callback keeps whatever is captured
        // here.
        val deviceCardAdapter = this.adapter as? DeviceCardAdapter
        val moveFunc = this.moveListener
        val itemSelected = this.itemSelectedListener
        val dragCallback = DeviceCardDragCallback(
            deviceCardAdapter, moveFunc, itemSelected,
            DragStateCallback(rootView as ViewGroup, this)
        )
        itemTouchHelper = ItemTouchHelper(dragCallback).also { it.attachToRecyclerView(this) }

        // 添加触摸事件拦截器
        touchInterceptor = TouchInterceptor(dragCallback).also { addOnItemTouchListener(it) }
    }

    /**
     * 按下时若仍处于拖拽状态，则重置拖拽
     */
    class TouchInterceptor(private val dragCallback: DeviceCardDragCallback) :
        RecyclerView.SimpleOnItemTouchListener() {

        /**
         * Returns the default result, so it does not take over the gesture; its only effect is to
         * clear a leftover drag on ACTION_DOWN.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_DOWN && dragCallback.isDragging()) {
                dragCallback.resetDrag()
            }
            return super.onInterceptTouchEvent(rv, e)
        }
    }

    fun dispatchDragStart() {
        // Visits only the currently attached children; views held in the recycled pool are not
        // stopped.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Session) {
                child.stop()
            }
        }
    }

    fun dispatchDragEnd() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Session) {
                child.start()
            }
        }
    }
}
