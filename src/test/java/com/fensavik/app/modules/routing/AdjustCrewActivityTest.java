/*
 * Drives the crew adjustment screen end to end under Robolectric. It signs in after
 * SignInSteps.freshServer and back-dates the crew's start times by ten minutes. It then removes
 * the second listed member with that row's button and checks the held time. Last, it adds a staff
 * member through AddShopCrewActivity, passing the picker's result back to the adjust screen, and
 * checks both the on-screen list and the crew stored by LoginCrewDatabaseHandler.
 */
package com.fensavik.app.modules.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.CrewMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Adjusting the crew: a removed member's time is held for the period's card, an added one starts now. */
@RunWith(RobolectricTestRunner.class)
public class AdjustCrewActivityTest {

    /**
     * Calls freshServer first so the sign-in runs against the state freshServer sets up, not
     * against whatever an earlier test left behind.
     */
    static void signIn(String email, String password) {
        SignInSteps.freshServer();
        SignInSteps.signIn(email, password);
    }

    /**
     * Joins each adapter item's name with a trailing semicolon, so three members read "A;B;C;" and
     * an empty adapter gives an empty string; the cast assumes every item is a CrewMember.
     */
    static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((CrewMember) list.getAdapter().getItem(i)).name).append(";");
        }
        return s.toString();
    }

    @Test
    public void removeKeepsHeldTimeAndAddStartsNow() {
        signIn("ann@fensavik.example", "north1");
        Context app = RuntimeEnvironment.getApplication();
        // A timer period that began ten minutes ago
        long now = System.currentTimeMillis() / 1000;
        // The held-time window checked after the removal depends on this 600-second offset.
        new LoginCrewDatabaseHandler(app).injectStartTimes(now - 600);

        AdjustCrewActivity adjust = Robolectric.buildActivity(AdjustCrewActivity.class).setup().get();
        ListView list = adjust.findViewById(R.id.current_crew);
        // populateItems lays out the ListView's rows so getChildAt returns views; it is repeated
        // after each change to the adapter.
        shadowOf(list).populateItems();
        assertEquals("Ann Berg;Bo Dahl;Eli Nygaard;", names(list));

        // Remove Bo with his row's button
        assertEquals("Bo Dahl", ((TextView) list.getChildAt(1).findViewById(R.id.crew_member_name)).getText().toString());
        // The row's own remove button is the path under test; index 1 is Bo, as the assertion
        // above confirms.
        list.getChildAt(1).findViewById(R.id.remove_crew_member_button).performClick();
        shadowOf(list).populateItems();
        assertEquals("Ann Berg;Eli Nygaard;", names(list));
        long held = new HeldTimeAfterCrewRemoval(app).getHeldTime();
        // The window runs from 600 up to but not including 660 seconds: the ten back-dated minutes
        // plus under a minute for the test's own run, so a held time of 603 passes and 660 fails.
        assertTrue("held " + held, held >= 600 && held < 660);

        // Add Cy Lund from the company's staff
        adjust.findViewById(R.id.add_crew).performClick();
        // The add button starts the picker for a result; that one intent both builds
        // AddShopCrewActivity and routes its result back through receiveResult.
        Intent pick = shadowOf(adjust).getNextStartedActivityForResult().intent;
        AddShopCrewActivity staff = Robolectric.buildActivity(AddShopCrewActivity.class, pick).setup().get();
        ListView staffList = staff.findViewById(R.id.all_members_list);
        // Waits for a non-empty staff adapter before typing the filter, because the rows arrive
        // later.
        Await.until(() -> staffList.getAdapter() != null && staffList.getAdapter().getCount() > 0);
        ((EditText) staff.findViewById(R.id.member_search_filter)).setText("Cy");
        shadowOf(staffList).populateItems();
        staffList.getChildAt(0).findViewById(R.id.add_crew_member_button).performClick();
        // Hands the picker's result intent to the adjust screen; the list check after it shows Cy
        // appended at the end.
        shadowOf(adjust).receiveResult(pick, Activity.RESULT_OK, shadowOf(staff).getResultIntent());

        shadowOf(list).populateItems();
        assertEquals("Ann Berg;Eli Nygaard;Cy Lund;", names(list));
        ArrayList<CrewMember> crew = new LoginCrewDatabaseHandler(app).getCurrentCrew();
        // Only Cy's start time is compared with now, which was read before the activity ran, so
        // his period counts from the add and not from the back-dated start.
        for (CrewMember m : crew) {
            if (m.name.equals("Cy Lund")) {
                assertTrue(m.getStartTime() >= now);
            }
        }
        // 3 - 1 + 1 = 3: both the removal and the addition reached the stored crew.
        assertEquals(3, crew.size());
    }
}
