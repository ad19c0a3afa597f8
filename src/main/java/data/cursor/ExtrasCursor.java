/*
 * A MatrixCursor that carries its own Bundle, which getExtras returns. create builds one with the
 * single column col.
 */
package data.cursor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * 扩展Extras参数的Cursor
 *
 */
public class ExtrasCursor extends MatrixCursor {
    public static final String[] DEFAULT_COLUMNS = new String[]{"col"};

    private Bundle extras;

    public ExtrasCursor(String[] columnNames, Bundle extras) {
        super(columnNames);
        // Copies the given Bundle, so later additions or removals in the caller's Bundle do not
        // show here.
        this.extras = new Bundle(extras);
    }

    public static ExtrasCursor create(Bundle extras) {
        return new ExtrasCursor(DEFAULT_COLUMNS, extras);
    }

    public static Bundle extrasOf(Cursor cursor) {
        // A null cursor gives null instead of throwing.
        return cursor == null ?
                null :
                cursor.getExtras();
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
