/*
 * Times a crew's drive to the property currently stored in the property database and, on confirmed
 * arrival, hands off to the next countdown screen. onCreate reads the drive's start (epoch
 * seconds) from the LastTimeStamp preference and passes it to the crew database. It marks the crew
 * as driving, shows the property name and starts a one-second timer that redraws the elapsed
 * travel time. Confirming arrival queues DRIVE time cards, starts sending the queue, stops the
 * timer and opens the shop or work countdown. A confirmed back press stops the timer and returns
 * to property selection instead.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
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

public class DriveActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * Crew database; onCreate hands it the drive's start time through injectStartTimes.
     */
    LoginCrewDatabaseHandler db;
    /**
     * Property database; onCreate and onStartWork each make a fresh instance to read the property
     * in route.
     */
    PropertyInfoDatabaseHandler pdb;
    private final String LOG_TAG = "DriveActivity";
    TextView propertyNameDisplay;
    /**
     * Drive start in epoch seconds, taken from LastTimeStamp; setDisplayTime subtracts it from the
     * current second count.
     */
    private long startClock;
    /**
     * Stays 0.0 until a location is read in onRequestPermissionsResult, so the lat_lng label set
     * in onCreate shows "0.0 0.0" until that callback shows the position.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    //get permission to access GPS for crew

    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These preference writes come before super.onCreate, so they are already set when the
        // base class's onCreate runs; jobNumber is emptied so no job is selected while driving.
        launchedFrom = "timer";

        PreferenceHelper.SetString(this, "jobNumber", "");
        PreferenceHelper.SetString(this, "LastActivity", "DriveActivity");

        super.onCreate(savedInstanceState);
        db = new LoginCrewDatabaseHandler(this);
        // Reads the last stored timestamp and writes it straight back under the same key, so
        // LastTimeStamp holds exactly the value this drive is timed from.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetLong(this, "LastTimeStamp", startClock);
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG, " STARTING DRIVE WITH " + String.valueOf(startClock));

        PreferenceHelper.SetString(this, "crewState", "driving");

        setContentView(R.layout.activity_drive_counter);

        pdb = new PropertyInfoDatabaseHandler(this);
        final PropertyInRoute property = pdb.getProperty();
        // Empties the held-time table through its non-init clear call each time this screen is
        // created.
        new HeldTimeAfterCrewRemoval(this).clearTableForNewWorkTimeNonInit();
        setCrewTitle();
        PreferenceHelper.SetString(this, "DriveActivityRunning", "true");

        //setup display areas
        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        // The property is final so the map listener below can read its address after onCreate
        // returns.
        propertyNameDisplay.setText(property.propertyName);

        Log.v(LOG_TAG, String.valueOf(startClock));
        LinearLayout workStart = (LinearLayout) findViewById(R.id.start_work_button);
        workStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrival proceeds only on Yes; the No button's null listener just dismisses the
                // dialog.
                new AlertDialog.Builder(DriveActivity.this)
                        .setTitle("Closing Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                onStartWork();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });

        ImageButton mapbtn = (ImageButton) findViewById(R.id.map_indicator);
        mapbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI that searches for the address; Uri.encode escapes it, so "12
                // Main St" becomes "12%20Main%20St".
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(property.address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // resolveActivity returns null when no installed app handles the intent; checking
                // first avoids an ActivityNotFoundException and shows a toast instead.
                if (mapIntent.resolveActivity(DriveActivity.this.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(DriveActivity.this, "No map application found",  Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The TimerTask runs on the Timer's background thread, and views may only be changed on
        // the UI thread, so each tick is posted with runOnUiThread.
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
        // Shows longitude before latitude, both 0.0 at this point.
        lat_lng.setText(Double.toString(longitude) + " " + Double.toString(latitude));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.property_countdown_menu, menu);
        return true;
    }

    /**
     * Closes the drive: queues the DRIVE time cards, starts sending the queue, then reloads the
     * property to choose the next screen.
     */
    public void onStartWork() {
        //send to server

        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler tcqh = new TimeCardQueueHandler(this);
        tcqh.processDataSendingQueue();

        //generate activity intent

        pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();

        Intent startActivity = null;
        // A property id of "shop" opens the shop countdown; any other id opens the work countdown
        // with the property's service id as the serviceType extra.
        if(property.propertyId.equals("shop")){
            startActivity = new Intent(this, ShopCountdownActivity.class);
        }else{
            startActivity = new Intent(this, WorkCountdownActivity.class);
            startActivity.putExtra("serviceType", property.serviceId);
        }

        startActivity(startActivity);

        // Cancelling the timer before finish stops further ticks from reaching this finishing
        // activity.
        countdown.cancel();
        this.finish();

    }

    @Override
    public void onReceivedMap(Map<String, String> map) {

    }

    /**
     * Runs the same send steps as onStartWork, but finishes without opening another screen.
     */
    public void arrivedAtShop() {

        //send to server

        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler tcqh = new TimeCardQueueHandler(this);
        tcqh.processDataSendingQueue();

        countdown.cancel();
        this.finish();

    }

    private void setDisplayTime() {

        //get system dTime
        String dTime = Long.toString((System.currentTimeMillis() / 1000) - startClock);

        TextView timeview = (TextView) findViewById(R.id.travel_time);

        String time = SecondsToTimeDisplay.secondsToReadable(dTime);
        Log.v(LOG_TAG, dTime);
        timeview.setText(time);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Handles request code 1 only; any other code falls through with no effect beyond the
            // super call.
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
     * Asks before abandoning the drive; only Yes stops the timer and reopens property selection.
     */
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \n"
                        + "ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        countdown.cancel();
                        //INFO back to choose property

                        Intent startActivity = new Intent(DriveActivity.this, ChoosePropertyActivity.class);
                        startActivity(startActivity);
                        DriveActivity.this.finish();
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
