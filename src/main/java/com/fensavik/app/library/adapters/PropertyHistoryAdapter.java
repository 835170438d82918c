/*
 * Displays a property's history as rows of date, service, budgeted hours, actual hours and their
 * difference, and highlights rows whose difference is negative. The constructor copies the items
 * once into the visible list, which getCount, getItem and getView read. There is no filtering or
 * tap handling.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.PropertyHistoryItem;

import java.util.ArrayList;

public class PropertyHistoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Filled by the constructor. Adding to or removing from the caller's list later does not
     * change these rows.
     */
    private ArrayList<PropertyHistoryItem> visiblePropertyHistoryItemsList = new ArrayList<PropertyHistoryItem>();
    String sourceActivity;

    public PropertyHistoryAdapter(Context iContext, LayoutInflater iLayoutInflator, ArrayList<PropertyHistoryItem> iPropertyHistoryItemsList, String iSourceActivity) {
        context = iContext;
        inflater = iLayoutInflator;
        visiblePropertyHistoryItemsList.addAll(iPropertyHistoryItemsList);
        sourceActivity = iSourceActivity;
    }

    public int getCount() {
        return visiblePropertyHistoryItemsList.size();
    }

    public Object getItem(int position) {
        return visiblePropertyHistoryItemsList.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    class ViewHolder {
        public TextView week;
        public TextView service;
        public TextView budget;
        public TextView actual;
        public TextView diff;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; a recycled row reuses its
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_property_history, parent, false);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.service = (TextView) convertView.findViewById(R.id.service_name);
            holder.budget = (TextView) convertView.findViewById(R.id.budget);
            holder.actual = (TextView) convertView.findViewById(R.id.actual);
            holder.diff = (TextView) convertView.findViewById(R.id.diff);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Joins month, day and year with hyphens in that order, using the stored values as they
        // are, with no padding or reformatting.
        String date = visiblePropertyHistoryItemsList.get(position).month + "-" + visiblePropertyHistoryItemsList.get(position).day + "-" + visiblePropertyHistoryItemsList.get(position).year;

        holder.week.setText(date);
        // The service id is shown as stored.
        holder.service.setText(visiblePropertyHistoryItemsList.get(position).serviceId);
        holder.budget.setText(visiblePropertyHistoryItemsList.get(position).budgetHrs);
        holder.actual.setText(visiblePropertyHistoryItemsList.get(position).actualHrs);

        // The difference is kept as text and never parsed; its sign is read from the characters
        // below.
        String diff = visiblePropertyHistoryItemsList.get(position).diff;
        holder.diff.setText(diff);

        // Any hyphen in the text counts as negative. For example, "-2.5" gets white text on red,
        // while "2.5" gets black on white. Both branches set both colours, so a recycled row never
        // keeps the previous row's highlight.
        if (diff.contains("-")) {
            holder.diff.setTextColor(Color.parseColor("#ffffff"));
            holder.diff.setBackgroundColor(Color.parseColor("#A31818"));
        } else {
            holder.diff.setTextColor(Color.parseColor("#000000"));
            holder.diff.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }
}
