/*
 * Lists all properties for the user to pick from, with a search box that filters the list as text
 * is typed. onCreate requests every property through CallExternalDataUrls. onReceivedArrayList
 * wraps the result in a ChoosePropertyDetailListAdapter, and that adapter is the one the search
 * box filters. itemSelected takes a chosen property id and opens either the property detail screen
 * or the work order list for it.
 */
package com.fensavik.app.modules.property;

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
import com.fensavik.app.library.adapters.ChoosePropertyDetailListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PropertyListActivity  extends Activity implements AsyncArrayListReceiver {

    ListView listView;
    ChoosePropertyDetailListAdapter adapter;
    ArrayList<PropertyInRoute> allProperties = new ArrayList<PropertyInRoute>();
    EditText editsearch;
    String selectedPropertyId;
    String selectedPropertyName;
    String dest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property_for_detail);
        Intent intent = getIntent();
        selectedPropertyId = intent.getStringExtra("selectedPropertyId");
        selectedPropertyName = intent.getStringExtra("selectedPropertyName");
        dest = intent.getStringExtra("dest");

        Button listButton = (Button)findViewById(R.id.propertyButton);
        listButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PropertyListActivity.this.finish();
            }
        });


        CallExternalDataUrls.getAllProperties(this, this);

        editsearch = (EditText)findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            // The text is lower-cased with the device locale first, so the adapter always receives
            // case-folded search text.
            @Override
            public void afterTextChanged(Editable editTextable) {
                // filter the list by the search text
                String searchTxtValue = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // adapter is null until the property list arrives; a search typed before then filters nothing.
                if (adapter != null) adapter.filter(searchTxtValue);
            }
        });

    }


    /**
     * Only the exact string "d" routes to PropertyDetailActivity; every other value, including an
     * empty string, opens Workorder3ListActivity. Both intents carry the id under the propertyid
     * extra, which PropertyDetailActivity reads in its onCreate.
     */
    public void itemSelected(String propertyId, String destination) {

        if (destination.equals("d")) {
            Intent intent = new Intent(PropertyListActivity.this, PropertyDetailActivity.class);
            intent.putExtra("propertyid", propertyId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(PropertyListActivity.this, Workorder3ListActivity.class);
            intent.putExtra("propertyid", propertyId);
            startActivity(intent);
        }
    }




    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        // allProperties and adapter are replaced together on each delivery. The adapter is the
        // object afterTextChanged filters, so searches apply to the latest list.
        allProperties = arrayList;
        adapter = new ChoosePropertyDetailListAdapter(this, this.getLayoutInflater(),
                allProperties, "PropertyListActivity");
        listView = (ListView) findViewById(R.id.property_list);
        // Posting setAdapter onto the list view runs it on the UI thread, whichever thread
        // delivers the callback.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }



}
