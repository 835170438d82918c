package com.fensavik.app.modules.routing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.TodaysWorkListAdapter;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;
import com.fensavik.app.modules.workorder.WorkorderPropertyChoiceActivity;

import java.util.ArrayList;

/**
 * Today's route: a row not yet worked starts the drive there; the entry just finished shows its
 * actual hours. Any other company property can be picked as an out-of-route property.
 */
public class ChoosePropertyActivity extends BaseRoutingActivity {

    private static final String LOG_TAG = "ChoosePropertyActivity";

    ListView todaysWork;
    TodaysWorkListAdapter adapter;
    PropertyCacheHandler cacheDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property);
        setCrewTitle();

        cacheDb = new PropertyCacheHandler(this);
        todaysWork = (ListView) findViewById(R.id.todays_work);

        View outOfRoute = findViewById(R.id.outofroutelayout);
        outOfRoute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChoosePropertyActivity.this, WorkorderPropertyChoiceActivity.class);
                startActivityForResult(intent, 400);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached again after a job (CLEAR_TOP or REORDER_TO_FRONT), so the list is built here
        markFinishedEntry();

        ArrayList<PropertyInRoute> route = cacheDb.getTodaysRoute();
        for (PropertyInRoute p : route) {
            // The adapter offers a row for driving only when it has no actual hours
            if (p.actualHrs != null && p.actualHrs.equals("")) {
                p.actualHrs = null;
            }
        }
        adapter = new TodaysWorkListAdapter(this, getLayoutInflater(), route);
        todaysWork.setAdapter(adapter);
    }

    /**
     * When the work countdown has just finished the entry picked from this list (its route id is
     * still the current property's), stores the crew hours worked on it as its actual hours.
     */
    private void markFinishedEntry() {
        String routeId = PreferenceHelper.GetString(this, "currentIndexToPropertyList");
        boolean finished = isIndexedPropertyFinished();
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", false);
        if (!finished || routeId.equals("")) {
            return;
        }
        PropertyInRoute current = new PropertyInfoDatabaseHandler(this).getProperty();
        if (current == null || !routeId.equals(current.routeId)) {
            return;
        }

        // Crew-seconds of the work period that just ended
        long now = System.currentTimeMillis() / 1000L;
        long workedSecs = 0L;
        for (CrewMember cm : new LoginCrewDatabaseHandler(this).getCurrentCrew()) {
            workedSecs += now - cm.getStartTime();
        }
        for (PropertyInRoute entry : cacheDb.getTodaysRoute()) {
            if (entry.routeId.equals(routeId) && entry.actualHrs.equals("")) {
                // A lunch break rewrote the current budget to what was left; the rest was used
                if (entry.serviceId.equals(current.serviceId)) {
                    workedSecs += SecondsToTimeDisplay.BudgetHrsToSecs(entry.budgetHrs)
                            - SecondsToTimeDisplay.BudgetHrsToSecs(current.budgetHrs);
                }
                Float hrs = Math.round(workedSecs / 60f / 60f * 100f) / 100f;
                cacheDb.setRouteItemActualHrs(routeId, hrs.toString());
                Log.v(LOG_TAG, "route item " + routeId + " worked " + hrs + " hrs");
            }
        }
    }

    /**
     * WorkCountdownActivity sets this flag with PreferenceHelper.SetBool, in PreferenceHelper's file;
     * PreferenceHelper has no getter for booleans.
     */
    private boolean isIndexedPropertyFinished() {
        return getSharedPreferences("lusa_prefs", MODE_PRIVATE).getBoolean("indexedPropertyFinished", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == Activity.RESULT_OK && data != null) {
            String propertyId = data.getStringExtra("selectedPropertyId");
            String propertyName = data.getStringExtra("selectedPropertyName");
            String address = "";
            for (PropertyInRoute p : cacheDb.getAllProperties()) {
                if (p.propertyId.equals(propertyId)) {
                    address = p.address;
                }
            }
            // The service is chosen next; ChooseServiceItemAdapter reads this row and adds it
            new PropertyInfoDatabaseHandler(this).addProperty(
                    new PropertyInRoute(propertyName, "0", "", "", propertyId, "", "all", "0", address));
            Intent intent = new Intent(this, ChooseServiceForOutOfRouteProperty.class);
            startActivity(intent);
        }
    }
}
