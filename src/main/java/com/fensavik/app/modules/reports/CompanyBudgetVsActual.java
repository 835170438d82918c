/*
 * Shows a company's budget-versus-actual hours for one week as a summary line, a proportional bar
 * and a list of rows. onCreate reads the company id from preferences and asks CallExternalDataUrls
 * for the report ending yesterday. The reply comes back through onReceivedArrayList, which draws
 * the summary from the first element and hands the rest to CrewBvaAdapter. The week button opens
 * ChooseWeekActivity, and its result reruns the same request for this week or last week. Each
 * chosen date is also stored under the "reportWeek" preference, which CrewBudgetVsActual reads
 * when a row opens it.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CompanyBudgetVsActual extends Activity implements AsyncArrayListReceiver {
	Button backBtn, weekBtn;
	LinearLayout usedPercentGrand, leftOverPercentGrand;
	ListView listView;
	ArrayList<CrewBVAReport> allData = new ArrayList<CrewBVAReport>();
	TextView overAllInfo, usedPercentGrandText;
	CrewBvaAdapter adapter;
	/**
	 * Kept as a field so that onActivityResult formats dates the same way as onCreate.
	 */
	SimpleDateFormat df;
	String formattedDate, company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_bva);
		overAllInfo = (TextView) findViewById(R.id.overAllInfo);
		listView = (ListView) findViewById(R.id.crew_bva_list);
		backBtn = (Button) findViewById(R.id.backBtn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		weekBtn = (Button) findViewById(R.id.weekBtn);
		weekBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekChoice();
			}
		});
		
		company = PreferenceHelper.GetString(this, "companyId");
		Calendar cal = Calendar.getInstance();
		// The report date is yesterday, not today. It is saved as MM/dd/yyyy before the request so
		// that CrewBudgetVsActual later reads the same week.
		cal.add(Calendar.DATE, -1);
		df = new SimpleDateFormat("MM/dd/yyyy");
		formattedDate = df.format(cal.getTime());
		PreferenceHelper.SetString(this, "reportWeek", formattedDate);
		PreferenceHelper.SetString(this, "weekChoice", "thisWeek");
		
		// Passing this twice makes the activity both the context and the AsyncArrayListReceiver
		// that gets the reply.
		CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, formattedDate);
	}

	public void weekChoice() {
		Intent intent = new Intent(this,ChooseWeekActivity.class);
		// Request code 1 is the only code that onActivityResult acts on.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Opens CrewBudgetVsActual for the picked row, passing its bvaItemId as "crewId" along with
	 * its week. The week used for the crew request is read there from the "reportWeek" preference.
	 */
	public void itemSelected(CrewBVAReport reportItem) {
		Intent intent = new Intent(this,CrewBudgetVsActual.class);
		intent.putExtra("crewId", reportItem.bvaItemId);
		intent.putExtra("week", reportItem.week);
		setResult(RESULT_OK, intent);
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// A null intent skips the reload and leaves the current report on screen. This happens
		// when the chooser is closed with Back instead of a button.
		if (requestCode == 1 && data != null) {
			String weekChoice = data.getStringExtra("weekChoice");
			if (weekChoice.equals("thisWeek")) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -1);
				String reportWeek = df.format(cal.getTime());
				PreferenceHelper.SetString(this, "reportWeek", reportWeek);
				CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, reportWeek);
			}
			else {
				Calendar cal = Calendar.getInstance();
				// Any choice other than "thisWeek" goes back eight days, which is one week before
				// the yesterday date used for this week.
				cal.add(Calendar.DATE, -8);
				String reportWeek = df.format(cal.getTime());
				PreferenceHelper.SetString(this, "reportWeek", reportWeek);
				CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, reportWeek);
			}
		}
	}
	
	@Override
	public void onReceivedArrayList(ArrayList mReceived) {
		// The first element is the company total and the rest are crew rows. It is removed after
		// being read so it stays out of the list, which means the reply must hold at least one
		// element.
		allData = mReceived;
		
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
		
    	// Zero budget is checked first, so no percent is shown for an empty budget. Instead the
    	// bar fills full red and reads NO BUDGET.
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
	        // The weights split the row by percent: 75 gives 75 to the used part and 25 to the
	        // rest, so the green bar fills three quarters.
	        params.weight = Float.parseFloat(over.percent);
	        usedPercentGrand.setLayoutParams(params);
	        
	        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)leftOverPercentGrand.getLayoutParams();
	        params2.weight = 100 - Float.parseFloat(over.percent);
	        leftOverPercentGrand.setLayoutParams(params2);
		}
    	
		adapter = new CrewBvaAdapter(this, getLayoutInflater(), allData, "company");
		listView.setAdapter(adapter);
	}
}
