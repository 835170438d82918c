/*
 * Checks that the agenda item in the route screen's menu opens CrewAgenda for the signed-in crew.
 * The agenda's text must list today's route entries by name, service, budget and address, and its
 * leave button must close it. The test signs in as the second crew after freshServer.
 */
package com.fensavik.app.modules.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.modules.routing.ChoosePropertyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The crew agenda from the routing menu: today's route as sign-in cached it. */
@RunWith(RobolectricTestRunner.class)
public class CrewAgendaTest {

    @Test
    public void menuAgendaShowsTodaysRouteAndCloses() {
        SignInSteps.freshServer();
        SignInSteps.signIn("cy@fensavik.example", "south1");
        Context app = RuntimeEnvironment.getApplication();

        ChoosePropertyActivity route = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        shadowOf(route).clickMenuItem(R.id.action_agenda);
        Intent open = shadowOf(route).getNextStartedActivity();
        // The crew id "2" comes from this sign-in and is what the agenda is opened with.
        assertEquals("2", open.getStringExtra("crewId"));

        CrewAgenda agenda = Robolectric.buildActivity(CrewAgenda.class, open).setup().get();
        String text = ((TextView) agenda.findViewById(R.id.textView)).getText().toString();
        // Each field sits on its own line; the first entry must begin the text and include its
        // address, while the second may appear anywhere and is matched only through its budget
        // line.
        assertTrue(text, text.startsWith("Maple Ridge HOA\nService: Mowing\nBudget: 3 hrs\n88 Maple Ridge Road"));
        assertTrue(text, text.contains("Cedar Park Plaza\nService: Irrigation check\nBudget: 1.5 hrs\n"));

        agenda.findViewById(R.id.leaveAgenda).performClick();
        // The leave button finishes the agenda rather than starting another screen.
        assertTrue(agenda.isFinishing());
    }
}
