/*
 * Runs a lunch-break screen that counts the seconds since the "LastTimeStamp" preference and shows
 * the total once a second. onCreate reads that start time, writes the state preferences, shows the
 * current property and starts a Timer whose ticks call setDisplayTime on the UI thread. Confirming
 * "lunch complete" goes through onReturnToMechWork. That method queues and sends LUNCHTIME time
 * cards, opens MechCountdownActivity with the same crew string, resets the start time to now and
 * stops the Timer. Back with "Yes" stops the Timer and closes without queuing cards. The location
 * fields change only in onRequestPermissionsResult.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.GPSTracker;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MechLunchTimeActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    private final String LOG_TAG = MechLunchTimeActivity.class.getSimpleName();
    /**
     * Start of the break in epoch seconds. onReturnToMechWork stores the start time in seconds,
     * and setDisplayTime subtracts this value from the current second.
     */
    private long startClock;
    TextView propertyNameDisplay;
    LoginCrewDatabaseHandler db;
    PropertyInfoDatabaseHandler pdb;
    /**
     * Both stay 0.0 unless a granted permission result yields a fix, and they fall back to 0.0 on
     * every failure path.
     */
    double latitude = 0.00, longitude = 0.00;
    /**
     * Copied from the "currentCrew" intent extra and forwarded unchanged. It is null when the
     * extra is absent, because getStringExtra returns null for a missing key.
     */
    String currentCrewStr = "";

    /**
     * onRequestPermissionsResult matches the literal 1, which equals this value.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "in onCreate MechLunchTimeActivity");
        super.onCreate(savedInstanceState);

        Context thisContext = this;
        // The start time is read once, before injectStartTimes, so the database handler and the
        // on-screen timer use the same value.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "MechLunchTimeActivity");
        PreferenceHelper.SetString(this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
        PreferenceHelper.SetString(this, "crewState", "driving");
        launchedFrom = "timer";
        setContentView(R.layout.activity_mech_lunch_time);
        pdb = new PropertyInfoDatabaseHandler(this);
        // Its propertyName fills the header view below.
        PropertyInRoute currentProperty = pdb.getProperty();

        HeldTimeAfterCrewRemoval hat = new HeldTimeAfterCrewRemoval(this);
        hat.clearTableForNewWorkTimeNonInit();

        String drove =  getIntent().getStringExtra("drove");

        setCrewTitle();

        currentCrewStr = getIntent().getStringExtra("currentCrew");
        PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");

        propertyNameDisplay = (TextView) findViewById(R.id.property_name);

        propertyNameDisplay.setText(currentProperty.propertyName);

        Log.v(LOG_TAG, String.valueOf(startClock));

        LinearLayout lunch_complete = (LinearLayout) findViewById(R.id.mech_lunch_complete);

        // Only the dialog's "Yes" button leads to onReturnToMechWork. "No" has a null listener, so
        // it just dismisses the dialog.
        lunch_complete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(thisContext)
                        .setTitle("Confirming Lunch Time Complete")
                        .setMessage("Are you sure you done with lunch?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onReturnToMechWork();
                            }
                        }).setNegativeButton("No", null).show();

            }
        });

        // The TimerTask runs on the Timer's own background thread. Views may only be touched on
        // the UI thread, so each tick posts setDisplayTime through runOnUiThread.
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayTime();
                    }
                });

            }
        };

        countdown = new Timer();
        // A delay of 0 and a period of 1000 ms make the first tick run at once, so elapsed time
        // shows immediately and then refreshes every second.
        countdown.schedule(countdownTask, 0, 1000);

        TextView latlng = (TextView)findViewById(R.id.lat_lng);

        // The location fields are only filled in by the permission callback, which runs after
        // onCreate, so this shows "0.0 0.0" until the callback shows the position.
        latlng.setText(Double.toString(longitude) + " " + Double.toString(latitude));
    }


    @Override
    public void onReceivedMap(Map<String, String> appData){

    }

    /**
     * The steps run in a fixed order: queue the LUNCHTIME cards, try sending the queue, launch the
     * next screen, reset LastTimeStamp to the current second, stop ticking, then close.
     * startActivity only queues the launch, so LastTimeStamp is already updated when the started
     * screen's onCreate runs.
     */
    public void onReturnToMechWork(){

        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHTIME");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();

        Intent mechCountdownActivity = new Intent(this, MechCountdownActivity.class);
        mechCountdownActivity.putExtra("currentCrew", currentCrewStr);
        startActivity(mechCountdownActivity);

        PreferenceHelper.SetLong(this, "LastTimeStamp", System.currentTimeMillis() / 1000L);
        // Timer.cancel stops future ticks. A runnable that a tick has already posted may still run
        // once.
        countdown.cancel();

        finish();
    }

    /**
     * Elapsed seconds are the current epoch second minus startClock. For example, a startClock of
     * 1000 at second 1065 gives 65, which is passed as the string "65" to secondsToReadable. The
     * view is looked up again on each call.
     */
    private void setDisplayTime(){
        long t1 = System.currentTimeMillis() / 1000L;
        long diff = t1 - startClock;
        String dura = Long.toString(diff);
        TextView timeData = (TextView) findViewById(R.id.travel_time);

        timeData.setText(SecondsToTimeDisplay.secondsToReadable(dura));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1 is handled. Any other code falls through the switch and does
            // nothing.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        // A null fix or a SecurityException both leave the coordinates at 0.0.
                        // Either way, the text view is refreshed with whatever values result.
                        GPSTracker tracker = new GPSTracker(this);
                        Location mLastLocation = tracker.getLocation();

                        if (mLastLocation != null) {

                            longitude = mLastLocation.getLongitude();

                            latitude = mLastLocation.getLatitude();

                            // Only a real fix is written to the "lng" and "lat" preferences.
                            // Failure paths leave any stored values as they were.
                            PreferenceHelper.SetDouble(this, "lng", longitude);
                            PreferenceHelper.SetDouble(this, "lat", latitude);

                        } else {
                            longitude = 0.00;
                            latitude = 0.00;
                        }
                    } catch (SecurityException e) {
                        longitude = 0.00;
                        latitude = 0.00;
                    }
                    ((TextView) findViewById(R.id.lat_lng)).setText(Double.toString(longitude) + " " + Double.toString(latitude));
                } else {
                    // On denial the fields are zeroed, but the lat_lng view is not updated, so it
                    // keeps its previous text.
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                    longitude = 0.00;
                    latitude = 0.00;
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back only closes the screen through "Yes". That
        // path cancels the Timer and finishes without queuing time cards or changing LastTimeStamp
        // or LastActivity.
        new AlertDialog.Builder(this)
                .setTitle("Closing Lunch Time")
                .setMessage("Are you sure you want to cancel this Lunch Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        countdown.cancel();
                        finish();

                    }
                }).setNegativeButton("No", null).show();

    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * The lifecycle overrides only delegate. The Timer is cancelled only in onReturnToMechWork and
     * in the back dialog's "Yes" handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
