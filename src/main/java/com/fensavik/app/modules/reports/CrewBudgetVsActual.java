/*
 * Shows budget-versus-actual hours for one crew in a week, drawn the same way as the company
 * report. onCreate takes the crew id from the "crewId" extra and the week from the "reportWeek"
 * preference, so CompanyBudgetVsActual must have stored that preference first.
 * CallExternalDataUrls then calls back onReceivedArrayList with the summary row first and the
 * detail rows after it.
 */
package com.fensavik.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.CrewBvaAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

public class CrewBudgetVsActual extends Activity implements AsyncArrayListReceiver {
	Button backBtn;
	LinearLayout usedPercentGrand, leftOverPercentGrand;
	ListView listView;
	ArrayList<CrewBVAReport> allData = new ArrayList<CrewBVAReport>();
	TextView overAllInfo, usedPercentGrandText;
	CrewBvaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crew_bva);
		overAllInfo = (TextView) findViewById(R.id.overAllInfo);
		listView = (ListView) findViewById(R.id.crew_bva_list);
		String crewId = getIntent().getStringExtra("crewId");
		backBtn = (Button) findViewById(R.id.backBtn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This activity is the receiver, so the reply arrives in onReceivedArrayList.
		CallExternalDataUrls.getCrewWeekToDateReport(this, this, crewId, PreferenceHelper.GetString(this, "reportWeek"));
	}

	/**
	 * Returns the row's bvaItemId and week to the activity that started this one, then closes this
	 * screen.
	 */
	public void itemSelected(CrewBVAReport reportItem) {
		Intent intent = new Intent();
		intent.putExtra("crewId", reportItem.bvaItemId);
		intent.putExtra("week", reportItem.week);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onReceivedArrayList(ArrayList mReceived) {
		allData = mReceived;
		
		// The first element is this crew's total. Once its text is shown it is removed so the
		// adapter gets only the detail rows, so the list must not be empty.
		CrewBVAReport over = allData.get(0);
		
		String overStuff = over.bvaName + "\n Week To:" + over.week + "\n"
				+ over.actualTot + " of " +over.budgetTot + " hrs used";
		
		overAllInfo.setText(overStuff);
		allData.remove(0);
		
		usedPercentGrand = (LinearLayout) findViewById(R.id.usedPercentGrand);
		usedPercentGrandText = (TextView) findViewById(R.id.usedPercentGrandText);
		leftOverPercentGrand = (LinearLayout) findViewById(R.id.leftOverPercentGrand);
		
		Float pct = Float.parseFloat(over.percent);
		Float budgetTot = Float.parseFloat((over.budgetTot));
		
		int over100Color = Color.parseColor("#990000");
		
		int under100Color = Color.parseColor("#008000");
		
    	// Zero budget wins over any percent: the bar turns full red and is labelled NO BUDGET.
    	if (budgetTot == 0) {
    		usedPercentGrand.setBackgroundColor(over100Color);
			usedPercentGrandText.setText("NO BUDGET");

	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)usedPercentGrand.getLayoutParams();
	        params.weight = 100;
	        usedPercentGrand.setLayoutParams(params);
	        
	        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)leftOverPercentGrand.getLayoutParams();
	        params2.weight = 0;
	        leftOverPercentGrand.setLayoutParams(params2);
    	}
    	else if (pct > 100) {
			usedPercentGrand.setBackgroundColor(over100Color);
			usedPercentGrandText.setText(over.percent+"%");

	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)usedPercentGrand.getLayoutParams();
	        params.weight = 100;
	        usedPercentGrand.setLayoutParams(params);
	        
	        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)leftOverPercentGrand.getLayoutParams();
	        params2.weight = 0;
	        leftOverPercentGrand.setLayoutParams(params2);
		}
		else {
			usedPercentGrand.setBackgroundColor(under100Color);
			usedPercentGrandText.setText(over.percent+"%");

	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)usedPercentGrand.getLayoutParams();
	        // The weights follow the percent: 40 gives 40 used and 60 left, a green bar at two
	        // fifths of the width.
	        params.weight = Float.parseFloat(over.percent);
	        usedPercentGrand.setLayoutParams(params);
	        
	        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)leftOverPercentGrand.getLayoutParams();
	        params2.weight = 100 - Float.parseFloat(over.percent);
	        leftOverPercentGrand.setLayoutParams(params2);
		}
    	
		// The adapter is given "crew" here, where the company screen passes "company".
		adapter = new CrewBvaAdapter(this, getLayoutInflater(), allData, "crew");
		listView.setAdapter(adapter);
	}
}
