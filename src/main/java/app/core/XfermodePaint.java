/*
 * Paint that can take a Porter-Duff transfer mode at construction, optionally with flags, and that
 * ignores text locale changes.
 */
package app.core;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public class XfermodePaint extends Paint {
    public XfermodePaint(){}
    public XfermodePaint(int flags) {
        super(flags);
    }

    public XfermodePaint(PorterDuff.Mode mode) {
        this.setXfermode(new PorterDuffXfermode(mode));
    }
    public XfermodePaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        this.setXfermode(new PorterDuffXfermode(mode));
    }
    /**
     * Left empty, so any setTextLocales call leaves the paint's current locales in place.
     */
    @Override
    public void setTextLocales(LocaleList locales) {
    }
}
