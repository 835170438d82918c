/*
 * Drives LoginActivity end to end through SignInSteps, against a StandInServer that is reset
 * before each test. A crew sign-in is checked for the rows it caches, the preferences it sets, the
 * two services it starts and its hand-over to BeginDayActivity. A manager sign-in goes to
 * ManagerHomeActivity with no services and no crew, and a wrong password leaves the form in place.
 * A second launch signs in from the saved values, and logout from the hub empties caches and
 * preferences except userName.
 */
package com.fensavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.ScheduleItemCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.ShopStaffCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.services.DataSenderService;
import com.fensavik.app.library.services.LocationMonitoringService;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign in, start again signed in, sign out; sign-in fills the caches and starts the crew's services. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * This is Robolectric's application; the handlers and PreferenceHelper read through it the
     * same storage the activity wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from a reset server and a reset CallExternalDataUrls cache, so the
        // counts below don't carry over from another test.
        SignInSteps.freshServer();
    }

    @Test
    public void aCrewMemberSignsInToTheBeginDayHubAndIsTrackedAllDay() {
        ActivityController<LoginActivity> login = SignInSteps.signIn("ann@fensavik.example", "north1");

        // These counts are fixed expectations of the data the server holds after reset, so they
        // move if that data does.
        assertEquals(3, new LoginCrewDatabaseHandler(app).getCurrentCrew().size());
        assertEquals(9, new StaffCacheHandler(app).memberListFromTable().size());
        assertEquals(7, new ShopStaffCacheHandler(app).memberListFromTable().size()); // all but the leaders
        assertEquals(7, new ServiceItemCacheHandler(app).serviceItemListFromTable().size());
        // Schedule items are looked up by property id "101" and service id "4"; only two cached
        // rows match that pair.
        assertEquals(2, new ScheduleItemCacheHandler(app).getScheduleItemsByCid("101", "4").size());
        assertEquals(5, new PropertyCacheHandler(app).getAllProperties().size());
        List<PropertyInRoute> route = new PropertyCacheHandler(app).getTodaysRoute();
        assertEquals(2, route.size());
        // Joining the name and budget hours with "|" checks both fields of the first stop in one
        // assertion.
        assertEquals("Birch Court Apartments|4", route.get(0).propertyName + "|" + route.get(0).budgetHrs);
        assertEquals("7", PreferenceHelper.GetString(app, "irrigation_linked_id"));
        // getNextStartedService takes the oldest started service off the queue, so these two lines
        // also fix the start order: location tracking first, then the sender.
        assertEquals(LocationMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DataSenderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Sign-in hands over to the hub and ends; the services keep running.
        assertTrue(login.get().isFinishing());
        // Pause, stop and destroy are run so that any service stop made in those callbacks would
        // be recorded before the null check below.
        login.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        // next takes the intent the login started and builds that activity from it, so the hub
        // gets the same extras the real hand-over carries.
        BeginDayActivity hub = SignInSteps.next(login.get(), BeginDayActivity.class);
        // The title joins the crew name and the signed-in member's name.
        assertEquals("North Crew Ann Berg", ((TextView) hub.findViewById(R.id.crew_bar_title)).getText().toString());
    }

    @Test
    public void aManagerSignsInToManagerHomeUntracked() {
        LoginActivity login = SignInSteps.signIn("mia@fensavik.example", "manager1").get();
        SignInSteps.next(login, ManagerHomeActivity.class);
        // No service at all is queued for a manager, and crewId reads as the string "null" rather
        // than an empty one.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("null", PreferenceHelper.GetString(app, "crewId"));
        assertEquals(0, new LoginCrewDatabaseHandler(app).getCurrentCrew().size());
    }

    @Test
    public void aWrongPasswordShowsLoginErrorAndKeepsTheForm() {
        LoginActivity login = SignInSteps.signIn("ann@fensavik.example", "wrong").get();
        // signIn waits for either a started activity or a toast, so on a refused password it
        // returns once the toast is up.
        assertEquals("Login error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // An empty email shows that a failed sign-in saves nothing for the automatic sign-in
        // tested below.
        assertEquals("", PreferenceHelper.GetString(app, "email"));
    }

    @Test
    public void startingAgainSignsInFromTheSavedEmailAndPassword() {
        SignInSteps.signIn("ann@fensavik.example", "north1");
        // A second LoginActivity built after a successful sign-in skips the form and starts
        // BeginDayActivity at once, with doRefresh set to "no".
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(BeginDayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("no", next.getStringExtra("doRefresh"));
    }

    @Test
    public void signingOutClearsAllButTheUserNameAndShowsTheForm() {
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        // Tapping the logout menu item on the hub signs out; the checks that follow cover both
        // preferences and cached tables.
        shadowOf(hub).clickMenuItem(R.id.action_logout);

        assertEquals("", PreferenceHelper.GetString(app, "email"));
        assertEquals("", PreferenceHelper.GetString(app, "crewId"));
        // userName survives logout while email and crewId are emptied.
        assertEquals("Ann Berg", PreferenceHelper.GetString(app, "userName"));
        assertTrue(new PropertyCacheHandler(app).getTodaysRoute().isEmpty());
        LoginActivity form = SignInSteps.next(hub, LoginActivity.class);
        // The form shows and nothing further starts, because the saved email that drives the
        // automatic sign-in is gone.
        assertTrue(form.findViewById(R.id.btnLogin).isShown());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(new ServiceItemCacheHandler(app).serviceItemListFromTable().isEmpty());
        assertTrue(new ShopStaffCacheHandler(app).memberListFromTable().isEmpty());
    }
}
