package com.fensavik.app.modules.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.workorder.WorkorderPropertyChoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's route: pick an entry to drive to, see it worked afterwards, or pick an out-of-route property. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePropertyActivityTest {
    Context app;

    @Before
    public void signIn() {
        SignInSteps.freshServer();
        SignInSteps.signIn("ann@fensavik.example", "north1");
        app = RuntimeEnvironment.getApplication();
        // Forget the screens sign-in opened
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.property_name)).getText() + "|"
                + ((TextView) list.getChildAt(i).findViewById(R.id.budget_hours)).getText() + "|"
                + ((TextView) list.getChildAt(i).findViewById(R.id.actual_hours)).getText();
    }

    @Test
    public void pickedEntryDrivesThereAndShowsWorkedAfterwards() {
        ChoosePropertyActivity choose = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.todays_work);
        shadowOf(list).populateItems();
        assertEquals("Birch Court Apartments|4|", row(list, 0));
        assertEquals("Harbor View Offices|2.5|", row(list, 1));

        list.getChildAt(0).performClick();
        assertEquals(DriveActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceHelper.GetString(app, "currentIndexToPropertyList").startsWith("r1-"));
        assertEquals("101", new PropertyInfoDatabaseHandler(app).getProperty().propertyId);

        // The work countdown ends after the 3 members worked an hour each, then opens this list again
        new LoginCrewDatabaseHandler(app).injectStartTimes(System.currentTimeMillis() / 1000 - 3600);
        PreferenceHelper.SetBool(app, "indexedPropertyFinished", true);
        ChoosePropertyActivity again = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.todays_work);
        shadowOf(list2).populateItems();
        assertEquals("Birch Court Apartments|4|3.0", row(list2, 0));
        list2.getChildAt(0).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        list2.getChildAt(1).performClick();
        assertTrue(PreferenceHelper.GetString(app, "currentIndexToPropertyList").startsWith("r2-"));
    }

    @Test
    public void outOfRoutePropertyGoesToServiceChoiceWithDrive() {
        ChoosePropertyActivity choose = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        choose.findViewById(R.id.outofroutelayout).performClick();
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(WorkorderPropertyChoiceActivity.class.getName(), pick.getComponent().getClassName());
        Intent result = new Intent().putExtra("selectedPropertyId", "103").putExtra("selectedPropertyName", "Maple Ridge HOA");
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, result);

        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(ChooseServiceForOutOfRouteProperty.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("skipDrive", false));
        PropertyInRoute current = new PropertyInfoDatabaseHandler(app).getProperty();
        assertEquals("103", current.propertyId);
        assertTrue(current.address.contains("Maple Ridge Road"));
    }

    @Test
    public void routingMenuOpensInspectionAndSignOutLandsOnLogin() {
        ChoosePropertyActivity choose = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        shadowOf(choose).clickMenuItem(R.id.action_show_inspection);
        assertEquals(InspectionFrameActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        shadowOf(choose).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceHelper.GetString(app, "crewId"));
    }
}
