/*
 * Shows a searchable list of report names and passes a tapped name to the screen that owns the
 * list. The constructor loads the same names into a full list and a visible list. getCount,
 * getItem and getView read only the visible list, and filter rebuilds it from the full list and
 * then asks the list view to redraw. A tap on a row's label looks up the name at that position in
 * the visible list at click time and hands it to the ReportActivity given as context.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.modules.reports.ReportActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ReportListAdapter extends BaseAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    /**
     * The full set of names, changed only in the constructor. filter always starts from it, so
     * narrowing a search and then widening it again brings back names that were hidden.
     */
    private ArrayList<String> allList = new ArrayList<>();
    private ArrayList<String> visibleList = new ArrayList<>();
    String sourceActivity;

    public ReportListAdapter(Context context, LayoutInflater inflater, ArrayList<String> objectArrayList) {
        this.context = context;
        this.inflater = inflater;
        this.visibleList.addAll(objectArrayList);
        this.allList.addAll(objectArrayList);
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
        TextView reportName;
    }


    public View getView(final int index, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_reports, parent, false);
            // Locate the TextViews in the row layout
            holder.reportName = (TextView) view.findViewById(R.id.label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rebind on every call so recycled rows select their current item
        holder.reportName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                itemSelected(index);
            }
        });

        // Set the results into TextViews
        holder.reportName.setText(visibleList.get(index));

        return view;
    }

    void itemSelected(int index) {
        // The context must be a ReportActivity, or the cast on the next line throws
        // ClassCastException.
        String report = visibleList.get(index);
        ((ReportActivity) context).itemSelected(report);
    }

    public void filter(String charText) {
        // Lower-casing both sides under the default locale makes the match ignore case, so "ab"
        // keeps "Lab Report". A null argument throws NullPointerException.
        charText = charText.toLowerCase(Locale.getDefault());
        visibleList.clear();
        if (charText.length() == 0) {
            visibleList.addAll(allList);
        } else {
            for (String obj : allList) {
                if (obj.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleList.add(obj);
                }
            }
        }
        notifyDataSetChanged();
    }
}
