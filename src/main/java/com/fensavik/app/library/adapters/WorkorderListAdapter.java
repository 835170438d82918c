/*
 * Shows a searchable list of work orders and opens the tapped one through the
 * WorkorderListActivity given as context, then hides that screen's keyboard. The constructor
 * copies the input into a full list and a visible list. Drawing, counting and clicks use the
 * visible list, while filter rebuilds it from the full list and calls notifyDataSetChanged so the
 * list redraws. Each row shows the property, a two-line title made of name and esname, the
 * assignee and the due date.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.modules.workorder.WorkorderListActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderListAdapter extends BaseAdapter {
    private final String LOG_TAG = WorkorderListAdapter.class.getSimpleName();
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private ArrayList<Workorder> allWorkordersList = new ArrayList<>();
    private ArrayList<Workorder> visibleWorkordersList = new ArrayList<>();
    String sourceActivity;

    public WorkorderListAdapter(Context context, LayoutInflater inflater, ArrayList<Workorder> objectArrayList, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visibleWorkordersList.addAll(objectArrayList);
        this.allWorkordersList.addAll(objectArrayList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visibleWorkordersList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleWorkordersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView propertyName;
        TextView workTitle;
        TextView assignedToName;
        TextView assignedDate;
    }

    public View getView(final int index, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_workorder, parent, false);
            holder = new ViewHolder();
            // Locate the TextViews in the row layout
            holder.propertyName = (TextView) view.findViewById(R.id.property_name);
            holder.workTitle = (TextView) view.findViewById(R.id.work_title);
            holder.assignedToName = (TextView) view.findViewById(R.id.assigned_to_name);
            holder.assignedDate = (TextView) view.findViewById(R.id.assigned_date);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The work order is opened first and the keyboard is hidden after it. Both calls
                // cast context to WorkorderListActivity, which throws ClassCastException for any
                // other context.
                showWorkorder(index);
                ((WorkorderListActivity) context).hideKeyboard();
            }
        });
        holder.propertyName.setText(visibleWorkordersList.get(index).property_name);
        // The title joins two fields with the platform line separator, so a name of "Mow" and an
        // esname of "Edge" appear on two lines, with "Mow" above "Edge". A null field appears as
        // the text "null".
        String workTitle = visibleWorkordersList.get(index).name + System.getProperty("line.separator") + visibleWorkordersList.get(index).esname;
        holder.workTitle.setText(workTitle);
        holder.assignedToName.setText(visibleWorkordersList.get(index).assigned_to_name);
        holder.assignedDate.setText(visibleWorkordersList.get(index).due_date);

        return view;
    }

    private void showWorkorder(int index) {
        WorkorderListActivity source_activity = (WorkorderListActivity) context;
        Workorder workorder = visibleWorkordersList.get(index);
        Log.v(LOG_TAG, workorder.toString());
        source_activity.viewWorkorder(workorder);
    }

    public void filter(String charText) {
        // Case is ignored by lower-casing both sides under the default locale. Every field checked
        // must be non-null, or toLowerCase throws NullPointerException. A work order is kept once,
        // even when several fields match. For example, "smith" keeps an order whose
        // assigned_to_name is "J. Smith".
        charText = charText.toLowerCase(Locale.getDefault());
        visibleWorkordersList.clear();
        if (charText.length() == 0) {
            visibleWorkordersList.addAll(allWorkordersList);
        } else {
            for (Workorder workorder : allWorkordersList) {
                if (workorder.name.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.property_name.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.assigned_to_name.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.due_date.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.comment.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.escomment.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.name.toLowerCase(Locale.getDefault()).contains(charText) ||
                        workorder.esname.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                }
            }
        }
        notifyDataSetChanged();
    }
}
