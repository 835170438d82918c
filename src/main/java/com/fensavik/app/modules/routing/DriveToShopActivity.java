/*
 * Times a crew's drive back to the shop and, on confirmed arrival, returns the crew to the
 * start-of-day screen. onCreate reads the drive's start (epoch seconds) from the LastTimeStamp
 * preference, hands it to the crew database and marks the crew as driving. It shows the property
 * name, turns the layout's arrival button visible with a drive-to-shop title, and starts a
 * one-second timer that redraws the elapsed time. Arrival queues DRIVE time cards, starts sending
 * them, clears LastActivity and opens BeginDayActivity. A confirmed back press only stops the
 * timer and finishes.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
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

public class DriveToShopActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    LoginCrewDatabaseHandler db;
    PropertyInfoDatabaseHandler pdb;
    private final String LOG_TAG = "DriveActivity";
    TextView propertyNameDisplay;
    /**
     * Drive start in epoch seconds from LastTimeStamp; unlike the property drive screen, it is not
     * written back to preferences here.
     */
    private long startClock;
    double latitude = 0.0;
    double longitude = 0.0;
    //get permission to access GPS for crew

    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only launchedFrom is set before super.onCreate; the preference writes below come after
        // the base class's onCreate has run.
        launchedFrom = "timer";
        super.onCreate(savedInstanceState);

        PreferenceHelper.SetString(this, "LastActivity", "DriveToShopActivity");
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");

        PreferenceHelper.SetString(this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        // Passes the drive start to the crew database before any screen work.
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG, " ENTERING SHOP DRIVE AT: " + startClock);

        PreferenceHelper.SetString(this, "jobNumber", "");
        // Marks the crew as driving for the rest of the app to read from preferences.
        PreferenceHelper.SetString(this, "crewState", "driving");

        setContentView(R.layout.activity_drive_shop);

        pdb = new PropertyInfoDatabaseHandler(this);
        // Reads the property in route only for its name; this screen opens no map.
        final PropertyInRoute property = pdb.getProperty();
        setCrewTitle();
        PreferenceHelper.SetString(this, "DriveActivityRunning", "true");

        //setup display areas
        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(property.propertyName);

        LinearLayout arrive = (LinearLayout) findViewById(R.id.arrived_at_shop);
        TextView title = (TextView) findViewById(R.id.adjust_page_title);
        // The title comes from the drive-to-shop string resource, and the arrival button is made
        // visible before its listener is attached.
        title.setText(getResources().getString(R.string.label_drive_to_shop));
        arrive.setVisibility(View.VISIBLE);
        arrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrival proceeds only on Yes; the No button's null listener just dismisses the
                // dialog.
                new AlertDialog.Builder(DriveToShopActivity.this)
                        .setTitle("Closing Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                arrivedAtShop();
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        return true;
    }

    @Override
    public void onReceivedMap(Map<String, String> map) {

    }

    /**
     * Ends the shop drive: queues the DRIVE time cards and starts sending the queue.
     */
    public void arrivedAtShop() {

        //send to server

        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler tcqh = new TimeCardQueueHandler(this);
        tcqh.processDataSendingQueue();
        // Empties LastActivity, where onCreate stored this screen's name.
        PreferenceHelper.SetString(this, "LastActivity", "");

        Intent startActivity = new Intent(this, BeginDayActivity.class);
        startActivity(startActivity);
        // The timer is cancelled after the next screen is started and before finish, so no further
        // ticks reach this activity.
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Handles request code 1 only; any other code falls through after the super call.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, read the current location
                    try {
                        // A location is saved to the lng and lat preferences only when a fix is
                        // returned; a null fix or a SecurityException resets both fields to 0 and
                        // saves nothing.
                        GPSTracker tracker = new GPSTracker(this);

                        Location loc = tracker.getLocation();
                        if (loc != null) {
                            longitude = loc.getLongitude();
                            PreferenceHelper.SetDouble(this, "lng", longitude);
                            latitude = loc.getLatitude();
                            PreferenceHelper.SetDouble(this, "lat", latitude);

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
     * On Yes this stops the timer and finishes without starting another screen, so the activity
     * below it in the back stack is shown.
     */
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \n"
                        + "ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        countdown.cancel();
                        DriveToShopActivity.this.finish();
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

}
