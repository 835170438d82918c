/*
 * Displays report rows with a mon value and up to four columns, and shows only the first column
 * when the adapter is built with a numCols of 1. The constructor copies the given rows into the
 * adapter's list, which getCount, getItem and getView read by position.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.WorkorderReport;

import java.util.ArrayList;

public class WorkorderReportAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<WorkorderReport> visibleList = new ArrayList<>();
    /**
     * This must be non-null, because getView compares it with 1 by unboxing, which throws
     * NullPointerException on null.
     */
    private Integer numCols;
    String name;

    public WorkorderReportAdapter(Context context, LayoutInflater inflater, ArrayList<WorkorderReport> objectArrayList, Integer numCols, String name) {
        this.context = context;
        this.inflater = inflater;
        this.visibleList.addAll(objectArrayList);
        this.numCols = numCols;
        this.name = name;
    }


    @Override
    public int getCount() {
        return visibleList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView col1;
        public TextView col2;
        public TextView col3;
        public TextView col4;
        public TextView mon;
    }

    public View getView(final int index, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_workorder_simple, parent, false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // The text views are looked up again on every bind, so the holder in the tag only carries
        // the references from the most recent call.
        holder.mon = (TextView) view.findViewById(R.id.mon);
        holder.mon.setText(visibleList.get(index).mon);
        holder.col1 = (TextView) view.findViewById(R.id.col1);
        holder.col2 = (TextView) view.findViewById(R.id.col2);
        holder.col3 = (TextView) view.findViewById(R.id.col3);
        holder.col4 = (TextView) view.findViewById(R.id.col4);
        holder.col1.setText(visibleList.get(index).col1);
        holder.col2.setText(visibleList.get(index).col2);
        holder.col3.setText(visibleList.get(index).col3);
        holder.col4.setText(visibleList.get(index).col4);
        // The extra columns are hidden but never made visible again. Every row of one adapter gets
        // the same numCols, so a recycled row never needs them back. With a numCols of 2 or more,
        // the columns' visibility is left untouched.
        if (numCols == 1) {

            holder.col2.setVisibility(View.GONE);
            holder.col3.setVisibility(View.GONE);
            holder.col4.setVisibility(View.GONE);
        }

        return view;
    }


}
