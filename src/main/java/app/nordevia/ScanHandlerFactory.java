package app.nordevia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import ya.m_2;

final class ScanHandlerFactory extends m_2 implements xa.a_2 {
    public static final ScanHandlerFactory INSTANCE = new ScanHandlerFactory();

    ScanHandlerFactory() {
        super(0);
    }

    @Override
    public final Handler b() {
        HandlerThread thread = new HandlerThread("ScanUINordeVia");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper returns null if the dedicated thread died, so the main looper is used instead.
        return looper == null ? new Handler(Looper.getMainLooper()) : new Handler(looper);
    }
}
