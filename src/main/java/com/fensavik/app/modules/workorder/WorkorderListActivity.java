/*
 * Shows work orders fetched through CallExternalDataUrls in a list, and fetches them again when a
 * work order screen opened from here closes. onCreate wires the buttons and makes the first fetch
 * for the "propertyid" extra. Every fetch answers later through onReceivedArrayList, which
 * replaces allWorkorders and builds a fresh WorkorderListAdapter. viewWorkorder copies a
 * Workorder's fields into extras for WorkorderViewActivity under request code 100, and
 * onActivityResult then refetches with the current propertyid. propertyid is shared state: it is
 * set from the intent and cleared when a fetch for a property returns nothing.
 */
package com.fensavik.app.modules.workorder;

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
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.WorkorderListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.WorkorderHandler;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class WorkorderListActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    Button newWorkorderButton;
    Button doneButton;
    ListView listView;
    /**
     * Replaced as a whole by each onReceivedArrayList call; it starts empty, so it is not null
     * before the first fetch returns.
     */
    ArrayList<Workorder> allWorkorders = new ArrayList<>();
    WorkorderListAdapter adapter;
    EditText editsearch;
    WorkorderHandler db;
    Workorder selectedWorkorder;
    /**
     * Not null after onCreate, because a missing extra becomes "", and the equals check in
     * onReceivedArrayList depends on that.
     */
    String propertyid;
    Button allButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_list);

        editsearch = (EditText) findViewById(R.id.workorder_search_filter);

        newWorkorderButton = (Button) findViewById(R.id.new_workorder);
        newWorkorderButton.setOnClickListener(new View.OnClickListener() {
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

        allButton = (Button) findViewById(R.id.all_workorders);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search box, then fetches with an empty property id and both flags
                // false, which is the call shape onCreate uses but without the property.
                editsearch.setText("");
                CallExternalDataUrls.getAllWorkorders(WorkorderListActivity.this, WorkorderListActivity.this, "", false, false);
            }
        });

        listView = (ListView) findViewById(R.id.workorder_list);
        db = new WorkorderHandler(this);

        Intent intent = getIntent();
        propertyid = intent.getStringExtra("propertyid");
        if (propertyid == null) propertyid = "";
        // The list does not come back from this call; it is delivered later to
        // onReceivedArrayList, so no code below may assume the list is loaded.
        CallExternalDataUrls.getAllWorkorders(WorkorderListActivity.this, WorkorderListActivity.this, this.propertyid, false, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only dismisses the soft keyboard that the search box opened.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
            }
        });

        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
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

    /**
     * Each Workorder field travels as its own extra, so WorkorderViewActivity must read the same
     * keys. Request code 100 ties the return from that screen to the reload in onActivityResult.
     */
    public void viewWorkorder(Workorder w) {
        this.selectedWorkorder = w;
        Intent intent = new Intent(this, WorkorderViewActivity.class);
        intent.putExtra("id", w.id);
        intent.putExtra("created", w.created);
        intent.putExtra("created_by", w.created_by);
        intent.putExtra("created_by_name", w.created_by_name);
        intent.putExtra("property_id", w.property_id);
        intent.putExtra("property_name", w.property_name);
        intent.putExtra("name", w.name);
        intent.putExtra("rd", w.status);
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
        // reload the list after returning from the workorder view
        if (requestCode == 100) {
            // Runs for any result code, so leaving the view screen by any path refetches with
            // propertyid. That value may already have been cleared to "" by an earlier empty
            // fetch.
            CallExternalDataUrls.getAllWorkorders(WorkorderListActivity.this, WorkorderListActivity.this, this.propertyid, false, false);

        }
    }

    public void showNewWorkorder() {
        // Started without a request code, so returning from Workorder2Activity does not reach
        // onActivityResult's reload.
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
        // Hides the keyboard whenever new data arrives, so the soft keyboard does not cover the
        // rebuilt list.
        hideKeyboard();
        // Example: the screen is opened with propertyid "42" and the fetch returns zero rows.
        // propertyid becomes "", the empty list is still shown, and the next reload from
        // onActivityResult asks without a property.
        if (arrayList.size() == 0 && !this.propertyid.equals("")) {
            this.propertyid = "";
        }
        // A new adapter is built for each result instead of updating the old one; the last
        // argument passes this screen's name to the adapter.
        adapter = new WorkorderListAdapter(this, this.getLayoutInflater(), this.allWorkorders, "WorkorderListActivity");
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means the options menu is not shown.
        return false;
    }


}
