/*
 * Lists work orders through CallExternalDataUrls. Each of the four status buttons records its
 * status in the status field and sends the request, and each reply builds a new
 * WorkorderReportAdapter. itemSelected hands a picked order's mon and col1 back to the opener with
 * RESULT_OK and closes the screen.
 */
package com.fensavik.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.WorkorderReportAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.WorkorderReport;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;

import java.util.ArrayList;

/**
 * Lists work orders filtered by status. Each button requests the orders in its status;
 * onReceivedArrayList shows the list received.
 */
public class WorkorderReportActivity extends Activity implements AsyncArrayListReceiver {
	WorkorderReportAdapter adapter;
	ArrayList<WorkorderReport> allReports = new ArrayList<WorkorderReport>();
	ListView listView;
	/**
	 * Holds the status of the last button pressed so onReceivedArrayList can pass it to the
	 * adapter. It stays empty until a button is used.
	 */
	String status = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workorder_report);
		listView = (ListView) findViewById(R.id.list_item_report_workorders);
		
		Button unappr = (Button) findViewById(R.id.unappr);
		unappr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the request so the status is already in place when the reply arrives.
				status = "unapproved";
				// The activity is passed both as context and as receiver, which is why the
				// qualified this is needed inside the listener.
				CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this, WorkorderReportActivity.this, "unapproved");
			}
		});
		
		Button unfinished = (Button) findViewById(R.id.unfinished);
		unfinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "unfinished";
				CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this, WorkorderReportActivity.this, "unfinished");
			}
		});
		
		Button unbilled = (Button) findViewById(R.id.unbilled);
		unbilled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "unbilled";
				CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this, WorkorderReportActivity.this, "unbilled");
			}
		});
		
		Button billed = (Button) findViewById(R.id.billed);
		billed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "billed";
				CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this, WorkorderReportActivity.this, "billed");
			}
		});
		
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onReceivedArrayList(ArrayList mReceived) {
		// Each reply replaces the previous list and adapter outright instead of adding to them.
		allReports = mReceived;
		adapter = new WorkorderReportAdapter(this, getLayoutInflater(), allReports, 1, status);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sends back the order's mon and col1 fields as extras of the same names and closes this
	 * screen.
	 */
	public void itemSelected(WorkorderReport wo) {
		Intent intent = new Intent();
		intent.putExtra("mon", wo.mon);
		intent.putExtra("col1", wo.col1);
		setResult(RESULT_OK, intent);
		finish();
	}
}
