/*
 * Signs Ann in against a freshly reset StandInServer, then opens LogDataSource with the "source"
 * extra set to "crew". It checks that the activeCrewData text names all three members of her crew.
 */
package com.fensavik.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crew data view shows the signed-in crew's rows. */
@RunWith(RobolectricTestRunner.class)
public class LogDataSourceTest {

    @Test
    public void theCrewSourceShowsTheSignedInCrew() {
        SignInSteps.freshServer();
        SignInSteps.signIn("ann@fensavik.example", "north1");
        // The screen is built only after signIn has returned, so the crew rows it reads are
        // already stored.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), LogDataSource.class).putExtra("source", "crew");
        LogDataSource screen = Robolectric.buildActivity(LogDataSource.class, view).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.activeCrewData)).getText().toString();
        // The shown text is passed as the assertion message, so a failure prints what the screen
        // actually held.
        assertTrue(shown, shown.contains("Ann Berg") && shown.contains("Bo Dahl") && shown.contains("Eli Nygaard"));
    }
}
