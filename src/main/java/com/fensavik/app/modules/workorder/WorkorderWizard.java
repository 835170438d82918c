/*
 * Lets the user pick a property from a searchable list and returns the choice to the calling
 * activity. onCreate asks CallExternalDataUrls for all properties with this activity as the
 * receiver, and onReceivedArrayList then builds the adapter and attaches it to the list. Search
 * text is lower-cased and passed to the adapter's filter, and itemSelected returns the chosen id
 * and name as a RESULT_OK result before finishing.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChooseAllPropertyAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.PropertySimple;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderWizard extends BaseRoutingActivity implements AsyncArrayListReceiver {
    EditText editsearch;
    ListView listView;
    ArrayList<PropertySimple> allProperties = new ArrayList<PropertySimple>();
    ChooseAllPropertyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_wizard_property);
        listView = (ListView) findViewById(R.id.property_list);
        // The request answers later through onReceivedArrayList, so the list stays empty and
        // adapter stays null until then.
        CallExternalDataUrls.getAllSimpleProperties(this, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Row clicks on the ListView itself do nothing; a choice is reported through
            // itemSelected instead.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        editsearch = (EditText) findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lower-cased with the default locale before filtering, so the search ignores case
                // for that locale.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter exists only once the property list has arrived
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
                                      int arg3) { }
        });
    }

    /**
     * The caller reads the choice from the selectedPropertyId and selectedPropertyName extras.
     */
    public void itemSelected(String id, String name) {
        Intent woItem = new Intent();
        woItem.putExtra("selectedPropertyId", id);
        woItem.putExtra("selectedPropertyName", name);
        setResult(RESULT_OK, woItem);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList aList) {
        // The untyped list replaces the initial empty one and is taken to hold PropertySimple
        // items.
        allProperties = aList;
        adapter = new ChooseAllPropertyAdapter(this, getLayoutInflater(), allProperties, "WorkorderWizard");
        listView.setAdapter(adapter);
    }

    /**
     * Opens WorkorderAssignManager without extras and without asking for a result.
     */
    public void selectedProperty() {
        Intent i = new Intent(this, WorkorderAssignManager.class);
        startActivity(i);
    }
}
