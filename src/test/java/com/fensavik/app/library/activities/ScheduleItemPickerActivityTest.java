/*
 * Signs Ann in before each test and uses the sign-in activity only as the context for
 * ScheduleItemPickerActivity.newIntent; the picker relies on the schedule items that sign-in
 * cached. One test taps the second of the two items for property 101, service 4, and reads the
 * result intent back. The other opens service 1 of property 105, which has no items, and checks
 * the empty-state views.
 */
package com.fensavik.app.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.models.ScheduleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picker lists the cached schedule items of a service and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleItemPickerActivityTest {
    /**
     * Set in signIn before each test; the picker needs it only to build its intent.
     */
    Activity host;

    @Before
    public void signIn() {
        SignInSteps.freshServer();
        host = SignInSteps.signIn("ann@fensavik.example", "north1").get();
    }

    @Test
    public void returnsTheTappedScheduleItem() {
        ScheduleItemPickerActivity picker = Robolectric.buildActivity(ScheduleItemPickerActivity.class,
                ScheduleItemPickerActivity.newIntent(host, "101", "4")).setup().get();
        ListView list = picker.findViewById(R.id.schedule_item_list_view);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Position 1 is the second row. The tap finishes the picker with RESULT_OK and the chosen
        // item in the result intent, which getSelectedScheduleItem decodes.
        shadowOf(list).performItemClick(1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ScheduleItem item = ScheduleItemPickerActivity.getSelectedScheduleItem(shadowOf(picker).getResultIntent());
        assertEquals("Pool area beds", item.shortname);
        assertEquals("2", item.crew_hrs);
    }

    @Test
    public void saysSoWhenTheServiceHasNoItems() {
        ScheduleItemPickerActivity picker = Robolectric.buildActivity(ScheduleItemPickerActivity.class,
                ScheduleItemPickerActivity.newIntent(host, "105", "1")).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_items_text_view).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.schedule_item_list_view).getVisibility());
    }
}
