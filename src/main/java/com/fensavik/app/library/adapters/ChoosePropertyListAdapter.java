/*
 * Backs a list of properties for picking one. allPropertiesList keeps every property and
 * visiblePropertiesList the ones now shown. filter rebuilds the shown list from the full one and
 * notifies the list view. Tapping anywhere on a row passes that property's id and name to the
 * hosting WorkorderPropertyChoiceActivity. Positions index the shown list, so a row's position and
 * id change after each filter.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.modules.workorder.WorkorderPropertyChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Property list with a text filter; a row tap hands the property to the work-order property
 * picker.
 */
public class ChoosePropertyListAdapter extends BaseAdapter {

    private final String LOG_TAG = "ChoosePropertyListAdapter";

    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    private ArrayList<PropertyInRoute> visiblePropertiesList = new ArrayList<PropertyInRoute>();
    private ArrayList<PropertyInRoute> allPropertiesList = new ArrayList<PropertyInRoute>();

    public ChoosePropertyListAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> propertiesList,
                                     String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        // Each list gets its own copy, so filtering never changes the caller's list, and the full
        // set is always there to filter from.
        this.visiblePropertiesList.addAll(propertiesList);
        this.allPropertiesList.addAll(propertiesList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        // Only the properties that pass the current filter count; before any filter, that is all
        // of them.
        return visiblePropertiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, not the property id, so it changes when the
        // filter changes.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its text view cached in a holder tag. A recycled row reads
        // that holder back, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_property, parent, false);
            holder.propertyName = (TextView) convertView.findViewById(R.id.property_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reattached on each bind so recycled rows select the position they now display
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }
        });

        holder.propertyName.setText(visiblePropertiesList.get(position).propertyName);

        return convertView;
    }

    void itemSelected(int position) {
        // The position must index the shown list as it was when the row was bound, since filter
        // replaces that list's contents.
        PropertyInRoute property = visiblePropertiesList.get(position);
        // Only this source passes the choice on, and context must then be that activity or the
        // cast throws ClassCastException. Any other source makes the tap do nothing.
        if (sourceActivity.equals("WorkorderPropertyChoiceActivity")) {
            ((WorkorderPropertyChoiceActivity) context).itemSelected(property.propertyId, property.propertyName);
        }
    }

    class ViewHolder {
        public TextView propertyName;
    }

    /**
     * Keeps properties whose names contain the text, ignoring case; an empty text shows all.
     */
    public void filter(String charText) {
        // Lowercasing both the query and each name with the default locale makes the match ignore
        // case. For example, "oak" matches "Red Oak Plaza".
        charText = charText.toLowerCase(Locale.getDefault());
        visiblePropertiesList.clear();
        if (charText.length() == 0) {
            visiblePropertiesList.addAll(allPropertiesList);
        } else {
            for (PropertyInRoute property : allPropertiesList) {
                if (property.propertyName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visiblePropertiesList.add(property);
                }
            }
        }
        // Without this the list view would keep its old count and rows after the shown list is
        // rebuilt.
        notifyDataSetChanged();
    }
}
