/*
 * Drives the visual side of a card drag: each DragSession event floats the session's overlay above
 * the list, presses or releases the other HomeCardView children, and tells a DeviceCardAdapter
 * which card is pressed. onDragReady attaches the overlay and opens the card menu. onDragStart
 * closes that menu and lifts the list and overlay. onDragMove keeps the overlay aligned,
 * onDragDrop reverses the animations, and onDragEnd removes the overlay. The isMoving flag is set
 * whenever the overlay is aligned inside rootView and cleared only in onDragEnd; it decides
 * whether the menu's dismiss callback restores the card itself.
 */
package com.oplus.mydevices.deviceui.devicecard.view.homecard

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.core.CardAnimations
import app.core.CardOverlayView
import app.core.DragSession
import app.core.DragStateListener
import app.core.Logger2
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter

class DragStateCallback(
    private val rootView: ViewGroup,
    private val recyclerView: RecyclerView
) : DragStateListener {

    companion object {
        private const val TAG = "DragStateCallback"
    }

    /**
     * While true, dismissing the menu leaves the overlay and press states alone, so onDragEnd is
     * left to restore them.
     */
    private var isMoving = false

    override fun onDragReady(drag: DragSession) {
        Logger2.debugWithTag(TAG, "onDragReady: ")
        addOrMoveDragView(drag)
        brotherViewAnimation(drag, true)
        notifyAdapterPressState(drag, true)

        // onDragStart dismisses with closeCallBack true, which detaches this listener first, so a
        // drag that has started never runs this restore.
        drag.homeCard().showMenu {
            Logger2.debugWithTag(TAG, "onDragReady: popMenu dismiss")
            if (!isMoving) {
                Logger2.debugWithTag(TAG, "onDragReady: isMoving = false ,do finsh view")
                removeDragView(drag)
                notifyAdapterPressState(drag, false)
                brotherViewAnimation(drag, false)
            }
        }
    }

    override fun onDragStart(drag: DragSession) {
        Logger2.debugWithTag(TAG, "onDragStart: ")
        // 1 dismiss popMenu
        drag.homeCard().dismissMenu(true)

        // 2 scaleAnimation
        val scaleAnimation = CardAnimations.pickUpAnimation(recyclerView)
        // The pick-up scale runs on the whole RecyclerView, not only on the dragged card.
        recyclerView.startAnimation(scaleAnimation)

        // 3 setCardViewElevation
        val overlay = drag.overlay()
        overlay.setCardViewElevation(true)
        CardAnimations.elevationAnimator(overlay, true).start()
    }

    override fun onDragMove(drag: DragSession) {
        addOrMoveDragView(drag)
    }

    override fun onDragDrop(drag: DragSession) {
        Logger2.debugWithTag(TAG, "onDragDrop: ")
        // 1 scaleAnimation
        val scaleAnimation = CardAnimations.dropAnimation(recyclerView)
        recyclerView.startAnimation(scaleAnimation)

        // 2 setCardViewElevation
        brotherViewAnimation(drag, false)
        val overlay = drag.overlay()
        overlay.setCardViewElevation(false)

        val valueAnimator =
            CardAnimations.elevationAnimator(overlay, false)
        valueAnimator.start()
        // Press state is cleared on drop, but the overlay stays attached until onDragEnd calls
        // removeDragView.
        notifyAdapterPressState(drag, false)
    }

    override fun onDragEnd(drag: DragSession) {
        Logger2.debugWithTag(TAG, "onDragEnd: ")
        isMoving = false
        removeDragView(drag)
    }

    /**
     * On the first call the overlay is attached sized to the card's measured width and height, and
     * the real card is hidden with alpha 0 so only the floating copy shows. The same call then
     * falls into the move branch, because addView makes rootView the parent. Later calls only
     * realign.
     */
    private fun addOrMoveDragView(drag: DragSession) {
        val floatingView = drag.overlay()

        if (floatingView.parent == null) {
            Logger2.debugWithTag(TAG, "addOrMoveDragView add view")

            val lp =
                ViewGroup.LayoutParams(drag.homeCard().measuredWidth, drag.homeCard().measuredHeight)
            rootView.addView(floatingView, lp)
            drag.homeCard().alpha = 0f
        }

        if (rootView == floatingView.parent) {
            Logger2.debugWithTag(TAG, "addOrMoveDragView move view")
            isMoving = true

            // Built from rootView's own bounds in its parent's coordinates; the layout direction
            // is passed too, so alignToHost can place the overlay for right-to-left layouts.
            val root = Rect(rootView.left, rootView.top, rootView.right, rootView.bottom)

            val isRtl = rootView.layoutDirection == View.LAYOUT_DIRECTION_RTL
            floatingView.alignToHost(root, isRtl)
        }
    }

    /**
     * Only cards currently attached as RecyclerView children are affected, every one except the
     * dragged card.
     */
    private fun brotherViewAnimation(drag: DragSession, isPressed: Boolean) {
        Logger2.debugWithTag(TAG, "brotherViewAnimation isPressed:$isPressed ")

        recyclerView.children
            .filterIsInstance<HomeCardView>()
            .filter { it != drag.homeCard() }
            .forEach { it.setCardPressState(isPressed) }
    }

    /**
     * Does nothing when the adapter is absent or is not a DeviceCardAdapter.
     */
    private fun notifyAdapterPressState(drag: DragSession, isPressed: Boolean) {
        Logger2.debugWithTag(TAG, "notifyAdapterPressState isPressed:$isPressed ")

        (recyclerView.adapter as? DeviceCardAdapter)?.let {
            it.setPressedCard(drag.homeCard(), isPressed)
        }
    }

    /**
     * Acts only while the overlay is attached to rootView, so a repeated call from onDragEnd or
     * the menu dismiss callback restores just once. The other cards stay pressed while the dragged
     * card's menu is still visible; otherwise they are released.
     */
    private fun removeDragView(drag: DragSession) {
        Logger2.debugWithTag(TAG, "removeDragView")
        if (drag.overlay().parent == rootView) {
            Logger2.debugWithTag(TAG, "removeDragView parent == rootView")
            rootView.removeView(drag.overlay())
            drag.homeCard().alpha = 1f
            drag.homeCard().setCardPressState(false)
            drag.homeCard().isPressed = false
            if (drag.homeCard().isMenuVisible()) {
                brotherViewAnimation(drag, true)
            } else {
                brotherViewAnimation(drag, false)
            }
            notifyAdapterPressState(drag, false)
        }
    }
}
