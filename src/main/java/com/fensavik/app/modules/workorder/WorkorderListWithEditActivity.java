/*
 * Lists work orders with a live search filter and lets the user narrow the list to a property
 * picked in WorkorderPropertyChoiceActivity. onCreate wires the buttons and makes the first fetch,
 * using the "propertyid" and "limitAssigned" extras. Each fetch answers through
 * onReceivedArrayList, which replaces allWorkorders and the adapter, and the search box filters
 * that adapter in place. The All, My and Due buttons refetch without a property. chooseProperty
 * and onActivityResult work as a pair under request code 1000: the picked id comes back as
 * "selectedPropertyId" and starts a fetch for that property.
 */
package com.fensavik.app.modules.workorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.WorkorderListWithEditAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.WorkorderHandler;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderListWithEditActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    Button myButton;
    Button newWorkorderButton;
    Button doneButton;
    ListView listView;
    ArrayList<Workorder> allWorkorders = new ArrayList<>();
    WorkorderListWithEditAdapter adapter;
    EditText editsearch;
    WorkorderHandler db;
    String propertyid;
    Button allButton;
    Button dueButton;
    Button choose_property_for_workorder;
    LinearLayout new_workorder_container;
    LinearLayout choose_property_for_workorder_container;
    /**
     * Read once in onCreate, defaulting to true when the extra is absent. Only the initial fetch
     * uses it, as the first flag; later fetches pass their own literal flags.
     */
    Boolean limitAssigned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_edit_list);

        editsearch = (EditText) findViewById(R.id.workorder_search_filter);

        newWorkorderButton = (Button) findViewById(R.id.new_workorder);
        newWorkorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewWorkorder();
            }
        });
        // The button and this container both open the new work order screen.
        new_workorder_container = (LinearLayout) findViewById(R.id.new_workorder_container);
        new_workorder_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewWorkorder();
            }
        });

        doneButton = (Button) findViewById(R.id.done_workorders);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The button and its container both start the property picker.
        choose_property_for_workorder = (Button) findViewById(R.id.choose_property_for_workorder);
        choose_property_for_workorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProperty();
            }
        });

        choose_property_for_workorder_container = (LinearLayout) findViewById(R.id.choose_property_for_workorder_container);
        choose_property_for_workorder_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProperty();
            }
        });

        allButton = (Button) findViewById(R.id.all_workorders);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box runs afterTextChanged, which filters the current adapter with
                // "". The box then matches the unfiltered list that the new fetch delivers.
                editsearch.setText("");
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", false, false);
            }
        });

        myButton = (Button) findViewById(R.id.my_workorders);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editsearch.setText("");
                // Same as All but with the first flag true, the flag that onCreate fills from
                // limitAssigned.
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", true, false);
            }
        });

        dueButton = (Button) findViewById(R.id.due_workorders);
        dueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editsearch.setText("");
                // Both flags true, the same flags onCreate sends when limitAssigned is true, but
                // with no property.
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", true, true);
            }
        });

        listView = (ListView) findViewById(R.id.workorder_list);
        db = new WorkorderHandler(this);

        Intent intent = getIntent();
        propertyid = intent.getStringExtra("propertyid");
        limitAssigned = intent.getBooleanExtra("limitAssigned", true);
        if (propertyid == null) propertyid = "";
        // The second flag is true here, while the refetch after a property pick passes false for
        // both flags.
        CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, this.propertyid, limitAssigned, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
            }
        });

        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The text is lower-cased with the device's default locale before it goes to the
                // adapter's filter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // An empty search shows every work order again. The adapter is created only when
                // data arrives, so typing before that point filters nothing.
                if (adapter != null) adapter.filter(text);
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
    }

    public void chooseProperty(){
        // No extras are sent, so the picker's selectedPropertyId and selectedPropertyName fields
        // start as null.
        Intent c = new Intent(this, WorkorderPropertyChoiceActivity.class);
        startActivityForResult(c, 1000);
    }

    /**
     * Each field goes out under its own key and the view screen must read the same keys.
     * onActivityResult acts only on request code 1000, so returning from this code-100 screen does
     * not refetch.
     */
    public void viewWorkorder(Workorder w) {
        Intent intent = new Intent(this, WorkorderViewActivity.class);
        intent.putExtra("id", w.id);
        intent.putExtra("created", w.created);
        intent.putExtra("created_by", w.created_by);
        intent.putExtra("created_by_name", w.created_by_name);
        intent.putExtra("property_id", w.property_id);
        intent.putExtra("property_name", w.property_name);
        intent.putExtra("name", w.name);
        intent.putExtra("status", w.status);
        intent.putExtra("comment", w.comment);
        intent.putExtra("crewid", w.crewid);
        intent.putExtra("assigned_to", w.assigned_to);
        intent.putExtra("assigned_to_name", w.assigned_to_name);
        intent.putExtra("uuid", w.uuid);
        intent.putExtra("due_date", w.due_date);
        intent.putExtra("esname", w.esname);
        intent.putExtra("escomment", w.escomment);
        intent.putExtra("address", w.address);
        intent.putExtra("csz", w.csz);
        intent.putExtra("billing_amount", w.billing_amount);
        intent.putExtra("billing_notes", w.billing_notes);
        intent.putExtra("date_approved", w.date_approved);
        intent.putExtra("bill_immediate", w.bill_immediate);

        intent.putExtra("has_images", w.has_images);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is checked before the intent is read, so a cancelled pick leaves propertyid
        // and the list unchanged. The picker's itemSelected sets RESULT_OK together with this key.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            this.propertyid = intent.getStringExtra("selectedPropertyId");
            // This property fetch passes false for both flags, whatever limitAssigned held.
            CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, this.propertyid, false, false);
        }
    }

    public void showNewWorkorder() {
        // Started without a request code, so returning from it triggers no reload.
        Intent intent = new Intent(this, Workorder2Activity.class);
        startActivity(intent);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

    }

    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        this.allWorkorders = arrayList;
        // Hides the keyboard when new data arrives, so the list is not covered.
        hideKeyboard();
        // Example: after property "42" is picked, a fetch returning zero rows resets propertyid to
        // "", while the empty list is still set on the view.
        if (arrayList.size() == 0 && !this.propertyid.equals("")) {
            this.propertyid = "";
        }
        // A fresh adapter is built for each result, so text left in the search box is not applied
        // to it until the text changes again.
        adapter = new WorkorderListWithEditAdapter(this, this.getLayoutInflater(), this.allWorkorders, "WorkorderListWithEditActivity");
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown.
        return false;
    }




}
