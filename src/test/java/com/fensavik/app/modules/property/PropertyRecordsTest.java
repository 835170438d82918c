/*
 * Checks the contact-made form for a property while signed in as the manager. setUp stores
 * property 101 as the current one. The pick helper drives any chooser the form started: it builds
 * the chooser from the started intent, optionally filters it, taps a row and feeds the result
 * back. The test saves once with nothing filled in to see the check dialog. It then fills in the
 * contact, the staff member, the notes and the date, confirms, and reads the stored record from
 * StandInServer field by field.
 */
package com.fensavik.app.modules.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.reports.ReportsTest;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Property records: a contact made at the property. */
@RunWith(RobolectricTestRunner.class)
public class PropertyRecordsTest {
    /**
     * Application context returned by the manager sign-in in setUp.
     */
    Context app;

    @Before
    public void setUp() {
        // The sign-in resets the server first, so every test starts from the seed data only.
        app = ReportsTest.signInManager();
        // The current property, as picking it in a property list stores it
        PreferenceHelper.SetString(app, "propertyId", "101");
        PreferenceHelper.SetString(app, "propertyName", "Birch Court Apartments");
    }

    /** Runs the picker that screen started, types the filter (if any), taps a row and hands the answer back. */
    static void pick(Activity from, Class<? extends Activity> picker, int listId, String filter, int row) {
        // getNextStartedActivity removes the intent from the queue, so pick must run right after
        // the click that started the chooser.
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = chooser.findViewById(listId);
        Await.until(() -> list.getAdapter() != null);
        if (filter != null) {
            ((EditText) chooser.findViewById(R.id.member_search_filter)).setText(filter);
            // A filter must leave exactly one row, so callers that pass a filter tap row 0.
            assertEquals(1, list.getCount());
        }
        shadowOf(list).populateItems();
        list.getChildAt(row).performClick();
        // The tap must finish the chooser with a result before that result is handed back to the
        // form.
        assertTrue(chooser.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void contactMadeIsRefusedWithoutNameAndStoredWhenComplete() {
        Intent intent = new Intent(app, AddPropertyContact.class).putExtra("selectedPropertyName", "Birch Court Apartments")
                .putExtra("selectedPropertyId", "101");
        AddPropertyContact add = Robolectric.buildActivity(AddPropertyContact.class, intent).setup().get();
        add.findViewById(R.id.add_item).performClick();
        // Saving with no fields set must show this dialog instead of sending anything.
        assertEquals("Check Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // In person, then Tom Reed from the property's contacts: the answer stays empty and hidden
        add.findViewById(R.id.inPersonTypeClicked).performClick();
        add.findViewById(R.id.chooseContactButton).performClick();
        // Row 1 is the property's second contact; its name and role are copied into the form.
        pick(add, ContactMadeContactChoiceActivity.class, R.id.existing_contact_list, null, 1);
        assertEquals("Tom Reed", ((EditText) add.findViewById(R.id.contact_made_name)).getText().toString());
        assertEquals("Maintenance", ((TextView) add.findViewById(R.id.contact_role)).getText().toString());
        assertEquals(View.GONE, add.findViewById(R.id.contact_made_answer).getVisibility());

        // The manager who made it, from the property's account managers filtered to Jon
        add.findViewById(R.id.acctMgrButton).performClick();
        // peek leaves the intent in the queue for pick, and the staff chooser receives the
        // property id so it lists that property's managers.
        assertEquals("101", shadowOf(add).peekNextStartedActivity().getStringExtra("property_id"));
        pick(add, ContactMadeStaffChoiceActivity.class, R.id.contact_made_staff, "jon", 0);
        assertEquals("Choose Mgr: Jon Fjell", ((TextView) add.findViewById(R.id.acctMgrButton)).getText().toString());

        ((EditText) add.findViewById(R.id.contact_made_notes)).setText("Walked the grounds");
        ((DatePicker) add.findViewById(R.id.woDatePicker)).updateDate(2026, 10, 5);
        add.findViewById(R.id.add_item).performClick();
        // The save asks for confirmation, and the record is sent only after the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> StandInServer.contactsMade().size() == 1);
        Await.until(add::isFinishing);
        Map<String, Object> stored = StandInServer.contactsMade().get(0);
        // The fields are joined in order: property, name, type, empty answer, notes, contact id,
        // date, staff id. DatePicker months count from zero, so the month value 10 set above is
        // stored as 11.
        assertEquals("101|Tom Reed|In Person||Walked the grounds|pc2|11-05-2026|91", String.join("|",
                (String) stored.get("propertyId"), (String) stored.get("name"), (String) stored.get("type"),
                (String) stored.get("answer"), (String) stored.get("notes"), (String) stored.get("contactId"),
                (String) stored.get("contactDate"), (String) stored.get("contactedBy")));
    }
}
