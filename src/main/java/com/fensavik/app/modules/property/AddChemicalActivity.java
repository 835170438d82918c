package com.fensavik.app.modules.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.Locale;

/**
 * Records a chemical used at the property whose usage list opened this screen: the chemical
 * (picked in ChooseChemicalActivity), its quantity and the date. Saving stores it on the server
 * and returns to the list.
 */
public class AddChemicalActivity extends BaseRoutingActivity {

    private static final String LOG_TAG = "AddChemicalActivity";

    String propertyId;
    String propertyName;
    String selectedChemicalId = "";
    String selectedChemicalName = "";
    Button chooseChemicalButton;
    EditText qtyText;
    DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_usage_add);

        // The list was opened for the property stored under "propertyId"; only its name is passed
        propertyId = PreferenceHelper.GetString(this, "propertyId");
        propertyName = getIntent().getStringExtra("propertname");
        ((TextView) findViewById(R.id.property_name6)).setText(propertyName);

        qtyText = (EditText) findViewById(R.id.qty);
        datePicker = (DatePicker) findViewById(R.id.date_picker);

        chooseChemicalButton = (Button) findViewById(R.id.choose_chemical);
        chooseChemicalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AddChemicalActivity.this, ChooseChemicalActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        Button cancelButton = (Button) findViewById(R.id.done_list);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.add_item);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            selectedChemicalId = data.getStringExtra("selectedChemicalId");
            selectedChemicalName = data.getStringExtra("selectedChemicalName");
            chooseChemicalButton.setText(selectedChemicalName);
        }
    }

    /**
     * A chemical and a quantity are needed; the date is the picker's, as MM/dd/yyyy.
     */
    public void save() {
        String qty = qtyText.getText().toString().trim();
        if (selectedChemicalId.equals("") || qty.equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle("Check Information")
                    .setMessage("Please choose a chemical and enter the quantity")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            return;
        }
        String date = String.format(Locale.US, "%02d/%02d/%04d",
                datePicker.getMonth() + 1, datePicker.getDayOfMonth(), datePicker.getYear());
        // The chemical's id goes in the usage's id slot; the list fetches again once this closes
        CallExternalDataUrls.storeChemicalUsage(this, new ChemicalUsage(selectedChemicalId,
                selectedChemicalName, propertyId, propertyName, qty, date));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
