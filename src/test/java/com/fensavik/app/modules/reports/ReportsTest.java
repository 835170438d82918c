/*
 * Checks manager reports against data the tests send themselves. signInManager and storeWorkCard
 * are also used by the property tests. One signs in on a fresh server and drains the screens the
 * sign-in opened; the other posts one work card through the app's send queue and waits until the
 * server holds it. The company-report test ties the week label, totals and percentages to that
 * card, opens the crew report from a row, and switches to last week through the chooser. The other
 * tests check the reports menu's first entry and the work-order report's four state buttons.
 */
package com.fensavik.app.modules.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.ManagerHomeActivity;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** Manager reports: budget against actual of the company and a crew, the reports menu, the work-order report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Context from the manager sign-in in setUp.
     */
    Context app;

    /** Signs in as the manager (company 1). */
    public static Context signInManager() {
        // Resetting the server first means each test sees only the seed data and the cards it
        // stores itself.
        SignInSteps.freshServer();
        LoginActivity login = SignInSteps.signIn("mia@fensavik.example", "manager1").get();
        Context app = RuntimeEnvironment.getApplication();
        // Forgets the screens the sign-in opened
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return app;
    }

    /** Sends, as the client sends a queued card, North Crew's 2 members working 1.5 h each at 101 (r1) until endTime. */
    public static void storeWorkCard(Context app, LocalDate day, long endTime) throws Exception {
        // The start is 5400 s (1.5 h) before the end, so each of the two members logs 1.5 h and
        // the crew 3 h against the 4 h budget.
        String start = String.valueOf(endTime - 5400);
        // routeId is "r1-" plus the weekday's first three letters in lower case, so a Wednesday
        // gives "r1-wed". cardId includes endTime, so cards with different end times have
        // different ids.
        JSONObject card = new JSONObject().put("cardId", "c-" + endTime).put("type", "WORK").put("crewId", "1")
                .put("companyId", "1").put("userId", "11").put("startTime", start).put("endTime", String.valueOf(endTime))
                .put("heldTime", "0").put("propertyId", "101").put("propertyName", "Birch Court Apartments")
                .put("serviceId", "1").put("serviceName", "Mowing").put("budgetHrs", "4")
                .put("routeId", "r1-" + day.getDayOfWeek().name().substring(0, 3).toLowerCase())
                .put("crew", new JSONArray().put(new JSONObject().put("id", "11").put("name", "Ann Berg").put("startTime", start))
                        .put(new JSONObject().put("id", "12").put("name", "Bo Dahl").put("startTime", start)));
        // The callback ignores the reply. The wait then expects exactly one stored card, so a test
        // can call this only once after a fresh sign-in.
        CallExternalDataUrls.sendDataQueue(1, app.getString(R.string.storeWorkTimeCardsUrl), card.toString(), m -> { });
        Await.until(() -> StandInServer.timeCards().size() == 1);
    }

    /**
     * Builds the Monday-to-Sunday label of the week holding day, as "MM/dd/yyyy - MM/dd/yyyy".
     * with(MONDAY) moves back within the same week, so a Sunday goes back six days and the range
     * ends on that Sunday.
     */
    static String weekOf(LocalDate day) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        return monday.format(f) + " - " + monday.plusDays(6).format(f);
    }

    /**
     * Text of the TextView with this id inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        app = signInManager();
    }

    @Test
    public void companyReportShowsCrewsSwitchesWeekAndOpensCrewReport() throws Exception {
        // The report's "this week" is the week of yesterday; the card ends yesterday at noon
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The card ends at noon yesterday in the device's zone, so it falls inside the report's
        // current week.
        storeWorkCard(app, yesterday, yesterday.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());

        ManagerHomeActivity home = Robolectric.buildActivity(ManagerHomeActivity.class).setup().get();
        home.findViewById(R.id.my_crews).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CompanyBudgetVsActual company = Robolectric.buildActivity(CompanyBudgetVsActual.class, open).setup().get();
        ListView list = company.findViewById(R.id.crew_bva_list);
        Await.until(() -> list.getAdapter() != null);
        TextView total = company.findViewById(R.id.overAllInfo);
        // 3.00 hours worked against the card's 4.00-hour budget, which gives 3 / 4 = 75.0% below.
        assertEquals("Fensavik Grounds\n Week To:" + weekOf(yesterday) + "\n3.00 of 4.00 hrs used", total.getText().toString());
        assertEquals("75.0%", text(company.findViewById(R.id.usedPercentGrand), R.id.usedPercentGrandText));
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("North Crew", text(list.getChildAt(0), R.id.bvaName));
        assertEquals("3.00 of 4.00 hrs used; Drive Time 0.00", text(list.getChildAt(0), R.id.bva));
        assertEquals("75.0%", text(list.getChildAt(0), R.id.percent));
        assertEquals("South Crew", text(list.getChildAt(1), R.id.bvaName));
        // South Crew has no card, so its row shows NO BUDGET instead of a percentage.
        assertEquals("NO BUDGET", text(list.getChildAt(1), R.id.percent));

        // A crew row opens that crew's report: its total, then the property worked
        list.getChildAt(0).performClick();
        Intent crewIntent = shadowOf(company).getNextStartedActivity();
        // The crew id in the intent matches the card's crewId "1", so the crew report shows that
        // card's property.
        assertEquals("1", crewIntent.getStringExtra("crewId"));
        CrewBudgetVsActual crew = Robolectric.buildActivity(CrewBudgetVsActual.class, crewIntent).setup().get();
        ListView crewList = crew.findViewById(R.id.crew_bva_list);
        Await.until(() -> crewList.getAdapter() != null);
        assertTrue(((TextView) crew.findViewById(R.id.overAllInfo)).getText().toString().startsWith("North Crew"));
        shadowOf(crewList).populateItems();
        assertEquals(1, crewList.getCount());
        assertEquals("Birch Court Apartments", text(crewList.getChildAt(0), R.id.bvaName));

        // The week button picks last week, which has no cards
        company.findViewById(R.id.weekBtn).performClick();
        Intent pick = shadowOf(company).getNextStartedActivity();
        ChooseWeekActivity chooser = Robolectric.buildActivity(ChooseWeekActivity.class, pick).setup().get();
        chooser.findViewById(R.id.reportLastWeek).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(company).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Eight days before today is seven days before yesterday, so it falls in the week before
        // the report's current week.
        String lastWeek = weekOf(LocalDate.now().minusDays(8));
        Await.until(() -> total.getText().toString().contains(lastWeek));
        // That week has no cards, so both totals are zero and the grand percentage reads NO
        // BUDGET.
        assertTrue(total.getText().toString().endsWith("0.00 of 0.00 hrs used"));
        assertEquals("NO BUDGET", text(company.findViewById(R.id.usedPercentGrand), R.id.usedPercentGrandText));
    }

    @Test
    public void reportsMenuOpensCompanyReport() {
        ReportActivity menu = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.mobile_list);
        shadowOf(list).populateItems();
        assertEquals("Crew Budget Vs Actual", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        // performItemClick reaches the list's item listener, which must start the company report
        // for row 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(CompanyBudgetVsActual.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workorderReportListsOrdersOfEachState() {
        WorkorderReportActivity report = Robolectric.buildActivity(WorkorderReportActivity.class).setup().get();
        ListView list = report.findViewById(R.id.list_item_report_workorders);
        // Each button, then the created dates (mon) and numbers (col1) of the seed orders in that state
        int[] buttons = {R.id.unappr, R.id.unfinished, R.id.unbilled, R.id.billed};
        // Expected rows per button, in list order: one order for each state except the second
        // button's state, which has two.
        String[][] expected = {{"11/02/2026 501"}, {"11/10/2026 502", "11/20/2026 503"}, {"10/05/2026 504"}, {"09/14/2026 505"}};
        for (int b = 0; b < buttons.length; b++) {
            // Each click must install a new adapter, so the wait compares adapters by identity
            // against the one shown before the click.
            ListAdapter before = list.getAdapter();
            report.findViewById(buttons[b]).performClick();
            Await.until(() -> list.getAdapter() != before);
            // Switching states must keep the report open.
            assertFalse(report.isFinishing());
            shadowOf(list).populateItems();
            assertEquals(expected[b].length, list.getCount());
            for (int i = 0; i < expected[b].length; i++) {
                assertEquals(expected[b][i], text(list.getChildAt(i), R.id.mon) + " " + text(list.getChildAt(i), R.id.col1));
            }
        }
    }
}
