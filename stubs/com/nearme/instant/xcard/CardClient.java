// Stand-in for the quick-app card runtime's client (com.nearme.instant.xcard.CardClient):
// readies the runtime for the host app. A stock device has no quick-app engine app, so there is
// nothing to ready.
package com.nearme.instant.xcard;

import android.content.Context;

public final class CardClient {
    private CardClient() {
    }

    public static void init(Context context, String engineConfig, boolean preload) {
    }
}
