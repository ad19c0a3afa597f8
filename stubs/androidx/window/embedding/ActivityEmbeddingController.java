// Stand-in for androidx.window 1.1's ActivityEmbeddingController (window 1.1.0 is not served; the build uses 1.0.0, which lacks it).
package androidx.window.embedding;

import android.app.Activity;
import android.content.Context;

public class ActivityEmbeddingController {
    public static final Companion Companion = new Companion();
    private static final ActivityEmbeddingController INSTANCE = new ActivityEmbeddingController();

    /** No split rules are registered on this host, so no activity is embedded. */
    public boolean isActivityEmbedded(Activity activity) {
        // Always false; androidx.window reports whether the activity is actually embedded.
        return false;
    }

    public static final class Companion {
        public ActivityEmbeddingController getInstance(Context context) {
            return INSTANCE;
        }
    }
}
