/*
 * Each call starts a new HandlerThread named ScanUINordeVia and returns a Handler bound to its
 * looper.
 */
package app.nordevia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ScanHandlerFactory extends Lambda implements Function0 {
    public static final ScanHandlerFactory INSTANCE = new ScanHandlerFactory();

    ScanHandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        HandlerThread thread = new HandlerThread("ScanUINordeVia");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper waits for the looper and gives null only if the thread died; the main looper
        // then backs the Handler.
        return looper == null ? new Handler(Looper.getMainLooper()) : new Handler(looper);
    }
}
