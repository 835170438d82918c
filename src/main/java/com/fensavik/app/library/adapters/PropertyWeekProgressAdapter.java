/*
 * Shows, per crew, how many hours have been used against the hours available for the week so far,
 * as a label and a two-part bar. The constructor copies the items into the visible list read by
 * getCount, getItem and getView. getView parses both hour strings and takes the used share as
 * actual hours divided by up-to-now hours. It then weights the actualHrs and upToNow views so they
 * split the row. Rows with more hours used than available are drawn full and red.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.PropertyWeeklyProgressItem;

import java.util.ArrayList;

public class PropertyWeekProgressAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<PropertyWeeklyProgressItem> visiblePropertyWeeklyProgressList = new ArrayList<>();
    String sourceActivity;

    public PropertyWeekProgressAdapter(
                   Context                          iContext,
                   LayoutInflater                   iLayoutInflator,
               ArrayList<PropertyWeeklyProgressItem> iArrayList,
                   String                           iSourceActivity) {
        context = iContext;
        inflater = iLayoutInflator;
        visiblePropertyWeeklyProgressList.addAll(iArrayList);
        sourceActivity = iSourceActivity;
    }

    public int getCount() {
        return visiblePropertyWeeklyProgressList.size();
    }

    public Object getItem(int position) {
        return visiblePropertyWeeklyProgressList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView crewName;
        TextView actualHrs;
        TextView upToNow;
        TextView actualHrsLabel;
    }

    public View getView(final int position, View iView, ViewGroup parent) {
        ViewHolder holder;
        // The views are looked up when a row is first inflated; text and bar weights are set on
        // every call, so a recycled row shows the item it is now given.
        if (iView == null) {

            iView = inflater.inflate(
                    R.layout.list_item_property_weekly_progress,
                    parent,
                    false
            );
            holder = new ViewHolder();
            holder.crewName = iView.findViewById(R.id.bvaName);
            holder.actualHrs = iView.findViewById(R.id.actualHrs);
            holder.upToNow = iView.findViewById(R.id.upToNow);
            holder.actualHrsLabel = iView.findViewById(R.id.actualHrsLabel);
            iView.setTag(holder);
        } else {
            holder = (ViewHolder) iView.getTag();
        }

        holder.crewName.setText(
                visiblePropertyWeeklyProgressList
                        .get(position)
                        .crewName
        );
        // Text that does not parse as a number leaves the value at 0 instead of throwing.
        Float flocalUpToNow = 0f;
        try {
            flocalUpToNow =
                    Float.parseFloat(
                            visiblePropertyWeeklyProgressList
                                    .get(position).upToNow
                    );
        } catch (NumberFormatException e) {
            ;
        }

        Float factualHrs = 0f;
        try {
            factualHrs =
                    Float.parseFloat(
                            visiblePropertyWeeklyProgressList
                                    .get(position).actualHrs
                    );
        } catch (NumberFormatException e) {
            ;
        }

        Float weight;
        Float weightStringish;
        LinearLayout.LayoutParams params;

        // The remaining share is 1 minus the used share; for example, 6 of 8 hours gives 0.25. It
        // is clamped to 0 once actual hours exceed available hours.
        weight = 1.0f - factualHrs / flocalUpToNow;
        if ((1.0f - factualHrs / flocalUpToNow) < 0) {
            weight = 0f;
        }
        // Available hours are rounded to one decimal for the label; for example, 7.96 becomes 8.0.
        Float value = (float) Math.round(flocalUpToNow * 10f) / 10f;

        params = (LinearLayout.LayoutParams) holder.upToNow.getLayoutParams();
        params.weight = weight;
        holder.upToNow.setLayoutParams(params);

        // Over the limit, the used part gets weight 100 against 0 for the rest, so it fills the
        // row. The percent text keeps the true share; for example, 10 of 8 gives 125.0%.
        if ((1.0f - factualHrs / flocalUpToNow) < 0) {
            weight = 100f;
            weightStringish = (factualHrs / flocalUpToNow) * 100f;
        } else {
            // Otherwise both weights are fractions, for example 0.75 used against 0.25 remaining,
            // so the two parts split the row in that ratio.
            weight = factualHrs / flocalUpToNow;
            weightStringish = weight * 100f;
        }
        // Rounds the percent to one decimal; for example, 66.666 becomes 66.7.
        Float weightFixed = (float) Math.round(weightStringish * 10f) / 10f;

        params = (LinearLayout.LayoutParams) holder.actualHrs.getLayoutParams();
        params.weight = weight;

        // Actual hours are printed unrounded, while available hours use the rounded value.
        String actualHrsLabel = "Used " +
                factualHrs.toString() + " of " +
                value.toString() + " available hrs this week.";
        holder.actualHrsLabel.setText(actualHrsLabel);
        String actualHrsWidth = weightFixed.toString() + "%";
        holder.actualHrs.setText(actualHrsWidth);

        // The same over-limit test picks red when more hours were used than were available.
        if ((1.0f - factualHrs / flocalUpToNow) < 0) {
            holder.actualHrs.setBackgroundColor(Color.parseColor("#990000"));
        } else {
            //the bar will be yellow
            holder.actualHrs.setBackgroundColor(Color.parseColor("#907612"));
        }
        holder.actualHrs.setLayoutParams(params);
        // The listener body is empty, so tapping a row does nothing here.
        iView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        return iView;
    }
 }
