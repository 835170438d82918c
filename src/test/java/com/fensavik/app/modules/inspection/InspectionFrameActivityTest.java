/*
 * Drives the crew's inspection screen under Robolectric, from a fresh server and a crew sign-in.
 * It opens the screen from the hub menu, narrows the property list by text, and taps the one
 * match. It then checks that the choice is written to preferences and later shown on screen. It
 * ends by opening the property work-order list from the inspection menu and checking that only the
 * chosen property's order appears.
 */
package com.fensavik.app.modules.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the property the crew is at: search, tap, and the screen shows the choice. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFrameActivityTest {

    @Test
    public void searchAndTapMakesPropertyCurrent() {
        SignInSteps.freshServer();
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        Context app = RuntimeEnvironment.getApplication();

        shadowOf(hub).clickMenuItem(R.id.action_show_inspection);
        // SignInSteps.next builds the activity the hub just started, so it must come straight
        // after the menu click that started it.
        InspectionFrameActivity inspection = SignInSteps.next(hub, InspectionFrameActivity.class);
        TextView chosen = inspection.findViewById(R.id.property_name);
        assertEquals("No property chosen", chosen.getText().toString());
        ListView list = inspection.findViewById(R.id.inspection_property_list);
        assertEquals(5, list.getAdapter().getCount());

        ((EditText) inspection.findViewById(R.id.search_fields)).setText("harbor");
        // The count is read right after setText with no wait, so filtering the adapter must happen
        // at once on text change.
        assertEquals(1, list.getAdapter().getCount());
        // populateItems lays out the rows; without it getChildAt has no child views to click.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        assertEquals("102", PreferenceHelper.GetString(app, "propertyId"));
        assertEquals("Harbor View Offices", PreferenceHelper.GetString(app, "propertyName"));
        // Preferences already hold the choice, but the label changes only after pending work runs,
        // so the test settles before reading it.
        Await.settle();
        assertEquals("Property: Harbor View Offices", chosen.getText().toString());

        // The menu's property work orders lists the chosen property's orders only
        shadowOf(inspection).clickMenuItem(R.id.action_property_workorders);
        Workorder3ListActivity orders = SignInSteps.next(inspection, Workorder3ListActivity.class);
        ListView rows = orders.findViewById(R.id.workorder_list);
        // The work-order adapter is set after loading, so counting before it exists would fail or
        // read zero.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).populateItems();
        assertEquals("Trim hedges at entrance",
                ((TextView) rows.getChildAt(0).findViewById(R.id.work_title)).getText().toString());
    }
}
