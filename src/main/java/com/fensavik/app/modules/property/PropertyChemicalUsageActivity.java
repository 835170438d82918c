/*
 * Shows the chemical usage records for one property, identified by the propertyid and propertyname
 * extras. onCreate wires a done button that closes the screen and an add button that starts
 * AddChemicalActivity with request code 300. When the id is non-empty, it then asks
 * CallExternalDataUrls for the property's records, with this activity as the receiver.
 * onReceivedArrayList builds a fresh ChemicalUsageAdapter over the delivered list, and
 * onActivityResult repeats the same fetch when the add screen returns.
 */
package com.fensavik.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChemicalUsageAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.ChemicalUsageHandler;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class PropertyChemicalUsageActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    ChemicalUsageAdapter adapter;
    ChemicalUsageHandler db;
    ArrayList<ChemicalUsage> allChemicals = new ArrayList<ChemicalUsage>();
    String propertyname;
    String propertyid;
    Button doneButton;
    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_usage_list);
        Intent intent = getIntent();
        propertyid = intent.getStringExtra("propertyid");
        propertyname = intent.getStringExtra("propertyname");
        doneButton = (Button) findViewById(R.id.done_list);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        addButton = (Button) findViewById(R.id.add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PropertyChemicalUsageActivity.this, AddChemicalActivity.class);
                intent.putExtra("propertname", propertyname);
                startActivityForResult(intent, 300);
            }
        });

        // A missing extra becomes an empty string, so the equals checks here and in
        // onActivityResult always run on a non-null value.
        if (propertyid==null) propertyid="";

        // listView and db are assigned only inside this branch, together with the fetch whose
        // result onReceivedArrayList places into listView.
        if(propertyid.equals("")==false) {
            listView = (ListView) findViewById(R.id.chemical_usage_list);
            db = new ChemicalUsageHandler(this);

            CallExternalDataUrls.getPropertyChemicalUsage(this,this, propertyid);
        }
    }


    /**
     * Reloads on any result for request 300, including a cancelled add, so the list always
     * reflects the server after returning; with an empty id there is no list to reload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && propertyid.equals("")==false) {
            CallExternalDataUrls.getPropertyChemicalUsage(this,this, propertyid);
        }
    }




    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        // Each delivery replaces the whole list rather than merging into it. This includes the
        // reload after an add, and a new adapter is built for the replacement list.
        allChemicals = arrayList;
        adapter = new ChemicalUsageAdapter(this, this.getLayoutInflater(),
                allChemicals, "PropertyChemicalUsageActivity");
        listView.setAdapter(adapter);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
}
