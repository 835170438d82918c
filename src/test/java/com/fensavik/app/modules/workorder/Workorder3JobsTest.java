/*
 * Robolectric tests of the Workorder3 hub and the screens it opens, each starting from a hub that
 * openHub builds after signing in. They cover guided creation, where each picker's result opens
 * the next step, and manual creation, which is refused until notes are given. They also cover the
 * three list filters, edit and read-only view through the same detail activity, marking an order
 * complete, and showing and zooming a saved photo. Child results go back through back() or pick(),
 * and stored() reads what the server holds.
 */
package com.fensavik.app.modules.workorder;

import static com.fensavik.app.modules.workorder.WoSteps.back;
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
import static com.fensavik.app.modules.workorder.WoSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.ZoomableImageView;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The work-order hub and its screens: create guided and by hand, lists, edit, view, complete, photo. */
@RunWith(RobolectricTestRunner.class)
public class Workorder3JobsTest {
    /**
     * Rebuilt before every test. Lists and choosers opened from it are taken off its
     * started-intent queue by next().
     */
    Workorder3Activity hub;

    /**
     * Runs before each test. signIn resets the server, signs in and drains started screens, and
     * only then is the hub created and resumed with setup().
     */
    @Before
    public void openHub() {
        WoSteps.signIn("ann@fensavik.example", "north1");
        hub = Robolectric.buildActivity(Workorder3Activity.class).setup().get();
    }

    /**
     * Creates an order through the guided flow, tries a cancelled camera shot, a non-image file
     * and a real photo, then checks the stored fields, the uploaded photo and the my-orders list.
     */
    @Test
    public void guidedNewOrderIsStoredWithItsContactAndListed() throws Exception {
        hub.findViewById(R.id.wizardButton).performClick();
        Workorder3DetailActivity detail = next(hub, Workorder3DetailActivity.class);
        // each step opens the next one
        pick(detail, WorkorderPropertyChoiceActivity.class, R.id.property_list, "Birch Court Apartments");
        pick(detail, WorkorderContactChoiceActivity.class, R.id.existing_contact_list, "Lena Moss");
        pick(detail, WorkorderStaffChoiceActivity.class, R.id.all_members_list, "Ann Berg");
        // The due-date dialog appears once the staff pick returns. Its month counts from zero, so
        // the stored due_date shows it one higher.
        DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
        due.updateDate(2027, 2, 15);
        WoSteps.tap(due, DialogInterface.BUTTON_POSITIVE);
        type(detail, WorkorderTitleCapture.class, "Fix fence");
        type(detail, WorkorderNotesCapture.class, "Two boards loose");
        WorkorderBillingCapture billing = next(detail, WorkorderBillingCapture.class);
        ((EditText) billing.findViewById(R.id.woBillableAmount)).setText("120");
        billing.findViewById(R.id.approved_for_billing).performClick();
        billing.findViewById(R.id.saveButton).performClick();
        // The billing result reaches the detail screen only through back(). The rules text checked
        // next depends on it.
        back(detail, billing);
        assertEquals("Approved : Bill When Complete", text(detail, R.id.billableRules));
        ImageView photo = detail.findViewById(R.id.woImageButton1);
        assertTrue(emptySlot(photo) && emptySlot(detail.findViewById(R.id.woImageOverlay)));
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the camera, cancelled
        // The camera intent must be taken off the queue and answered, or the later chooseFile
        // would find it instead of the gallery chooser and fail its action check.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a file that is no photo
        chooseFile(detail, "not a photo".getBytes());
        // signIn made invalid image data decode to no bitmap, so the slot keeps its placeholder.
        assertTrue(emptySlot(photo));
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // an existing photo
        choosePhoto(detail, Color.RED);
        assertTrue(showsPhoto(photo));

        detail.findViewById(R.id.saveWO).performClick();
        Await.until(() -> stored("name", "Fix fence") != null);
        Await.until(detail::isFinishing);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> wo = stored("name", "Fix fence");
        assertEquals("101", wo.get("property_id"));
        assertEquals("11", wo.get("assigned_to"));
        assertEquals("Two boards loose", wo.get("comment"));
        // Contact email and phone come from the contact picked, not from anything typed.
        assertEquals("lena.moss@northgate.example", wo.get("contact_email"));
        Await.until(() -> StandInServer.photos().contains("files/company/1/property/101/" + wo.get("uuid") + ".jpg"));
        assertEquals("555-0101", wo.get("contact_phone"));
        assertEquals("2027-03-15", wo.get("due_date"));
        // Approving in the billing screen gives the stored order an approval date.
        assertFalse(((String) wo.get("date_approved")).isEmpty());

        hub.findViewById(R.id.myWorkorders).performClick();
        // The order was assigned to the signed-in user, so it shows under the hub's own-orders
        // list.
        row(next(hub, Workorder3ListActivity.class), R.id.workorder_list, "Fix fence");
    }

    /**
     * A manual save without notes raises a refusal dialog, and the form, its title and the server
     * stay untouched until notes are added.
     */
    @Test
    public void manualSaveWithoutNotesIsRefusedAndTheFormKept() {
        hub.findViewById(R.id.manualButton).performClick();
        Workorder3DetailActivity detail = next(hub, Workorder3DetailActivity.class);
        detail.findViewById(R.id.titleClick).performClick();
        type(detail, WorkorderTitleCapture.class, "Rake leaves");
        detail.findViewById(R.id.propertyClick).performClick();
        pick(detail, WorkorderPropertyChoiceActivity.class, R.id.property_list, "Harbor View Offices");
        // As in the guided flow, the contact picker opens by itself after the property pick.
        pick(detail, WorkorderContactChoiceActivity.class, R.id.existing_contact_list, "Rita Olsen");
        detail.findViewById(R.id.assignClick).performClick();
        // The search word goes in before the staff list has loaded.
        WorkorderStaffChoiceActivity staff = next(detail, WorkorderStaffChoiceActivity.class, R.id.member_search_filter, "per");
        row(staff, R.id.all_members_list, "Per Vik").performClick();
        back(detail, staff);

        detail.findViewById(R.id.saveWO).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(". Please enter workorder notes.", shadowOf(refusal).getMessage().toString());
        // Lets pending work settle so the checks below would catch a late save or finish.
        Await.settle();
        assertFalse(detail.isFinishing());
        assertNull(stored("name", "Rake leaves"));
        assertEquals("Rake leaves", text(detail, R.id.title));
        // The refusal is dismissed before notes are added.
        WoSteps.tap(refusal, DialogInterface.BUTTON_POSITIVE);

        detail.findViewById(R.id.notesClick).performClick();
        type(detail, WorkorderNotesCapture.class, "Along the north wall");
        detail.findViewById(R.id.saveWO).performClick();
        Await.until(() -> stored("name", "Rake leaves") != null);
        Await.until(detail::isFinishing);
        assertEquals("102", stored("name", "Rake leaves").get("property_id"));
    }

    /**
     * Checks the three lists: all orders, the signed-in user's own, and one property's after
     * picking it from the hub.
     */
    @Test
    public void listsShowAllMineAndOnePropertysOrders() {
        Workorder3ListActivity all = Robolectric.buildActivity(Workorder3ListActivity.class).setup().get();
        row(all, R.id.workorder_list, "Replace broken sprinkler head");
        row(all, R.id.workorder_list, "Trim hedges at entrance");
        row(all, R.id.workorder_list, "Fix leaking valve box");
        assertNull(find(all.findViewById(R.id.workorder_list), "Remove fallen limb"));

        hub.findViewById(R.id.myWorkorders).performClick();
        Workorder3ListActivity mine = next(hub, Workorder3ListActivity.class);
        row(mine, R.id.workorder_list, "Replace broken sprinkler head");
        // The own-orders list holds exactly one row.
        assertEquals(1, ((ListView) mine.findViewById(R.id.workorder_list)).getCount());
        assertNull(find(mine.findViewById(R.id.workorder_list), "Trim hedges at entrance"));

        hub.findViewById(R.id.propertyWorkorders).performClick();
        WorkorderPropertyChoiceActivity choice = next(hub, WorkorderPropertyChoiceActivity.class, R.id.property_search_filter, "harbor");
        row(choice, R.id.property_list, "Harbor View Offices").performClick();
        // The property choice reaches the hub via back(), and the hub then starts the filtered
        // list.
        back(hub, choice);
        Workorder3ListActivity property = next(hub, Workorder3ListActivity.class);
        row(property, R.id.workorder_list, "Trim hedges at entrance");
        assertNull(find(property.findViewById(R.id.workorder_list), "Replace broken sprinkler head"));
    }

    /**
     * The same detail activity edits an order from the row's edit button and shows it read-only
     * from the view button.
     */
    @Test
    public void editedOrderIsSavedAndViewIsReadOnly() {
        Workorder3ListActivity list = Robolectric.buildActivity(Workorder3ListActivity.class).setup().get();
        row(list, R.id.workorder_list, "Replace broken sprinkler head").findViewById(R.id.editWorkorder).performClick();
        Workorder3DetailActivity edit = next(list, Workorder3DetailActivity.class);
        edit.findViewById(R.id.titleClick).performClick();
        type(edit, WorkorderTitleCapture.class, "Replace two sprinkler heads");
        edit.findViewById(R.id.saveWO).performClick();
        Await.until(() -> "Replace two sprinkler heads".equals(stored("id", "501").get("name")));
        Await.until(edit::isFinishing);
        // Hands the edit screen's result back so the list shows the new title.
        back(list, edit);

        row(list, R.id.workorder_list, "Replace two sprinkler heads").findViewById(R.id.viewWorkorder).performClick();
        Workorder3DetailActivity view = next(list, Workorder3DetailActivity.class);
        assertEquals("Not Approved : Bill When Complete", text(view, R.id.billableRules));
        assertEquals(View.GONE, view.findViewById(R.id.choose_title).getVisibility());
        // In read-only mode the save button shows no text, and taps on it or on the title start
        // nothing and do not finish the screen.
        assertEquals("", text(view, R.id.saveWO));
        view.findViewById(R.id.titleClick).performClick();
        view.findViewById(R.id.saveWO).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());
        assertFalse(view.isFinishing());
    }

    /**
     * Marking an order complete from its view stores status 1 and, once the result reaches the
     * list, removes the order from it.
     */
    @Test
    public void orderMarkedCompleteLeavesTheList() {
        Workorder3ListActivity list = Robolectric.buildActivity(Workorder3ListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.workorder_list);
        row(list, R.id.workorder_list, "Trim hedges at entrance").findViewById(R.id.viewWorkorder).performClick();
        Workorder3DetailActivity view = next(list, Workorder3DetailActivity.class);
        assertEquals("Approved : Bill Immediately", text(view, R.id.billableRules));
        view.findViewById(R.id.markCompleteButton).performClick();
        // The first item of the completion dialog marks the order complete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(() -> "1".equals(stored("id", "502").get("status")));
        back(list, view);
        // The other open order stays in the list.
        Await.until(() -> find(rows, "Trim hedges at entrance") == null);
        row(list, R.id.workorder_list, "Replace broken sprinkler head");
    }

    /**
     * An order saved with a photo from the older form is opened in the Workorder3 view, which
     * shows the photo and opens it zoomed.
     */
    @Test
    public void orderSavedWithPhotoShowsItAndZoomsIt() throws Exception {
        // newOrder fills slot one with a photo before the save is tapped.
        newOrder("Maple Ridge HOA", "Ann Berg", "Paint bench", "Green paint").findViewById(R.id.saveBtn).performClick();
        Await.until(() -> stored("name", "Paint bench") != null);
        Workorder3ListActivity list = Robolectric.buildActivity(Workorder3ListActivity.class).setup().get();
        row(list, R.id.workorder_list, "Paint bench").findViewById(R.id.viewWorkorder).performClick();
        Workorder3DetailActivity view = next(list, Workorder3DetailActivity.class);
        ImageView shown = view.findViewById(R.id.woImageOverlay);
        Await.until(() -> showsPhoto(shown));

        view.findViewById(R.id.imageContainer).performClick();
        WorkorderZoomImage zoom = next(view, WorkorderZoomImage.class);
        ZoomableImageView zoomed = zoom.findViewById(R.id.zoomableImageView);
        Await.until(() -> zoomed.getDrawable() != null);
        // The zoom screen gets the photo's path through the file_path extra, which must not be
        // empty.
        assertTrue(zoom.getIntent().getStringExtra("file_path").length() > 0);
    }
}
