/*
 * Shows a weekly progress list under a header set from the selectedPropertyName extra. onCreate
 * sets the header, wires the back button to close the screen and starts the fetch.
 * onReceivedArrayList then wraps the delivered items in a PropertyWeekProgressAdapter and attaches
 * it to the list.
 */
package com.fensavik.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.PropertyWeekProgressAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.PropertyWeeklyProgressItem;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class PropertyWeekProgressActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    PropertyWeekProgressAdapter adapter;
    ArrayList<PropertyWeeklyProgressItem> allPropertyWeekProgressList = new ArrayList<PropertyWeeklyProgressItem>();
    Button backBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_visits);
        Intent intent = getIntent();
        // The list view is looked up before the fetch starts, so onReceivedArrayList can attach
        // the adapter to it.
        listView = (ListView) findViewById(R.id.list_item_property_history);



        String propertyname = intent.getStringExtra("selectedPropertyName");
        TextView propertyName = (TextView) findViewById(R.id.detail_property_name);
        propertyName.setText(propertyname);

        backBtn = (Button) findViewById(R.id.done_property_detail);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    finish();
                }
            });


        // The request passes only the context and this receiver, with no property id. What the
        // list covers is therefore decided inside getPropertyWeeklyProgress, not by this screen's
        // extras.
        CallExternalDataUrls.getPropertyWeeklyProgress(this,this);


    }


    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        allPropertyWeekProgressList = arrayList;
        adapter = new PropertyWeekProgressAdapter(this, this.getLayoutInflater(),
                allPropertyWeekProgressList, "PropertyWeekProgressActivity");
        // setAdapter is called directly here rather than posted, so this callback must arrive on
        // the UI thread.
        listView.setAdapter(adapter);
    }




   }
