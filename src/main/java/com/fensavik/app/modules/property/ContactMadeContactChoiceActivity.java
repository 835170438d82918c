/*
 * Lets the user pick one contact for a contact-made record. onCreate requests the contacts from
 * CallExternalDataUrls.getContactsForProperty, onReceivedArrayList shows them through a
 * ChooseContactForContactMade adapter, and itemSelected returns the pick. The five extras it
 * returns are the ones AddPropertyContact reads for request code 1.
 */
package com.fensavik.app.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChooseContactForContactMade;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.ContactMadePersonChosen;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class ContactMadeContactChoiceActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    ArrayList<ContactMadePersonChosen> allContacts = new ArrayList<ContactMadePersonChosen>();
    ChooseContactForContactMade adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_made_choose_contact);
        listView = (ListView)findViewById(R.id.existing_contact_list);
        // No property id is passed here; the fetch takes only this activity as context and
        // receiver.
        CallExternalDataUrls.getContactsForProperty(this,this);
    }

    /**
     * Sends the contact's id, name, email, phone and role back with RESULT_OK and finishes. The id
     * is also written to the verbose log under the tag CONTACTMADE.
     */
    public void itemSelected(ContactMadePersonChosen specificContact){
        Intent intent = new Intent();
        Log.v("CONTACTMADE",specificContact.id);
        intent.putExtra("selectedContactId", specificContact.id);
        intent.putExtra("selectedContactName", specificContact.name);
        intent.putExtra("selectedContactEmail", specificContact.email);
        intent.putExtra("selectedContactPhone", specificContact.phone);
        intent.putExtra("selectedContactRole", specificContact.role);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList data) {
        // The raw list is taken as ContactMadePersonChosen items without a check, and the adapter
        // is rebuilt over it.
        allContacts = data;
        // Executed after receiving the contact list.
        adapter = new ChooseContactForContactMade(this,
                getLayoutInflater(),allContacts,"ContactMadeContactChoiceActivity");
        listView.setAdapter(adapter);
    }
}
