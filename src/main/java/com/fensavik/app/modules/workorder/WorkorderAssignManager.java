/*
 * Lets the user pick one staff member for a work order and hands the pick back to the calling
 * screen. The staff list is requested as soon as the screen is created and arrives later through
 * onReceivedArrayList, which builds the adapter. The search box filters that adapter as the user
 * types, and itemSelected returns the chosen row's id and name.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.AddCrewListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderAssignManager extends WorkorderBaseActivity implements AsyncArrayListReceiver {

    ListView listView;
    EditText editsearch;
    AddCrewListAdapter adapter;
    ArrayList<CrewMember> allMembers = new ArrayList<CrewMember>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_choose_staff);
        listView = (ListView) findViewById(R.id.all_members_list);
        CallExternalDataUrls.getStaffForWorkorder(WorkorderAssignManager.this, WorkorderAssignManager.this);
        editsearch = (EditText) findViewById(R.id.member_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The typed text is lower-cased in the device locale before it is handed to the
                // adapter's filter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // adapter is only created once the staff list arrives; typing before then filters
                // nothing.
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
     * Returns RESULT_OK with selectedStaffId and selectedStaffName and closes the screen, so the
     * caller's onActivityResult receives the pick.
     */
    public void itemSelected(String staffId, String staffName) {
        Intent intent = new Intent();
        intent.putExtra("selectedStaffId", staffId);
        intent.putExtra("selectedStaffName", staffName);
        setResult(RESULT_OK, intent);
        finish();
    }

    // ============================================================
//  YOU NEED THIS FOR THE CALLBACK THAT HANDLES THE DATABASE CALL ASYNCHRONOUSLY
// ============================================================
    @Override
    public void onReceivedArrayList(ArrayList members) {
        allMembers = members;
        // Replaces the empty list set at construction and builds the adapter with this screen's
        // name as its last argument; from this point on, typed search text is passed to a filter.
        adapter = new AddCrewListAdapter(this,
                this.getLayoutInflater(), allMembers, "WorkorderAssignManager");
        listView.setAdapter(adapter);
    }
}
