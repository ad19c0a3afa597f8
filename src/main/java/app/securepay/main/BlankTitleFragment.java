/*
 * Shows a preference screen loaded from one XML resource under the shared toolbar setup, with an
 * empty toolbar title.
 */
package app.securepay.main;

import android.os.Bundle;

public final class BlankTitleFragment extends ToolbarPreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        addPreferencesFromResource(ColorIds.blankTitlePreferences);
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

}
