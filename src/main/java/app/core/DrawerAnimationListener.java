package app.core;

import android.animation.ValueAnimator;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.DrawerLayoutUtils;

public final class DrawerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The drawer layout is not kept. Each update passes null along with the animator.
     */
    public DrawerAnimationListener(DrawerLayout drawerLayout) {
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        DrawerLayoutUtils.getScrimCloseAnimatorUpdateListener(null).onAnimationUpdate(it);
    }
}
