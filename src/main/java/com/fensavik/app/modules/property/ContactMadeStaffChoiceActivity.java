/*
 * Lets the user pick a staff member for a contact-made record. onCreate reads the property id sent
 * by AddPropertyContact, requests that property's staff, and attaches a search box whose text
 * narrows the list through the adapter's filter. onReceivedArrayList builds the adapter when the
 * staff list arrives, and itemSelected returns the chosen member's id and name.
 */
package com.fensavik.app.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChooseStaffForContactMade;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ContactMadeStaffChoiceActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    ArrayList<CrewMember> allMembers = new ArrayList<CrewMember>();
    ChooseStaffForContactMade adapter;
    EditText editsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The key "property_id" matches the extra set in AddPropertyContact.chooseStaff; without
        // it the value is null.
        String property_id = intent.getStringExtra("property_id");
        setContentView(R.layout.activity_contact_made_choose_staff);
        listView = (ListView)findViewById(R.id.contact_made_staff);
        CallExternalDataUrls.getStaffForContactMade(this,this,property_id);
        editsearch = (EditText) findViewById(R.id.member_search_filter);
        // Only afterTextChanged does any work; TextWatcher requires the other two callbacks.
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The query is lowercased with the default locale before filtering.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter exists only once the staff list has arrived
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
    }

    /**
     * Returns the member's id and name with RESULT_OK and finishes. AddPropertyContact stores the
     * id as the contacted-by value.
     */
    public void itemSelected(CrewMember specificMember){
        Intent intent = new Intent();
        intent.putExtra("selectedStaffId", specificMember.id);
        intent.putExtra("selectedStaffName", specificMember.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList data) {
        // Replaces the initial empty list with the received staff and builds the adapter. Until
        // this runs, typing in the search box filters nothing.
        allMembers = data;
        // Executed after receiving the staff list.
        adapter = new ChooseStaffForContactMade(this,
                getLayoutInflater(),allMembers,"ContactMadeStaffChoiceActivity");
        listView.setAdapter(adapter);
    }

}
