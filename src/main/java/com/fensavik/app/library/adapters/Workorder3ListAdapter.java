/*
 * Lists work orders with an edit button and a view button on each row, and forwards the chosen
 * work order to the Workorder3ListActivity given as context. The constructor fills both a full
 * list and a visible list from the same input. Rows, counts and button clicks all read the visible
 * list, and filter resets it to the full list before asking the list view to redraw. The two
 * buttons are looked up on each getView call rather than held in the view holder. Their listeners
 * are replaced each time, so a recycled row acts on its new position.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import java.util.ArrayList;

public class Workorder3ListAdapter extends BaseAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private ArrayList<Workorder> allWorkordersList = new ArrayList<>();
    private ArrayList<Workorder> visibleWorkorderList = new ArrayList<>();
    String sourceActivity;

    public Workorder3ListAdapter(Context context, LayoutInflater inflater, ArrayList<Workorder> objectArrayList, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visibleWorkorderList.addAll(objectArrayList);
        this.allWorkordersList.addAll(objectArrayList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visibleWorkorderList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleWorkorderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView property_name;
        TextView work_title;
        TextView assigned_to_name;
        TextView assigned_date;
    }

    public View getView(final int index, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_workorder, parent, false);
            holder = new ViewHolder();
            // Locate the TextViews in the row layout
            holder.property_name = (TextView) view.findViewById(R.id.property_name);
            holder.work_title = (TextView) view.findViewById(R.id.work_title);
            holder.assigned_to_name = (TextView) view.findViewById(R.id.assigned_to_name);
            holder.assigned_date = (TextView) view.findViewById(R.id.assigned_date);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        final Button editButton = (Button) view.findViewById(R.id.editWorkorder);
        // The listener captures index when the row is bound and reads the visible list only when
        // clicked, so it picks whatever entry sits at that position at click time.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editSelected(index);
            }
        });

        final Button viewButton = (Button) view.findViewById(R.id.viewWorkorder);
        viewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewSelected(index);
            }
        });
        holder.property_name.setText(visibleWorkorderList.get(index).property_name);
        holder.work_title.setText(visibleWorkorderList.get(index).name);
        holder.assigned_to_name.setText(visibleWorkorderList.get(index).assigned_to_name);
        // The date shown in this field is the work order's due_date.
        holder.assigned_date.setText(visibleWorkorderList.get(index).due_date);

        return view;
    }

    void editSelected(int index) {
        // The context must be a Workorder3ListActivity, or the cast below throws
        // ClassCastException. viewSelected relies on the same cast.
        Workorder workorder = visibleWorkorderList.get(index);
        ((Workorder3ListActivity) context).editWorkorder(workorder);
    }

    void viewSelected(int index) {
        Workorder workorder = visibleWorkorderList.get(index);
        ((Workorder3ListActivity) context).viewWorkorder(workorder);
    }

    // Shows all workorders; the search string is not applied
    public void filter(String searchString) {
        // Clearing before re-adding keeps the visible list from holding two copies of each work
        // order.
        visibleWorkorderList.clear();
        visibleWorkorderList.addAll(allWorkordersList);
        notifyDataSetChanged();
    }

}
