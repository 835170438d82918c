/*
 * Walks the crew's route day through the routing screens under Robolectric and checks both the
 * screens and the time cards StandInServer stores. The helpers chain the common path: driveTo
 * signs in and picks a route entry, arrive confirms the start-work prompt and lands on
 * WorkCountdownActivity, and workAt does both. Each period change is confirmed through the latest
 * alert dialog. cards(n) waits for n stored cards and asserts that they are back to back, so every
 * test that reads cards also checks their order and contiguity. Some tests back-date the running
 * period through the LastTimeStamp preference before the next screen is built.
 */
package com.fensavik.app.modules.routing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.property.ProposalListActivity;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;
import com.fensavik.app.modules.workorder.WorkorderPropertyChoiceActivity;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The crew's route day, each job as the crew works it; the stand-in's stored cards show the result. */
@RunWith(RobolectricTestRunner.class)
public class RouteDayTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SignInSteps.freshServer();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps "Yes" on the confirmation the screen shows. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted, so the next screen has
        // started before SignInSteps.next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void chooseItem(int which) {
        // Clicks entry which, counted from 0, in the latest alert dialog's item list; no
        // yes-confirmation follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /**
     * The stored cards once there are n of them; each card after the first starts where the one before ended
     * (within the second that lies between the screens' two clock reads).
     */
    static List<Map<String, Object>> cards(int n) {
        // The wait ends only while the count equals n exactly, so a card beyond n would keep it
        // from finishing.
        Await.until(() -> StandInServer.timeCards().size() == n);
        List<Map<String, Object>> cards = StandInServer.timeCards();
        for (int i = 1; i < n; i++) {
            // Times go through String.valueOf so both string and numeric values parse; with an end
            // of 1000, a start of 999, 1000 or 1001 passes and 1002 fails.
            long end = Long.parseLong(String.valueOf(cards.get(i - 1).get("endTime")));
            long start = Long.parseLong(String.valueOf(cards.get(i).get("startTime")));
            assertTrue("card " + i + " starts at " + start + ", the one before ended at " + end, Math.abs(start - end) <= 1);
        }
        return cards;
    }

    static ListView rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        // Waits for a non-empty adapter because the rows arrive later, then lays them out so
        // getChildAt works.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    /** Signs in and picks the given entry of today's route; the drive screen opens. */
    static DriveActivity driveTo(String email, String password, int entry) {
        SignInSteps.signIn(email, password);
        ChoosePropertyActivity choose = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        // entry is the row index in today's route, counted from 0.
        rows(choose, R.id.todays_work).getChildAt(entry).performClick();
        return SignInSteps.next(choose, DriveActivity.class);
    }

    static WorkCountdownActivity arrive(DriveActivity drive) {
        drive.findViewById(R.id.start_work_button).performClick();
        // Arriving needs the confirmation; only after it does the work screen start.
        confirm();
        return SignInSteps.next(drive, WorkCountdownActivity.class);
    }

    static WorkCountdownActivity workAt(String email, String password, int entry) {
        return arrive(driveTo(email, password, entry));
    }

    @Test
    public void driveShowsThePositionAndArrivalQueuesTheDriveCardFromItsStart() {
        // The first drive after sign-in: no period has ended yet
        long left = System.currentTimeMillis() / 1000;
        DriveActivity drive = driveTo("ann@fensavik.example", "north1", 0);
        // The travel clock must read between one and nine seconds: the prefix keeps it under ten
        // seconds and the inequality rules out a clock still at zero, so the first drive counts
        // from now.
        Await.until(() -> text(drive, R.id.travel_time).startsWith("0:00:0") && !text(drive, R.id.travel_time).equals("0:00:00"));

        // The screen asks for the position as it starts; the crew allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(drive).getLastRequestedPermission();
        // The request was made as the screen started, with this request code and only the
        // fine-location permission.
        assertEquals(DriveActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.05);
        fix.setLongitude(-123.09);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by calling onRequestPermissionsResult directly, after the
        // last-known fix and the grant are set so the screen finds both.
        drive.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The label shows longitude before latitude.
        assertEquals("-123.09 44.05", text(drive, R.id.lat_lng));

        WorkCountdownActivity work = arrive(drive);
        Map<String, Object> card = cards(1).get(0);
        assertEquals("DRIVE", card.get("type"));
        long start = Long.parseLong((String) card.get("startTime"));
        // The drive card starts no earlier than the time read before sign-in and ends after it
        // starts.
        assertTrue(start >= left && start < Long.parseLong((String) card.get("endTime")));
        assertEquals("101", card.get("propertyId"));
        assertEquals(3, ((List<?>) card.get("crew")).size());
        assertEquals("44.05", card.get("lat"));
        assertEquals("Birch Court Apartments", text(work, R.id.working_page_title));
    }

    @Test
    public void workCountdownSharesTheBudgetPerPersonAndOpensTheOpenWorkorders() {
        DriveActivity drive = driveTo("ann@fensavik.example", "north1", 0);
        drive.findViewById(R.id.start_work_button).performClick();
        confirm();
        // The three members have worked 20 minutes each: an hour of the 4 budget hours
        PreferenceHelper.SetLong(app, "LastTimeStamp", System.currentTimeMillis() / 1000 - 1200);
        WorkCountdownActivity work = SignInSteps.next(drive, WorkCountdownActivity.class);

        assertEquals("4:00:00", text(work, R.id.goal_time_value));
        // The goal is shared per person: 4:00:00 / 3 = 1:20:00 each, less 20 minutes gives
        // 1:00:00, or 0:59:xx once a second ticks, so both forms are accepted.
        Await.until(() -> text(work, R.id.countdown_value).startsWith("0:59:")
                || text(work, R.id.countdown_value).equals("1:00:00"));
        assertEquals("COUNTDOWN", text(work, R.id.countdown_title));
        // Time passed is summed over the crew, 3 × 20 = 60 minutes, so it reads 1:0x.
        assertTrue(text(work, R.id.time_passed_value).startsWith("1:0"));

        // Birch Court has an open work order: the crew is asked once, and "Yes" opens the list for
        // this property; the four-second timer opens no second one
        Await.until(() -> !work.hasWorkorders.equals("0"));
        Await.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Workorders Available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        // Drains every activity started so far and fails if any is the work-order list, so the
        // list can only come from the "Yes" below.
        for (Intent started; (started = shadowOf(work).getNextStartedActivity()) != null; ) { // nor opened the list yet
            assertFalse(String.valueOf(started.getComponent()).contains("Workorder3ListActivity"));
        }
        confirm();
        assertEquals(View.VISIBLE, work.findViewById(R.id.workorder_open_button).getVisibility());
        Intent list = shadowOf(work).getNextStartedActivity();
        assertEquals(Workorder3ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("101", list.getStringExtra("propertyid"));
        // Five seconds of looper time cover the four-second timer; no activity started afterward
        // shows it did not open the list again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(work).getNextStartedActivity());
    }

    @Test
    public void outOfRouteEnhancementCountsTimeOnJobWithTheAssignedProposal() {
        SignInSteps.signIn("ann@fensavik.example", "north1");
        ChoosePropertyActivity choose = Robolectric.buildActivity(ChoosePropertyActivity.class).setup().get();
        choose.findViewById(R.id.outofroutelayout).performClick();
        // The out-of-route choice starts the property picker for a result; the test answers with
        // property 101 directly instead of driving the picker screen.
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(WorkorderPropertyChoiceActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("selectedPropertyId", "101").putExtra("selectedPropertyName", "Birch Court Apartments"));
        ChooseServiceForOutOfRouteProperty services = SignInSteps.next(choose, ChooseServiceForOutOfRouteProperty.class);
        assertTrue(new PropertyInfoDatabaseHandler(app).getProperty().address.contains("Birch Court"));
        // The ENH titles checked below follow from this row being an enhancement, so reordering
        // the service list would break them.
        rows(services, R.id.service_list).getChildAt(4).performClick(); // Planting, an enhancement

        WorkCountdownActivity work = arrive(SignInSteps.next(services, DriveActivity.class));
        // Before a proposal is assigned, the title has no job number; assigning J-1001 appends it
        // after a space.
        Await.until(() -> text(work, R.id.countdown_title).equals("ENH TIME ON JOB"));

        work.findViewById(R.id.choose_job).performClick();
        ProposalListActivity proposals = SignInSteps.next(work, ProposalListActivity.class);
        ListView list = rows(proposals, R.id.proposal_list);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.assignJob).performClick();
        // Assigning closes the proposal list and returns to the work screen, whose title is
        // checked next.
        assertTrue(proposals.isFinishing());
        Await.until(() -> text(work, R.id.countdown_title).equals("ENH TIME ON JOB J-1001"));
    }

    @Test
    public void nextPropertyQueuesTheWorkCardAndShowsTheEntryWorked() {
        WorkCountdownActivity work = workAt("ann@fensavik.example", "north1", 0);
        work.findViewById(R.id.drive_next_property).performClick();
        confirm();
        Map<String, Object> card = cards(2).get(1);
        assertEquals("WORK", card.get("type"));
        // The WORK card carries a route id beginning "r1-", tying it to the entry worked.
        assertTrue(((String) card.get("routeId")).startsWith("r1-"));

        ChoosePropertyActivity choose = SignInSteps.next(work, ChoosePropertyActivity.class);
        ListView route = rows(choose, R.id.todays_work);
        TextView actual = route.getChildAt(0).findViewById(R.id.actual_hours);
        // The few seconds worked show as 0.0 actual hours on the worked entry.
        assertEquals("0.0", actual.getText().toString());
        // A worked entry can't be picked again; the next one shows its budget
        while (shadowOf(choose).getNextStartedActivity() != null) { // the screens opened so far
        }
        route.getChildAt(0).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());
        // nor through a row first shown for an entry not worked yet
        route.getAdapter().getView(0, route.getAdapter().getView(1, null, route), route).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());
        // 2.5 is the budget shown for the second route entry.
        assertEquals("2.5", ((TextView) route.getChildAt(1).findViewById(R.id.budget_hours)).getText().toString());

        // The next entry is an enhancement: its countdown and proposals are of that category
        route.getChildAt(1).performClick();
        WorkCountdownActivity next = arrive(SignInSteps.next(choose, DriveActivity.class));
        Await.until(() -> text(next, R.id.countdown_title).equals("ENH COUNTDOWN"));
        next.findViewById(R.id.choose_job).performClick();
        ListView proposals = rows(SignInSteps.next(next, ProposalListActivity.class), R.id.proposal_list);
        assertEquals(1, proposals.getAdapter().getCount());
        assertEquals("J-1004", ((TextView) proposals.getChildAt(0).findViewById(R.id.job_number)).getText().toString());
    }

    @Test
    public void anotherServiceQueuesTheWorkCardThenCountsDownThePickedScheduleItem() {
        WorkCountdownActivity work = workAt("ann@fensavik.example", "north1", 0);
        work.findViewById(R.id.another_service_button).performClick();
        confirm();
        // The queued WORK card records serviceId "1" for the service worked before switching.
        assertEquals("1", cards(2).get(1).get("serviceId"));

        ChooseServiceForOutOfRouteProperty services = SignInSteps.next(work, ChooseServiceForOutOfRouteProperty.class);
        rows(services, R.id.service_list).getChildAt(3).performClick(); // Mulch install has schedule items here
        // A service with schedule items opens a dialog listing them instead of moving on; here it
        // lists two.
        Dialog items = ShadowDialog.getLatestDialog();
        ListView list = items.findViewById(R.id.schedule_item_list_view);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1); // Pool area beds, 2 hours

        WorkCountdownActivity next = SignInSteps.next(services, WorkCountdownActivity.class);
        // The goal comes from the picked schedule item's 2 hours, not from the route entry's
        // budget.
        assertEquals("2:00:00", text(next, R.id.goal_time_value));
        Await.until(() -> text(next, R.id.countdown_title).equals("ENH COUNTDOWN"));
    }

    @Test
    public void backToTheShopQueuesWorkThenDriveAndReturnsToTheHub() {
        WorkCountdownActivity work = workAt("ann@fensavik.example", "north1", 0);
        work.findViewById(R.id.return_to_shop).performClick();
        confirm();
        // Confirming the return to the shop ends the work period and opens the drive to the shop.
        DriveToShopActivity drive = SignInSteps.next(work, DriveToShopActivity.class);
        assertEquals("Drive to Shop", text(drive, R.id.adjust_page_title));
        drive.findViewById(R.id.arrived_at_shop).performClick();
        confirm();

        // Three cards: the DRIVE from arrive, the WORK ended by the return confirm, and the drive
        // ended on arrival, which carries propertyId "shop".
        List<Map<String, Object>> cards = cards(3);
        assertEquals("WORK", cards.get(1).get("type"));
        assertEquals("DRIVE", cards.get(2).get("type"));
        assertEquals("shop", cards.get(2).get("propertyId"));
        // Arrival at the shop leads back to the hub; the returned screen is not needed.
        SignInSteps.next(drive, BeginDayActivity.class);
    }

    @Test
    public void lunchHereQueuesLunchTimeOnReturnToWork() {
        WorkCountdownActivity work = workAt("ann@fensavik.example", "north1", 0);
        // For this crew the pause button opens lunch directly, with no choice list.
        work.findViewById(R.id.pause_job_time).performClick();
        LunchTimeActivity lunch = SignInSteps.next(work, LunchTimeActivity.class);
        lunch.findViewById(R.id.start_work_button).performClick();
        confirm();
        SignInSteps.next(lunch, WorkCountdownActivity.class);

        // The LUNCHTIME card is queued only once work resumes, so it is third, after DRIVE and
        // WORK.
        List<Map<String, Object>> cards = cards(3);
        assertEquals("WORK", cards.get(1).get("type"));
        assertEquals("LUNCHTIME", cards.get(2).get("type"));
    }

    @Test
    public void driveToLunchAndBackQueuesEachPeriodFromTheEndOfTheLast() {
        // For this crew and entry, pausing shows a choice list instead of opening lunch at once.
        WorkCountdownActivity work = workAt("cy@fensavik.example", "south1", 2); // irrigation repair
        work.findViewById(R.id.pause_job_time).performClick();
        chooseItem(1); // drive to lunch
        LunchDriveActivity toLunch = SignInSteps.next(work, LunchDriveActivity.class);
        toLunch.findViewById(R.id.arrived_at_lunch_h9_btn).performClick();
        confirm();
        LunchTimeActivity lunch = SignInSteps.next(toLunch, LunchTimeActivity.class);
        lunch.findViewById(R.id.start_work_button).performClick();
        confirm();
        LunchDriveReturningActivity back = SignInSteps.next(lunch, LunchDriveReturningActivity.class);
        back.findViewById(R.id.start_work_from_lunch).performClick();
        confirm();
        SignInSteps.next(back, WorkCountdownActivity.class);

        // Besides the types, cards(5) checks that the five periods are back to back, each starting
        // within a second of the previous end.
        List<Map<String, Object>> cards = cards(5);
        String[] types = {"DRIVE", "WORK", "LUNCHDRIVE", "LUNCHTIME", "LUNCHDRIVE"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], cards.get(i).get("type"));
        }
    }

    @Test
    public void irrigationWorkCompletelyDoneCompletesTheLinkedWorkorder() {
        WorkCountdownActivity work = workAt("cy@fensavik.example", "south1", 2);
        // A first card whose route id begins "r5-" shows that entry 2 of this crew's route was the
        // one driven to.
        assertTrue(((String) cards(1).get(0).get("routeId")).startsWith("r5-"));
        work.findViewById(R.id.drive_next_property).performClick();
        // The choice is made by the item click alone; no yes-confirmation is tapped.
        chooseItem(1); // work completely done

        // Work order 503 must reach status "1" on the server; the wait polls StandInServer's
        // stored work orders.
        Await.until(() -> StandInServer.workorders().stream()
                .anyMatch(w -> "503".equals(w.get("id")) && "1".equals(w.get("status"))));
        assertEquals("WORK", cards(2).get(1).get("type"));
        SignInSteps.next(work, ChoosePropertyActivity.class);
    }
}
