package app.core;

import android.animation.ValueAnimator;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.DrawerLayoutUtils;

public final class DrawerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final DrawerLayout drawerLayout;

    /**
     * The drawer layout is kept. Each update passes it along with the animator.
     */
    public DrawerAnimationListener(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        DrawerLayoutUtils.getScrimCloseAnimatorUpdateListener(drawerLayout).onAnimationUpdate(it);
    }
}
