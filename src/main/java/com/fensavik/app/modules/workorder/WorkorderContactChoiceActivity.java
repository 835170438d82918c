/*
 * Shows the contacts returned for a property and returns the one the user picks. The contact list
 * is requested when the screen is created and arrives later through onReceivedArrayList, which
 * stores it and attaches an adapter. itemSelected looks the chosen id up in that stored list to
 * add email and phone before returning RESULT_OK and closing.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChoosePropertyContactsAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.ContactMadePersonChosen;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;

public class WorkorderContactChoiceActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {

    ArrayList<ContactMadePersonChosen> allContacts = new ArrayList<ContactMadePersonChosen>();
    ListView listView;
    LoginCrewDatabaseHandler db;
    ChoosePropertyContactsAdapter adapter;
    EditText editsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_made_choose_contact);
        // ============================================================
        //  SET UP THE HEADER
        // ============================================================
        Button header = (Button) findViewById(R.id.headerReturn);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        db = new LoginCrewDatabaseHandler(WorkorderContactChoiceActivity.this);
        // Passes this screen both as the context and as the receiver of the asynchronous result.
        CallExternalDataUrls.getContactsForProperty(WorkorderContactChoiceActivity.this, WorkorderContactChoiceActivity.this);
    }

    /**
     * Called from the adapter when a row is tapped. The result carries selectedContactId,
     * selectedContactName, selectedContactDetails and the contact's selectedContactEmail and
     * selectedContactPhone.
     */
    public void itemSelected(String selectedId, String contactName, String contactDetails) {
        Intent intent = new Intent();
        intent.putExtra("selectedContactId", selectedId); // Puts extra value into the Intent using a key
        intent.putExtra("selectedContactName", contactName); // Puts extra value into the Intent using a key
        intent.putExtra("selectedContactDetails", contactDetails); // Puts extra value into the Intent using a key
        // Linear scan over the stored list. If ids repeat, the last match's email and phone win;
        // if none matches, the two extras are left out of the result.
        for (ContactMadePersonChosen contact : allContacts) {
            if (contact.id.equals(selectedId)) {
                intent.putExtra("selectedContactEmail", contact.email);
                intent.putExtra("selectedContactPhone", contact.phone);
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    // ============================================================
//  YOU NEED THIS FOR THE CALLBACK THAT HANDLES THE DATABASE CALL ASYNCHRONOUSLY
// ============================================================
    @Override
    public void onReceivedArrayList(ArrayList PropertyContacts) {
        // Replaces the list that itemSelected searches, so a pick can only find contacts from the
        // most recent load.
        allContacts = PropertyContacts;
        adapter = new ChoosePropertyContactsAdapter(this,
                this.getLayoutInflater(), allContacts, "WorkorderContactChoiceActivity");
        listView = (ListView) findViewById(R.id.existing_contact_list);
        // Setting the adapter is posted to the list view, so it runs on the UI thread through the
        // view's message queue.
        listView.post(new Runnable() {
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }
}
