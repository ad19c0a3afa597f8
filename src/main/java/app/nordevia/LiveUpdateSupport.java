/*
 * Zero-argument supplier used as the lazy initializer of ScanUIManager's live update flag; it
 * reports FeatureSupport.supportsLiteLiveAlert, read once when that Lazy is first accessed.
 */
package app.nordevia;

import features.FeatureSupport;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LiveUpdateSupport extends Lambda implements Function0 {
    public static final LiveUpdateSupport INSTANCE = new LiveUpdateSupport();

    LiveUpdateSupport() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return FeatureSupport.supportsLiteLiveAlert();
    }
}
