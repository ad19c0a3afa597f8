/*
 * Feeds the system settings search with a single raw row for this app. The row holds the app name
 * as its title, a keyword string joined from three resources, an icon, an intent action and this
 * package, and it names the main activity class twice. XML resources and non-indexable keys come
 * back as empty cursors, and the provider always reports a successful onCreate.
 */
package com.oplus.securepay.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract
import app.resources.Strings
import app.securepay.main.DrawableIds
import app.securepay.main.ResourceIds
import com.oplus.securepay.SecurePayMainActivity
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider

class SettingsSearchIndexablesProvider : OplusSearchIndexablesProvider() {

    /**
     * The array order sets the keyword order in the joined string.
     */
    private val searchResIds = intArrayOf(
        ResourceIds.search_first_title,
        Strings.search_second_title,
        ResourceIds.appName
    )

    override fun queryXmlResources(projection: Array<String>?): Cursor {
        // The cursor has the contract's columns but no rows.
        return MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
    }

    /**
     * Joins with ";" only between entries, so "A", "B", "C" gives "A;B;C", one entry gives no
     * separator, and an empty array gives "".
     */
    private fun joinResourceStrings(context: Context, ids: IntArray): String {
        val keywords = java.lang.StringBuilder()
        for (i in ids.indices) {
            keywords.append(context.getString(ids[i]))
            if (i != ids.size - 1) {
                keywords.append(";")
            }
        }
        return keywords.toString()
    }

    private fun getKeywords(context: Context): String {
        return joinResourceStrings(context, searchResIds)
    }

    /**
     * Returns one row, or null when there is no context. Each index is a position in
     * SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, and slots left unset stay null.
     */
    override fun queryRawData(projection: Array<String>?): Cursor? {
        val context = context ?: return null
        val columns = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS
        val ref = MatrixCursor(columns)
        val values = arrayOfNulls<Any>(columns.size)
        values[0] = 0
        values[1] = context.getString(ResourceIds.appName)
        values[5] = getKeywords(context)
        // The same activity class name goes into both slot 7 and slot 11.
        values[7] = SecurePayMainActivity::class.java.name
        values[8] = DrawableIds.ic_securitypay_launcher
        values[9] = "oplus.intent.action.SECURE_PAY"
        values[10] = context.packageName
        values[11] = SecurePayMainActivity::class.java.name
        values[12] = "key_secure_pay"
        ref.addRow(values)
        return ref
    }

    override fun queryNonIndexableKeys(projection: Array<String>?): Cursor {
        return MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
    }

    override fun onCreate(): Boolean {
        return true
    }
}
