/*
 * Lists the properties on today's route with budget and actual hours, and colours the actual hours
 * by whether they exceed the budget. Only rows whose actual hours are null respond to a tap. That
 * tap stores the property through PropertyInfoDatabaseHandler, records its route id and service
 * category in preferences, and starts DriveActivity. The constructor copies the given entries into
 * the adapter's own list, which getView and startDriveTime both index by position. The context
 * must be an Activity, because startDriveTime casts it to one to launch the new screen.
 */
package com.fensavik.app.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.DriveActivity;

import java.util.ArrayList;

public class TodaysWorkListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The adapter's own copy of the entries, so later adds or removes on the caller's list don't
     * reach it.
     */
    private ArrayList<PropertyInRoute> propertyList = new ArrayList<>();

    public TodaysWorkListAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> objectArrayList) {
        this.context = context;
        this.inflater = inflater;
        this.propertyList.addAll(objectArrayList);
    }

    @Override
    public int getCount() {
        return propertyList.size();
    }

    @Override
    public Object getItem(int position) {
        return propertyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView propertyName;
        TextView budgetHrs;
        TextView actualHrs;
    }

    public View getView(final int index, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_todays_work, parent, false);
            // Locate the TextViews in the row layout
            holder = new ViewHolder();
            holder.propertyName = (TextView) view.findViewById(R.id.property_name);
            holder.budgetHrs = (TextView) view.findViewById(R.id.budget_hours);
            holder.actualHrs = (TextView) view.findViewById(R.id.actual_hours);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.propertyName.setText(propertyList.get(index).propertyName);
        holder.budgetHrs.setText(propertyList.get(index).budgetHrs);
        holder.actualHrs.setText(propertyList.get(index).actualHrs);

        String actualHrs = propertyList.get(index).actualHrs;
        String budgetHrs = propertyList.get(index).budgetHrs;

        if (actualHrs != null) {
            // Both strings must parse as doubles here, and budgetHrs must be non-null, or
            // parseDouble throws. Only a strictly greater value turns red: actual "5.5" against
            // budget "4" is red, while "4" against "4" stays blue.
            if (Double.parseDouble(actualHrs) > Double.parseDouble(budgetHrs)) {
                holder.actualHrs.setTextColor(Color.RED);
            } else {
                holder.actualHrs.setTextColor(Color.BLUE);
            }
            // A recycled row drops the listener it had for an entry with no actual hours.
            view.setOnClickListener(null);
        } else {

            // Only rows with no actual hours get a click listener.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startDriveTime(index);
                }
            });
        }
        return view;
    }

    private void startDriveTime(int index) {
        PropertyInRoute property = propertyList.get(index);

        // The property is saved before the preference writes and the launch, so it is already
        // stored when DriveActivity is started.
        PropertyInfoDatabaseHandler driveTimeDbHandler = new PropertyInfoDatabaseHandler(context);
        driveTimeDbHandler.addProperty(property);
        Activity source_activity = (Activity) context;
        Intent intent = new Intent(context, DriveActivity.class);
        // Both values are written before startActivity, so they are already in preferences by the
        // time the new screen is launched.
        PreferenceHelper.SetString(context, "currentIndexToPropertyList", property.routeId);
        PreferenceHelper.SetString(context, "serviceCat", property.serviceCat);

        // If the drive screen is already running, it is brought to the front instead of being
        // stacked again.
        if (PreferenceHelper.GetString(context, "DriveActivityRunning").equals("true")) {
            // setIntent changes what the current activity's own getIntent returns, to the intent
            // that is about to be launched.
            source_activity.setIntent(intent);
            intent.setFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        source_activity.startActivity(intent);
    }
}
