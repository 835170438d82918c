/*
 * Edits a work order's billing amount, notes and two billing flags, then returns them to the
 * caller. The incoming extras fill the form: the amount loses a "$ " prefix, and billableRules is
 * split into an approval word and a timing phrase that set the two check boxes. Click listeners
 * keep bill-immediately from staying checked while approval is off. Save packs the fields back,
 * rebuilding billableRules in the same "X : Y" form it was read in, while the header button
 * returns RESULT_CANCELED.
 */
package com.fensavik.app.modules.workorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

public class WorkorderBillingCapture extends WorkorderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_3_billing);
        Intent i = getIntent();
        String billableAmount = i.getStringExtra("billableAmount");
        // Strips the currency prefix so the field holds only the number, e.g. "$ 125.00" becomes
        // "125.00"; on save the amount is returned without the prefix.
        billableAmount = billableAmount.replace("$ ", "");
        String billableNotes = i.getStringExtra("billableNotes");
        String billableRules = i.getStringExtra("billableRules");
        // Normalises the separator before splitting, e.g. "Approved : Bill Immediately" becomes
        // "Approved:Bill Immediately" and splits into "Approved" and "Bill Immediately".
        String billableRules2 = billableRules.replace(" : ", ":");
        EditText editBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        editBillableAmount.setText(billableAmount);
        EditText editBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
        editBillableNotes.setText(billableNotes);
        String[] parts = billableRules2.split(":");
        CheckBox approvedFlag = (CheckBox) findViewById(R.id.approved_for_billing);
        // Only an exact match checks the box; "Not Approved" or any other text leaves it
        // unchecked, and the same holds for the second part below.
        approvedFlag.setChecked(parts[0].equals("Approved"));
        CheckBox billImmediate = (CheckBox) findViewById(R.id.bill_immediately);
        billImmediate.setChecked(parts[1].equals("Bill Immediately"));
        //Back Button at top
        Button oldHeader = (Button) findViewById(R.id.headerReturn);
        editBillableAmount.requestFocus();
        // Focus goes to the amount field and the keyboard is asked to show as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        oldHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                closeSoftKeys(R.id.woBillableAmount);
                closeSoftKeys(R.id.woBillableNotes);
                finish();
            }
        });
        approvedFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox approvedFlag = (CheckBox) findViewById(R.id.approved_for_billing);
                boolean checked = approvedFlag.isChecked();
                // Unchecking approval also clears bill-immediately, keeping the rule that
                // immediate billing requires approval.
                if (checked != true) {
                    CheckBox billImmediate = (CheckBox) findViewById(R.id.bill_immediately);
                    billImmediate.setChecked(false);
                }
            }
        });
        billImmediate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox approvedFlag = (CheckBox) findViewById(R.id.approved_for_billing);
                boolean checked = approvedFlag.isChecked();
                // Tapping bill-immediately while approval is off undoes the check and shows a long
                // toast at the top of the screen explaining why.
                if (checked != true) {
                    CheckBox billImmediate = (CheckBox) findViewById(R.id.bill_immediately);
                    billImmediate.setChecked(false);
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "You can not bill immediately unless it is approved.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
        });
        Button saveBillingButton = (Button) findViewById(R.id.saveButton);
        saveBillingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                closeSoftKeys(R.id.woBillableAmount);
                closeSoftKeys(R.id.woBillableNotes);
                EditText editBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
                intent.putExtra("woBillableAmount", editBillableAmount.getText().toString());
                EditText editBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
                intent.putExtra("woBillableNotes", editBillableNotes.getText().toString());
                CheckBox approvedFlag = (CheckBox) findViewById(R.id.approved_for_billing);
                String approved = approvedFlag.isChecked() ? "Approved" : "Not Approved";
                CheckBox billImmediate = (CheckBox) findViewById(R.id.bill_immediately);
                String immediate = billImmediate.isChecked() ? "Bill Immediately" : "Bill When Complete";
                // Rebuilt with " : " so this screen can parse the same string next time, e.g.
                // approval checked and immediate unchecked give "Approved : Bill When Complete".
                intent.putExtra("billableRules", approved + " : " + immediate);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
    }
}
