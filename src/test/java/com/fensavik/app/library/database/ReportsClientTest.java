package com.fensavik.app.library.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Issue 6: reports are computed from the stored cards; a stored chemical usage is listed. */
@RunWith(RobolectricTestRunner.class)
public class ReportsClientTest {
    Context app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.SetString(app, "companyId", "1");
        PreferenceHelper.SetString(app, "crewId", "1");
    }

    private ArrayList fetch(java.util.function.Consumer<com.fensavik.app.library.interfaces.AsyncArrayListReceiver> call) {
        final ArrayList[] got = new ArrayList[1];
        call.accept(list -> got[0] = list);
        Await.until(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theWeekReportTotalsTheStoredCardsAgainstTheBudget() {
        long now = System.currentTimeMillis() / 1000;
        PreferenceHelper.SetLong(app, "LastTimeStamp", now - 3600);
        LoginCrewDatabaseHandler crew = new LoginCrewDatabaseHandler(app);
        crew.resetCrewTable();
        crew.addCrewMember(new CrewMember("11", "Ann Berg", "1", now - 3600));
        crew.addCrewMember(new CrewMember("12", "Bo Dahl", "0", now - 3600));
        new PropertyInfoDatabaseHandler(app).addProperty(new PropertyInRoute("Birch Court Apartments", "4", "Mowing",
                "1", "101", "r1-mon", "mon", "1", "12 Birch Court"));
        CallExternalDataUrls.queueWorkTimeCards(app, "WORK");
        new TimeCardQueueHandler(app).processDataSendingQueue();
        Await.until(() -> StandInServer.timeCards().size() == 1);

        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        ArrayList<CrewBVAReport> company = fetch(r -> CallExternalDataUrls.getCompanyWeekToDateReport(app, r, "1", today));
        assertEquals("Fensavik Grounds", company.get(0).bvaName);
        assertEquals("4.00", company.get(0).budgetTot);
        assertEquals("2.00", company.get(0).actualTot); // two people, one hour each
        assertEquals("50.0", company.get(0).percent);
        assertEquals("1", company.get(1).bvaItemId);
        assertEquals("0.0", company.get(2).percent);
        ArrayList<CrewBVAReport> crewRows = fetch(r -> CallExternalDataUrls.getCrewWeekToDateReport(app, r, "1", today));
        assertEquals("North Crew", crewRows.get(0).bvaName);
        assertEquals("Birch Court Apartments", crewRows.get(1).bvaName);
    }

    @Test
    public void aStoredChemicalUsageShowsInTheNextList() {
        assertEquals(1, fetch(r -> CallExternalDataUrls.getPropertyChemicalUsage(app, r, "101")).size());
        CallExternalDataUrls.storeChemicalUsage(app, new ChemicalUsage("ch1", "Glyphosate 41%", "101",
                "Birch Court Apartments", "2 gal", "12/01/2026"));
        ArrayList<ChemicalUsage> usage = fetch(r -> CallExternalDataUrls.getPropertyChemicalUsage(app, r, "101"));
        assertEquals(2, usage.size());
        assertEquals("Glyphosate 41%", usage.get(1).name);
    }
}
