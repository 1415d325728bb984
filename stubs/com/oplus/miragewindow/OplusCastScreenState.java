// Stand-in for the vendor OS framework's screen-cast entry (com.oplus.miragewindow).
package com.oplus.miragewindow;

public class OplusCastScreenState {
    private final int castState;

    public OplusCastScreenState(int castState) {
        this.castState = castState;
    }

    /** 2 while the screen is being cast. */
    public int getCastState() {
        return castState;
    }
}
