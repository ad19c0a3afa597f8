/*
 * Two static helpers: getColor resolves a colour resource for the context's theme through
 * ContextCompat, and isDarkTheme reads the night bits of the configuration's uiMode.
 */
package color;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

public abstract class ColorUtil {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean isDarkTheme(Context context) {
        // Masking leaves only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
