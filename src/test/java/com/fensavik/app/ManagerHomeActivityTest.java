/*
 * Signs the manager in, follows the hand-over to ManagerHomeActivity, and taps each of its buttons
 * in turn. After each tap it checks the class of the activity that tap starts.
 */
package com.fensavik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fensavik.app.modules.property.PropertyListActivity;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager home's three buttons. */
@RunWith(RobolectricTestRunner.class)
public class ManagerHomeActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        SignInSteps.freshServer();
        LoginActivity login = SignInSteps.signIn("mia@fensavik.example", "manager1").get();
        ManagerHomeActivity home = SignInSteps.next(login, ManagerHomeActivity.class);

        // Each click is checked straight away, because getNextStartedActivity takes the pending
        // started intent off the queue; my_crews opens CompanyBudgetVsActual.
        home.findViewById(R.id.my_crews).performClick();
        assertEquals(CompanyBudgetVsActual.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.workorder).performClick();
        assertEquals(Workorder3Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.my_properties).performClick();
        assertEquals(PropertyListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
