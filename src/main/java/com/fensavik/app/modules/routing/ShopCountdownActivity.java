/*
 * Times shop work for the crew that is passed in the "currentCrew" intent extra. onCreate reads
 * the start time from the "LastTimeStamp" preference and parses the crew into CrewMember objects
 * stamped with that time. It then starts a Timer that refreshes the elapsed-time view once a
 * second on the UI thread. Confirming "day complete" queues WORK time cards for that parsed crew,
 * tries to send them, points LastActivity back to BeginDayActivity, stops the Timer and closes.
 * Back with "Yes" does the same except for the time cards. A granted location permission stores
 * the position in preferences without showing it.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.GPSTracker;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShopCountdownActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * onRequestPermissionsResult matches the literal 1, which equals this value.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Start of shop work in epoch seconds. It is also passed to each CrewMember built in onCreate.
     */
    private long startClock;
    LoginCrewDatabaseHandler db;

    /**
     * Filled in onCreate and read by onDayComplete, which turns it into time cards.
     */
    ArrayList<CrewMember> currentCrew = new ArrayList<>();

    /**
     * Written only by onRequestPermissionsResult and never displayed by this screen.
     */
    double latitude = 0.00, longitude = 0.00;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Context thisContext;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        thisContext = this;

        // Read before injectStartTimes and before the crew is parsed, so the database handler,
        // every crew member and the timer all share one start value.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "ShopCountdownActivity");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);

        String currentCrewStr = intent.getStringExtra("currentCrew");
        // The "currentCrew" extra must be present: it is split into members on "|" and each member
        // into id and name on "^", as in "11^Ann|12^Ben". A null extra throws a
        // NullPointerException, and a member with no "^" throws ArrayIndexOutOfBoundsException at
        // index 1.
        String[] crewArray = currentCrewStr.split("\\|");
        currentCrew.clear();
        for (String crewEntry : crewArray) {
            String[] crewMemberArray = crewEntry.split("\\^");
            String crewMemberId = crewMemberArray[0];
            String crewMemberName = crewMemberArray[1];
            // Only the first two "^" parts are used, so "11^Ann^x" still gives id "11" and name
            // "Ann". The third argument is always empty here.
            CrewMember crewMember = new CrewMember(crewMemberId, crewMemberName, "", startClock);
            currentCrew.add(crewMember);
        }
        launchedFrom = "timer";

        setContentView(R.layout.activity_shop_crew_timer);
        setCrewTitle();

        // Unlike the lunch screen, this marks the crew as "working".
        PreferenceHelper.SetString(this, "crewState", "working");

        Button day_complete = (Button) findViewById(R.id.day_complete);
        // Only the dialog's "Yes" button reaches onDayComplete. "No" just dismisses it.
        day_complete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(thisContext)
                        .setTitle("Shop Work Complete")
                        .setMessage("Please Confirm Shop Work Complete.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onDayComplete();
                            }
                        }).setNegativeButton("No", null).show();
            }
        });

        // The TimerTask runs on a background thread, so it posts setDisplayTime to the UI thread
        // before touching views.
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

        // The first tick runs with no delay, and then one runs every 1000 ms.
        countdown.schedule(countdownTask, 0, 1000);

    }

    @Override
    public void onReceivedMap(Map<String, String> appData){

    }

    /**
     * The cards use the crew parsed in onCreate, and LastActivity is reset so the next launch
     * resumes at BeginDayActivity. The timer is cancelled before the screen closes.
     */
    public void onDayComplete(){

        CallExternalDataUrls.queueShopWorkTimeCards(this, "WORK", currentCrew);

        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        // The queue is processed after the WORK cards are added, so the send attempt includes
        // them.
        timeCardQueueHandler.processDataSendingQueue();

        PreferenceHelper.SetString(this, "LastActivity", "BeginDayActivity");
        countdown.cancel();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routing_menu, menu);

        // Returning true makes the inflated routing_menu visible.
        return true;
    }

    /**
     * super is not called here. Only request code 1 is handled, and it has no break because it is
     * the switch's last case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        GPSTracker tracker = new GPSTracker(this);
                        Location mLastLocation = tracker.getLocation();

                        if (mLastLocation != null) {

                            longitude = mLastLocation.getLongitude();

                            latitude = mLastLocation.getLatitude();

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
                } else {
                    // On denial the method returns before any coordinate change, so latitude and
                    // longitude keep their previous values.
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {


        // super.onBackPressed is never called, so back closes the screen only through "Yes". That
        // path queues no time cards but still sends the next launch to BeginDayActivity.
        new AlertDialog.Builder(this)
                .setTitle("Closing Shop Time")
                .setMessage("Are you sure you want to cancel this Shop Time? ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        countdown.cancel();
                        // The outer activity is named explicitly because inside the anonymous
                        // listener "this" is the listener, not a Context.
                        PreferenceHelper.SetString(ShopCountdownActivity.this, "LastActivity", "BeginDayActivity");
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
     * Elapsed seconds are the current epoch second minus startClock. For example, a start of 5000
     * at second 5125 gives "125" for secondsToReadable, which is written to time_passed_value.
     */
    private void setDisplayTime(){

        long t1 = System.currentTimeMillis() / 1000L;
        long diff = t1 - startClock;
        String dura = Long.toString(diff);
        TextView timeData = (TextView) findViewById(R.id.time_passed_value);
        timeData.setText(SecondsToTimeDisplay.secondsToReadable(dura));

    }

}
