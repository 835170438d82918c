/*
 * Handles sign-in: a refresh request is forwarded straight to the begin-day screen, while other
 * launches reset state on logout, reuse saved credentials for automatic login, or wait for the
 * login button. Credentials go to CallExternalDataUrls.loginUser, and onReceivedMap, the
 * AsyncMapReceiver callback, saves the returned account fields to preferences. A crewId equal to
 * the literal string "null" marks a user without a crew, who is sent to the manager home screen.
 * Other users get the location monitoring service and continue to BeginDayActivity through
 * allowBeginDay.
 */
package com.fensavik.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.ShopStaffCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.services.DataSenderService;
import com.fensavik.app.library.services.LocationMonitoringService;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;

import java.util.Map;

public class LoginActivity extends Activity implements AsyncMapReceiver {
	EditText inputEmail;
	EditText inputPassword;
	Button btnLogin;
	String email;
	String password;
	Intent lintent;
	/**
	 * Static, so the value outlives any single instance of the activity; onCreate resets it on
	 * every launch that is not a refresh, and ExecuteLogin uses it to choose between the form
	 * fields and the stored credentials.
	 */
	private static boolean autoLogin = false;
	ProgressDialog progressDialog;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressDialog = new ProgressDialog(this);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		long lastTimeStampForApp = PreferenceHelper.GetLong(this, "LastTimeStamp");
		
	
		if(i.hasExtra("doRefresh")) {
			// A doRefresh of "yes" skips all login handling: the same flag is passed on to
			// BeginDayActivity, and this activity and those below it in the task with the same
			// affinity are finished.
			if(i.getStringExtra("doRefresh").equals("yes")) {
				
				Intent beginActivityIntent = new Intent(this, BeginDayActivity.class);
		
	 			beginActivityIntent.putExtra("doRefresh", "yes");
	 			startActivity(beginActivityIntent);
				finishAffinity();
				return;
				
			}
		}
		else {
			autoLogin = false;
			PreferenceHelper.SetString(this, "dayState", "clear");
			String isLogOut = (i.getStringExtra("logout")); 
			// Logging out wipes all preferences except userName, which is read first and written
			// back, then empties the cached property, route, service item, staff and shop staff
			// tables.
			if (extras != null && "true".equals(i.getStringExtra("logout"))){
				{
					String oldUserName = PreferenceHelper.GetString(this, "userName");
					PreferenceHelper.ClearAll(this);
					PreferenceHelper.SetString(this, "userName", oldUserName);
					PropertyCacheHandler propertyHandler = new PropertyCacheHandler(this);
					ServiceItemCacheHandler serviceHandler = new ServiceItemCacheHandler(this);
					CallExternalDataUrls.resetCache();
					propertyHandler.resetPropertyTable();
					propertyHandler.resetRouteCacheTable();
					serviceHandler.resetServiceItemTable();
					StaffCacheHandler staffHandler = new StaffCacheHandler(this);
					ShopStaffCacheHandler shopStaffTable = new ShopStaffCacheHandler(this);
					staffHandler.resetStaffTable();
					shopStaffTable.resetStaffTable();
					autoLogin = false;
				}
			}
			// Importing all assets like buttons, text fields
			inputEmail = (EditText) findViewById(R.id.loginEmail);
			inputPassword = (EditText) findViewById(R.id.loginPassword);
			btnLogin = (Button) findViewById(R.id.btnLogin);
	
			// Login button click event
			btnLogin.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) {
					ExecuteLogin();
				}
			});
			
			
			// A non-empty stored email means onReceivedMap saved credentials at an earlier
			// successful login, so those credentials are reused and auto-login is switched on.
			if(PreferenceHelper.GetString(this, "email").length() != 0 ){
				autoLogin = true;
				email = PreferenceHelper.GetString(this, "email");
				password = PreferenceHelper.GetString(this, "password"); 
			}
			
			if(autoLogin) {
				// Users without a crew leave here for the manager screen; no location or data
				// sender service is started for them.
				if(PreferenceHelper.GetString(this, "crewId").equals("null")) {
					startActivity(new Intent(this, ManagerHomeActivity.class));
					return;
				}
			
				lintent = new Intent(this, LocationMonitoringService.class);
				// The service is started only if it is not already running, so an automatic login
				// on relaunch does not start it twice; the crew id travels as the "Crew" extra.
				if(!isMyServiceRunning(LocationMonitoringService.class)){
					lintent.putExtra("Crew", PreferenceHelper.GetString(this,"crewId"));
					
					startService(lintent);
				}
				allowBeginDay();
			}
		}
	}
	
	/**
	 * Walks the running services and compares fully qualified class names, so true means some
	 * running service has exactly this class; the result is also logged.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {

            	Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }

        Log.i("isMyServiceRunning?", "false");
        return false;
    }
	
	void ExecuteLogin() {
		// The dialog is handed to loginUser and is dismissed at the top of onReceivedMap.
		progressDialog.setMessage("Logging in...  Setting up Crews and Properties");
		progressDialog.show();
		EditText emailText = (EditText) findViewById(R.id.loginEmail);
		EditText passwordText = (EditText) findViewById(R.id.loginPassword);
		
		// With auto-login on, the email and password loaded from preferences in onCreate are sent,
		// and whatever is typed in the form is ignored.
		if(!autoLogin) {
			email = emailText.getText().toString();
			password = passwordText.getText().toString();
	        
			
		}
		
		HeldTimeAfterCrewRemoval dbHandler = new HeldTimeAfterCrewRemoval(this);
		dbHandler.clearTableForNewWorkTimeNonInit();	
		
		CallExternalDataUrls.resetCache();
		CallExternalDataUrls.loginUser(email, password, "", this, this, progressDialog);
	}
	
	public void allowBeginDay(){
		String lastActivity = PreferenceHelper.GetString(this, "LastActivity");
		
		// Example: a saved LastActivity of "X" starts BeginDayActivity with moveTo "X"; an empty
		// value or "BeginDayActivity" starts it with no moveTo; both cases send doRefresh "no".
		if(!lastActivity.equals("") && !lastActivity.equals("BeginDayActivity")) {
			Intent beginDayActivity = new Intent(LoginActivity.this, BeginDayActivity.class);
			beginDayActivity.putExtra("moveTo", lastActivity);
			//return to begin day and prepare to move to another activity
			beginDayActivity.putExtra("doRefresh", "no");
		    startActivity(beginDayActivity);
		    
		}
		else {
			
			Intent beginActivityIntent = new Intent(this, BeginDayActivity.class);
 			beginActivityIntent.putExtra("doRefresh", "no");
 			startActivity(beginActivityIntent);
		}
		// Both branches end here: the data sender service is started and this activity is finished
		// together with the activities below it that share its affinity.
		startService(new Intent(this, DataSenderService.class));
		finishAffinity();
		
	}

	@Override
		public void onReceivedMap(Map<String, String> valuesMap) {
			// The dialog is dismissed whether the login succeeded or failed.
			if(progressDialog != null) { progressDialog.dismiss(); }
			
			// Only the exact string "true" under the "success" key counts as success, so the map
			// must contain that key.
			if(valuesMap.get("success").equals("true")) {
			
				PreferenceHelper.SetString(this, "userId", valuesMap.get("userId"));
				
				PreferenceHelper.SetString(this, "crewId", valuesMap.get("crewId"));
				String dbCheck = PreferenceHelper.GetString(this, "crewId");
				PreferenceHelper.SetString(this, "companyId", valuesMap.get("companyId"));
				PreferenceHelper.SetString(this, "crewName", valuesMap.get("crewName"));
				PreferenceHelper.SetString(this, "userName", valuesMap.get("userName"));
				PreferenceHelper.SetString(this, "userLogin", valuesMap.get("userLogin"));
				// The credentials used for this request are saved so that a later onCreate can log
				// in automatically.
				PreferenceHelper.SetString(this, "email", email);
				PreferenceHelper.SetString(this, "password", password);			
				PreferenceHelper.SetString(this, "pin", valuesMap.get("pin"));
				
				PreferenceHelper.SetString(this, "is_admin", valuesMap.get("is_admin"));
				PreferenceHelper.SetString(this, "is_acct_mgr", valuesMap.get("is_acct_mgr"));
				PreferenceHelper.SetString(this, "is_operations_mgr", valuesMap.get("is_operations_mgr"));
				PreferenceHelper.SetString(this, "is_irrigator", valuesMap.get("is_irrigator"));
				PreferenceHelper.SetString(this, "irrigation_linked_id", valuesMap.get("irrigation_linked_id"));
				
				
				if(valuesMap.get("crewId").equals("null")) {
					startActivity(new Intent(this, ManagerHomeActivity.class));
					return;
				}
			
				// Unlike the auto-login path in onCreate, this starts the location service without
				// first checking whether it is already running.
				lintent = new Intent(this, LocationMonitoringService.class);
				lintent.putExtra("Crew", valuesMap.get("crewId"));
				startService(lintent);
				allowBeginDay();
			}
			else {
				// On failure no preferences are changed and the login screen stays open.
				Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
			}
	}
	
	 
	    protected void onDestroy() {
	        super.onDestroy();  
	    }	
}
