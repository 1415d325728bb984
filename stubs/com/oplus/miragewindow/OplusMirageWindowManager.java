// Stand-in for the vendor OS framework's screen-cast manager (com.oplus.miragewindow.OplusMirageWindowManager).
// A stock build has no vendor screen casting, so no cast is ever running.
package com.oplus.miragewindow;

import java.util.Collections;
import java.util.List;

public class OplusMirageWindowManager {
    private static final OplusMirageWindowManager INSTANCE = new OplusMirageWindowManager();

    private OplusMirageWindowManager() {
    }

    public static OplusMirageWindowManager getInstance() {
        return INSTANCE;
    }

    public List<OplusCastScreenState> getCastScreenStateList() {
        return Collections.emptyList();
    }
}
