/*
 * Lists properties by name with a search filter and gives each row two buttons. The constructor
 * copies the given properties into a master list and a visible list. filter rebuilds the visible
 * list by case-insensitive name match. Tapping the details button or the workorders button calls
 * itemSelected with the tag "d" or "w". itemSelected saves the property's id and name in
 * preferences, then hands the id and tag to the host PropertyListActivity.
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
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.property.PropertyListActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChoosePropertyDetailListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    /**
     * Rows currently shown; button callbacks and getItem index this list, not the master list.
     */
    private ArrayList<PropertyInRoute> visiblePropertiesList = new ArrayList<>();
    /**
     * Unfiltered copy that filter always starts from.
     */
    private ArrayList<PropertyInRoute> allPropertiesList = new ArrayList<>();
    String sourceActivity;

    public ChoosePropertyDetailListAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> propertiesList, String sourceActivity) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.visiblePropertiesList.addAll(propertiesList);
        this.allPropertiesList.addAll(propertiesList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift after filtering.
        return position;
    }

    @Override
    public int getCount() {
        return visiblePropertiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertiesList.get(position);
    }

    /**
     * Caches the row's name label and its two buttons so recycled rows skip findViewById.
     */
    class ViewHolder {

        public TextView propertyName;
        public Button details;
        public Button workorders;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_property_detail, parent, false);
            holder = new ViewHolder();
            holder.propertyName  = (TextView) convertView.findViewById(R.id.property_name);
            holder.details = (Button) convertView.findViewById(R.id.details);
            holder.workorders = (Button) convertView.findViewById(R.id.workorders);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are rebound on every call so recycled rows use the current position
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "d" tags the details button and "w" tags the workorders button; the activity
                // receives this tag to tell the two buttons apart.
                itemSelected(position, "d");
            }
        });
        holder.workorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position, "w");
            }
        });
        holder.propertyName.setText(visiblePropertiesList.get(position).propertyName);
        return convertView;
    }

    /**
     * Preferences are written before the activity is called, so the activity can read "propertyId"
     * and "propertyName" during the call. The context is cast, so it must be a
     * PropertyListActivity.
     */
    void itemSelected(int pos, String flavor) {
        PropertyInRoute pir = visiblePropertiesList.get(pos);
        PropertyListActivity activity = (PropertyListActivity) context;
        PreferenceHelper.SetString(activity, "propertyId", pir.propertyId);
        PreferenceHelper.SetString(activity, "propertyName", pir.propertyName);
        activity.itemSelected(pir.propertyId, flavor);
    }

    public void filter( String searchText) {
        // Both the search text and each property name are lowercased in the default locale; for
        // example, "oak" matches "Oak Ridge".
        searchText = searchText.toLowerCase(Locale.getDefault());
        visiblePropertiesList.clear();
        // Empty text restores every property in its original order.
        if (searchText.length() == 0) {
            visiblePropertiesList.addAll(allPropertiesList);
        } else {
            for (PropertyInRoute pir : allPropertiesList) {
                if (pir.propertyName.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    visiblePropertiesList.add(pir);
                }
            }
        }
        // Redraws the list from the rebuilt visible list.
        notifyDataSetChanged();
    }

}
