/*
 * Robolectric tests that drive the older work-order activities as a signed-in user would. They tap
 * buttons, pick rows in chooser screens and answer gallery intents through the WoSteps helpers,
 * then check what the lists show and what StandInServer has stored. Each test begins with
 * WoSteps.signIn, which calls SignInSteps.freshServer and drains the activities that signing in
 * started. Robolectric does not launch child screens by itself. next() builds each screen from the
 * intent its parent started, and pick() and back() hand results back by hand, so a choice that
 * never passes through back() never reaches the parent.
 */
package com.fensavik.app.modules.workorder;

import static com.fensavik.app.SignInSteps.typeEarly;
import static com.fensavik.app.modules.workorder.WoSteps.chooseFile;
import static com.fensavik.app.modules.workorder.WoSteps.choosePhoto;
import static com.fensavik.app.modules.workorder.WoSteps.emptySlot;
import static com.fensavik.app.modules.workorder.WoSteps.find;
import static com.fensavik.app.modules.workorder.WoSteps.newOrder;
import static com.fensavik.app.modules.workorder.WoSteps.next;
import static com.fensavik.app.modules.workorder.WoSteps.pick;
import static com.fensavik.app.modules.workorder.WoSteps.row;
import static com.fensavik.app.modules.workorder.WoSteps.showsPhoto;
import static com.fensavik.app.modules.workorder.WoSteps.stored;
import static com.fensavik.app.modules.workorder.WoSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertySimpleDatabaseHandler;
import com.fensavik.app.library.database.models.PropertySimple;
import com.fensavik.standin.StandInServer;
import com.ortiz.touchview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

/** The older work-order screens: filtered lists, view with its actions, edit, new, wizard and assignment. */
@RunWith(RobolectricTestRunner.class)
public class OlderWorkorderScreensTest {

    /** Taps the filter button and waits for the list that it loads. */
    static void reload(Activity list, int button) {
        ListView rows = list.findViewById(R.id.workorder_list);
        // The load is taken as finished once the list holds a different adapter object than the
        // one kept here, so if a reload kept the same adapter the wait would never be met.
        Object shown = rows.getAdapter();
        // Each filter tap loads its list asynchronously.
        list.findViewById(button).performClick();
        Await.until(() -> rows.getAdapter() != shown);
    }

    /**
     * Goes through WoSteps.tap, which idles the main looper so the dialog's click handler runs
     * before the caller's next check. It taps whichever alert dialog opened last, so call it right
     * after the action that raises the confirmation.
     */
    static void confirm() {
        WoSteps.tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Walks the filter buttons of the list-with-edit screen and checks which orders each shows,
     * then the property filter, the search box and the new-order button.
     */
    @Test
    public void listWithFiltersShowsAllMineDueOnePropertyAndSearch() {
        WoSteps.signIn("cy@fensavik.example", "south1");
        // The search word goes in before the list has loaded. Yet the order without that word
        // still shows under the all filter further down, so only the text set again later acts as
        // a filter.
        WorkorderListWithEditActivity list = typeEarly(Robolectric.buildActivity(WorkorderListWithEditActivity.class).create(),
                R.id.workorder_search_filter, "valve");
        ListView rows = list.findViewById(R.id.workorder_list);
        // opens on the user's due orders
        row(list, R.id.workorder_list, "Fix leaking valve box");
        // The absence checks need no wait because row() above has already waited for the loaded
        // list.
        assertNull(find(rows, "Trim hedges at entrance"));
        assertNull(find(rows, "Replace broken sprinkler head"));
        list.findViewById(R.id.all_workorders).performClick();
        row(list, R.id.workorder_list, "Replace broken sprinkler head");
        list.findViewById(R.id.my_workorders).performClick();
        // Rows from the previous filter stay until the new load lands, so the test waits for a row
        // to leave before checking one the new filter shows.
        Await.until(() -> find(rows, "Replace broken sprinkler head") == null);
        row(list, R.id.workorder_list, "Trim hedges at entrance");
        list.findViewById(R.id.due_workorders).performClick();
        Await.until(() -> find(rows, "Trim hedges at entrance") == null);
        row(list, R.id.workorder_list, "Fix leaking valve box");

        // The property picker's choice reaches the list only through back() inside pick(). The
        // list then shows that property's orders alone.
        list.findViewById(R.id.choose_property_for_workorder).performClick();
        pick(list, WorkorderPropertyChoiceActivity.class, R.id.property_list, "Harbor View Offices");
        Await.until(() -> find(rows, "Fix leaking valve box") == null);
        row(list, R.id.workorder_list, "Trim hedges at entrance");

        list.findViewById(R.id.all_workorders).performClick();
        row(list, R.id.workorder_list, "Replace broken sprinkler head");
        ((EditText) list.findViewById(R.id.workorder_search_filter)).setText("valve");
        // Checked with no wait, so the search is expected to hide rows at once from the rows
        // already loaded, with no new load.
        assertNull(find(rows, "Replace broken sprinkler head"));
        row(list, R.id.workorder_list, "Fix leaking valve box");

        list.findViewById(R.id.new_workorder).performClick();
        // next() asserts that the intent started last names Workorder2Activity, and it takes that
        // intent off the queue.
        next(list, Workorder2Activity.class);
    }

    /**
     * The plain list opens with a property id extra and shows only that property's orders until
     * the all filter is tapped.
     */
    @Test
    public void plainListShowsOnePropertyThenAllOpensNewAndEditsThroughView() {
        WoSteps.signIn("ann@fensavik.example", "north1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WorkorderListActivity.class);
        // setup() creates, starts and resumes the screen with the property id intent.
        WorkorderListActivity list = Robolectric.buildActivity(WorkorderListActivity.class, start.putExtra("propertyid", "103")).setup().get();
        row(list, R.id.workorder_list, "Fix leaking valve box");
        assertNull(find(list.findViewById(R.id.workorder_list), "Replace broken sprinkler head"));
        list.findViewById(R.id.all_workorders).performClick();
        row(list, R.id.workorder_list, "Replace broken sprinkler head");
        list.findViewById(R.id.new_workorder).performClick();
        // The new-form intent must be taken here. Otherwise the next() after the row tap would
        // find it first and fail its class check.
        next(list, Workorder2Activity.class);

        row(list, R.id.workorder_list, "Replace broken sprinkler head").performClick();
        WorkorderViewActivity view = next(list, WorkorderViewActivity.class);
        view.findViewById(R.id.woEditButton).performClick();
        WorkorderEditActivity edit = next(view, WorkorderEditActivity.class);
        edit.findViewById(R.id.titleBtn).performClick();
        ((EditText) edit.findViewById(R.id.woTitle)).setText("Replace the sprinkler head");
        edit.findViewById(R.id.continueTitle).performClick();
        // billing stays hidden from the assigned crew
        assertEquals(View.GONE, edit.findViewById(R.id.billableBtn).getVisibility());
        edit.findViewById(R.id.saveBtn).performClick();
        Await.until(() -> "Replace the sprinkler head".equals(stored("id", "501").get("name")));
        // Saving while the billing field is hidden leaves the stored amount unchanged.
        assertEquals("85.00", stored("id", "501").get("billing_amount"));
        // The wait on the stored title comes first. Finishing alone does not show that the save
        // reached the server.
        Await.until(edit::isFinishing);
    }

    /**
     * A manager approves, cancels and completes three orders from the view screen, each behind a
     * confirmation dialog, and checks the stored result of each.
     */
    @Test
    public void viewApprovesCancelsAndCompletesAfterConfirming() {
        WoSteps.signIn("mia@fensavik.example", "manager1");
        WorkorderListWithEditActivity list = Robolectric.buildActivity(WorkorderListWithEditActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.workorder_list);
        list.findViewById(R.id.all_workorders).performClick();

        row(list, R.id.workorder_list, "Replace broken sprinkler head").performClick();
        WorkorderViewActivity view = next(list, WorkorderViewActivity.class);
        // The order has no photos: each slot shows the placeholder
        for (int slot : new int[] {R.id.woImageButton1View, R.id.woImageOverlay}) {
            assertTrue(emptySlot(view.findViewById(slot)));
        }
        view.findViewById(R.id.woApproveButton).performClick();
        confirm();
        // The view finishes right after confirming, with no wait, while the server update checked
        // next arrives later.
        assertTrue(view.isFinishing());
        // Waits until date_approved holds a non-empty value.
        Await.until(() -> !"".equals(stored("id", "501").get("date_approved")));

        // Without the reload, row() would return the row already on screen, and the reopened view
        // would reflect the list from before the approval.
        reload(list, R.id.all_workorders);
        row(list, R.id.workorder_list, "Replace broken sprinkler head").performClick();
        view = next(list, WorkorderViewActivity.class);
        // Once the order is approved, the approve button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.woApproveButton).getVisibility());

        row(list, R.id.workorder_list, "Trim hedges at entrance").performClick();
        view = next(list, WorkorderViewActivity.class);
        view.findViewById(R.id.woCancelButton).performClick();
        confirm();
        // Cancelling is expected to store status 2, and completing, below, status 1.
        Await.until(() -> "2".equals(stored("id", "502").get("status")));

        row(list, R.id.workorder_list, "Fix leaking valve box").performClick();
        view = next(list, WorkorderViewActivity.class);
        view.findViewById(R.id.woCompleteButton).performClick();
        confirm();
        Await.until(() -> "1".equals(stored("id", "503").get("status")));

        list.findViewById(R.id.all_workorders).performClick();
        // After a fresh load under the all filter, both the cancelled and the completed order are
        // gone from the list.
        Await.until(() -> find(rows, "Fix leaking valve box") == null && find(rows, "Trim hedges at entrance") == null);
    }

    /**
     * A manager edits every field of one order, adds three photos, then reopens it and checks that
     * the photos show and that the first opens full size.
     */
    @Test
    public void editFromViewSavesEveryFieldAndThreePhotosThatViewShows() throws Exception {
        WoSteps.signIn("mia@fensavik.example", "manager1");
        WorkorderListWithEditActivity list = Robolectric.buildActivity(WorkorderListWithEditActivity.class).setup().get();
        list.findViewById(R.id.all_workorders).performClick();
        row(list, R.id.workorder_list, "Replace broken sprinkler head").performClick();
        WorkorderViewActivity view = next(list, WorkorderViewActivity.class);
        view.findViewById(R.id.woEditButton).performClick();
        WorkorderEditActivity edit = next(view, WorkorderEditActivity.class);

        edit.findViewById(R.id.titleBtn).performClick();
        ((EditText) edit.findViewById(R.id.woTitle)).setText("Replace sprinkler heads");
        edit.findViewById(R.id.continueTitle).performClick();
        edit.findViewById(R.id.noteBtn).performClick();
        ((EditText) edit.findViewById(R.id.woCommentText)).setText("Both gates");
        edit.findViewById(R.id.continueNote).performClick();
        // For a manager the billing button is reachable, unlike for the crew user in the
        // plain-list test.
        edit.findViewById(R.id.billableBtn).performClick();
        ((EditText) edit.findViewById(R.id.woBillableAmount)).setText("95.00");
        edit.findViewById(R.id.continueBillable).performClick();
        edit.findViewById(R.id.propertyButton).performClick();
        pick(edit, WorkorderPropertyChoiceActivity.class, R.id.property_list, "Cedar Park Plaza");
        edit.findViewById(R.id.assignBtn).performClick();
        pick(edit, WorkorderStaffChoiceActivity.class, R.id.all_members_list, "Per Vik");
        edit.findViewById(R.id.dueDateBtn).performClick();
        ((DatePicker) edit.findViewById(R.id.woDatePicker)).updateDate(2027, 0, 20);
        edit.findViewById(R.id.woImageButton1).performClick();
        // signIn made invalid image data decode to no bitmap, so this file must leave slot one on
        // its placeholder. The loop's first check confirms that.
        chooseFile(edit, "not a photo".getBytes());
        int[] slots = {R.id.woImageButton1, R.id.woImageButton2, R.id.woImageButton3};
        // Each slot must still be empty before it is tapped, so a photo never lands in the wrong
        // slot.
        for (int slot : slots) {
            assertTrue(emptySlot(edit.findViewById(slot)));
            edit.findViewById(slot).performClick();
            choosePhoto(edit, Color.BLUE);
        }
        edit.findViewById(R.id.saveBtn).performClick();

        Await.until(() -> "Replace sprinkler heads".equals(stored("id", "501").get("name")));
        Await.until(edit::isFinishing);
        Map<String, Object> wo = stored("id", "501");
        assertEquals("Both gates", wo.get("comment"));
        assertEquals("95.00", wo.get("billing_amount"));
        // The property and assignee ids are those of the rows picked in the two chooser screens.
        assertEquals("104", wo.get("property_id"));
        assertEquals("31", wo.get("assigned_to"));
        assertEquals("2027-01-20", wo.get("due_date"));
        // The path is built from company 1, the chosen property id and the order's uuid. The first
        // photo has no suffix, and the second and third end in -2 and -3.
        String file = "files/company/1/property/104/" + wo.get("uuid");
        // Only the third upload is waited for. The first two are then expected to be present
        // already.
        Await.until(() -> StandInServer.photos().contains(file + "-3.jpg"));
        assertTrue(StandInServer.photos().containsAll(Arrays.asList(file + ".jpg", file + "-2.jpg")));

        reload(list, R.id.all_workorders);
        row(list, R.id.workorder_list, "Replace sprinkler heads").performClick();
        WorkorderViewActivity again = next(list, WorkorderViewActivity.class);
        for (String name : new String[] {"woImageButton1View", "woImageButton2View", "woImageButton3View"}) {
            // The three view slots are looked up by resource name so that one loop can cover them.
            ImageView photo = again.findViewById(again.getResources().getIdentifier(name, "id", again.getPackageName()));
            Await.until(() -> showsPhoto(photo));
        }
        // Tapping the first shown photo opens the full-size viewer, whose TouchImageView must get
        // a drawable.
        again.findViewById(R.id.woImageButton1View).performClick();
        WorkorderImageView full = next(again, WorkorderImageView.class);
        TouchImageView image = full.findViewById(R.id.imageView);
        Await.until(() -> image.getDrawable() != null);
    }

    /**
     * Saves a new order from Workorder2Activity with a bad file, two photos, a due date and a
     * billing amount, then opens a second form to check which choices carry over.
     */
    @Test
    public void newOrderIsStoredAndTheNextOneCanChooseAnotherPropertyAndAssignee() throws Exception {
        WoSteps.signIn("mia@fensavik.example", "manager1");
        Workorder2Activity form = newOrder("Willow Creek School", "Per Vik", "Reseed lawn", "Bare patches by the gym");
        form.findViewById(R.id.woImageButton2).performClick();
        chooseFile(form, "not a photo".getBytes());
        // The non-image file leaves slot two on its placeholder, so the loop below can still fill
        // it.
        assertTrue(emptySlot(form.findViewById(R.id.woImageButton2)));
        for (int slot : new int[] {R.id.woImageButton2, R.id.woImageButton3}) {
            form.findViewById(slot).performClick();
            choosePhoto(form, Color.YELLOW);
        }
        form.findViewById(R.id.dueDateBtn).performClick();
        ((DatePicker) form.findViewById(R.id.woDatePicker)).updateDate(2027, 3, 2);
        form.findViewById(R.id.billable).performClick();
        ((EditText) form.findViewById(R.id.woBillableAmount)).setText("75");
        form.findViewById(R.id.continueBillable).performClick();
        form.findViewById(R.id.saveBtn).performClick();
        Await.until(() -> stored("name", "Reseed lawn") != null);
        Await.until(form::isFinishing);
        Map<String, Object> wo = stored("name", "Reseed lawn");
        assertEquals("105", wo.get("property_id"));
        assertEquals("31", wo.get("assigned_to"));
        assertEquals("2027-04-02", wo.get("due_date"));
        // The amount is stored as typed, with no added decimals.
        assertEquals("75", wo.get("billing_amount"));
        String file = "files/company/1/property/105/" + wo.get("uuid");
        Await.until(() -> StandInServer.photos().containsAll(Arrays.asList(file + ".jpg", file + "-2.jpg", file + "-3.jpg")));

        Workorder2Activity second = Robolectric.buildActivity(Workorder2Activity.class).setup().get();
        // The new form starts on the property chosen for the previous order.
        assertEquals("Property: Willow Creek School", text(second, R.id.propertyButton));
        // Photos do not carry over. Slot one of the new form holds the placeholder.
        assertTrue(emptySlot(second.findViewById(R.id.woImageButton1)));
        second.findViewById(R.id.propertyButton).performClick();
        pick(second, WorkorderPropertyChoiceActivity.class, R.id.property_list, "Cedar Park Plaza");
        second.findViewById(R.id.assignBtn).performClick();
        pick(second, WorkorderStaffChoiceActivity.class, R.id.all_members_list, "Cy Lund");
        second.findViewById(R.id.titleBtn).performClick();
        ((EditText) second.findViewById(R.id.woTitle)).setText("Sweep lot");
        second.findViewById(R.id.continueTitle).performClick();
        second.findViewById(R.id.noteBtn).performClick();
        ((EditText) second.findViewById(R.id.woCommentText)).setText("After the market");
        second.findViewById(R.id.continueNote).performClick();
        second.findViewById(R.id.saveBtn).performClick();
        Await.until(() -> stored("name", "Sweep lot") != null);
        // The later property and staff picks replace the carried-over property.
        assertEquals("104", stored("name", "Sweep lot").get("property_id"));
        assertEquals("21", stored("name", "Sweep lot").get("assigned_to"));
    }

    /**
     * Checks the wizard's property search and pick, then the assignment screen's search and the
     * result it returns for the tapped member.
     */
    @Test
    public void wizardFiltersPropertiesAndAssignmentReturnsTheTappedPerson() {
        WoSteps.signIn("mia@fensavik.example", "manager1");
        WorkorderWizard wizard = Robolectric.buildActivity(WorkorderWizard.class).setup().get();
        row(wizard, R.id.property_list, "Harbor View Offices");
        ((EditText) wizard.findViewById(R.id.property_search_filter)).setText("cedar");
        assertNull(find(wizard.findViewById(R.id.property_list), "Harbor View Offices"));
        row(wizard, R.id.property_list, "Cedar Park Plaza").performClick();
        // Tapping a property row is expected to save it where PropertySimpleDatabaseHandler reads
        // it back.
        PropertySimple picked = new PropertySimpleDatabaseHandler(wizard).getProperty();
        // Id and name are joined so that one assertion checks both.
        assertEquals("104|Cedar Park Plaza", picked.propertyId + "|" + picked.propertyName);

        // The search word goes in before the member list has loaded. The next line expects a
        // member without that word to still be listed, so the early text does not filter.
        WorkorderAssignManager assign = next(wizard, WorkorderAssignManager.class, R.id.member_search_filter, "lund");
        row(assign, R.id.all_members_list, "Ann Berg");
        ((EditText) assign.findViewById(R.id.member_search_filter)).setText("LUND");
        // Typed in capitals, the same word is expected to leave exactly one row, so the member
        // search ignores case.
        assertEquals(1, ((ListView) assign.findViewById(R.id.all_members_list)).getAdapter().getCount());
        ((EditText) assign.findViewById(R.id.member_search_filter)).setText("");
        // Clearing the box brings back the full list.
        row(assign, R.id.all_members_list, "Ann Berg");
        ((EditText) assign.findViewById(R.id.member_search_filter)).setText("cy");
        assertNull(find(assign.findViewById(R.id.all_members_list), "Ann Berg"));
        // The tap goes to the add button inside the row, not to the row itself.
        row(assign, R.id.all_members_list, "Cy Lund").findViewById(R.id.add_crew_member_button).performClick();
        assertTrue(assign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(assign).getResultCode());
        assertEquals("21", shadowOf(assign).getResultIntent().getStringExtra("selectedStaffId"));
        assertEquals("Cy Lund", shadowOf(assign).getResultIntent().getStringExtra("selectedStaffName"));
        // Only the assignment screen finishes. The wizard that opened it stays open.
        assertFalse(wizard.isFinishing());
    }
}
