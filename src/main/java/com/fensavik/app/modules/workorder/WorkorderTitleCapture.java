/*
 * Edits a title string passed in under "selectedTitle" and returns it through setResult. The field
 * is focused and the soft keyboard requested on open. Return answers RESULT_CANCELED with no data,
 * and save answers RESULT_OK with the field's text under the same key.
 */
package com.fensavik.app.modules.workorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

public class WorkorderTitleCapture extends WorkorderBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_title_capture);

        Intent intent = getIntent();
        String selectedTitle = intent.getStringExtra("selectedTitle");
        EditText titleText = (EditText) findViewById(R.id.titleText);
        // A missing extra yields null, which TextView shows as an empty field.
        titleText.setText(selectedTitle);
        Button returnButton = (Button) findViewById(R.id.headerReturn);
        titleText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // No extras go with the cancel, so the caller must test the result code before
                // reading "selectedTitle".
                setResult(Activity.RESULT_CANCELED, resultIntent);
                // The field's id goes to closeSoftKeys before finish on both exit paths.
                closeSoftKeys(R.id.titleText);
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText title = (EditText) findViewById(R.id.titleText);
                // Returned exactly as typed, with no trimming; an empty field gives "".
                String titleString = title.getText().toString();
                closeSoftKeys(R.id.titleText);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("selectedTitle", titleString);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }
}
