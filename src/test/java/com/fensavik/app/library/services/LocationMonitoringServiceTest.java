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
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Map;

/** Issue 11: the crew's positions reach the server through the day. */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitoringServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void fix(ShadowLocationManager device, double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        device.simulateLocation(location);
    }

    @Test
    public void movedFixesMoreThanSixSecondsApartAreStoredForTheCrew() {
        SignInSteps.freshServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LoginActivity> login = SignInSteps.signIn("ann@fensavik.example", "north1");
        Intent tracking = shadowOf(app).getNextStartedService();
        login.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        Robolectric.buildService(LocationMonitoringService.class, tracking).create().startCommand(0, 1);
        Await.settle();
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        long t = System.currentTimeMillis();
        fix(device, 59.91, 10.75, t);            // primes
        fix(device, 59.911, 10.751, t + 7000);   // stored
        fix(device, 59.912, 10.752, t + 9000);   // too soon
        fix(device, 59.912, 10.752, t + 16000);  // stored
        fix(device, 59.912, 10.752, t + 24000);  // not moved
        Await.settle();
        System.out.println("DEBUG lat=" + com.fensavik.app.library.utilities.PreferenceHelper.GetString(app, "lat") + " req=" + StandInServer.requests() + " providers=" + ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getAllProviders());
        Await.until(() -> StandInServer.positions().size() >= 2);
        Await.settle();

        List<Map<String, Object>> stored = StandInServer.positions();
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).get("crew"));
        assertEquals("59.911", stored.get(0).get("lat"));
        assertEquals("59.912", stored.get(1).get("lat"));
    }
}
