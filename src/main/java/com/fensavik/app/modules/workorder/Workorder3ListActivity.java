package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.Workorder3ListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.WorkorderHandler;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;

/**
 * Lists work orders, optionally filtered by property, and reloads them whenever the detail screen
 * returns.
 */
public class Workorder3ListActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {
    ArrayList<Workorder> allWorkorders = new ArrayList<Workorder>();
    ListView listView;
    WorkorderHandler db;
    Workorder3ListAdapter adapter;
    String propertyid;
    Boolean limitToUser;
    Workorder selectedWorkorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_3_list);
        Button header = (Button) findViewById(R.id.headerReturn);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.workorder_list);
        db = new WorkorderHandler(this);
        Intent incomingIntent = getIntent();
        propertyid = incomingIntent.getStringExtra("propertyid");
        limitToUser = incomingIntent.getBooleanExtra("limitToUser", false);
        // An absent property id becomes "" so the loader always gets a non-null filter. The same
        // value is reused on reload.
        if (propertyid == null) propertyid = "";
        // Loading is asynchronous: the result arrives in onReceivedArrayList, so the list stays
        // empty until then.
        CallExternalDataUrls.getAllWorkorders(Workorder3ListActivity.this, Workorder3ListActivity.this, propertyid, limitToUser, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Copies every work order field into extras so the detail screen can fill itself without a
     * fetch. The "id" and "mode" keys match the ones used for a new order.
     */
    public void showWorkorder(final Workorder wo, String screenMode) {
        selectedWorkorder = wo;
        Intent intent = new Intent(Workorder3ListActivity.this, Workorder3DetailActivity.class);
        intent.putExtra("id", wo.id); // Puts extra value into the Intent using a key
        intent.putExtra("mode", screenMode); // Puts extra value into the Intent using a key
        intent.putExtra("created", wo.created); // Puts extra value into the Intent using a key
        intent.putExtra("created_by", wo.created_by); // Puts extra value into the Intent using a key
        intent.putExtra("created_by_name", wo.created_by_name); // Puts extra value into the Intent using a key
        intent.putExtra("property_id", wo.property_id); // Puts extra value into the Intent using a key
        intent.putExtra("property_name", wo.property_name); // Puts extra value into the Intent using a key
        intent.putExtra("contact_id", wo.contact_id); // Puts extra value into the Intent using a key
        intent.putExtra("contact_name", wo.contact_name); // Puts extra value into the Intent using a key
        intent.putExtra("contact_email", wo.contact_email); // Puts extra value into the Intent using a key
        intent.putExtra("contact_phone", wo.contact_phone); // Puts extra value into the Intent using a key
        intent.putExtra("name", wo.name); // Puts extra value into the Intent using a key
        // The status goes out under the key "rd", so the receiver must read that key.
        intent.putExtra("rd", wo.status); // Puts extra value into the Intent using a key
        intent.putExtra("comment", wo.comment); // Puts extra value into the Intent using a key
        intent.putExtra("crewid", wo.crewid); // Puts extra value into the Intent using a key
        intent.putExtra("assigned_to", wo.assigned_to); // Puts extra value into the Intent using a key
        intent.putExtra("assigned_to_name", wo.assigned_to_name); // Puts extra value into the Intent using a key
        intent.putExtra("uuid", wo.uuid); // Puts extra value into the Intent using a key
        intent.putExtra("due_date", wo.due_date); // Puts extra value into the Intent using a key
        intent.putExtra("esname", wo.esname); // Puts extra value into the Intent using a key
        intent.putExtra("escomment", wo.escomment); // Puts extra value into the Intent using a key
        intent.putExtra("billing_amount", wo.billing_amount); // Puts extra value into the Intent using a key
        intent.putExtra("billing_notes", wo.billing_notes); // Puts extra value into the Intent using a key
        intent.putExtra("address", wo.address); // Puts extra value into the Intent using a key
        intent.putExtra("csz", wo.csz); // Puts extra value into the Intent using a key
        intent.putExtra("date_approved", wo.date_approved); // Puts extra value into the Intent using a key
        intent.putExtra("bill_immediate", wo.bill_immediate); // Puts extra value into the Intent using a key
        intent.putExtra("has_images", wo.has_images); // Puts extra value into the Intent using a key
        intent.putExtra("file_path", wo.file_path); // Puts extra value into the Intent using a key
        intent.putExtra("file_type", wo.file_type);
        // Request code 100 makes onActivityResult refresh the list after any edit or view.
        startActivityForResult(intent, 100);
    }

    public void editWorkorder(final Workorder wo) {
        this.selectedWorkorder = wo;
        showWorkorder(wo, "edit");
    }

    public void viewWorkorder(final Workorder wo) {
        this.selectedWorkorder = wo;
        showWorkorder(wo, "view");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads on every result code, including cancel, so edits saved by the detail
        // screen always show.
        if (requestCode == 100) {
            CallExternalDataUrls.getAllWorkorders(Workorder3ListActivity.this, Workorder3ListActivity.this, propertyid, limitToUser, false);
        }
    }

    // ============================================================
//  YOU NEED THIS FOR THE CALLBACK THAT HANDLES THE DATABASE CALL ASYNCHRONOUSLY
// ============================================================
    @Override
    public void onReceivedArrayList(ArrayList propertyWorkorders) {
        // Replaces the whole list and adapter on each load, not merging, so repeated reloads never
        // duplicate rows.
        allWorkorders = propertyWorkorders;
        adapter = new Workorder3ListAdapter(this, this.getLayoutInflater(), allWorkorders, "Workorder3ListActivity");
        listView = (ListView) findViewById(R.id.workorder_list);
        // The adapter is set through post() so it runs on the UI thread, whatever thread delivers
        // the callback.
        listView.post(new Runnable() {
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }
}
