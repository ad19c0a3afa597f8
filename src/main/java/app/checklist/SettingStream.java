/*
 * Supplies input and output streams for a numbered setting type under a given Context.
 */
package app.checklist;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public interface SettingStream {

    InputStream openInput(Context context, int type);

    OutputStream openOutput(Context context, int type);
}
