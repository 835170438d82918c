/*
 * Tracks the device position in a sticky started service and reports movement. onStartCommand
 * drops any earlier client and connects a new GoogleApiClient. onConnected then asks the fused
 * provider for high-accuracy updates every five seconds, two at the fastest, provided fine or
 * coarse location permission is granted. Each fix reaches onLocationChanged, which saves the raw
 * coordinates to preferences. It sends a "move" JSON message only when more than six seconds have
 * passed since the last sent fix and the rounded coordinates differ from the last sent ones.
 */
package com.fensavik.app.library.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocationMonitoringService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String LOG_TAG = LocationMonitoringService.class.getSimpleName();

    GoogleApiClient mLocationClient;
    LocationRequest mLocationRequest = new LocationRequest();
    long thisTime = 0;
    /**
     * Fix time of the last sent location; it stays 0 until the first send.
     */
    long lastTime = 0;
    private static final int GAP = 1000 * 6;
    /**
     * These are static, so the last sent coordinates outlive a service instance within the
     * process, and a restarted service still skips an unchanged position.
     */
    static String lastLat = "";
    static String lastLng = "";

    Location thisLocation;
    /**
     * Null until the first fix arrives; that first fix is only recorded and is never sent.
     */
    Location lastLocation = null;

    /**
     * BEGIN SERVICE
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A client of an earlier start stops its updates before it is replaced.
        stopLocationUpdates();
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mLocationRequest.setInterval(Constants.LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(Constants.FASTEST_LOCATION_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationClient.connect();
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    /**
     * After connection google location is updated
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Returns only when both permissions are denied; the client then stays connected but
        // receives no updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "== Error On onConnected() Permission not granted");
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        Log.d(LOG_TAG, "Connected to Google API");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(LOG_TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(LOG_TAG, "Failed to connect to Google API");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            thisLocation = location;
            // Rounds to seven decimals: 51.123456789 × 10^7 = 511234567.89, which rounds to
            // 511234568, and dividing back gives "51.1234568".
            String lat = String.valueOf(Math.round(location.getLatitude() * 10000000d) / 10000000d);
            String lng = String.valueOf(Math.round(location.getLongitude() * 10000000d) / 10000000d);
            // The unrounded values are stored on every fix, whether or not the fix is sent.
            PreferenceHelper.SetDouble(this, "lat", location.getLatitude());
            PreferenceHelper.SetDouble(this, "lng", location.getLongitude());
            Date lastDate = new Date(location.getTime());
            Date today = new Date();
            Calendar todayCal = Calendar.getInstance();
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime(lastDate);
            todayCal.setTime(today);

            thisTime = lastCal.getTimeInMillis();
            todayCal.getTime();

            boolean update;

            if (lastLocation == null) {
                update = false;
                lastLocation = location;
            } else {
                // The gap is measured from the last sent fix, because lastTime changes only on a
                // send. With lastTime at 10 000, a fix at 15 000 is skipped and a fix at 16 001
                // passes. On the second fix, lastTime is still 0, so this test passes.
                update = (thisTime - lastTime > GAP);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            // A stationary device sends nothing however long it waits, because unchanged rounded
            // strings fail this test.
            if (update && !(lastLat.equals(lat) && lastLng.equals(lng))) {
                Log.d(LOG_TAG, "DO UPDATE ");
                lastLocation = location;
                lastTime = lastCal.getTimeInMillis();
                lastLat = lat;
                lastLng = lng;
                // The time sent is the current device clock in the default time zone, not the fix
                // time. The crew and company ids are read from preferences at the moment of
                // sending.
                CallExternalDataUrls.sendLocation("{\"type\":\"move\",\"crew\":\"" + PreferenceHelper.GetString(this, "crewId") + "\",\"company\":\"" + PreferenceHelper.GetString(this, "companyId") + "\",\"time\":\"" + dateFormat.format(todayCal.getTime()) + "\",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}", getString(R.string.storeLocationUrl), this);
            }
        }
    }
    /**
     * END SERVICE
     */

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Updates can only be removed from a connected client, but disconnect runs either way. On a
     * first start the client is still null, so nothing happens.
     */
    private void stopLocationUpdates() {
        if (mLocationClient != null) {
            if (mLocationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            }
            mLocationClient.disconnect();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
