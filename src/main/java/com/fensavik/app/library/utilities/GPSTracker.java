package com.fensavik.app.library.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known position from the platform LocationManager.
 */
public class GPSTracker {

    private static final String LOG_TAG = "GPSTracker";

    Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * The last GPS fix, else the last network fix, else null. Throws SecurityException without
     * the location permission, as callers expect.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Log.v(LOG_TAG, "last known location " + location);
        return location;
    }
}
