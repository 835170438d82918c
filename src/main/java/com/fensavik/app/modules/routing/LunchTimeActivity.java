/*
 * Times a crew's lunch break and decides where the crew goes when lunch ends. onCreate reads the
 * lunch start second from 'LastTimeStamp', marks the crew as driving, clears 'jobNumber' and shows
 * the current property. It also starts a once-a-second elapsed-time Timer. The start-work button
 * follows the launching intent's 'drove' extra: "yes" leads to LunchDriveReturningActivity,
 * anything else to WorkCountdownActivity. The next-property button goes to ChoosePropertyActivity,
 * first offering to mark the route's work order complete when the current service is the linked
 * irrigation one. Each of the three forward paths queues a 'LUNCHTIME' time card, runs the send
 * pass and cancels the Timer before finishing.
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

public class LunchTimeActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * Epoch second at which lunch started; the display subtracts it from the current second.
     */
    private long startClock;
    PropertyInfoDatabaseHandler pdb;
    TextView propertyNameDisplay;
    LoginCrewDatabaseHandler db;
    private final String LOG_TAG = LunchTimeActivity.class.getSimpleName();

    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Both stay 0 until a permission result supplies a fix, and return to 0 on denial or when no
     * fix is found.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "in onCreate LunchTimeActivity");
        super.onCreate(savedInstanceState);
        // Read before anything else so the elapsed time counts from the stored second rather than
        // from screen creation.
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "LunchTimeActivity");
        // Blanks 'jobNumber' as the lunch screen opens.
        PreferenceHelper.SetString(this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
        PreferenceHelper.SetString(this, "crewState", "driving");
        launchedFrom = "timer";

        setContentView(R.layout.activity_lunch_time);
        pdb = new PropertyInfoDatabaseHandler(this);

        PropertyInRoute currentProperty = pdb.getProperty();

        // clear the held time
        HeldTimeAfterCrewRemoval hat = new HeldTimeAfterCrewRemoval(this);
        hat.clearTableForNewWorkTimeNonInit();

        Intent i = getIntent();
        // Final so the dialog callback can read it. The intent must carry 'drove', because
        // drove.equals is called when the start-work choice is confirmed, and a missing extra
        // would throw NullPointerException there.
        final String drove = i.getStringExtra("drove");
        setCrewTitle();
        PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");

        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(currentProperty.propertyName);
        LinearLayout startWorkButton = (LinearLayout) findViewById(R.id.start_work_button);
        Log.v(LOG_TAG, String.valueOf(startClock));
        startWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LunchTimeActivity.this)
                        .setTitle("Confirming Lunch Time Complete")
                        .setMessage("Are you sure you done with lunch?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only exactly "yes" (case-sensitive) takes the drive-back path;
                                // "Yes" or any other value resumes work at the current property.
                                if (drove.equals("yes"))
                                    onReturnToProperty();
                                else
                                    continueWorkOnProperty();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        LinearLayout gotoNextButton = (LinearLayout) findViewById(R.id.drive_next_property_button);
        gotoNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons show the same confirmation; they differ only in the "Yes" action.
                new AlertDialog.Builder(LunchTimeActivity.this)
                        .setTitle("Confirming Lunch Time Complete")
                        .setMessage("Are you sure you done with lunch?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Check if this tells them they want it to come back to finish.
                                if (PreferenceHelper.GetString(LunchTimeActivity.this, "current_service").equals(PreferenceHelper.GetString(LunchTimeActivity.this, "irrigation_linked_id")) && !PreferenceHelper.GetString(LunchTimeActivity.this, "current_route").equals("")) {
                                    // Index order matters: position 0 returns later, position 1
                                    // marks the work order done, matching the which checks below.
                                    final CharSequence[] options = {"I Will Return to complete Work", "Work Completely Done"};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LunchTimeActivity.this);
                                    builder.setTitle("Choose Completion Option");
                                    builder.setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Dismissing the list without picking an item leaves
                                            // this screen open, since neither branch runs.
                                            if (which == 0)
                                                gotoNextProperty();
                                            else if (which == 1) {
                                                // The work order for 'current_route' is marked
                                                // complete before moving on, so both the completion
                                                // call and the LUNCHTIME card are issued for this
                                                // choice.
                                                CallExternalDataUrls.markWorkorderComplete(LunchTimeActivity.this, PreferenceHelper.GetString(LunchTimeActivity.this, "current_route"));
                                                gotoNextProperty();
                                            }
                                        }
                                    });

                                    builder.show();


                                } else
                                    gotoNextProperty();

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // The Timer thread cannot change views, so each tick posts setDisplayTime to the UI
        // thread.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                LunchTimeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayTime();
                    }
                });
            }
        };

        countdown = new Timer();
        // Runs at once and then every 1000 ms until one of the exit paths cancels countdown.
        countdown.schedule(countdownTask, 0, 1000);

        TextView debug = (TextView) findViewById(R.id.lat_lng);
        debug.setText(Double.toString(longitude) + " " + Double.toString(latitude));
    }

    @Override
    public void onReceivedMap(Map<String, String> resultMap) {}

    /**
     * Confirmed with drove = "yes".
     */
    public void onReturnToProperty() {
        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHTIME");
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(LunchTimeActivity.this);
        hnd.processDataSendingQueue();

        Intent intent = new Intent(this, LunchDriveReturningActivity.class);
        startActivity(intent);
        // The drive back starts now. The write happens in this same main-thread call, before the
        // launched screen's onCreate can run and read 'LastTimeStamp'.
        long currentClock = System.currentTimeMillis() / 1000L;
        // Stores the start of the drive back under "LastTimeStamp", which the next screen reads.
        PreferenceHelper.SetLong(this, "LastTimeStamp", currentClock);
        countdown.cancel();
        finish();
    }

    /**
     * Confirmed with any drove value other than "yes".
     */
    public void continueWorkOnProperty() {
        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHTIME");
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(LunchTimeActivity.this);
        hnd.processDataSendingQueue();

        Intent intent = new Intent(this, WorkCountdownActivity.class);
        // Saves the end of lunch under 'LastTimeStamp' before launching, the same key this screen
        // and LunchDriveReturningActivity read as their start.
        long currentClock = System.currentTimeMillis() / 1000L;
        PreferenceHelper.SetLong(this, "LastTimeStamp", currentClock);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * Unlike the other two paths, this one leaves 'LastTimeStamp' unchanged.
     */
    public void gotoNextProperty() {
        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHTIME");
        TimeCardQueueHandler hnd = new TimeCardQueueHandler(LunchTimeActivity.this);
        hnd.processDataSendingQueue();

        Intent intent = new Intent(this, ChoosePropertyActivity.class);
        // If ChoosePropertyActivity already exists in the task, it is brought to the front instead
        // of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * For example, startClock 5000 and a current second of 5600 pass "600" to secondsToReadable.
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

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, whose value is 1; other codes
            // fall through.
            case 1: {
                // An empty grantResults, which Android delivers for a cancelled request, goes to
                // the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        GPSTracker gpsTracker = new GPSTracker(this);
                        Location location = gpsTracker.getLocation();
                        // Only a real fix is written to the 'lng' and 'lat' preferences; a null
                        // location or a SecurityException leaves them untouched and zeroes the
                        // fields.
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
                    // On denial the fields are zeroed, but the lat_lng label keeps whatever text
                    // it last showed.
                    this.longitude = 0;
                    this.latitude = 0;
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides back so the screen closes only after "Yes", and then without queueing a
        // LUNCHTIME card or changing 'LastTimeStamp'.
        new AlertDialog.Builder(this)
                .setTitle("Closing Lunch Time")
                .setMessage("Are you sure you want to cancel this Lunch Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdown.cancel();
                        LunchTimeActivity.this.finish();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
