package com.fensavik.app.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.ScheduleItemCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.ShopStaffCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Issue 4: sign-in fills the caches; queued time cards reach the stand-in or stay queued. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndTimeCardsTest {
    Context app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        CallExternalDataUrls.resetCache();
        app = RuntimeEnvironment.getApplication();
    }

    private Map<String, String> signIn(String email, String password) {
        final Map<String, String>[] answer = new Map[1];
        CallExternalDataUrls.loginUser(email, password, "", app, map -> answer[0] = map, null);
        assertEquals(null, answer[0]);
        Await.until(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void signInFillsTheCaches() {
        Map<String, String> answer = signIn("ann@fensavik.example", "north1");
        assertEquals("true", answer.get("success"));
        assertEquals("1", answer.get("crewId"));
        assertEquals("North Crew", answer.get("crewName"));
        assertEquals("7", answer.get("irrigation_linked_id"));
        assertEquals(3, new LoginCrewDatabaseHandler(app).getCurrentCrew().size());
        assertEquals(9, new StaffCacheHandler(app).memberListFromTable().size());
        assertEquals(7, new ShopStaffCacheHandler(app).memberListFromTable().size()); // all but the leaders
        assertEquals(7, new ServiceItemCacheHandler(app).serviceItemListFromTable().size());
        assertEquals(2, new ScheduleItemCacheHandler(app).getScheduleItemsByCid("101", "4").size());
        assertEquals(5, new PropertyCacheHandler(app).getAllProperties().size());
        List<PropertyInRoute> route = new PropertyCacheHandler(app).getTodaysRoute();
        assertEquals(2, route.size());
        assertEquals("Birch Court Apartments", route.get(0).propertyName);
        assertEquals("4", route.get(0).budgetHrs);
    }

    @Test
    public void aManagerHasNoCrewAndAWrongPasswordIsRefused() {
        assertEquals("null", signIn("mia@fensavik.example", "manager1").get("crewId"));
        assertEquals(0, new LoginCrewDatabaseHandler(app).getCurrentCrew().size());
        assertEquals("false", signIn("ann@fensavik.example", "wrong").get("success"));
    }

    private void queueOneHourOfWork(String crewId) {
        long now = System.currentTimeMillis() / 1000;
        PreferenceHelper.SetString(app, "companyId", "1");
        PreferenceHelper.SetString(app, "crewId", crewId);
        PreferenceHelper.SetLong(app, "LastTimeStamp", now - 3600);
        LoginCrewDatabaseHandler crew = new LoginCrewDatabaseHandler(app);
        crew.resetCrewTable();
        crew.addCrewMember(new CrewMember("11", "Ann Berg", "1", now - 3600));
        crew.addCrewMember(new CrewMember("12", "Bo Dahl", "0", now - 3600));
        new PropertyInfoDatabaseHandler(app).addProperty(new PropertyInRoute("Birch Court Apartments", "4", "Mowing",
                "1", "101", "r1-mon", "mon", "1", "12 Birch Court"));
        new HeldTimeAfterCrewRemoval(app).clearTableForNewWorkTimeNonInit();
        new HeldTimeAfterCrewRemoval(app).addHeldTime("13", 1800L);
        CallExternalDataUrls.queueWorkTimeCards(app, "WORK");
        assertTrue(PreferenceHelper.GetLastTimeStamp(app, "LastTimeStamp") >= now);
    }

    @Test
    public void aQueuedCardIsStoredOnceAndItsRowDeleted() {
        queueOneHourOfWork("1");
        TimeCardQueueHandler queue = new TimeCardQueueHandler(app);
        assertTrue(queue.getCurrentQueuedTimeRawData().contains("\"WORK\""));
        queue.processDataSendingQueue();
        queue.processDataSendingQueue(); // sent twice before the answer
        Await.until(() -> queue.getCurrentQueuedTimeRawData().isEmpty());
        List<Map<String, Object>> cards = StandInServer.timeCards();
        assertEquals(1, cards.size());
        assertEquals("r1-mon", cards.get(0).get("routeId"));
        assertEquals("1800", cards.get(0).get("heldTime"));
        assertEquals(2, ((List<?>) cards.get(0).get("crew")).size());
    }

    @Test
    public void aCardOfAnUnknownCrewStaysQueued() {
        queueOneHourOfWork("77");
        TimeCardQueueHandler queue = new TimeCardQueueHandler(app);
        queue.processDataSendingQueue();
        Await.until(() -> StandInServer.requests().contains("/api/timecards/work"));
        Await.settle();
        assertTrue(queue.getCurrentQueuedTimeRawData().contains("\"WORK\""));
        assertEquals(0, StandInServer.timeCards().size());
    }
}
