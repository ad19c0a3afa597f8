package app.securepay.main;

import android.os.Bundle;

/**
 * Preference screen loaded from one XML file, with an empty toolbar title.
 */
public final class BlankTitleFragment extends ToolbarPreferenceFragment {

    @Override
    public void Y1(Bundle savedInstanceState, String rootKey) {
        super.Y1(savedInstanceState, rootKey);
        Q1(XmlRes.blankTitlePreferences);
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

}
