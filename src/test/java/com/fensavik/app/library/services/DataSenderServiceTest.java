/*
 * Signs Ann in and creates DataSenderService directly, then advances the main looper by whole
 * minutes to drive its periodic work. In the first test, a work order is stored for member 11 and
 * a WORK card is queued. After four minutes nothing has been posted; at five the card goes and one
 * notification appears, whose tap opens the work-order list with two rows. In the second test
 * nothing new is stored, and the five-minute check reaches the notifications endpoint without
 * posting a notification.
 */
package com.fensavik.app.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.app.modules.workorder.WorkorderListWithEditActivity;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The background sender sends the queue and announces new work orders every five minutes. */
@RunWith(RobolectricTestRunner.class)
public class DataSenderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SignInSteps.freshServer();
        SignInSteps.signIn("ann@fensavik.example", "north1");
        // Only create is called; the periodic work runs on the main looper that waitMinutes
        // advances.
        Robolectric.buildService(DataSenderService.class).create();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void waitMinutes(int minutes) {
        // idleFor moves the main looper's clock forward and runs whatever falls due. Await.settle
        // then lets work started by those tasks finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        Await.settle();
    }

    @Test
    public void everyFiveMinutesTheQueueGoesAndANewWorkOrderIsAnnounced() {
        // The order is stored for assignee 11 before any minutes pass, so the first five-minute
        // check finds it new.
        Workorder assigned = new Workorder();
        assigned.id = "new";
        assigned.name = "Fix the gate";
        assigned.property_id = "102";
        assigned.assigned_to = "11";
        assigned.due_date = "2027-01-15";
        CallExternalDataUrls.storeWorkorder(app, assigned, null);
        // A period of shop work ends: its card waits in the queue
        Robolectric.buildActivity(BeginDayActivity.class).setup().get().findViewById(R.id.start_shop_time).performClick();
        // This call only queues the WORK cards; the sender's periodic run is what posts them.
        CallExternalDataUrls.queueWorkTimeCards(app, "WORK");
        // At four minutes the periodic work has not yet run, so the server holds no card.
        waitMinutes(4);
        assertTrue(StandInServer.timeCards().isEmpty());

        waitMinutes(1);
        Await.until(() -> StandInServer.timeCards().size() == 1 && notifications().size() == 1);
        Notification notice = notifications().get(0);
        assertEquals("Work Order Notification.", notice.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent reads the intent inside the notification's PendingIntent, so the list is
        // built exactly as a tap would open it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        WorkorderListWithEditActivity list = Robolectric.buildActivity(WorkorderListWithEditActivity.class, tap).setup().get();
        ListView rows = list.findViewById(R.id.workorder_list);
        // Ann's due orders: 501 and the new one
        Await.until(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void noNewWorkOrderNoNotification() {
        // The five minutes pass with no new order stored. The notifications request shows the
        // check ran before the empty list is asserted.
        waitMinutes(5);
        Await.until(() -> StandInServer.requests().contains("/api/workorders/notifications"));
        Await.settle();
        assertTrue(notifications().isEmpty());
    }
}
