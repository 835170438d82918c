/*
 * Base for the routing screens: fills the crew bar title, supplies the shared action-bar menu and
 * clears the session on logout. The launchedFrom field changes behaviour only when it is "timer".
 * In that case onPostCreate asks for fine location, and the refresh and logout items cancel the
 * countdown Timer, so a timer screen must have assigned countdown before either item is used. The
 * lifecycle overrides only call super.
 */
package com.fensavik.app.modules.routing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fensavik.app.LoginActivity;
import com.fensavik.app.R;
import com.fensavik.app.SettingsActivity;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.property.PropertyChemicalUsageActivity;
import com.fensavik.app.modules.workorder.CrewAgenda;
import com.fensavik.app.modules.workorder.Workorder3Activity;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseRoutingActivity extends AppCompatActivity {
    /**
     * Empty by default; "timer" is the only value the code checks.
     */
    public String launchedFrom = "";
    /**
     * Not assigned in this class; refresh and logout call cancel on it when launchedFrom is
     * "timer", and they throw NullPointerException if it is still null.
     */
    Timer countdown;
    TimerTask countdownTask;

    // Sets the crew bar title
    protected void setCrewTitle() {
        setCrewTitle(this);
    }

    // Sets the crew bar title to the crew name and user name
    protected void setCrewTitle(Context myContext) {
        // Requires the current layout to contain crew_bar_title, so this must run after
        // setContentView, or setText fails on null.
        TextView myCrewBar = (TextView) findViewById(R.id.crew_bar_title);
        // Crew name and user name are joined by one space, e.g. "North Crew" and "sam" become
        // "North Crew sam".
        myCrewBar.setText(PreferenceHelper.GetString(myContext, "crewName") +
                " "
                + PreferenceHelper.GetString(myContext, "userName"));
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Each timer screen asks for the position as it starts; its onRequestPermissionsResult
        // (request code 1, its MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) stores lat and lng.
        if (launchedFrom.equals("timer")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();



        // Settings has no early return, so the method goes on through the other checks and ends
        // with super's result.
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, SettingsActivity.class);
            startActivity(myIntent);
        }

        // Like settings, refresh does not return early.
        if (id == R.id.action_refresh) {
            // Reload the data through the login screen
            Intent myIntent = new Intent(BaseRoutingActivity.this, LoginActivity.class);
            myIntent.putExtra("doRefresh", "yes");

            if (launchedFrom.equals("timer")) {
                countdown.cancel();
            }

            startActivity(myIntent);
            // finishAffinity closes this screen and the routing screens beneath it, leaving the
            // login screen to reload the data.
            finishAffinity();

        }

        if (id == R.id.action_adjust_crew) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, AdjustCrewActivity.class);
            String crewActivityRunning = PreferenceHelper.GetString(BaseRoutingActivity.this, "AdjustCrewActivityRunning");
            // When the flag is "true", REORDER_TO_FRONT brings an already running crew screen
            // forward instead of stacking a new one.
            if (crewActivityRunning.equals("true")) {
                BaseRoutingActivity.this.setIntent(myIntent);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            BaseRoutingActivity.this.startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_show_inspection) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, InspectionFrameActivity.class);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_workorders) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, Workorder3Activity.class);
            // An empty property id with limitAccess set to true opens the work orders without a
            // specific property.
            myIntent.putExtra("propertyid", "");
            myIntent.putExtra("limitAccess", true);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_property_workorders) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, Workorder3ListActivity.class);
            // The property shown is whichever id was last stored under "propertyId".
            String currentPropertyId = PreferenceHelper.GetString(BaseRoutingActivity.this, "propertyId");
            myIntent.putExtra("propertyid", currentPropertyId);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_chemical_usage) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, PropertyChemicalUsageActivity.class);
            String currentPropertyId = PreferenceHelper.GetString(BaseRoutingActivity.this, "propertyId");
            String currentPropertyName = PreferenceHelper.GetString(BaseRoutingActivity.this, "propertyName");
            myIntent.putExtra("propertyid", currentPropertyId);
            myIntent.putExtra("propertyname", currentPropertyName);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_logout) {

            // Preferences and caches are cleared before the login screen starts, so it sees the
            // logged-out state.
            logout();

            // reload the page with the 'logout' option
            Intent myIntent = new Intent(BaseRoutingActivity.this, LoginActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("logout","true");
            myIntent.putExtras(bundle);

            startActivity(myIntent);

            // Logout cancels the timer after starting the login screen, then finishes only this
            // screen, unlike refresh, which finishes the whole task.
            if (launchedFrom.equals("timer")) {
                countdown.cancel();
            }

            finish();
            return true;
        }

        // opens the crew agenda
        if (id == R.id.action_agenda) {
            Intent myIntent = new Intent(BaseRoutingActivity.this, CrewAgenda.class);
            String myCrewId = PreferenceHelper.GetString(BaseRoutingActivity.this, "crewId");
            Bundle bundle = new Bundle();
            myIntent.putExtra("crewId",myCrewId);
            myIntent.putExtras(bundle);

            startActivity(myIntent);
            return true;
        }


        // Items not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the whole session except the user name, then empties the property, route and staff
     * caches. The user name must be read before ClearAll, or it would be lost.
     */
    public void logout() {

        // keep the user name across the preference reset
        String oldUserName = PreferenceHelper.GetString(this, "userName");
        PreferenceHelper.ClearAll(this);
        PreferenceHelper.SetString(this, "userName", oldUserName);

        PropertyCacheHandler mdb = new PropertyCacheHandler(this);
        // The in-memory cache in CallExternalDataUrls is reset along with the property and route
        // tables.
        CallExternalDataUrls.resetCache();
        mdb.resetPropertyTable();
        mdb.resetRouteCacheTable();

        StaffCacheHandler sdb = new StaffCacheHandler(this);
        sdb.resetStaffTable();


    }
    /**
     * These lifecycle overrides only call super and add no behaviour of their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
