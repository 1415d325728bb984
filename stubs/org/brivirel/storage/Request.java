// Stand-in for the quick-app storage SDK's provider request (org.brivirel.storage.Request):
// one call() made on a BaseSharedProvider.
package org.brivirel.storage;

import android.os.Bundle;

public class Request {
    private final String method;
    private final String arg;
    private final Bundle extras;

    public Request(String method, String arg, Bundle extras) {
        this.method = method;
        this.arg = arg;
        this.extras = extras;
    }
}
