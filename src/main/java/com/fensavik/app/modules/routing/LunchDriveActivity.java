/*
 * Times a crew's drive to lunch and, on confirmed arrival, starts the lunch timer screen. onCreate
 * reads the drive's start (epoch seconds) from LastTimeStamp, hands it to the crew database and
 * marks the crew as driving. It clears the held-time table, shows the property name and starts a
 * one-second timer that redraws elapsed drive time. Arrival queues LUNCHDRIVE time cards, starts
 * sending the queue, stores the current second as the new LastTimeStamp and opens
 * LunchTimeActivity flagged as having driven. A confirmed back press stops the timer and finishes.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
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

public class LunchDriveActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    LoginCrewDatabaseHandler db;
    PropertyInfoDatabaseHandler pdb;
    private final String LOG_TAG = "LunchDriveActivity";
    TextView propertyNameDisplay;
    /**
     * Drive start in epoch seconds from LastTimeStamp; setDisplayTime subtracts it from the
     * current second count.
     */
    private long startClock;
    double latitude = 0.0;
    double longitude = 0.0;
    //get permission to access GPS for crew

    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v(LOG_TAG, "in onCreate LunchDrive");
        // The timestamp read, preference writes and crew database update all run before
        // super.onCreate, while launchedFrom is set only after it.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "LunchDriveActivity");
        PreferenceHelper.SetString(this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG, String.valueOf(startClock / 1000));
        super.onCreate(savedInstanceState);

        PreferenceHelper.SetString(this, "crewState", "driving");
        launchedFrom = "timer";
        setContentView(R.layout.activity_drive_lunch);

        pdb = new PropertyInfoDatabaseHandler(this);
        final PropertyInRoute property = pdb.getProperty();
        // Empties the held-time table through its non-init clear call each time this screen is
        // created.
        new HeldTimeAfterCrewRemoval(this).clearTableForNewWorkTimeNonInit();
        setCrewTitle();
        // Uses its own LunchDriveActivityRunning flag instead of the DriveActivityRunning flag set
        // by the other drive screens.
        PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");

        //setup display areas
        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(property.propertyName);

        LinearLayout startLunch = (LinearLayout) findViewById(R.id.arrived_at_lunch_h9_btn);
        startLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrival proceeds only on Yes; the No button's null listener just dismisses the
                // dialog.
                new AlertDialog.Builder(LunchDriveActivity.this)
                        .setTitle("Closing Lunch Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                onStartLunch();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });

        // Ticks run on the Timer's background thread, so each one posts setDisplayTime to the UI
        // thread, the only thread that may change views.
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
        // Zero delay and a 1000 ms period: the first tick draws at once, then about every second.
        countdown.schedule(countdownTask, 0, 1000);
        TextView lat_lng = (TextView) findViewById(R.id.lat_lng);
        lat_lng.setText(Double.toString(longitude) + " " + Double.toString(latitude));

    }


    /**
     * Ends the lunch drive: queues its time cards under the LUNCHDRIVE type and starts sending the
     * queue before lunch timing begins.
     */
    public void onStartLunch() {
        //send to server

        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHDRIVE");

        TimeCardQueueHandler tcqh = new TimeCardQueueHandler(this);
        tcqh.processDataSendingQueue();

        //INFO go to start lunch
        Intent startActivity = new Intent(this, LunchTimeActivity.class);
        // The lunch start is stored in seconds under "LastTimeStamp". The same instant is passed as
        // "removeTime" with drove=yes, so LunchTimeActivity knows a drive came first.
        PreferenceHelper.SetLong(LunchDriveActivity.this, "LastTimeStamp", System.currentTimeMillis() / 1000);
        Log.v(LOG_TAG, String.valueOf(System.currentTimeMillis() / 1000));
        startActivity.putExtra("drove", "yes");
        startActivity.putExtra("removeTime", System.currentTimeMillis() / 1000);
        startActivity(startActivity);

        // Cancelling the timer before finish stops further ticks from reaching this finishing
        // activity.
        countdown.cancel();
        this.finish();


    }

    private void setDisplayTime() {

        //get system dTime
        String dTime = Long.toString((System.currentTimeMillis() / 1000) - startClock);

        TextView timeview = (TextView) findViewById(R.id.travel_time);

        String time = SecondsToTimeDisplay.secondsToReadable(dTime);

        timeview.setText(time);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Handles request code 1 only; this override does not call the superclass first.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, read the current location
                    try {
                        // A location is saved to the lng and lat preferences only when a fix is
                        // returned; a null fix or a SecurityException resets both fields to 0 and
                        // saves nothing.
                        GPSTracker tracker = new GPSTracker(LunchDriveActivity.this);

                        Location loc = tracker.getLocation();
                        if (loc != null) {
                            longitude = loc.getLongitude();
                            PreferenceHelper.SetDouble(LunchDriveActivity.this, "lng", longitude);
                            latitude = loc.getLatitude();
                            PreferenceHelper.SetDouble(LunchDriveActivity.this, "lat", latitude);

                        } else {
                            longitude = 0;
                            latitude = 0;
                        }
                    } catch (SecurityException se) {
                        longitude = 0;
                        latitude = 0;
                    }
                    ((TextView) findViewById(R.id.lat_lng)).setText(Double.toString(longitude) + " " + Double.toString(latitude));
                } else {

                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * On Yes this stops the timer and finishes without opening another screen or queuing time
     * cards.
     */
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \n"
                        + "ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        countdown.cancel();
                        LunchDriveActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * The three lifecycle methods below only delegate to the superclass.
     */
    @Override
    public void onResume() {
        //INFO window resumed?
        super.onResume();
    }

    @Override
    public void onPause() {
        //INFO onPause
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //INFO window destroyed or on BACK
        super.onDestroy();
    }

    /**
     * Required by AsyncMapReceiver; the received map is ignored here.
     */
    @Override
    public void onReceivedMap(Map<String, String> map) {

    }
}
