package com.fensavik.app.library.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/** Issue 5: stored work orders are listed until completed; limitToUser; photos are served back. */
@RunWith(RobolectricTestRunner.class)
public class WorkordersClientTest {
    Context app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.SetString(app, "companyId", "1");
        PreferenceHelper.SetString(app, "userId", "11");
    }

    private ArrayList<Workorder> list(String propertyId, boolean limitToUser) {
        final ArrayList<Workorder>[] got = new ArrayList[1];
        CallExternalDataUrls.getAllWorkorders(app, list -> got[0] = list, propertyId, limitToUser, false);
        Await.until(() -> got[0] != null);
        return got[0];
    }

    private static Workorder named(ArrayList<Workorder> list, String name) {
        for (Workorder w : list) {
            if (w.name.equals(name)) return w;
        }
        return null;
    }

    private Workorder order(String uuid) {
        return new Workorder("new", "Reseed lawn", "12/01/2026", "90", "Mia Holm", "0", "104", "Cedar Park Plaza",
                "Bare patch by the sign", "2", "31", "Per Vik", uuid, "Dec 20, 2026", "", "", "", "", "0", "", "", "",
                "", "120", "", "false", "Bill Immediately", "", "", "");
    }

    @Test
    public void aStoredOrderIsListedUntilCompleted() {
        CallExternalDataUrls.storeWorkorder(app, order(UUID.randomUUID().toString()), null);
        Workorder stored = named(list("104", false), "Reseed lawn");
        assertEquals("2026-12-20", stored.due_date);
        assertEquals("1", stored.bill_immediate);
        assertEquals("", stored.date_approved);
        assertEquals("Per Vik", stored.assigned_to_name);
        CallExternalDataUrls.markWorkorderComplete(app, stored.id);
        assertEquals(null, named(list("104", false), "Reseed lawn"));
    }

    @Test
    public void limitToUserKeepsTheOrdersAssignedToTheUser() {
        ArrayList<Workorder> mine = list("", true);
        assertEquals(1, mine.size());
        assertEquals("501", mine.get(0).id);
        assertTrue(list("", false).size() > 1);
    }

    @Test
    public void aStoredPhotoIsServedUnderItsPath() throws Exception {
        byte[] jpeg = new byte[3000];
        new java.util.Random(4).nextBytes(jpeg);
        String uuid = UUID.randomUUID().toString();
        CallExternalDataUrls.storeWorkorder(app, order(uuid), Base64.encodeToString(jpeg, Base64.DEFAULT));
        Await.until(() -> StandInServer.photos().size() == 1);
        assertEquals("1", named(list("104", false), "Reseed lawn").has_images);
        try (InputStream in = new URL("https://files.example/files/company/1/property/104/" + uuid + ".jpg").openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
        assertFalse(StandInServer.photos().get(0).endsWith("-2.jpg"));
    }
}
