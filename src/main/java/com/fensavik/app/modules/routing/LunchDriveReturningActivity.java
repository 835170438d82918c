/*
 * Times the crew's drive back to a property after lunch, counting up from the second lunch ended.
 * onCreate marks the crew as driving, reads the start second from the 'LastTimeStamp' preference
 * and shows the current property's name. It then starts a Timer that refreshes the elapsed time
 * once a second. Confirming arrival queues a 'LUNCHDRIVE' time card, runs the send pass, opens
 * WorkCountdownActivity and closes this screen. The back key closes it after a confirm without
 * queueing anything. A location-permission result fills the latitude and longitude fields and
 * shows them.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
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

public class LunchDriveReturningActivity
        extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * Epoch second at which the drive started; each tick subtracts it from the current second.
     */
    private long startClock;
    PropertyInfoDatabaseHandler pdb;
    TextView propertyNameDisplay;
    LoginCrewDatabaseHandler db;

    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Both start at 0 and go back to 0 whenever no fix is obtained, so the lat_lng label reads
     * "0.0 0.0" until a permission result supplies one.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceHelper.SetString(this, "crewState", "driving");
        // Records this screen under 'LastActivity' as soon as it is created.
        PreferenceHelper.SetString(this, "LastActivity", "LunchDriveReturningActivity");
        // LunchTimeActivity stores the end of lunch under "LastTimeStamp" as it opens this screen.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");

        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);

        launchedFrom = "timer";

        setContentView(R.layout.activity_drive_lunch_returning);
        pdb = new PropertyInfoDatabaseHandler(this);
        // The screen relies on getProperty returning a property, since its propertyName is read
        // directly below.
        PropertyInRoute currentProperty = pdb.getProperty();

        HeldTimeAfterCrewRemoval hat = new HeldTimeAfterCrewRemoval(this);
        hat.clearTableForNewWorkTimeNonInit();

        setCrewTitle();
        PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");

        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(currentProperty.propertyName);

        LinearLayout startWorkButton = (LinearLayout) findViewById(R.id.start_work_from_lunch);
        // Arrival is only acted on after the dialog's "Yes"; "No" just dismisses the dialog and
        // the timer keeps running.
        startWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LunchDriveReturningActivity.this)
                        .setTitle("Closing Lunch Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onStartWork();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // java.util.Timer runs its task on its own background thread, so each tick hands
        // setDisplayTime to the UI thread, where views may be changed.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                LunchDriveReturningActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayTime();
                    }
                });
            }
        };

        countdown = new Timer();
        // No initial delay and a 1000 ms period: the label is filled at once and then refreshed
        // every second until countdown is cancelled.
        countdown.schedule(countdownTask, 0, 1000);

        TextView debug = (TextView) findViewById(R.id.lat_lng);
        // Longitude comes before latitude; at this point both are still 0, so the label shows "0.0
        // 0.0".
        debug.setText(Double.toString(longitude) + " " + Double.toString(latitude));
    }

    @Override
    public void onReceivedMap(Map<String, String> resultMap) {}

    /**
     * Called only from the arrival dialog. The card is queued before the send pass runs.
     * Cancelling countdown stops the Timer thread from posting updates for a screen that is
     * finishing.
     */
    public void onStartWork() {
        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHDRIVE");
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(LunchDriveReturningActivity.this);
        hnd.processDataSendingQueue();

        Intent intent = new Intent(this, WorkCountdownActivity.class);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * Elapsed seconds are passed as a string, e.g. startClock 1000 and a current second of 1090
     * give "90" for secondsToReadable to format.
     */
    private void setDisplayTime() {
        long currentClock = System.currentTimeMillis() / 1000L;
        String timePassedSeconds = Long.toString(currentClock - startClock);
        TextView timeDisplay = (TextView) findViewById(R.id.travel_time);
        String t = SecondsToTimeDisplay.secondsToReadable(timePassedSeconds);
        timeDisplay.setText(t);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 1 is the value of MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION; any other request
            // code is ignored.
            case 1:
            {
                // An empty result array, as Android delivers for a cancelled request, is handled
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Permission granted", Toast.LENGTH_SHORT);
                    toast.show();

                    try {
                        GPSTracker gpsTracker = new GPSTracker(this);
                        Location location = gpsTracker.getLocation();
                        // A fix is also saved to the 'lng' and 'lat' preferences; with no fix, or
                        // on a SecurityException, both fields fall back to 0 and nothing is saved.
                        if (location != null) {
                            this.longitude = location.getLongitude();
                            this.latitude = location.getLatitude();
                            PreferenceHelper.SetDouble(this, "lng", this.longitude);
                            PreferenceHelper.SetDouble(this, "lat", this.latitude);
                        } else {
                            this.longitude = 0;
                            this.latitude = 0;
                        }
                    } catch (SecurityException e) {
                        this.longitude = 0;
                        this.latitude = 0;
                    }
                    ((TextView) findViewById(R.id.lat_lng)).setText(Double.toString(longitude) + " " + Double.toString(latitude));

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Permission denied", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: only "Yes" leaves, and it finishes without queueing
        // a time card, unlike onStartWork.
        new AlertDialog.Builder(this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdown.cancel();
                        LunchDriveReturningActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * These overrides add nothing to the base behaviour; the Timer is not tied to them and keeps
     * ticking while the screen is paused.
     */
    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
