/*
 * Each test signs Ann in, opens the begin-day hub and taps start_shop_time. It then ends an hour
 * of shop work on ShopCountdownActivity, so a WORK card is queued. One test checks that this card
 * reaches StandInServer only once, even when sending runs again before the answer, that it carries
 * a removed member's held time, and that it counts as 2.50 hours in the week-to-date report. The
 * other sets crewId to "77" and checks that a refused card stays queued and goes again on the next
 * processDataSendingQueue.
 */
package com.fensavik.app.library.database.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.app.modules.routing.ShopCountdownActivity;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The cards that the timers queue reach the server and count in the reports. */
@RunWith(RobolectricTestRunner.class)
public class TimeCardQueueHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same queue table the timer writes, through the shared application.
     */
    private final TimeCardQueueHandler queue = new TimeCardQueueHandler(app);

    @Before
    public void setUp() {
        SignInSteps.freshServer();
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        // Starting shop time from the hub begins the period that the timer later completes.
        hub.findViewById(R.id.start_shop_time).performClick();
    }

    /** An hour of shop work for Ann and Bo, ended with the timer's Shop Work Complete. */
    private void completeAnHourOfShopWork() {
        // LastTimeStamp is kept in seconds; setting it 3600 seconds back makes the period
        // completed now last one hour.
        PreferenceHelper.SetLong(app, "LastTimeStamp", System.currentTimeMillis() / 1000 - 3600);
        // Crew entries are "id^name" pairs joined by "|", here members 11 and 12.
        Intent shop = new Intent(app, ShopCountdownActivity.class).putExtra("currentCrew", "11^Ann Berg|12^Bo Dahl");
        ShopCountdownActivity timer = Robolectric.buildActivity(ShopCountdownActivity.class, shop).setup().get();
        timer.findViewById(R.id.day_complete).performClick();
        // Confirming the dialog that Shop Work Complete opens is what queues the card, and a send
        // follows from it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aQueuedCardIsPostedOnceLeavesTheQueueAndCountsInTheReport() {
        // A member removed during the period left half an hour, which counts in its card
        new HeldTimeAfterCrewRemoval(app).addHeldTime("13", 1800L);
        completeAnHourOfShopWork();
        queue.processDataSendingQueue(); // sent again before the answer
        // Waits until the queue is empty, then settles, so a second post from the repeated call
        // would have arrived before the cards are counted.
        Await.until(() -> queue.getCurrentQueuedTimeRawData().isEmpty());
        Await.settle();
        assertEquals(1, StandInServer.timeCards().size());
        Map<String, Object> card = StandInServer.timeCards().get(0);
        assertEquals("WORK", card.get("type"));
        assertEquals("1800", card.get("heldTime"));
        assertEquals(2, ((List<?>) card.get("crew")).size());

        ArrayList<CrewBVAReport> rows = new ArrayList<>();
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        // The report is asked for crew "1" and today in MM/dd/yyyy; its callback fills rows.
        CallExternalDataUrls.getCrewWeekToDateReport(app, list -> rows.addAll(list), "1", today);
        Await.until(() -> !rows.isEmpty());
        assertEquals("2.50", rows.get(0).actualTot); // two people, an hour each, and the held half hour
    }

    @Test
    public void aCardTheServerRefusesStaysQueuedAndGoesWithTheNextSend() {
        // With crewId set to "77", the server refuses the card, and the card stays queued with
        // that crewId in its raw JSON.
        PreferenceHelper.SetString(app, "crewId", "77");
        completeAnHourOfShopWork();
        // Counting requests to the work path shows the first post was made even though no card was
        // stored.
        Await.until(() -> Collections.frequency(StandInServer.requests(), "/api/timecards/work") == 1);
        Await.settle();
        assertTrue(queue.getCurrentQueuedTimeRawData().contains("\"crewId\":\"77\""));

        queue.processDataSendingQueue();
        // The second send posts the same card again; it is refused again and still queued.
        Await.until(() -> Collections.frequency(StandInServer.requests(), "/api/timecards/work") == 2);
        Await.settle();
        assertTrue(StandInServer.timeCards().isEmpty());
        assertTrue(queue.getCurrentQueuedTimeRawData().contains("\"crewId\":\"77\""));
    }
}
