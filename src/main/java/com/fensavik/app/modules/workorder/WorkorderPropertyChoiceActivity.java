/*
 * Lets the user pick a property from a searchable list and returns its id and name as an activity
 * result. onCreate starts the asynchronous getAllProperties fetch, and onReceivedArrayList builds
 * a ChoosePropertyListAdapter over the result. The search box filters that adapter once it exists.
 * A choice in the adapter ends in itemSelected, which answers RESULT_OK with "selectedPropertyId"
 * and "selectedPropertyName", the id key WorkorderListWithEditActivity reads.
 */
package com.fensavik.app.modules.workorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChoosePropertyListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderPropertyChoiceActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {


    ArrayList<PropertyInRoute> allProperties = new ArrayList<>();
    ChoosePropertyListAdapter adapter;
    ListView listView;
    EditText editsearch;
    String selectedPropertyId;
    String selectedPropertyName;
    String dest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_out_of_route_property);

        final Intent intent = getIntent();
        this.selectedPropertyId = intent.getStringExtra("selectedPropertyId");
        this.selectedPropertyName = intent.getStringExtra("selectedPropertyName");
        this.dest = intent.getStringExtra("dest");

        Button propertyButton = (Button) findViewById(R.id.propertyButton);
        // The listener set further down on the same button replaces this one, because a view holds
        // a single click listener.
        propertyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The property list arrives later in onReceivedArrayList; until then the list view has no
        // adapter.
        CallExternalDataUrls.getAllProperties(this, this);
        editsearch = (EditText) findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter exists only after onReceivedArrayList runs, so typing before the
                // properties arrive filters nothing.
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Uses the same view id as propertyButton, so this is the listener that takes effect: it
        // ends the screen with RESULT_CANCELED.
        Button returnButton = (Button) findViewById(R.id.propertyButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        });

    }

    /**
     * The adapter calls this for the tapped row. Finishing straight after setResult hands the id
     * and name to the caller's onActivityResult.
     */
    public void itemSelected(String id, String name) {
        //for the adapter bridge
        Intent resultIntent = new Intent();
        resultIntent.putExtra("selectedPropertyId", id);
        resultIntent.putExtra("selectedPropertyName", name);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        this.allProperties = arrayList;
        adapter = new ChoosePropertyListAdapter(this, this.getLayoutInflater(), this.allProperties, "WorkorderPropertyChoiceActivity");
        // The list view is looked up here on each delivery instead of in onCreate.
        listView = (ListView) findViewById(R.id.property_list);
        // View.post queues setAdapter on the UI thread's message queue, so it runs on the main
        // thread whichever thread delivers the list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }
}
