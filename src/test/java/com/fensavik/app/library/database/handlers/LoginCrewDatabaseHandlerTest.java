/*
 * Fills an emptied crew table with two members whose start times differ and calls injectStartTimes
 * once. It then checks that every member read back carries the injected time.
 */
package com.fensavik.app.library.database.handlers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fensavik.app.library.database.models.CrewMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The signed-in crew's start times, which the timer screens count from. */
@RunWith(RobolectricTestRunner.class)
public class LoginCrewDatabaseHandlerTest {

    private Context context;
    private LoginCrewDatabaseHandler crew;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        crew = new LoginCrewDatabaseHandler(context);
        // The table is emptied first, so rows left by another test can't change the expected count
        // of two.
        crew.resetCrewTable();
    }

    @Test
    public void injectedStartTimeReachesEveryMember() {
        crew.addCrewMember(new CrewMember("7", "Ann", "1", 1000L));
        crew.addCrewMember(new CrewMember("8", "Bob", "0", 2000L));

        // The single value 1700000000 replaces both 1000 and 2000, and is read back as a Long.
        crew.injectStartTimes(1700000000L);

        ArrayList<CrewMember> current = crew.getCurrentCrew();
        assertEquals(2, current.size());
        for (CrewMember m : current) {
            assertEquals(Long.valueOf(1700000000L), m.getStartTime());
        }
    }
}
