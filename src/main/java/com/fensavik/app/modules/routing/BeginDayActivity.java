/*
 * Start-of-day hub for a routing crew, from which the crew opens the crew, work order, inspection,
 * property and shop screens. When launched with the extra "doRefresh" set to "yes", it wipes the
 * cached properties, routes, service items, staff and held work time, shows a progress dialog and
 * logs in again with the stored email and password. onReceivedMap then closes that dialog and, on
 * success, saves the returned crew, company, user and pin to preferences. Every launch also sets
 * up the time card queue table and marks crewState as "beginning". With a "moveTo" extra it
 * reopens the screen whose name is stored in LastActivity, a value onResume sets to this screen's
 * own name.
 */
package com.fensavik.app.modules.routing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import java.util.Map;

public class BeginDayActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    /**
     * Created only on the refresh path, and onReceivedMap touches it only when isRefresh is true,
     * so it is never used before it exists.
     */
    ProgressDialog progressDialog;
    Boolean autoLogin = false;
    Boolean isRefresh = false;
    /**
     * Stay null unless a non-empty email is stored; onReceivedMap writes them back to preferences
     * after a successful login.
     */
    String email;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_day);
        setCrewTitle();
        //clear the job number
        PreferenceHelper.SetString(this, "jobNumber", "");
        //see if we're refreshing this data
        Intent intent = getIntent();
        if (intent.hasExtra("doRefresh")) {
            // Only the exact value "yes" turns on the refresh; "no" or any other string leaves
            // isRefresh false and skips the reset and the login below.
            isRefresh = intent.getStringExtra("doRefresh").equals("yes");
            if (isRefresh) {
                //save this for later just to be safe
                PreferenceHelper.SetString(this, "userName", PreferenceHelper.GetString(this, "userName"));
                //delete all the information in this database
                PropertyCacheHandler propCache = new PropertyCacheHandler(this);
                ServiceItemCacheHandler serviceItemCache = new ServiceItemCacheHandler(this);
                CallExternalDataUrls.resetCache();
                propCache.resetPropertyTable();
                propCache.resetRouteCacheTable();
                serviceItemCache.resetServiceItemTable();
                StaffCacheHandler staffCacheHandler = new StaffCacheHandler(this);
                staffCacheHandler.resetStaffTable();
                //see if this user is an autoLogin
                autoLogin = false;
                // A stored email of length zero counts as no saved credentials, so email and
                // password are not read.
                if(PreferenceHelper.GetString(this, "email").length() != 0){
                    autoLogin = true;
                    email = PreferenceHelper.GetString(this, "email");
                    password = PreferenceHelper.GetString(this, "password");
                }
                //show the progress dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Refreshing Data...  Setting up Crews and Properties");
                // The dialog is shown before the login call so it stays on screen until
                // onReceivedMap dismisses it.
                progressDialog.show();
                //clear out the worktime
                HeldTimeAfterCrewRemoval heldTimeAfterCrewRemoval = new HeldTimeAfterCrewRemoval(this);
                heldTimeAfterCrewRemoval.clearTableForNewWorkTimeNonInit();

                CallExternalDataUrls.resetCache();
                // This activity is passed as the AsyncMapReceiver, so the login result comes back
                // through onReceivedMap rather than as a return value.
                CallExternalDataUrls.loginUser(email, password, "", this, this, progressDialog);
            }
        }
        //create the time card queue handler
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        // Runs on every launch, with or without a refresh, before any button can start a timed
        // screen.
        timeCardQueueHandler.setupTable();
        // The crew state is reset to "beginning" on each launch, including the relaunch that
        // restores a later screen below.
        PreferenceHelper.SetString(this, "crewState", "beginning");
        //click button to okay the crew
        final Button adjustCrewButton = (Button) findViewById(R.id.adjust_crew);
        adjustCrewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, AdjustCrewActivity.class);
                startActivity(intent);
            }
        });

        final Button workorderButton = (Button) findViewById(R.id.workorder);
        workorderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, Workorder3Activity.class);
                startActivity(intent);
            }
        });

        final Button inspectionButton = (Button) findViewById(R.id.inspection);
        inspectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, InspectionFrameActivity.class);
                startActivity(intent);
            }
        });

        //click button to drive
        final Button driveNextLocationButton = (Button) findViewById(R.id.drive_next_property);
        driveNextLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, ChoosePropertyActivity.class);
                startActivity(intent);
            }
        });

        //click button to mark shop work time
        final Button shopTimeButton = (Button) findViewById(R.id.start_shop_time);
        shopTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(BeginDayActivity.this);
                // A "Shop Work" placeholder with the code "shop" is stored before the shop type
                // screen opens, and that screen adds a second placeholder for the type it picks.
                PropertyInRoute shopWork = new PropertyInRoute("Shop Work", "0", "Shop Work", "shop", "shop", "shop", "all", "0", "");
                db.addProperty(shopWork);
                Intent openService = new Intent(BeginDayActivity.this, ChooseShopTypeActivity.class);
                startActivity(openService);
            }
        });
        //if we came here from a kill, put them back on the activity they were last on
        if (intent.hasExtra("moveTo")) {
            //pull out the shop crew list for if the move to is ShopCountdownActivity
            String lastActivity = PreferenceHelper.GetString(this, "LastActivity");
            String currentShopList = PreferenceHelper.GetString(this,"ShopCrewList");
            // Each saved LastActivity name maps to the screen of the same name. An unknown name,
            // or an empty ShopCrewList for ShopCountdownActivity, leaves intent as this activity's
            // own launch intent, and the crew stays on this screen.
            if(lastActivity.equals("DriveActivity")){
                intent = new Intent(BeginDayActivity.this, DriveActivity.class);
            }else if(lastActivity.equals("DriveToShopActivity")){
                intent = new Intent(BeginDayActivity.this, DriveToShopActivity.class);
            }else if(lastActivity.equals("LunchDriveActivity")){
                intent = new Intent(BeginDayActivity.this, LunchDriveActivity.class);
            }else if(lastActivity.equals("LunchDriveReturningActivity")){
                intent = new Intent(BeginDayActivity.this, LunchDriveReturningActivity.class);
            }else if(lastActivity.equals("LunchTimeActivity")){
                intent = new Intent(BeginDayActivity.this, LunchTimeActivity.class);
            }else if(lastActivity.equals("ShopCountdownActivity") && !(currentShopList.equals(""))){
                intent = new Intent(BeginDayActivity.this, ShopCountdownActivity.class);
                intent.putExtra("currentCrew", PreferenceHelper.GetString(this,"ShopCrewList"));
            }else if(lastActivity.equals("WorkCountdownActivity")){
                intent = new Intent(BeginDayActivity.this, WorkCountdownActivity.class);
            }
            // getIntent returns the same launch Intent object read at the top, so this reference
            // check is true only when a branch above built a new Intent; a LastActivity of
            // "BeginDayActivity" starts nothing.
            if (intent != getIntent()) startActivity(intent);
        }
    }

    @Override
    public void onReceivedMap(Map<String, String> loginInfo) {
        // Both blocks check isRefresh, so a login result that arrives without a refresh changes
        // nothing.
        if (isRefresh) {
            //hide the progress dialog when we're finished
            BeginDayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing the dialog touches a view, so it must run on the UI thread.
                    progressDialog.dismiss();
                }
            });
        }
        if (isRefresh) {
            // Only the exact string "true" counts as success; any other value shows the error
            // toast and leaves the stored user details as they were.
            if (loginInfo.get("success").equals("true")) {
                //take userdetails
                PreferenceHelper.SetString(this, "crewId", loginInfo.get("crewId"));
                PreferenceHelper.SetString(this, "companyId", loginInfo.get("companyId"));
                PreferenceHelper.SetString(this, "crewName", loginInfo.get("crewName"));
                PreferenceHelper.SetString(this, "userName", loginInfo.get("userName"));
                // The credentials are the ones read in onCreate, so a non-auto-login refresh
                // writes back null values here.
                PreferenceHelper.SetString(this, "email", email);
                PreferenceHelper.SetString(this, "password", password);
                PreferenceHelper.SetString(this, "pin", loginInfo.get("pin"));
            } else {//submit failed, have a popup display
                Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recording this screen's name means a later "moveTo" launch that finds "BeginDayActivity"
        // matches no branch and stays here.
        PreferenceHelper.SetString(this, "LastActivity", "BeginDayActivity");
    }
}
