// Stand-in for the vendor OS framework's status bar manager extension (android.app.OplusStatusBarManager).
// Without the vendor status bar service, the top window is taken as not full screen.
package android.app;

public class OplusStatusBarManager {
    public OplusStatusBarManager() {
    }

    public boolean getTopIsFullscreen() {
        return false;
    }
}
