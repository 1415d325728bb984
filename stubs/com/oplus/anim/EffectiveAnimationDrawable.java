// Stand-in for the vendor OS animation library's drawable (com.oplus.anim.EffectiveAnimationDrawable),
// a fork of Lottie's; here it is Lottie's own drawable.
package com.oplus.anim;

import com.airbnb.lottie.LottieDrawable;

public class EffectiveAnimationDrawable extends LottieDrawable {
}
