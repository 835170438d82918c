/*
 * Shows the current crew's raw data from the local crew database in a text view when the launching
 * intent names "crew" as its source.
 */
package com.fensavik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;

public class LogDataSource extends Activity {

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
	  super.onRestoreInstanceState(savedInstanceState);    
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInsanceState) {
		super.onCreate(savedInsanceState);
		
		Intent callingActivitiesIntent = getIntent();
		String Source = callingActivitiesIntent.getStringExtra("source");
		
		// A "source" extra is required here; any value other than "crew" leaves the activity with
		// no content view set.
		if(Source.equals("crew")) {
		
			setContentView(R.layout.activity_view_active_crew_data);
			
			// Fetch elements from views
			TextView textVw = (TextView) findViewById(R.id.activeCrewData);
			
			// Get the data from the database
			LoginCrewDatabaseHandler dbHandler = new LoginCrewDatabaseHandler(this);
			String crewData = dbHandler.getCurrentCrewRawData();
			
			// A dashed separator line goes into the text view before the raw crew data.
			textVw.append("---------------\n");
			textVw.append(crewData);
		}
	}
}
