/*
 * Reacts to each change of the watched setting by re-reading the fold mode into
 * FoldSettingsHelper, logging it, then passing the value to every listener in the helper's shared
 * list.
 */
package app.fold;

import android.database.ContentObserver;
import android.os.Handler;

import com.oplus.securepay.util.SecurePayLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class FoldSettingsObserver extends ContentObserver {
    FoldSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Refresh comes first, so both the log and the listeners see the new value.
        FoldSettingsHelper.INSTANCE.refreshFoldingMode();
        StringBuilder sb = new StringBuilder();
        sb.append("FoldSettings.onChange=");
        sb.append(FoldSettingsHelper.INSTANCE.getFoldingMode());
        String msg = sb.toString();
        SecurePayLog.debugTagged("FoldSettingsHelper", msg);
        ArrayList foldObs = FoldSettingsHelper.getObservers();
        Iterator iter = foldObs.iterator();
        while (iter.hasNext()) {
            FoldSettingsHelper.FoldModeListener ls = (FoldSettingsHelper.FoldModeListener) iter.next();
            FoldSettingsHelper msrc = FoldSettingsHelper.INSTANCE;
            // Re-read for each listener.
            int fdMode = msrc.getFoldingMode();
            ls.onFoldingModeChanged(fdMode);
        }
    }
}
