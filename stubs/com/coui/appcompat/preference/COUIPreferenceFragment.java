// Stand-in for the UI library's preference fragment com.coui.appcompat.preference.COUIPreferenceFragment.
package com.coui.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Concrete, so subclasses can call super before adding their own preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
