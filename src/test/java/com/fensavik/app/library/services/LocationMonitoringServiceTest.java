/*
 * Grants fine location, signs Ann in and keeps the tracking intent the sign-in started. It then
 * runs LocationMonitoringService from that intent and feeds GPS fixes through Robolectric's
 * location manager. Of five fixes, the first primes, the second and fourth are stored for crew
 * "1", one is dropped for coming only two seconds after the last stored fix, and one for not
 * moving. After the service is destroyed, a further fix is not sent.
 */
package com.fensavik.app.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fensavik.app.Await;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.SignInSteps;
import com.fensavik.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Map;

/** The crew's positions reach the server through the day. */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitoringServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wall-clock base for the fixes' times, taken once when the test object is made.
     */
    private final long start = System.currentTimeMillis();

    /** A fix of the device's GPS, taken the given seconds after the first. */
    private void fix(ShadowLocationManager device, double lat, double lng, int seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(start + seconds * 1000L);
        // Elapsed time is set from the same seconds offset as wall time, so a gap measured on
        // either clock reads the same.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        device.simulateLocation(location);
    }

    @Test
    public void movedFixesMoreThanSixSecondsApartAreStoredForTheCrew() {
        SignInSteps.freshServer();
        // Granted before sign-in, since the sign-in is what starts the tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LoginActivity> login = SignInSteps.signIn("ann@fensavik.example", "north1");
        // The first service the sign-in starts is the location service; its intent is kept to
        // start the service below.
        Intent tracking = shadowOf(app).getNextStartedService();
        login.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        ServiceController<LocationMonitoringService> service =
                Robolectric.buildService(LocationMonitoringService.class, tracking).create().startCommand(0, 1);
        Await.settle();
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Traced against the last stored fix: 7 s is 7 s after 0, 9 s is only 2 s after 7, 16 s is
        // 9 s after 7, and 24 s repeats the position of 16.
        fix(device, 59.91, 10.75, 0);      // primes
        fix(device, 59.911, 10.751, 7);    // stored
        fix(device, 59.912, 10.752, 9);    // too soon
        fix(device, 59.912, 10.752, 16);   // stored
        fix(device, 59.912, 10.752, 24);   // not moved
        // Waits for at least two positions, then settles, so any third post would also be counted.
        Await.until(() -> StandInServer.positions().size() >= 2);
        Await.settle();

        List<Map<String, Object>> stored = StandInServer.positions();
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).get("crew"));
        assertEquals("59.911", stored.get(0).get("lat"));
        assertEquals("59.912", stored.get(1).get("lat"));

        // Once the service is destroyed, no more positions are sent
        service.destroy();
        // Forty seconds and a new position would be stored if the service were still listening.
        fix(device, 59.92, 10.76, 40);
        Await.settle();
        assertEquals(2, StandInServer.positions().size());
    }
}
