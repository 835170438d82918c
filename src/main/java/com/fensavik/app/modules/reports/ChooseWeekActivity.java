/*
 * Shows two buttons. Each one closes the screen with RESULT_OK and a "weekChoice" extra of
 * "thisWeek" or "lastWeek", for a caller that started it with startActivityForResult.
 */
package com.fensavik.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;

public class ChooseWeekActivity extends Activity {
	Button thisWeekBtn, lastWeekBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_week);
		
		thisWeekBtn = (Button) findViewById(R.id.reportThisWeek);
		thisWeekBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// CompanyBudgetVsActual compares against "thisWeek" exactly and treats any other
				// value as last week, so these strings must match that check.
				intent.putExtra("weekChoice", "thisWeek");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		lastWeekBtn = (Button) findViewById(R.id.reportLastWeek);
		lastWeekBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("weekChoice", "lastWeek");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
