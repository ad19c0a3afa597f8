/*
 * Forwards both input and output requests unchanged to a file-backed SettingStream, which each
 * instance creates for itself.
 */
package app.checklist;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class DelegatingSettingStream implements SettingStream {
    private SettingStream delegate = new FileSettingStream();

    @Override
    public InputStream openInput(Context context, int type) {
        return delegate.openInput(context, type);
    }

    @Override
    public OutputStream openOutput(Context context, int type) {
        return delegate.openOutput(context, type);
    }
}
