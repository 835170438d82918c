/*
 * Lets the user pick one crew member from a list fetched asynchronously and hands the choice back
 * to the calling screen as result extras. onCreate starts the member fetch with this activity as
 * the receiver, then wires a back button and a search field. onReceivedArrayList builds the
 * adapter once the list arrives, and the search field filters through that adapter. Both the back
 * button and itemSelected finish with RESULT_OK, and the "add" extra tells the caller which of the
 * two happened.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.AddShopCrewListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;

import java.util.ArrayList;
import java.util.Locale;

public class AddShopCrewActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    LoginCrewDatabaseHandler db;
    ListView listView;
    AddShopCrewListAdapter adapter;
    /**
     * Starts empty and is replaced by the list handed to onReceivedArrayList, which also becomes
     * the adapter's data.
     */
    ArrayList<CrewMember> allMembers = new ArrayList<>();
    EditText editsearch;
    Button backToAdjust;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_crew);
        setCrewTitle();

        // Locate the ListView
        listView = (ListView) findViewById(R.id.all_members_list);

        // Database handler
        db = new LoginCrewDatabaseHandler(this);

        // The adapter only exists once this callback's result arrives; a search typed before the
        // member list loads filters nothing.
        CallExternalDataUrls.getAllMembers(this, this);

        // Closes the picker without a choice.
        backToAdjust = (Button) findViewById(R.id.return_to_adjust_button);
        backToAdjust.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent returnIntent = new Intent();
                        // The flag is the string "false", not a boolean, and the caller compares
                        // it against the string "true".
                        returnIntent.putExtra("add","false");
                        // RESULT_OK is used even here, so the caller must read the "add" extra
                        // rather than the result code to tell cancel from a pick.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                }
        });

        /* Locate the EditText */
        editsearch = (EditText) findViewById(R.id.member_search_filter);

        /* Capture Text in EditText */
        editsearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                // The query is lowercased with the device locale, so the adapter always receives
                // lowercase text, and an empty field sends "".
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // Without this check, a keystroke before the member list arrives would call filter
                // on a null adapter and throw.
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
    }

    /**
     * Callback for getAllMembers; the raw list is taken to hold CrewMember entries. Each call
     * replaces the field and builds a fresh adapter, so any earlier filter text is not reapplied.
     */
    public void onReceivedArrayList(ArrayList allMembers) {

        this.allMembers = allMembers;
        // The last argument is a label naming this screen for the adapter.
        adapter = new AddShopCrewListAdapter(this, getLayoutInflater(), this.allMembers, "AddShopCrewActivity");
        listView.setAdapter(adapter);

    }

    /**
     * Returns the chosen member to the caller with "add" set to "true"; the caller builds a new
     * crew row from the id and name.
     */
    public void itemSelected(String staffId, String staffName) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("add","true");
        returnIntent.putExtra("selectedStaffId", staffId);
        returnIntent.putExtra("selectedStaffName", staffName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only calls super; the list is not reloaded on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


}
