/*
 * Builds SettingsActivity under Robolectric and checks the summaries of the location and units
 * preferences. It then picks Metric from the units list by tapping, as a user would. A second
 * SettingsActivity is built afterwards to show that the choice was stored in the default shared
 * preferences and read back.
 */
package com.fensavik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the values show as summaries, and a changed one is kept for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedUnitsAreShownAndKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Shop", settings.findPreference("location").getSummary().toString());
        ListPreference units = (ListPreference) settings.findPreference("units");
        assertEquals("Imperial", units.getSummary().toString());

        // Open the units list and pick Metric, as a user does
        ListView prefs = settings.getListView();
        // populateItems lays out the list rows so that performItemClick(1) can tap the second row,
        // which opens the units dialog.
        shadowOf(prefs).populateItems();
        shadowOf(prefs).performItemClick(1);
        // Idling the main looper lets the dialog show before it is looked up; the second idle lets
        // the pick reach both the summary and storage.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Metric", units.getSummary().toString());
        assertEquals("metric", PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("units", ""));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Metric", again.findPreference("units").getSummary().toString());
    }
}
