/*
 * A FastAppCardView for the home page: it fills the screen width at a fixed 203dp height, hosts
 * content fetched per device id from FastAppCardViewCacheManager, and reacts to touch with a
 * press-scale effect and a long press. dispatchTouchEvent feeds both a GestureDetector and its own
 * delayed runnable. Whichever fires first sets isLongPressTriggered and calls performLongClick, so
 * the other is skipped. A press starts a view Animation and a ValueAnimator that records the
 * current scale, and release or menu display animates back from that recorded scale. showMenu
 * builds a CardPopupMenu from a bit mask supplied through setMenuCallbacks; dismissMenu or
 * detaching from the window closes it.
 */
package com.oplus.mydevices.deviceui.devicecard.view.homecard

import android.animation.ValueAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import app.core.AnimationFactory
import app.core.BitUtils
import app.core.CardAnimations
import app.core.CardItem
import app.core.CardPopupMenu
import app.core.DrawableRes
import app.core.FastAppCardView
import app.core.FastAppCardViewCacheManager
import app.core.Logger2
import app.core.MenuClickCallback
import app.core.SimpleAnimationListener
import app.core.StringRes
import app.core.StyleRes
import app.core.WindowUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.oplus.mydevices.domain.entities.cards.CardMenuItem
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import kotlin.math.abs

/**
 * 主页快捷小组件，支持长按弹出菜单
 */
class HomeCardView(
    context: Context,
    private val viewProvider: FastAppCardViewCacheManager?,
) : FastAppCardView(context) {

    companion object {
        private const val TAG = "HomeCardView"
        private const val CARD_HEIGHT_DP = 203f
    }

    /**
     * Movement beyond this many pixels on either axis cancels the runnable long press.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Skips performLongClick if longPressRunnable already fired, and drops the pending
            // runnable so it cannot fire a second time.
            override fun onLongPress(e: MotionEvent) {
                Logger2.debugWithTag(TAG, "onLongPress")
                if (!isLongPressTriggered) {
                    isLongPressTriggered = true
                    removeCallbacks(longPressRunnable)
                    performLongClick()
                }
                super.onLongPress(e)
            }
        })
    }

    private var menuClickListener: MenuClickCallback? = null
    /**
     * Maps a device id to a mask tested for flag 1 (remove entry) and flag 2 (highlighted setting
     * entry).
     */
    private var menuTypeProvider: ((String) -> Int)? = null

    private var downX = 0f
    private var downY = 0f

    private var hasMoved = false
    private var isLongPressTriggered = false
    private var isMenuShowing = false
    private var isCardPressed = false

    private var popupMenu: CardPopupMenu? = null

    /**
     * Used for the menu type lookup and onMenuShow, while cachedDeviceId is what dispatchDestroy
     * releases from the cache.
     */
    private var currentDeviceId: String? = null
    /**
     * Once set it is never reset, so the show animator plays only on the first successful bind.
     */
    private var isViewShown = false

    private var cachedDeviceId: String = ""
    /**
     * Set to null when the press-down view Animation ends, after which pauseAnimator does nothing.
     */
    private var pressAnimator: ValueAnimator? = null
    /**
     * True while a release is deferred; it suppresses animateScale until the animator passes 40%
     * of its duration.
     */
    private var isAnimationPaused: Boolean = false

    /**
     * Last value written by pressAnimator; release animations start from it.
     */
    private var scale = 1f

    override fun getContentResId(): Int {
        return -1
    }

    override fun getEmptyResId(): Int {
        return -1
    }

    override fun getLoadingRes(): Int {
        return DrawableRes.cardLoading
    }

    private fun getCardMenuItemList(): List<CardMenuItem> {
        val list = mutableListOf<CardMenuItem>()
        // With no device id or no provider the type is 0, the list stays empty, and showMenu
        // returns without a menu. The two flags are tested separately, so one value can add both
        // entries, remove first; each item carries its flag value as its type.
        val cardMenuType = currentDeviceId?.let { deviceId ->
            menuTypeProvider?.invoke(deviceId)
        } ?: 0

        if (BitUtils.hasFlag(cardMenuType, 1)) {
            val remove = context.getString(StringRes.cardMenuRemove)
            val drawable = context.getDrawable(DrawableRes.cardMenuRemoveIcon)
            list.add(CardMenuItem(1, remove, drawable))
        }
        if (BitUtils.hasFlag(cardMenuType, 2)) {
            val setting = context.getString(StringRes.cardMenuSetting)
            val drawable = context.getDrawable(DrawableRes.cardMenuSettingIcon)
            list.add(CardMenuItem(2, setting, drawable, true))
        }
        return list
    }

    /**
     * 是否已经显示了菜单
     */
    fun isMenuVisible(): Boolean {
        // Requires both the popup's own isShowing and the local flag, so a menu closed through
        // dismissMenu reads as hidden even if the reference is kept.
        return popupMenu != null && popupMenu?.isShowing == true && isMenuShowing
    }

    fun bindCard(device: QuickCardDeviceData) {
        currentDeviceId = device.id
        // The view is sized before the content is fetched and attached.
        applyCardLayoutSize()
        matchCardViewSize()
        bindCachedCard(device)
    }

    private fun bindCachedCard(data: QuickCardDeviceData) {
        cachedDeviceId = data.id

        // A null result, or no provider, leads to the error state; the show animator runs only on
        // the first successful bind.
        val cardView = viewProvider?.getOrCreateView(data.id, context, data)
        if (cardView != null) {
            Logger2.debugWithTag(TAG, "show cache card, deviceId=${data.id}, $cardView")
            showEngineContentView(cardView)
            if (!isViewShown) {
                val valueAnimator = CardAnimations.showAnimator(cardView)
                valueAnimator.start()
                isViewShown = true
            }
        } else {
            Logger2.errorWithTag(TAG, "get view failed, show error state, deviceId=${data.id}")
            showErrorStateView()
            isViewShown = true
        }
    }

    private fun matchCardViewSize() {
        val view = cardView
        if (view != null) {
            val params = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = params
        }
    }

    private fun applyCardLayoutSize() {
        val width = WindowUtils.screenWidth(context)
        val height = DisplayUtils.dpToPx(CARD_HEIGHT_DP, context)

        // Existing params are changed in place so their type is kept; width is the full screen
        // width and height is 203dp in pixels.
        val params = layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = width
        params.height = height
        layoutParams = params
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event is observed without being consumed: the detector and the state below are
        // updated, and normal dispatch still runs.
        gestureDetector.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                hasMoved = false
                isLongPressTriggered = false
                downX = ev.x
                downY = ev.y
                removeCallbacks(longPressRunnable)
                postDelayed(longPressRunnable, longPressTimeout)
                // pressed = true always cancels a running animator from the previous gesture
                // rather than deferring it; a fresh animator is then built and the press-down
                // plays.
                pauseAnimator(pressAnimator, true)
                createPressAnimator(this)
                playPressDownAnimation(this)
            }

            MotionEvent.ACTION_MOVE -> {
                // Only the first move past touchSlop matters. With a slop of 8px, a 10px move in x
                // sets hasMoved and drops the runnable.
                if (!hasMoved) {
                    val moveX = abs(ev.x - downX)
                    val moveY = abs(ev.y - downY)
                    if (moveX > touchSlop || moveY > touchSlop) {
                        hasMoved = true
                        removeCallbacks(longPressRunnable)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPressRunnable)
                pauseAnimator(pressAnimator, false)
                animateScale(this, scale)
            }

            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPressRunnable)
                hasMoved = false
                isLongPressTriggered = false
                // Skips the scale-back while the menu is showing, because showMenu already
                // released the press scale.
                if (!isMenuShowing) {
                    pauseAnimator(pressAnimator, false)
                    animateScale(this, scale)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun pauseAnimator(animator: ValueAnimator?, pressed: Boolean) {
        animator?.let {
            // Acts only on a running animator. A release before 40% of the duration leaves it
            // running, so the press reaches some depth first. For example, with a 300 ms duration,
            // release at 100 ms (below 120) defers, and release at 150 ms cancels.
            if (it.isRunning) {
                isAnimationPaused = !pressed && (it.currentPlayTime < it.duration * 0.4f)
                // 仅在条件也不满足时才取消
                if (!isAnimationPaused) {
                    it.cancel()
                }
            }
        }
    }

    private fun createPressAnimator(view: View) {
        // The factory may return null, leaving pressAnimator null. Each update stores the value in
        // scale; once a deferred release passes 40%, the listener clears the flag, cancels the
        // animator and plays the scale-back itself.
        pressAnimator =
            AnimationFactory.pressValueAnimator(66, 0.95f)?.apply {
                addUpdateListener { animation ->
                    scale = animation.animatedValue as Float
                    if (isAnimationPaused && animation.currentPlayTime > animation.duration * 0.4f) {
                        isAnimationPaused = false
                        animation.cancel()
                        animateScale(view, scale)
                    }
                }
            }
    }

    private fun animateScale(view: View, scaleTarget: Float) {
        // Suppressed while a release is deferred; otherwise any running view Animation is replaced
        // by a scale animation built from the given value.
        if (!isAnimationPaused) {
            view.clearAnimation()
            view.startAnimation(AnimationFactory.scaleAnimation(view, scaleTarget, 200))
        }
    }

    private fun playPressDownAnimation(view: View) {
        view.clearAnimation()
        val animation = AnimationFactory.pressScaleAnimation(view, 0.95f)
        // The ValueAnimator starts together with the view Animation; when the Animation ends, the
        // animator's listeners are removed and the reference dropped.
        animation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationStart(animation: Animation) {
                pressAnimator?.start()
            }

            override fun onAnimationEnd(animation: Animation?) {
                pressAnimator?.removeAllUpdateListeners()
                pressAnimator = null
            }
        })
        view.startAnimation(animation)
    }

    private val longPressRunnable = Runnable {
        // Runs after the long-press timeout unless the finger moved past slop or the detector
        // already triggered.
        if (!hasMoved && !isLongPressTriggered) {
            isLongPressTriggered = true
            Logger2.debugWithTag(TAG, "longPressRunnable trigger")
            performLongClick()
        }
    }

    fun setMenuCallbacks(
        getMenuType: (String) -> Int,
        onMenuClick: MenuClickCallback
    ) {
        // Must be set before showMenu; without a provider the type is 0 and no menu appears.
        menuTypeProvider = getMenuType
        menuClickListener = onMenuClick
    }

    /**
     * 显示长按菜单
     */
    fun showMenu(onDismiss: () -> Unit) {
        val menuItemList = getCardMenuItemList()
        // Returns without showing and without calling onDismiss when there are no items.
        if (menuItemList.isEmpty()) {
            Logger2.warnWithTag(TAG, "menuItem is empty")
            return
        }
        val popupMenu = createMenu(menuItemList)
        popupMenu.setItems(menuItemList.map { menuItem ->
            CardItem(menuItem.icon, menuItem.title, true).apply {
                if (menuItem.isHighlight) {
                    setCount(1)
                }
            }
        })
        // Clears the flag, runs onDismiss, then drops the reference; this only runs if dismissMenu
        // did not detach it.
        popupMenu.setOnDismissListener {
            isMenuShowing = false
            onDismiss.invoke()
            this.popupMenu = null
        }

        this.popupMenu = popupMenu
        popupMenu.show()
        isMenuShowing = true
        // Opening the menu releases the press scale, and onMenuShow is reported only when a device
        // id is bound.
        pauseAnimator(pressAnimator, false)
        animateScale(this, scale)
        currentDeviceId?.let {
            menuClickListener?.onMenuShow(it)
        }
    }

    private fun createMenu(list: List<CardMenuItem>): CardPopupMenu {
        val popupMenu = CardPopupMenu(context)
        val minWidth = WindowUtils.screenWidth(context)
        popupMenu.setWidth(minWidth)

        popupMenu.anchorView = this
        popupMenu.setAnimationStyle(StyleRes.PopupAnimStyle)
        popupMenu.isModal = true
        popupMenu.setOverlapAnchor(false)

        popupMenu.setOnItemClickListener { parent, view, position, id ->
            menuClickListener?.onMenuClick(list[position].type)
            popupMenu.dismiss()
        }
        return popupMenu
    }

    /**
     * 隐藏长按菜单
     */
    fun dismissMenu(closeCallBack: Boolean) {
        popupMenu?.let { menu ->
            if (isMenuVisible()) {
                // With true, the dismiss listener is detached first, so onDismiss does not run and
                // popupMenu keeps its reference; with false, the listener runs as usual.
                if (closeCallBack) {
                    menu.setOnDismissListener(null)
                }
                menu.dismiss()
                isMenuShowing = false
            }
        }
    }

    override fun dispatchDestroy() {
        Logger2.debugWithTag(TAG, "dispatchDestroy this=$this, engineContentView=$engineContentView")
        removeEngineContentView()
        // Releases the cached content for the id of the last bind.
        viewProvider?.removeViewByDeviceId(cachedDeviceId)
        engineContentView = null
    }


    fun setCardPressState(pressed: Boolean) {
        isCardPressed = pressed
        // Alpha serves as the pressed marker: the press animator runs only at alpha exactly 1, and
        // the release animator only when alpha is not 1. isCardPressed is always recorded.
        if ((alpha == 1f && pressed) || (alpha != 1f && !pressed)) {
            val animator =
                if (pressed) CardAnimations.pressDownAnimator(this) else CardAnimations.pressUpAnimator(
                    this
                )
            animator.start()
        }
    }

    init {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                Logger2.debugWithTag(TAG, "onViewDetachedFromWindow")
                // Passes false so the dismiss listener stays attached, and the onDismiss given to
                // showMenu still runs on detach.
                dismissMenu(false)
            }
        })
    }
}
