/*
 * Shows a list of chemicals fetched through CallExternalDataUrls.getChemicals and returns the one
 * picked to the activity that started it. onCreate starts the fetch with this activity as the
 * AsyncArrayListReceiver. onReceivedArrayList fills the list once data arrives, and itemSelected
 * sends back the result and closes the screen.
 */
package com.fensavik.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChemicalAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.ChemicalUsageHandler;
import com.fensavik.app.library.database.models.Chemical;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class ChooseChemicalActivity extends BaseRoutingActivity implements AsyncArrayListReceiver  {

    Button doneButton;
    Button addButton;
    ListView listView;
    ChemicalUsageHandler db;
    ArrayList<Chemical> allChemicals = new ArrayList<Chemical>();
    ChemicalAdapter adapter;
    String propertyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_choose);
        doneButton = (Button) findViewById(R.id.done_list);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.chemical_usage_list);

        db = new ChemicalUsageHandler(this);

        // The fetch is asynchronous, so the list stays empty until onReceivedArrayList runs.
        CallExternalDataUrls.getChemicals(this,this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onReceivedArrayList(ArrayList data) {
        // The raw ArrayList is taken as a list of Chemical items without a check, and a new
        // adapter is built over it each time data arrives.
        allChemicals = data;
        // Executed after receiving the chemical list.
        adapter = new ChemicalAdapter(this,
                getLayoutInflater(),allChemicals,"ChooseChemicalActivity");
        listView.setAdapter(adapter);
    }

    /**
     * Returns the chemical's id and name under the extras selectedChemicalId and
     * selectedChemicalName with RESULT_OK, then finishes so the caller's onActivityResult receives
     * them.
     */
    public void itemSelected(Chemical specificChemical){
        Intent intent = new Intent();
        intent.putExtra("selectedChemicalId", specificChemical.getId());
        intent.putExtra("selectedChemicalName", specificChemical.name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
