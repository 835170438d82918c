package com.fensavik.app;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings of R.xml.pref_general, kept in the default shared preferences; each one shows its
 * current value as its summary.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Only list preferences are special-cased below; every other preference shows its raw stored
     * value.
     */
    private static final String LOG_TAG = "SettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Both keys must exist in R.xml.pref_general, since addPreferencesFromResource has to run
        // first for findPreference to find them.
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_location_key)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_units_key)));
    }

    /**
     * Shows the stored value now and follows every change.
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // The listener is attached before the first call so that the summary shown and later
        // changes take the same path.
        preference.setOnPreferenceChangeListener(this);
        // Feeds the stored value once so the summary is right on opening; a key never set reads as
        // "".
        onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // A list shows the label of the chosen value, not the value itself
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue gives -1 for a value outside the list, such as "" before the first
            // choice.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            // For an unknown value the summary stays as it was.
            if (prefIndex >= 0) {
                preference.setSummary(listPreference.getEntries()[prefIndex]);
            }
        } else {
            preference.setSummary(stringValue);
        }
        // Returning true lets the new value be saved; false would reject the change.
        return true;
    }
}
