/*
 * Drives the screen a crew sees while working at a property. It shows a budget countdown refreshed
 * every second from the stored start timestamp and the crew size. Each exit path (lunch, drive,
 * next property, next service, shop) queues WORK time cards, flushes the sending queue, cancels
 * the inherited countdown timer and then finishes. The onCreate method also starts a workorder
 * lookup whose answer arrives in onReceivedMap, which offers to show the list. A four-second
 * CountDownTimer opens the list on its own unless openWorkorders has already cancelled it.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.GPSTracker;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;
import com.fensavik.app.modules.property.ProposalListActivity;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WorkCountdownActivity extends BaseRoutingActivity implements
        AsyncMapReceiver {

    /**
     * Hidden until openWorkorders runs with a nonzero workorder count, which makes it visible.
     */
    Button openWorkorderListButton;
    Button openProposalListButton;
    String company;
    PropertyInfoDatabaseHandler pdb;
    PropertyInRoute property;
    LoginCrewDatabaseHandler db;
    ArrayList<CrewMember> currentCrew = new ArrayList<CrewMember>();
    /**
     * Crew budget in seconds, taken from property.budgetHrs; a value of 0 makes setDisplayTime
     * show "TIME ON JOB" and never turn the display red.
     */
    Integer budgetSecs;
    /**
     * Work start in seconds since the epoch, compared against System.currentTimeMillis() / 1000 in
     * setDisplayTime.
     */
    private long startClock;
    /**
     * Crew count captured once in onCreate; setDisplayTime multiplies elapsed time by it and
     * divides the remaining time by it, so later crew changes do not reach the display.
     */
    long crewSize;
    /**
     * Same value as the literal case 1 handled in onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Filled from GPS only after a granted permission result; reset to 0 when no location can be
     * read.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Workorder count as a string from the lookup; stays "0" until onReceivedMap gets a nonzero
     * count, and both the list button and openWorkorders do nothing while it is "0".
     */
    String hasWorkorders = "0";
    CountDownTimer workorderTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Cleared first so the countdown title shows no job number suffix until something sets
        // jobNumber again.
        PreferenceHelper.SetString(this, "jobNumber", "");
        // check if we have crew members and re-update titlebar
        super.onCreate(savedInstanceState);
        this.launchedFrom = "timer";
        setContentView(R.layout.activity_property_countdown);
        setCrewTitle();
        PreferenceHelper.SetString(this, "crewState", "working");

        this.company = PreferenceHelper.GetString(this, "companyId");
        pdb = new PropertyInfoDatabaseHandler(this);
        property = pdb.getProperty();

        // save the service and route ids of the current property
        PreferenceHelper.SetString(this,
                "current_service", property.serviceId);
        PreferenceHelper.SetString(this,
                "current_route", property.routeId);

        // find current workers
        db = new LoginCrewDatabaseHandler(this);
        currentCrew = db.getCurrentCrew();
        // Counted once here, while startLunchDrive and startLunchTime read the crew again when
        // they run.
        crewSize = currentCrew.size();

        // load the work start timestamp and apply it to the crew
        this.startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "WorkCountdownActivity");
        db.injectStartTimes(this.startClock);

        TextView title = (TextView) findViewById(R.id.working_page_title);
        this.budgetSecs = SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs);
        String budgetTime = SecondsToTimeDisplay.secondsToReadable(String.valueOf(budgetSecs));
        title.setText(property.propertyName);

        ((TextView) findViewById(R.id.goal_time_value)).setText(budgetTime);

        final LinearLayout anotherProperty = (LinearLayout) findViewById(R.id.drive_next_property);
        final LinearLayout anotherService = (LinearLayout) findViewById(R.id.another_service_button);
        final LinearLayout pauseJob = ((LinearLayout) findViewById(R.id.pause_job_time));
        final LinearLayout returnToShop = (LinearLayout) findViewById(R.id.return_to_shop);
        returnToShop.setVisibility(LinearLayout.VISIBLE);


        returnToShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Test", "onClickListener ist start_work_button");

                returnToShop();
            }
        });
        anotherProperty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Test", "onClickListener ist start_work_button");

                onFinishWork();
            }
        });
        anotherService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Test", "onClickListener next service");
                /*
                 *
                 *  Pick Next Service
                 */
                onNextService();
            }
        });

        openWorkorderListButton = (Button) findViewById(R.id.workorder_open_button);
        openWorkorderListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count check happens here and again inside openWorkorders, so the button
                // stays inert until the lookup reports workorders.
                if (!hasWorkorders.equals("0"))
                    openWorkorders(property.propertyId);
            }
        });

        openProposalListButton = (Button) findViewById(R.id.choose_job);
        openProposalListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openProposals(property.propertyId);
            }
        });

        pauseJob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Test", "onClickListener ist pause_job_time");
                saveCardsUpdatePropertyStartLunchDrive();
            }
        });

        // Timer tasks run on a background thread, so the view updates in setDisplayTime are posted
        // to the UI thread.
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

        // schedule the task to run every second
        countdown.schedule(countdownTask, 0, 1000);

        // Asynchronous; the result comes back through onReceivedMap because this activity is the
        // AsyncMapReceiver passed in.
        CallExternalDataUrls.testExistingWorkordersForProperty(this, this, property.propertyId);

        // After four seconds the workorder list opens by itself, but only if the lookup has
        // returned a nonzero count by then and the list was not opened before.
        workorderTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onFinish() {
                // openWorkorders ignores the call while hasWorkorders is still "0", and it cancels
                // this timer when it does open the list.
                openWorkorders(property.propertyId);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.property_countdown_menu, menu);
        return true;
    }

    /**
     * Picks how the pause starts. For the irrigation-linked service on a non-empty route it offers
     * eat here, travel, or work done, where done marks the route workorder complete and then
     * travels. Otherwise a DetailLunch value of "1" offers eat here or travel, and any other value
     * goes straight to lunch time. The cancel item matches no branch, so choosing it only closes
     * the dialog.
     */
    public void saveCardsUpdatePropertyStartLunchDrive() {
        // requires workorder to count if its irrigation

        if (property.serviceId.equals(PreferenceHelper.GetString(this, "irrigation_linked_id"))
                && !property.routeId.equals("")) {
            final CharSequence[] items = {
                    this.getResources().getString(R.string.lunch_eat_here),
                    this.getResources().getString(R.string.label_lunch_travel),
                    this.getResources().getString(R.string.lunch_work_done),
                    "< " + this.getResources().getString(R.string.label_lunch_cancel),
            };
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(this.getResources().getString(R.string.lunch_completion_choices));
            b.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Indices follow the order of items: 0 eat here, 1 travel, 2 work done.
                    if (which == 0) {
                        startLunchTime();
                    } else if (which == 1) {
                        startLunchDrive();
                    } else if (which == 2) {
                        CallExternalDataUrls.markWorkorderComplete(WorkCountdownActivity.this, property.routeId);
                        startLunchDrive();
                    }
                }
            });
            b.show();
        } else {
            if (PreferenceHelper.GetString(this, "DetailLunch").equals("1")) {
                final CharSequence[] items = {
                        this.getResources().getString(R.string.label_lunch_eat_here),
                        this.getResources().getString(R.string.label_lunch_travel),
                        "< " + this.getResources().getString(R.string.label_lunch_cancel),
                };
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(this.getResources().getString(R.string.lunch_completion_choices));
                b.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startLunchTime();
                        } else if (which == 1) {
                            startLunchDrive();
                        }
                    }
                });
                b.show();
            } else {
                startLunchTime();
            }
        }
    }

    /**
     * Reads the stored property again and lowers its remaining budget by the crew-seconds already
     * worked. It saves that, queues and sends the WORK time cards, then opens LunchDriveActivity
     * with drove "yes".
     */
    public void startLunchDrive() {

        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();

        Long currentTime = (System.currentTimeMillis() / 1000); // Seconds
        long timeInWork = 0L;

        // Find Time in Work
        currentCrew = db.getCurrentCrew();

        // Sums per-member elapsed seconds; two members who each started 1800 s ago give timeInWork
        // = 3600 crew-seconds.
        for (CrewMember cm : currentCrew) {
            // Seconds * Workers, so Seconds per worker
            timeInWork += currentTime - cm.getStartTime();

        }

        int budget = SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs);
        // Remaining hours rounded to two decimals: a budget of 7200 s with 3600 s worked gives
        // 3600 / 3600 = 1.0; 3600 s of budget with 5400 worked gives -0.5.
        Float hrs = new Float(Math.round((budget - timeInWork) / 60f / 60f * 100f) / 100f);
        property.budgetHrs = hrs.toString();
        pdb.addProperty(property);

        // Cards are queued before processDataSendingQueue runs, so that call has them to handle.
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");

        TimeCardQueueHandler qDb = new TimeCardQueueHandler(this);
        qDb.processDataSendingQueue();

        Intent i = new Intent(
                this,
                LunchDriveActivity.class);
        i.putExtra("drove", "yes");
        startActivity(i);

        // Stops the Timer thread so it no longer posts setDisplayTime for an activity that is
        // finishing.
        countdown.cancel();

        finish();
    }

    /**
     * Same budget reduction, card queueing and sending as startLunchDrive, but it opens
     * LunchTimeActivity with drove "no".
     */
    public void startLunchTime() {

        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();

        Long currentTime = (System.currentTimeMillis() / 1000); // Seconds
        long timeInWork = 0L;

        // Find Time in Work
        currentCrew = db.getCurrentCrew();

        for (CrewMember cm : currentCrew) {
            // Seconds * Workers, so Seconds per worker
            timeInWork += currentTime - cm.getStartTime();

        }

        int budget = SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs);
        Float hrs = new Float(Math.round((budget - timeInWork) / 60f / 60f * 100f) / 100f);
        property.budgetHrs = hrs.toString();
        pdb.addProperty(property);

        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");

        TimeCardQueueHandler qDb = new TimeCardQueueHandler(this);
        qDb.processDataSendingQueue();

        Intent i = new Intent(
                this,
                LunchTimeActivity.class);
        i.putExtra("drove", "no");
        startActivity(i);

        countdown.cancel();

        finish();
    }

    /**
     * For the irrigation-linked service on a route, both choices move on to the next property, and
     * "done" first marks the route workorder complete. Otherwise a Yes/No confirmation is shown,
     * and No leaves the work timer running.
     */
    public void onFinishWork() {
        if (property.serviceId.equals(PreferenceHelper.GetString(this, "irrigation_linked_id"))
                && !property.routeId.equals("")) {
            final CharSequence[] items = {this.getResources().getString(R.string.work_returning), this.getResources().getString(R.string.work_done)};
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(this.getResources().getString(R.string.work_completion_start));
            b.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        onNextProperty();
                    } else if (which == 1) {
                        CallExternalDataUrls.markWorkorderComplete(WorkCountdownActivity.this, property.routeId);
                        onNextProperty();
                    }
                }
            });
            b.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(R.string.work_closing))
                    .setMessage(this.getResources().getString(R.string.action_work_complete))
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    onNextProperty();
                                }
                            }).setNegativeButton("No", null).show();
        }

    }

    /**
     * Same choice flow as onFinishWork, but each accepted path ends in pickNextService instead of
     * onNextProperty.
     */
    public void onNextService() {
        if (property.serviceId.equals(PreferenceHelper.GetString(this, "irrigation_linked_id"))
                && !property.routeId.equals("")) {
            final CharSequence[] items = {this.getResources().getString(R.string.work_returning), this.getResources().getString(R.string.work_done)};
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(this.getResources().getString(R.string.work_completion_start));
            b.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        pickNextService();
                    } else if (which == 1) {
                        CallExternalDataUrls.markWorkorderComplete(WorkCountdownActivity.this, property.routeId);
                        pickNextService();
                    }
                }
            });
            b.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(R.string.work_closing))
                    .setMessage(this.getResources().getString(R.string.action_work_complete))
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    pickNextService();
                                }
                            }).setNegativeButton("No", null).show();
        }


    }

    /**
     * Closes out the work time, then opens service selection with skipDrive set to true.
     */
    public void pickNextService() {
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");

        TimeCardQueueHandler qDb = new TimeCardQueueHandler(this);
        qDb.processDataSendingQueue();
        Intent intent = new Intent(this, ChooseServiceForOutOfRouteProperty.class);
        intent.putExtra("skipDrive", true);
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * Same choice flow as onFinishWork, but with literal labels, and each accepted path ends in
     * startDriveToShop.
     */
    public void returnToShop() {
        if (property.serviceId.equals(PreferenceHelper.GetString(this, "irrigation_linked_id"))
                && !property.routeId.equals("")) {
            final CharSequence[] items = {"I Will Return to complete Work", "Work Completely Done"};
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(this.getResources().getString(R.string.work_completion_start));
            b.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startDriveToShop();
                    } else if (which == 1) {
                        CallExternalDataUrls.markWorkorderComplete(WorkCountdownActivity.this, property.routeId);
                        startDriveToShop();
                    }
                }
            });
            b.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(R.string.work_closing))
                    .setMessage(this.getResources().getString(R.string.action_work_complete))
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startDriveToShop();
                                }
                            }).setNegativeButton("No", null).show();
        }


    }

    /**
     * After the cards are queued and sent, it overwrites the stored current property with a shop
     * placeholder. Later getProperty calls then return the placeholder rather than the property
     * just worked.
     */
    public void startDriveToShop() {
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");

        TimeCardQueueHandler qDb = new TimeCardQueueHandler(this);
        qDb.processDataSendingQueue();

        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(this);
        pdb.addProperty(new PropertyInRoute("Shop Work", "0", "Shop Work", "shop", "shop", "shop", "all", "0", ""));

        Intent i = new Intent(
                this,
                DriveToShopActivity.class
        );

        // With CLEAR_TOP, if the target activity is already in the back stack, the activities
        // above it are removed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", true);
        startActivity(i);

        countdown.cancel();

        finish();
    }


    public void onNextProperty() {

        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");

        TimeCardQueueHandler qDb = new TimeCardQueueHandler(this);
        qDb.processDataSendingQueue();

        Intent i = new Intent(
                this,
                ChoosePropertyActivity.class
        );

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", true);
        startActivity(i);

        countdown.cancel();

        finish();

    }

    /**
     * Handles only request code 1. On a grant it reads a GPS fix and stores lat/lng in
     * preferences. A null location or a SecurityException resets both fields to 0 without storing
     * anything.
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
                        Location loc = tracker.getLocation();
                        if (loc != null) {
                            longitude = loc.getLongitude();
                            latitude = loc.getLatitude();
                            PreferenceHelper.SetDouble(this, "lng", longitude);
                            PreferenceHelper.SetDouble(this, "lat", latitude);
                        } else {
                            longitude = 0;
                            latitude = 0;
                        }
                    } catch(SecurityException se) {
                        longitude = 0;
                        latitude = 0;
                    }

                } else {

                    // permission denied
                    Toast.makeText(getApplicationContext(), "Permission denied",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // On Yes it stops the countdown, clears jobNumber and finishes without queuing time cards,
        // unlike the other exits from this screen.
        new AlertDialog.Builder(this)
                .setTitle("Closing Work Time")
                .setMessage(
                        "Are you sure you want to cancel this Work Time? ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                countdown.cancel();
                                PreferenceHelper.SetString(WorkCountdownActivity.this, "jobNumber", "");
                                finish();

                            }
                        }).setNegativeButton("No", null).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the four-second auto-open, so it cannot launch the workorder list after this
        // activity is gone.
        workorderTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onReceivedMap(Map<String, String> map) {
        // One prompt asks whether to view the workorders; the four-second timer opens the list
        // if it is not opened before.
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", true);

        // ask about the workorders if the lookup found any
        if (!map.get("count").equals("0")) {
            // Storing the count lets both the list button and the auto-open timer open the list.
            hasWorkorders = map.get("count");
            showWorkordersForProperty(property.propertyId);
        }
    }

    /**
     * The timer is cancelled first, so a manual open cannot be followed by a second launch when
     * the timer finishes.
     */
    public void openWorkorders(String propertyId) {

        if (!hasWorkorders.equals("0")) {
            workorderTimer.cancel();
            openWorkorderListButton.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, Workorder3ListActivity.class);
            intent.putExtra("propertyid", propertyId);
            startActivity(intent);
        }
    }

    /**
     * Opens the proposal list with no count check, unlike openWorkorders.
     */
    public void openProposals(String propertyId) {

        Intent intent = new Intent(this, ProposalListActivity.class);
        intent.putExtra("propertyid", propertyId);
        startActivity(intent);

    }

    /**
     * Choosing No does not cancel workorderTimer, so the list can still open by itself when the
     * four seconds end.
     */
    public void showWorkordersForProperty(final String propertyId) {
        new AlertDialog.Builder(this)
                .setTitle("Workorders Available")
                .setMessage(
                        "Do you want to view them while time counts down?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                openWorkorders(propertyId);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Shows totals in crew-seconds. With 1000 s elapsed and 3 crew, crewBudgetTime is 3000;
     * against a budget of 7200 the countdown is 4200, shown as 1400 per person. At 9000
     * crew-seconds it turns red and shows abs(-1800) / 3 = 600 as overrun.
     */
    private void setDisplayTime() {
        try {
            long currentTime = (System.currentTimeMillis() / 1000);
            long crewBudgetTime = (currentTime - startClock) * crewSize;

            long countdown = Math.abs(budgetSecs - crewBudgetTime);


            // The red background is only ever set here and is never reset by this method.
            if ((budgetSecs - crewBudgetTime) < 0 && budgetSecs != 0) {
                ((LinearLayout) this.findViewById(R.id.countdown_display)).setBackgroundColor(0xb2b24040); // red
            }

            String budgetSign = "";
            TextView budgetText = ((TextView) findViewById(R.id.countdown_title));
            String jobNumber = PreferenceHelper.GetString(this, "jobNumber");
            String serviceCat = PreferenceHelper.GetString(this, "serviceCat");
            if (!jobNumber.equals("")) jobNumber = " " + jobNumber;
            // Service category "2" adds the "ENH " prefix and "3" adds "IRR "; any other value
            // adds none.
            if (serviceCat.equals("2")) {
                budgetSign = "ENH ";
            } else if (serviceCat.equals("3")) {
                budgetSign = "IRR ";
            }
            budgetText.setText(budgetSecs.equals(0) ? budgetSign + "TIME ON JOB" + jobNumber : budgetSign + "COUNTDOWN" + jobNumber);

            // With an empty crew this division throws, and the catch leaves both time fields as
            // they were while the title is already updated.
            int countdownPerPerson = (int) (countdown / crewSize);

            // show crew time
            String timeOnJobFormatted = SecondsToTimeDisplay.secondsToReadable(String.valueOf(crewBudgetTime));
            ((TextView) findViewById(R.id.time_passed_value)).setText(timeOnJobFormatted);

            String timeLeftFormatted = SecondsToTimeDisplay.secondsToReadable(String.valueOf(countdownPerPerson));
            ((TextView) findViewById(R.id.countdown_value)).setText(timeLeftFormatted);

        } catch (Exception theException) {
            // errors here are ignored; the timer calls again on the next tick
        }
    }


}
