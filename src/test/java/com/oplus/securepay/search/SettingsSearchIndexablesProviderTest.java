/*
 * Queries, under Robolectric, the raw-data path of whatever content provider the manifest
 * registers for the com.oplus.securepay.search authority, and checks the keywords, screen title
 * and icon columns of the first row.
 */
package com.oplus.securepay.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings search reads the app's entry from the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchIndexablesProviderTest {

    @Test
    public void rawDataPutsKeywordsAndIconInTheirColumns() {
        Application app = RuntimeEnvironment.getApplication();
        // The authority in this URI must match the provider's declared authority, or the resolver
        // finds no provider to query.
        Uri uri = Uri.parse("content://com.oplus.securepay.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Secure payment;Payment app protection;Payment protection",
                    cursor.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_KEYWORDS));
            assertNull(cursor.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE));
            // Application.getDrawable throws Resources.NotFoundException for an id with no
            // resource, so a wrong icon id fails on this call before assertNotNull runs.
            assertNotNull(app.getDrawable(cursor.getInt(SearchIndexablesContract.COLUMN_INDEX_RAW_ICON_RESID)));
        }
    }
}
