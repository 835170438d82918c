/*
 * Shows the current shop crew from the local database, lets the user add members through
 * AddShopCrewActivity, and starts a shop or mech countdown with the marked members. onCreate
 * stores "AdjustCrewActivityRunning" as "true" in preferences, which the menu in
 * BaseRoutingActivity reads, and gives the adapter the same list object it later appends to. The
 * add flow uses request code 1001: onAddCrewButtonClick opens the picker, and onActivityResult
 * appends a marked ShopCrew and refreshes the rows. The start button turns the marked members into
 * "id^name" pairs joined by "|", stores that under "ShopCrewList", and passes it with a start time
 * to the countdown screen that "CrewChoiceSource" selects.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.CurrentShopCrewListAdapter;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.ShopCrew;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;
import java.util.Map;

    public class AdjustShopCrewActivity extends BaseRoutingActivity implements AsyncMapReceiver {

        LoginCrewDatabaseHandler db;
        /**
         * Shared with crewArrayAdapter, so appending here and then notifying the adapter is enough
         * to show a new row.
         */
        ArrayList<ShopCrew> currentCrew;
        CurrentShopCrewListAdapter crewArrayAdapter;
        ListView crewListView;

        ImageButton driveNextProperty;

        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_shop_crew);
            PreferenceHelper.SetString(this, "AdjustCrewActivityRunning", "true");

        db = new LoginCrewDatabaseHandler(this);
        // The crew starts from what the local database holds; additions made on this screen go
        // only into this in-memory list.
        currentCrew = db.getCurrentShopCrew();

        crewListView = (ListView) findViewById(R.id.crew_list);
        crewArrayAdapter = new CurrentShopCrewListAdapter(this, getLayoutInflater(), currentCrew);
        crewListView.setAdapter(crewArrayAdapter);

        String crewState = PreferenceHelper.GetString(this, "crewState");
        // The drive button is looked up only when crewState is "driving" or "working"; in any
        // other state the field stays null.
        if (crewState.equals("driving")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }

        String mechCrewState = PreferenceHelper.GetString(this, "crewState");
        if (mechCrewState.equals("working")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }

        // Leaves without starting a countdown and without passing a result.
        Button addCrewDoneButton = (Button) findViewById(R.id.done_add_crew);
        addCrewDoneButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        finish();

                    }
                });

            Button startShopTime = (Button) findViewById(R.id.start_shop_time);
            startShopTime.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {

                            // Build the marked crew list (id^name|id^name)
                            StringBuilder currentCrewListBuilder = new StringBuilder("");
                            for (ShopCrew crewMember : currentCrew) {
                                // Only entries whose marked field is the string "true" are written
                                // into the list.
                                if (crewMember.marked.equals("true")) {
                                    currentCrewListBuilder.append(crewMember.id);
                                    currentCrewListBuilder.append("^" + crewMember.name);
                                    currentCrewListBuilder.append("|");
                                }
                            }
                            String markedCrewList = currentCrewListBuilder.toString();
                            // Drops the trailing "|". Example: rows (7, A, "true"), (9, B,
                            // "false"), (12, C, "true") build "7^A|12^C|", which becomes
                            // "7^A|12^C". With nothing marked, the string stays "" and is still
                            // stored and sent.
                            if (markedCrewList.length() > 0) {
                                markedCrewList = markedCrewList.substring(0, markedCrewList.length() - 1);
                            }

                            // The same string goes to preferences and to the countdown intent.
                            PreferenceHelper.SetString(AdjustShopCrewActivity.this, "ShopCrewList", markedCrewList);

                            String crewChoiceSource = PreferenceHelper.GetString(AdjustShopCrewActivity.this, "CrewChoiceSource");
                            // Any value other than "Mech", including an empty one, leads to the
                            // shop countdown.
                            if (crewChoiceSource.equals("Mech")) {
                                Intent btnIntent = new Intent(AdjustShopCrewActivity.this, MechCountdownActivity.class);
                                // Start times are whole seconds since the epoch; the extra and the
                                // stored "LastTimeStamp" each read the clock separately and can
                                // differ by one second.
                                long startTime = (System.currentTimeMillis() / 1000L);
                                btnIntent.putExtra("currentCrew", markedCrewList);
                                btnIntent.putExtra("startTime", startTime);

                                PreferenceHelper.SetLong(getApplicationContext(), "LastTimeStamp", (System.currentTimeMillis() / 1000L));

                                startActivity(btnIntent);
                                // Finishing here means Back from the countdown does not return to
                                // this screen.
                                finish();
                            } else {
                                // Open the shop countdown screen
                                Intent btnIntent = new Intent(AdjustShopCrewActivity.this, ShopCountdownActivity.class);
                                long startTime = (System.currentTimeMillis() / 1000L);
                                btnIntent.putExtra("currentCrew", markedCrewList);
                                btnIntent.putExtra("startTime", startTime);

                                PreferenceHelper.SetLong(getApplicationContext(), "LastTimeStamp", (System.currentTimeMillis() / 1000L));

                                startActivity(btnIntent);
                                finish();
                            }
                        }
                    });
    }

    /**
     * Opens the picker for a result; request code 1001 is the one onActivityResult matches.
     */
    public void onAddCrewButtonClick (View view) {
        Intent myIntent = new Intent(AdjustShopCrewActivity.this, AddShopCrewActivity.class);
        AdjustShopCrewActivity.this.startActivityForResult(myIntent, 1001);
    }

    /**
     * The received map is ignored; the callback only closes the screen.
     */
    public void onReceivedMap(Map<String, String> members) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the drive button lookup from onCreate, since crewState may have changed while
        // the screen was hidden.
        String crewState = PreferenceHelper.GetString(this, "crewState");
        if (crewState.equals("driving")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }

        String mechCrewState = PreferenceHelper.GetString(this, "crewState");
        if (mechCrewState.equals("working")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch(requestCode) {
                case (1001) :
                    // The picker returns RESULT_OK both for a pick and for Back, so only an "add"
                    // extra equal to "true" adds a row; the constant-first equals also covers a
                    // missing extra.
                    if (data != null && "true".equals(data.getStringExtra("add"))) {
                        // load in the added crew
                        String addId = data.getStringExtra("selectedStaffId");
                        String addName = data.getStringExtra("selectedStaffName");
                        // The new member is created already marked, so it is included the next
                        // time the start button is pressed.
                        ShopCrew newGuy = new ShopCrew(addId, addName, "true");

                        // There is no duplicate check, so picking someone already listed adds a
                        // second row and a second id^name pair on start.
                        currentCrew.add(newGuy);
                        updateListView();

                    }
                    break;
            }
        }

        public void updateListView() {
            // Tells the list that the shared list changed, then redraws the rows.
            crewArrayAdapter.notifyDataSetChanged();
            crewListView.invalidateViews();
        };


}
