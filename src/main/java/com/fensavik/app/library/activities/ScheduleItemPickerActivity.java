/*
 * Shows the schedule items that ScheduleItemCacheHandler returns for a property id and a service
 * id, and returns the tapped one to the calling activity. Callers build the launch intent with
 * newIntent and read the result with getSelectedScheduleItem, so the extra keys stay private to
 * this class. onCreate looks up the views before loadScheduleItems, which toggles their
 * visibility. It then loads the items before setupListView, because both the adapter and the click
 * handler read scheduleItems.
 */
package com.fensavik.app.library.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ScheduleItemPickerAdapter;
import com.fensavik.app.library.database.handlers.ScheduleItemCacheHandler;
import com.fensavik.app.library.database.models.ScheduleItem;

import java.util.ArrayList;

public class ScheduleItemPickerActivity extends Activity {
    private static final String EXTRA_PROPERTY_ID = "property_id";
    private static final String EXTRA_SERVICE_ID = "service_id";
    private static final String EXTRA_SELECTED_SCHEDULE_ITEM = "selected_schedule_item";

    private ListView scheduleItemListView;
    private TextView noItemsTextView;
    private ArrayList<ScheduleItem> scheduleItems;

    public static Intent newIntent(Activity activity, String propertyId, String serviceId) {
        Intent intent = new Intent(activity, ScheduleItemPickerActivity.class);
        intent.putExtra(EXTRA_PROPERTY_ID, propertyId);
        intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_item_picker);

        scheduleItemListView = findViewById(R.id.schedule_item_list_view);
        noItemsTextView = findViewById(R.id.no_items_text_view);

        String propertyId = getIntent().getStringExtra(EXTRA_PROPERTY_ID);
        String serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);

        // Loading must come first: setupListView hands scheduleItems to the adapter, and it would
        // still be null otherwise.
        loadScheduleItems(propertyId, serviceId);
        setupListView();
    }

    private void loadScheduleItems(String propertyId, String serviceId) {
        ScheduleItemCacheHandler dbHandler = new ScheduleItemCacheHandler(this);
        scheduleItems = dbHandler.getScheduleItemsByPropertyOrService(propertyId, serviceId);

        // An empty result hides the list and shows the no-items text, but setupListView still
        // attaches an adapter over the empty list.
        if (scheduleItems.isEmpty()) {
            scheduleItemListView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        } else {
            scheduleItemListView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
        }
    }

    private void setupListView() {
        ScheduleItemPickerAdapter adapter = new ScheduleItemPickerAdapter(this, scheduleItems);
        scheduleItemListView.setAdapter(adapter);

        scheduleItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes scheduleItems directly, so this relies on the adapter
                // showing rows in the same order as that list.
                ScheduleItem selectedItem = scheduleItems.get(position);
                Intent resultIntent = new Intent();
                // getSelectedScheduleItem reads this back with getParcelableExtra, so ScheduleItem
                // has to travel as a Parcelable for the caller to get it.
                resultIntent.putExtra(EXTRA_SELECTED_SCHEDULE_ITEM, selectedItem);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * Returns null when no result intent came back or when it lacks the selected-item extra.
     */
    public static ScheduleItem getSelectedScheduleItem(Intent data) {
        if (data != null) {
            return data.getParcelableExtra(EXTRA_SELECTED_SCHEDULE_ITEM);
        }
        return null;
    }
}
