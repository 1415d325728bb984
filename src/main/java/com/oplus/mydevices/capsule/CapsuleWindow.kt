/*
 * Shows a floating capsule notice in an overlay window above other apps, filling its icon, title,
 * subtitle and action button from a CapsuleInfo, and slides it in and out by animating the
 * window's y offset. A caller sets a listener and then calls showCapsuleView, which attaches the
 * inflated content, adds this view to the WindowManager at an off-screen y and starts the show
 * animation; when that ends, the delayed marquee starts. hideCapsuleView, an upward fling and the
 * action button all lead to removeCapsuleView, which detaches the window and reports
 * onCapsuleRemoved. Both animators write the one shared layoutParams on every frame, so
 * hideCapsuleView stops a running show animation before it removes the window. updateCapsuleInfo
 * rebinds the same views while the capsule is on screen.
 */
package com.oplus.mydevices.capsule

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.core.DimenRes
import com.heytap.mydevices.common.utils.DisplayUtils
import app.core.HideInterpolator
import app.core.IconResIds
import app.core.LayoutIds
import app.core.Logger2
import app.core.MarqueeUtils
import app.core.ShowInterpolator
import app.core.ViewIds
import com.bumptech.glide.Glide
import com.coui.appcompat.button.COUIButton
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 类描述 胶囊窗口, 胶囊实现类.
 * 该类负责胶囊的窗口显示和布局。
 *
 */
class CapsuleWindow(context: Context, private val capsuleInfo: CapsuleInfo, private val mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) :
    FrameLayout(context), GestureDetector.OnGestureListener {
    /**
     * Resting y offset in pixels, read from resources in init; the show animation ends at it and
     * the hide animation starts from it.
     */
    private val marginTop: Int
    /**
     * Inflated with no parent; it becomes a child of this frame only in showCapsuleView, and
     * removeCapsuleView detaches it again through removeAllViews.
     */
    lateinit var contentView: View

    // 胶囊窗口相关
    lateinit var gestureDetector: GestureDetector

    /**
     * Single instance that addView, both animators' frame callbacks and updateViewLayout share;
     * its y starts at minus the default height, so the capsule begins above the screen.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams

    lateinit var windowManager: WindowManager

    // 跑马灯任务
    private var marqueeJob: Job? = null

    // 自带动画相关
    private var showAnimator: ValueAnimator? = null

    /**
     * Kept so hideCapsuleView can ignore further hide requests while the slide-out is running.
     */
    private var hideAnimator: ValueAnimator? = null

    // 监听器，通知上层胶囊移除事件
    private var listener: CapsuleWindowListener? = null

    /**
     *  UI元素:
     *         图标ImageView
     *         标题TextView
     *         副标题TextView
     *         动作按钮Button
     */
    lateinit var iconImage: ImageView

    /**
     * Shown only for SET_ACTIVE and CONNECT; bindActionButton uses its visibility to decide
     * whether it gets a click handler.
     */
    lateinit var actionButton: COUIButton

    lateinit var titleText: TextView

    lateinit var subtitleText: TextView

    /**
     * 胶囊窗口创建函数， 不要添加其他自定义构造函数
     */
    init {
        // 初始化布局
        contentView = LayoutInflater.from(context).inflate(LayoutIds.capsuleWindow, null, false)

        // 获取窗口管理器
        marginTop = context.resources.getDimensionPixelSize(DimenRes.capsuleMarginTop)
        // The init block runs after the FrameLayout constructor, so context and its resources can
        // already be used here and in getDefaultViewHeight.
        layoutParams = createLayoutParams()
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        Logger2.debugWithTag(TAG, "    init")

        // 初始化组件 - 使用contentView查找
        iconImage = contentView.findViewById(ViewIds.capsuleIcon)
        // These lookups go through contentView rather than this frame because contentView is added
        // as a child only later, in showCapsuleView.
        actionButton = contentView.findViewById(ViewIds.capsuleActionButton)
        titleText = contentView.findViewById(ViewIds.capsuleTitle)
        subtitleText = contentView.findViewById(ViewIds.capsuleSubtitle)


        // 设置手势检测器
        gestureDetector = GestureDetector(context, this)

        // 初始化设置
        initData()
    }

    /**
     * 吸收掉事件
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Children and onTouchEvent still see the event, but returning true even when nothing
        // handled ACTION_DOWN keeps the later move and up events coming to this window; onDown
        // returns false, so the fling check in onFling depends on this.
        super.dispatchTouchEvent(event)
        return true
    }

    private fun getDefaultViewHeight(): Int {
        // The same height sets the first y in createLayoutParams and the start value of the show
        // animation, so the capsule begins exactly one default height above the top edge.
        return context.resources.getDimensionPixelSize(DimenRes.capsuleDefaultHeight);
    }

    //创建 WindowManager.LayoutParams
    open fun createLayoutParams(): WindowManager.LayoutParams {

        // 设置初始Y位置为屏幕外，后续动画再调整
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    WindowManager.LayoutParams.FLAG_SPLIT_TOUCH or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        )
        // With FLAG_LAYOUT_NO_LIMITS the window may sit outside the screen, and with Gravity.TOP
        // the y offset counts down from the top edge, so a negative y places it above the screen.
        params.gravity = Gravity.TOP
        // For example, a default height of 60 px gives y = -60, which keeps the whole capsule
        // hidden until the show animation moves it.
        params.y = -getDefaultViewHeight(); // 设置初始Y位置为屏幕外
        return params
    }


    /**
     * 隐藏胶囊视图
     * @param immediate 是否立即隐藏，true表示跳过动画立即隐藏，false表示播放隐藏动画
     */
    fun hideCapsuleView(immediate: Boolean = false) {
        // Copied into a local val so the null check and isRunning read a single value.
        val showing = showAnimator;
        // If the capsule is still sliding in, it is removed at once without a slide-out, so the
        // two animators never write layoutParams at the same time.
        if (showing != null && showing.isRunning) {
            Logger2.warnWithTag(TAG, "run showing capsule view")
            // 动画正在显示，直接取消显示动画，移除视图
            if (showAnimator != null) {
                showAnimator!!.cancel();
            }
            // cancel() also runs the show animator's onAnimationEnd, which launches the marquee
            // job; removeCapsuleView cancels that job again before it detaches the window.
            removeCapsuleView();
            return;
        }
        // A second request during the slide-out returns here, so the capsule is not removed twice.
        if (hideAnimator != null && hideAnimator!!.isRunning()) {
            Logger2.warnWithTag(TAG, "already run hiding capsule view")
            // 已经在隐藏动画中，直接返回
            return;
        }

        // With immediate set, removal and onCapsuleRemoved happen synchronously inside this call.
        if (immediate) {
            removeCapsuleView();
        } else {
            // 播放隐藏动画
            playHideCapsuleAnimation();
        }
    }

    /**
     * Called once from init. It binds the same fields as updateCapsuleInfo, but it does not clear
     * the subtitle's compound drawable first.
     */
    fun initData() {
        Logger2.debugWithTag(TAG, "    initData")
        // 设置标题
        if (capsuleInfo.title.length > 0) {
            // An empty title hides its view; otherwise the base sizes of 16 for the title and 12
            // for the subtitle go through DisplayUtils.adjustTextSize.
            titleText.setVisibility(VISIBLE);
            titleText.setText(capsuleInfo.title);
            titleText.setTextSize(DisplayUtils.adjustTextSize(titleText.context, 16f));
        } else {
            titleText.setVisibility(GONE);
        }

        // 设置副标题
        if (capsuleInfo.subTitle.length > 0) {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(capsuleInfo.subTitle);
            subtitleText.setTextSize(DisplayUtils.adjustTextSize(subtitleText.context, 12f));
        } else {
            subtitleText.setVisibility(GONE);
        }

        // 设置图标
        Glide.with(getContext()).load(capsuleInfo.iconUri)
            .placeholder(IconResIds.defaultIcon).centerCrop().into(iconImage);

        // 设置按钮可见性和样式
        val capsuleType = capsuleInfo.capsuleType;
        // Capsule types that no branch names leave the button's visibility as it is in the
        // inflated layout.
        when (capsuleType) {
            CapsuleType.SET_ACTIVE, CapsuleType.CONNECT -> {
                actionButton.setVisibility(VISIBLE);
            }
            CapsuleType.LOW_BATTERY -> {
                actionButton.setVisibility(GONE);
                // For a low-battery capsule the battery icon is drawn to the left of the subtitle
                // text.
                subtitleText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(IconResIds.lowBattery), null, null, null);
                subtitleText.setCompoundDrawablePadding(context.getResources().getDimension(DimenRes.capsuleDrawablePadding).toInt());
            }
            CapsuleType.DISCONNECT,  CapsuleType.CONNECTED, CapsuleType.AIRPODS_MAX_CONNECTED -> {
                actionButton.setVisibility(GONE);
            }
            else -> {
            }
        }
        // Has to follow the when block, because bindActionButton branches on the visibility that
        // block has just set.
        bindActionButton(capsuleInfo)
    }

    /**
     * Hands a tap on a visible action button, with the given info, to the listener.
     */
    private fun bindActionButton(capsuleInfo: CapsuleInfo) {
        // 设置点击监听
        if (actionButton.getVisibility() == View.VISIBLE) {
            // A tap reports the click to the listener first and then starts the normal hide;
            // onCapsuleRemoved arrives later, when the slide-out ends.
            actionButton.setOnClickListener({ v: View ->
                // 通知监听者
                listener?.onCapsuleActionClick(capsuleInfo)
                hideCapsuleView()
            });
        } else {
            actionButton.setClickable(false);
        }
    }

    protected fun playHideCapsuleAnimation() {
        Logger2.infoWithTag(TAG, "playHideCapsuleAnimation: height:" + height + "; marginTop:" + marginTop);
        // Ends at minus the measured height, not the default one, so the capsule leaves completely
        // even if its content grew; for example, a marginTop of 24 and a height of 80 move y from
        // 24 to -80 over 300 ms.
        val animator = ValueAnimator.ofInt(marginTop, -height);
        animator.setDuration(300); // 动画持续时间
        animator.setInterpolator(HideInterpolator());

        // 动画帧回调监听器, 回调在main线程上
        animator.addUpdateListener({ animation: ValueAnimator ->
            val value = animation.getAnimatedValue() as Int;
            // Each frame writes the new y and pushes it to the window, so the view has to stay
            // attached until the animation stops.
            layoutParams.y = value;
            windowManager.updateViewLayout(this, layoutParams);
        });

        // 动画监听器
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // 播放开始
                Logger2.debugWithTag(TAG, "HideAnimator onAnimationStart()");
            }

            override fun onAnimationEnd(animation: Animator) {
                // 播放结束, 移除胶囊
                Logger2.debugWithTag(TAG, "HideAnimator onAnimationEnd()");
                // Removal and the onCapsuleRemoved callback wait until the slide-out has finished.
                removeCapsuleView();
            }

            override fun onAnimationCancel(animation: Animator) {
                // 播放取消
                Logger2.debugWithTag(TAG, "HideAnimator onAnimationCancel()");
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Ignore
                Logger2.debugWithTag(TAG, "HideAnimator onAnimationRepeat()");
            }
        });

        animator.start();
        hideAnimator = animator;
    }

    // ============== GestureDetector.OnGestureListener 接口实现 ===============//
    override fun onDown(event: MotionEvent): Boolean {
        Logger2.debugWithTag(TAG, "onDown");
        return false;
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        val y1 = e1?.y ?: 0f;
        // A null start event counts as y = 0. Velocity is ignored: a fling from y = 50 to y = 20
        // covers 30 px, which is more than 20, so the capsule hides.
        if (y1 - e2.y > 20) {
            // 检测上滑手势, 移除胶囊
            Logger2.debugWithTag(TAG, "detect swipe up gesture");
            hideCapsuleView();
            return true;
        }
        return false;
    }

    override fun onLongPress(event: MotionEvent) {
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false;
    }

    override fun onShowPress(event: MotionEvent) {
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        Logger2.debugWithTag(TAG, "onSingleTapUp");
        return false;
    }
    // ============== GestureDetector.OnGestureListener 接口实现 ===============//

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // Every event reaches the gesture detector, which is the only path into onFling.
        return gestureDetector.onTouchEvent(event);
    }

    fun playShowCapsuleAnimation() {
        Logger2.debugWithTag(TAG, "playShowCapsuleAnimation");
        // Slides from minus the default height down to marginTop over 400 ms.
        val animator = ValueAnimator.ofInt(-getDefaultViewHeight(), marginTop);
        animator.setDuration(400); // 动画持续时间
        animator.setInterpolator(ShowInterpolator());

        // 动画帧回调监听器, 回调在main线程上
        animator.addUpdateListener({ animation: ValueAnimator ->
            val value = animation.getAnimatedValue() as Int;
            layoutParams.y = value;
            windowManager.updateViewLayout(this, layoutParams);
        });

        // 动画监听器
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // 播放开始
                Logger2.debugWithTag(TAG, "ShowAnimator onAnimationStart()");
            }

            override fun onAnimationEnd(animation: Animator) {
                // 播放结束, 启动跑马灯并请求焦点
                Logger2.debugWithTag(TAG, "ShowAnimator onAnimationEnd()");
                // The marquee and the focus request wait until the capsule has fully slid in; this
                // also runs after a cancel.
                startMarqueeJob();
                requestFocus();
            }

            override fun onAnimationCancel(animation: Animator) {
                // 播放取消
                Logger2.debugWithTag(TAG, "ShowAnimator onAnimationCancel()");
            }

            override fun onAnimationRepeat(animation: Animator) {
                Logger2.debugWithTag(TAG, "ShowAnimator onAnimationRepeat()");
                // Ignore
            }
        });

        animator.start();
        showAnimator = animator;
    }

    interface CapsuleWindowListener {
        /**
         * 胶囊被移除时回调
         */
        fun onCapsuleRemoved()

        /**
         * 胶囊动作按钮被点击时回调
         */
        fun onCapsuleActionClick(capsuleInfo: CapsuleInfo)
    }

    // 设置监听器
    fun setListener(capsuleWindowListener: CapsuleWindowListener) {
        this.listener = capsuleWindowListener
    }

    // 移除胶囊并通知监听器
    fun removeCapsuleView() {
        Logger2.debugWithTag(TAG, "removeView");
        cancelMarqueeJob();
        // Removes the window synchronously, then detaches contentView so that a later
        // showCapsuleView can add it again.
        windowManager.removeViewImmediate(this);
        removeAllViews()
        // The listener is called last, after the window has been detached.
        listener?.onCapsuleRemoved();
    }

    // 外部请求显示胶囊
    fun showCapsuleView() {
        Logger2.debugWithTag(TAG, "showCapsuleView");
        addView(contentView);
        windowManager.addView(this, layoutParams);
        playShowCapsuleAnimation();
    }

    // 文字过长时延迟启动跑马灯
    fun startMarqueeJob() {
        // The job is launched only if at least one text overflows. Both texts are checked again
        // after the delay, because updateCapsuleInfo may have changed them during the 700 ms.
        if (MarqueeUtils.needsMarquee(titleText) || MarqueeUtils.needsMarquee(subtitleText)) {
            marqueeJob = mainScope.launch {
                delay(MARQUEE_DELAY)
                if (MarqueeUtils.needsMarquee(titleText)) {
                    titleText.setSelected(true);
                }
                if (MarqueeUtils.needsMarquee(subtitleText)) {
                    subtitleText.setSelected(true);
                }
                // Clears the reference once the marquee has been applied.
                marqueeJob = null;
            }
        }
    }

    fun cancelMarqueeJob() {
        marqueeJob?.cancel();
    }


    fun clearListener() {
        this.listener = null
    }

    /**
     * 更新胶囊信息
     */
    fun updateCapsuleInfo(capsuleInfo: CapsuleInfo) {
        // 设置标题
        if (capsuleInfo.title.length > 0) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(capsuleInfo.title);
            titleText.setTextSize(DisplayUtils.adjustTextSize(titleText.context, 16f));
        } else {
            titleText.setVisibility(GONE);
        }

        // 设置副标题
        if (capsuleInfo.subTitle.length > 0) {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(capsuleInfo.subTitle);
            subtitleText.setTextSize(DisplayUtils.adjustTextSize(subtitleText.context, 12f));
        } else {
            subtitleText.setVisibility(GONE);
        }

        // 设置图标
        Glide.with(getContext()).load(capsuleInfo.iconUri)
            .placeholder(IconResIds.defaultIcon).centerCrop().into(iconImage);

        // 设置按钮可见性和样式
        val capsuleType = capsuleInfo.capsuleType;
        // Clears any earlier battery icon first, so changing from LOW_BATTERY to another type
        // removes it.
        subtitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        when (capsuleType) {
            CapsuleType.SET_ACTIVE, CapsuleType.CONNECT -> {
                actionButton.setVisibility(VISIBLE);
            }
            CapsuleType.LOW_BATTERY -> {
                actionButton.setVisibility(GONE);
                subtitleText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(IconResIds.lowBattery), null, null, null);
                subtitleText.setCompoundDrawablePadding(context.getResources().getDimension(DimenRes.capsuleDrawablePadding).toInt());
            }
            CapsuleType.DISCONNECT,  CapsuleType.CONNECTED, CapsuleType.AIRPODS_MAX_CONNECTED -> {
                actionButton.setVisibility(GONE);
            }
            else -> {
            }
        }
        // Rebinds the click handler so that it reports this new info rather than the one from
        // construction.
        bindActionButton(capsuleInfo)
    }

    companion object {
        private const val TAG = "CapsuleWindow"

        // 跑马灯启动延迟(毫秒)
        private const val MARQUEE_DELAY = 700L
    }
}
