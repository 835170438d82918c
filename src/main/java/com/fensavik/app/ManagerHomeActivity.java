/*
 * Manager home screen with three buttons that open the company budget report, the work order
 * screen and the property list. When started with doRefresh "yes", it first empties the cached
 * property, route, service item and staff tables. It then repeats the login with the stored email
 * and password, and onReceivedMap writes the returned account fields back to preferences.
 */
package com.fensavik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.property.PropertyListActivity;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.routing.BaseRoutingActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import java.util.Map;

public class ManagerHomeActivity extends BaseRoutingActivity implements AsyncMapReceiver {
		Boolean autoLogin = false;
		String email;
		String password;	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manager_home);
		
		Intent i = this.getIntent();
		
	
		if(i.hasExtra("doRefresh")) {
			// Boolean.valueOf only boxes the comparison, so the refresh runs exactly when
			// doRefresh equals "yes"; a missing extra skips it.
			if(Boolean.valueOf(i.getStringExtra("doRefresh").equals("yes"))) {
				
				String oldUserName = PreferenceHelper.GetString(this, "userName");
				PreferenceHelper.SetString(this, "userName", oldUserName);
				// Unlike logout in LoginActivity, preferences are kept and the shop staff table is
				// not reset.
				PropertyCacheHandler propertyHandler = new PropertyCacheHandler(this);
				ServiceItemCacheHandler serviceHandler = new ServiceItemCacheHandler(this);
				CallExternalDataUrls.resetCache();
				propertyHandler.resetPropertyTable();
				propertyHandler.resetRouteCacheTable();
				serviceHandler.resetServiceItemTable();
				StaffCacheHandler staffHandler = new StaffCacheHandler(this);
				staffHandler.resetStaffTable();
				
				autoLogin = false;
				
				// The stored email and password come from the last successful login and are the
				// ones sent again below.
				if(PreferenceHelper.GetString(this, "email").length() != 0 ){
					autoLogin = true;
					email = PreferenceHelper.GetString(this, "email");
					password = PreferenceHelper.GetString(this, "password"); 
				}	
				
				// The dialog is passed to loginUser; onReceivedMap in this class does not dismiss
				// it.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Refreshing Data...  Setting up Crews and Properties");
				progressDialog.show();
				// As in LoginActivity.ExecuteLogin, held work time is cleared and the URL cache
				// reset just before the login request.
				HeldTimeAfterCrewRemoval dbHandler = new HeldTimeAfterCrewRemoval(this);
				dbHandler.clearTableForNewWorkTimeNonInit();	
				
				CallExternalDataUrls.resetCache();
				CallExternalDataUrls.loginUser(email, password, "", this, this, progressDialog);

			}
		}
		

		
		// The buttons are wired on every create, whether a refresh ran or not.
		ImageButton myCrewsButton = (ImageButton) findViewById(R.id.my_crews);
		myCrewsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ManagerHomeActivity.this, CompanyBudgetVsActual.class));
			}
		});
		
		ImageButton workOrderButton = (ImageButton) findViewById(R.id.workorder);
		workOrderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent routeIntent = new Intent(ManagerHomeActivity.this, Workorder3Activity.class);
				routeIntent.putExtra("limitAssigned", true);
				startActivity(routeIntent);
			}
		});
		
		ImageButton myPropertiesButton = (ImageButton) findViewById(R.id.my_properties);
		myPropertiesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ManagerHomeActivity.this, PropertyListActivity.class));
			}
		});
	}
	
	
	
	@Override
	public void onReceivedMap(Map<String, String> valuesMap) {
		// On success only crewId, companyId, crewName, userName, the credentials and the pin are
		// written back; userId, userLogin and the role flags saved by LoginActivity keep their
		// values, and no navigation happens.
		if(valuesMap.get("success").equals("true")) {
			PreferenceHelper.SetString(this, "crewId", valuesMap.get("crewId"));
			PreferenceHelper.SetString(this, "companyId", valuesMap.get("companyId"));
			PreferenceHelper.SetString(this, "crewName", valuesMap.get("crewName"));
			PreferenceHelper.SetString(this, "userName", valuesMap.get("userName"));
			PreferenceHelper.SetString(this, "email", email);
			PreferenceHelper.SetString(this, "password", password);			
			PreferenceHelper.SetString(this, "pin", valuesMap.get("pin"));
		}
		else {
			// A failed refresh shows a toast, and the caches emptied above stay empty.
			Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
		}
	}
}
