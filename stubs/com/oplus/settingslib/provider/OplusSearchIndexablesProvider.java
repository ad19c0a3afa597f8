// Stand-in for the phone maker's settings library base class com.oplus.settingslib.provider.OplusSearchIndexablesProvider.
package com.oplus.settingslib.provider;

import android.provider.SearchIndexablesProvider;

public abstract class OplusSearchIndexablesProvider extends SearchIndexablesProvider {
}
