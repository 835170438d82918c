package com.fensavik.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;

/**
 * Entry menu of report names. Dispatch matches on the exact displayed text, so the strings in
 * reportNames and itemSelected must stay in step.
 */
public class ReportActivity extends Activity {
	String[] reportNames = {"Crew Budget Vs Actual"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_home);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_reports, reportNames);
		ListView listView = (ListView) findViewById(R.id.mobile_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This assumes each list_item_reports row's root view is a TextView.
				TextView itemName = (TextView)view;
				String item = itemName.getText().toString();
				Toast.makeText(getBaseContext(), item, Toast.LENGTH_LONG).show();
				itemSelected(item);
			}
		});
	}
	
	public void itemSelected(String reportName) {
		Intent intent = new Intent();
		intent.putExtra("reportName", reportName);
		// Only "Crew Budget Vs Actual" is in reportNames, so this is the only branch the list can
		// reach.
		if(reportName.equals("Crew Budget Vs Actual")) {
			Intent bvaIntent = new Intent(this,CompanyBudgetVsActual.class);
			startActivity(bvaIntent);
		}
		if(reportName.equals("Work Order Report")) {
			Intent woIntent = new Intent(this,WorkorderReportActivity.class);
			startActivity(woIntent);
		}
		reportName.equals("Enhancement Report");
	}
}
