/*
 * Times shop work for a crew passed in by the launching intent. onCreate reads the start second
 * from 'LastTimeStamp', rebuilds the crew list from the 'currentCrew' extra, marks the crew as
 * working and starts a Timer that shows elapsed time once a second. The work-complete and
 * start-lunch buttons each confirm, queue a 'WORK' shop time card for the parsed crew and run the
 * send pass. Work complete then finishes with 'LastActivity' set to BeginDayActivity. Start lunch
 * records a new 'LastTimeStamp' and opens MechLunchTimeActivity with the same crew string. A
 * location-permission result stores a fix in the 'lat' and 'lng' preferences.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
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

public class MechCountdownActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * Epoch second at which shop work started; it is also given to each CrewMember as its start
     * time.
     */
    private long startClock;
    /**
     * Filled once in onCreate and sent with both kinds of shop time card.
     */
    ArrayList<CrewMember> currentCrew = new ArrayList<CrewMember>();
    /**
     * The raw extra is kept so it can be forwarded unchanged to MechLunchTimeActivity.
     */
    String currentCrewStr = "";

    LoginCrewDatabaseHandler db;
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    double latitude = 0;
    double longitude = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "MechCountdownActivity");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
        // The intent must carry 'currentCrew'; a missing extra makes the split below throw
        // NullPointerException.
        currentCrewStr = intent.getStringExtra("currentCrew");
        // Entries are separated by "|", fields within an entry by "^"
        String[] crewArray = currentCrewStr.split("\\|");
        currentCrew.clear();
        for (String crewMember : crewArray) {
            String[] crewMemberInfo = crewMember.split("\\^");
            // Each entry needs at least one "^". An entry without it, including the single empty
            // entry an empty extra produces, makes crewMemberInfo[1] throw
            // ArrayIndexOutOfBoundsException, and fields after the second are ignored.
            String crewMemberId = crewMemberInfo[0];
            String crewMemberName = crewMemberInfo[1];
            CrewMember thisCrewMember = new CrewMember(crewMemberId, crewMemberName, "", startClock);
            currentCrew.add(thisCrewMember);
        }

        launchedFrom = "timer";
        setContentView(R.layout.activity_mech_countdown);
        setCrewTitle();
        // Unlike the lunch screens, which set "driving", this screen marks the crew as "working".
        PreferenceHelper.SetString(this, "crewState", "working");
        // Assign the Buttons
        Button workComplete_btn = (Button) findViewById(R.id.mech_work_complete);
        Button startLunch_btn = (Button) findViewById(R.id.mech_start_lunch);

        workComplete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MechCountdownActivity.this)
                        .setTitle("Shop Work Complete")
                        .setMessage("Please Confirm Shop Work Complete.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMechWorkComplete();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        startLunch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MechCountdownActivity.this)
                        .setTitle("Start Lunch?")
                        .setMessage("Please Confirm Start Lunch.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMechLunchStart();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Timer ticks run off the UI thread, so each one posts setDisplayTime to it.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                MechCountdownActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayTime();
                    }
                });
            }
        };
        countdown = new Timer();
        // First update at once, then every 1000 ms until countdown is cancelled.
        countdown.schedule(countdownTask, 0, 1000);
    }

    /**
     * Confirmed from the work-complete dialog. Only 'LastActivity' is reset here and no next
     * screen is started, so finishing returns to whatever lies beneath in the task.
     */
    public void onMechWorkComplete() {
        CallExternalDataUrls.queueShopWorkTimeCards(this, "WORK", currentCrew);
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(MechCountdownActivity.this);
        hnd.processDataSendingQueue();

        PreferenceHelper.SetString(this, "LastActivity", "BeginDayActivity");
        countdown.cancel();
        finish();
    }

    public void onMechLunchStart() {
        // Lunch also closes the shop period with a "WORK" card for the same crew before the lunch
        // screen opens.
        CallExternalDataUrls.queueShopWorkTimeCards(this, "WORK", currentCrew);
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(MechCountdownActivity.this);
        hnd.processDataSendingQueue();

        Intent intent = new Intent(this, MechLunchTimeActivity.class);
        intent.putExtra("currentCrew", currentCrewStr);
        // The lunch start is written before startActivity, in the same main-thread call, so
        // MechLunchTimeActivity's onCreate sees the new value.
        long currentClock = System.currentTimeMillis() / 1000L;
        // Stores the lunch start under "LastTimeStamp", which the lunch screen counts from.
        PreferenceHelper.SetLong(this, "LastTimeStamp", currentClock);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * Returning true makes the inflated routing menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, which is 1; an empty
            // grantResults from a cancelled request is treated as a denial.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        GPSTracker gpsTracker = new GPSTracker(this);
                        Location location = gpsTracker.getLocation();
                        // This screen has no lat_lng label; a fix only reaches the fields and the
                        // 'lng' and 'lat' preferences, and otherwise the fields become 0.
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
        // Back leaves only after "Yes", and then without queueing a shop card, but it still resets
        // 'LastActivity' as work complete does.
        new AlertDialog.Builder(this)
                .setTitle("Closing Shop Time")
                .setMessage("Are you sure you want to cancel this Shop Time? ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdown.cancel();
                        PreferenceHelper.SetString(MechCountdownActivity.this, "LastActivity", "BeginDayActivity");
                        MechCountdownActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    /**
     * For example, startClock 2000 and a current second of 5600 pass "3600" to secondsToReadable.
     */
    private void setDisplayTime() {
        long currentClock = System.currentTimeMillis() / 1000L;
        String timePassedSeconds = String.valueOf(currentClock - startClock);
        String t = SecondsToTimeDisplay.secondsToReadable(timePassedSeconds);
        TextView timeDisplay = (TextView) findViewById(R.id.time_passed_value);
        timeDisplay.setText(t);
    }

    /**
     * Required by AsyncMapReceiver; any map delivered here is ignored.
     */
    @Override
    public void onReceivedMap(Map<String, String> resultMap) {

    }
}
