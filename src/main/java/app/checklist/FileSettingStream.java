/*
 * Opens app-private files for the setting types, mapping type 0, 1 and 2 to fixed XML file names.
 * Both methods log and return null when the file can't be opened, so callers must check for null.
 */
package app.checklist;

import android.content.Context;

import com.oplus.securepay.util.SecurePayLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSettingStream implements SettingStream {

    private String fileNameFor(int type) {
        if (type == 0) {
            return "protectapp.xml";
        }
        if (type == 1) {
            return "enabledapp.xml";
        }
        if (type == 2) {
            return "checklist.xml";
        }
        return "";
    }

    @Override
    public InputStream openInput(Context context, int type) {
        try {
            return context.openFileInput(fileNameFor(type));
        } catch (FileNotFoundException e) {
            SecurePayLog.errorTagged("ColorSettingStream", e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutput(Context context, int type) {
        try {
            // MODE_PRIVATE replaces any existing file contents rather than appending to them.
            return context.openFileOutput(fileNameFor(type), Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            SecurePayLog.errorTagged("ColorSettingStream", e.getMessage());
            return null;
        }
    }
}
