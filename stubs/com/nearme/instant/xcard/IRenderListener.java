// Stand-in for the quick-app card runtime's render listener (com.nearme.instant.xcard.IRenderListener):
// told how rendering a card goes.
package com.nearme.instant.xcard;

public interface IRenderListener {
    void onRenderSuccess();

    /** Returns true when the failure was handled. */
    boolean onRenderFailed(int errcode, String errMsg);

    void onRenderException(int errcode, String errMsg);

    /** Returns true to go on rendering. */
    boolean onRenderProgress();

    /** The card asks to open a uri. */
    void onRouter(String uri);
}
