package com.fensavik.app.library.database.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.utilities.PreferenceHelper;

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
        crew.resetCrewTable();
    }

    @Test
    public void injectedStartTimeReachesEveryMember() {
        crew.addCrewMember(new CrewMember("7", "Ann", "1", 1000L));
        crew.addCrewMember(new CrewMember("8", "Bob", "0", 2000L));

        crew.injectStartTimes(1700000000L);

        ArrayList<CrewMember> current = crew.getCurrentCrew();
        assertEquals(2, current.size());
        for (CrewMember m : current) {
            assertEquals(Long.valueOf(1700000000L), m.getStartTime());
        }
    }

    @Test
    public void memberWithoutStartTimeStartsNowAndRemovedMemberIsGone() {
        long before = System.currentTimeMillis() / 1000;
        crew.addCrewMember(new CrewMember("7", "Ann", "1", null));
        crew.addCrewMember(new CrewMember("8", "Bob", "0", 5L));
        crew.removeCrewMember("8");

        ArrayList<CrewMember> current = crew.getCurrentCrew();
        assertEquals(1, current.size());
        assertEquals("Ann", current.get(0).getName());
        long start = current.get(0).getStartTime();
        assertTrue(start >= before && start <= System.currentTimeMillis() / 1000);
        // The shop screens see the same crew, every member marked
        assertEquals("true", crew.getCurrentShopCrew().get(0).marked);
    }

    @Test
    public void timerStartsFromTheStoredTimeStampElseNow() {
        long now = System.currentTimeMillis() / 1000;
        assertTrue(PreferenceHelper.GetLastTimeStamp(context, "LastTimeStamp") >= now);

        PreferenceHelper.SetLong(context, "LastTimeStamp", 1700000000L);
        assertEquals(1700000000L, PreferenceHelper.GetLastTimeStamp(context, "LastTimeStamp"));
        assertEquals("", PreferenceHelper.GetString(context, "neverSet"));
    }
}
