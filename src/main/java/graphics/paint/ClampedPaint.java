/*
 * Paint subclass that pins any value passed to setAlpha into 0 to 255 and drops text locale
 * changes; the two mode constructors also install a PorterDuff transfer mode right after the base
 * constructor runs.
 */
package graphics.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

/**
 * {@link Paint} implementation that clamps alpha values between 0 and 255.
 */
public class ClampedPaint extends Paint {

    public ClampedPaint() {
        super();
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // Example: setAlpha(300) stores 255 and setAlpha(-5) stores 0.
        super.setAlpha(MathUtils.clamp(a, 0, 255));
    }

    // Text locales are ignored.
    @Override
    public void setTextLocales(LocaleList locales) {
    }
}
