/*
 * Lets the user pick a crew member from a searchable list and returns the choice as an activity
 * result. onCreate starts getStaffForWorkorder, and its list arrives in onReceivedArrayList, which
 * builds a ChooseStaffForContactMade adapter. The search box then filters that adapter.
 * itemSelected, reached from the adapter, answers RESULT_OK with "selectedStaffId" and
 * "selectedStaffName".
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
import com.fensavik.app.library.adapters.ChooseStaffForContactMade;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderStaffChoiceActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {


    ArrayList<CrewMember> allMembers = new ArrayList<>();
    ChooseStaffForContactMade adapter;
    ListView listView;
    EditText editsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_choose_staff);

        // Looked up before the fetch starts, so onReceivedArrayList can set the adapter on it
        // directly.
        listView = (ListView) findViewById(R.id.all_members_list);

        CallExternalDataUrls.getStaffForWorkorder(this, this);
        editsearch = (EditText) findViewById(R.id.member_search_filter);

        Button returnButton = (Button) findViewById(R.id.headerReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED with no data for
                // the caller.
                finish();
            }
        });

        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lower-cased with the device's default locale before it is handed to the
                // adapter's filter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter is null until the staff list arrives, so early typing filters
                // nothing.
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
    }

    public void itemSelected(String id, String name) {
        //for the adapter bridge
        Intent resultIntent = new Intent();
        resultIntent.putExtra("selectedStaffId", id);
        resultIntent.putExtra("selectedStaffName", name);
        // Finishing right after setResult hands both values to the caller's onActivityResult.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList arrayList) {

        this.allMembers = arrayList;
        // Each delivery replaces the adapter, so text already in the search box is not applied to
        // the new list until it changes again.
        adapter = new ChooseStaffForContactMade(this, this.getLayoutInflater(), this.allMembers, "WorkorderStaffChoiceActivity");
        listView.setAdapter(adapter);
    }
}
