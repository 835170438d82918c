/*
 * Tests the begin-day hub. The refresh menu item goes back through LoginActivity and reloads the
 * cached route, crew and crew name. Each hub button starts its own screen. A second sign-in
 * resumes the screen stored in the LastActivity preference. Every test starts from freshServer in
 * setUp and reaches the hub with SignInSteps.crewHub; SignInSteps.next follows one screen to the
 * screen it starts.
 */
package com.fensavik.app.modules.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fensavik.app.Await;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Refresh from the routing menu, the begin-day hub's buttons, and the resume after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BeginDayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SignInSteps.freshServer();
    }

    @Test
    public void refreshReloadsTheCachesAndSavesTheSignInValues() {
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        // Stores a wrong crew name first, so the later wait proves the refresh rewrote it rather
        // than finding the value left from sign-in.
        PreferenceHelper.SetString(app, "crewName", "stale");
        shadowOf(hub).clickMenuItem(R.id.action_refresh);

        // Refresh leads through the sign-in screen and back to a hub whose intent carries
        // doRefresh "yes".
        LoginActivity login = SignInSteps.next(hub, LoginActivity.class);
        BeginDayActivity refreshed = SignInSteps.next(login, BeginDayActivity.class);
        assertEquals("yes", refreshed.getIntent().getStringExtra("doRefresh"));
        // Await.until polls because the reload finishes later; the counts that follow, two route
        // entries and three crew members, are what this sign-in's data gives.
        Await.until(() -> PreferenceHelper.GetString(app, "crewName").equals("North Crew"));
        assertEquals(2, new PropertyCacheHandler(app).getTodaysRoute().size());
        assertEquals(3, new LoginCrewDatabaseHandler(app).getCurrentCrew().size());
    }

    @Test
    public void eachHubButtonOpensItsScreen() {
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        // The two arrays are paired by index, so they must keep the same length and order; each
        // click is checked against the next started activity before the following click.
        int[] buttons = {R.id.adjust_crew, R.id.workorder, R.id.inspection, R.id.drive_next_property, R.id.start_shop_time};
        Class<?>[] screens = {AdjustCrewActivity.class, Workorder3Activity.class, InspectionFrameActivity.class,
                ChoosePropertyActivity.class, ChooseShopTypeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // The property is checked only after all five clicks, so it shows that one of them stored
        // "shop" without pinning which one.
        assertEquals("shop", new PropertyInfoDatabaseHandler(app).getProperty().propertyId);
    }

    @Test
    public void signingInAgainResumesTheOpenTimerScreen() {
        SignInSteps.crewHub("ann@fensavik.example", "north1");
        // Overwrites the screen name recorded during the hub sign-in; the second LoginActivity
        // passes it to the hub as the moveTo extra.
        PreferenceHelper.SetString(app, "LastActivity", "WorkCountdownActivity");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BeginDayActivity hub = SignInSteps.next(again, BeginDayActivity.class);
        assertEquals("WorkCountdownActivity", hub.getIntent().getStringExtra("moveTo"));
        // For a moveTo the hub acts on, it starts the named screen straight away.
        assertEquals(WorkCountdownActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownLastScreenStaysOnTheHub() {
        SignInSteps.crewHub("ann@fensavik.example", "north1");
        PreferenceHelper.SetString(app, "LastActivity", "MechCountdownActivity");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BeginDayActivity hub = SignInSteps.next(again, BeginDayActivity.class);
        assertEquals("MechCountdownActivity", hub.getIntent().getStringExtra("moveTo"));
        // A moveTo name the hub does not act on starts nothing and leaves the hub showing, though
        // the extra is still passed through unchanged.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
