// Stand-in for the vendor OS animation library's gradient kinds (com.oplus.anim.model.content.GradientType).
package com.oplus.anim.model.content;

public enum GradientType {
    LINEAR,
    RADIAL
}
