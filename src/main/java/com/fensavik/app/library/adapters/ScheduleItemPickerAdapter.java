/*
 * Turns a list of schedule items into picker rows that show each item's short name, crew hours and
 * id. The adapter reads straight from the list it is given rather than from a copy, so changes the
 * caller makes to that list show up in what getCount and getView return. Rows are reused through a
 * holder kept in the view's tag.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.ScheduleItem;

import java.util.ArrayList;

/**
 * Adapter for picking schedule items
 */
public class ScheduleItemPickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ScheduleItem> scheduleItems;
    private final LayoutInflater inflater;

    public ScheduleItemPickerAdapter(Context context, ArrayList<ScheduleItem> scheduleItems) {
        this.context = context;
        this.scheduleItems = scheduleItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return scheduleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return scheduleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_schedule_picker, parent, false);
            holder = new ViewHolder();
            holder.shortName = (TextView) convertView.findViewById(R.id.item_shortname);
            holder.crewHours = (TextView) convertView.findViewById(R.id.item_crew_hours);
            holder.id = (TextView) convertView.findViewById(R.id.item_id);
            // The holder stored in the tag lets a recycled row skip the three findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleItem item = scheduleItems.get(position);
        holder.shortName.setText(item.shortname);
        // The labels are built by string concatenation, so a crew_hrs of 8 shows as "Hours: 8".
        holder.crewHours.setText("Hours: " + item.crew_hrs);
        holder.id.setText("ID: " + item.id);

        return convertView;
    }

    private static class ViewHolder {
        TextView shortName;
        TextView crewHours;
        TextView id;
    }
}
