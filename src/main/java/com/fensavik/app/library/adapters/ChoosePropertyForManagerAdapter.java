/*
 * Lists properties by name for selection, with a search filter. The constructor copies the given
 * properties into a master list and a visible list, and filter rebuilds the visible list by
 * case-insensitive name match. The whole row is clickable. A tap passes the property's id and name
 * straight to the host PropertyListActivity without writing preferences.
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
import com.fensavik.app.modules.property.PropertyListActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChoosePropertyForManagerAdapter extends BaseAdapter {


    LayoutInflater inflater;
    Context context;
    /**
     * Rows currently shown; positions from taps index this list.
     */
    private ArrayList<PropertyInRoute> visiblePropertiesList = new ArrayList<>();
    /**
     * Unfiltered master copy; filter reads it so earlier searches do not lose entries.
     */
    private ArrayList<PropertyInRoute> allPropertiesList = new ArrayList<>();
    String sourceActivity;

    public ChoosePropertyForManagerAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> propertiesList,String sourceActivity) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.visiblePropertiesList.addAll(propertiesList);
        this.allPropertiesList.addAll(propertiesList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public long getItemId(int position) {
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

    class ViewHolder {
        public TextView propertyName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows use the manager layout, which holds only a name label.
            convertView = inflater.inflate(R.layout.list_item_property_mgr, parent, false);
            holder = new ViewHolder();
            holder.propertyName  = (TextView) convertView.findViewById(R.id.property_name_mgr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row listener is set on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }
        });
        holder.propertyName.setText(visiblePropertiesList.get(position).propertyName);
        return convertView;
    }

    /**
     * Unlike the detail list, this passes the name as the second argument and stores nothing; the
     * context is cast, so it must be a PropertyListActivity.
     */
    void itemSelected(int pos) {
        PropertyInRoute pir = visiblePropertiesList.get(pos);
        PropertyListActivity activity = (PropertyListActivity) context;
        activity.itemSelected(pir.propertyId, pir.propertyName);
    }

    public void filter( String searchText) {
        // Matching is a case-insensitive substring test in the default locale. For example, "park"
        // keeps "Elm Park" and "Parkside".
        searchText = searchText.toLowerCase(Locale.getDefault());
        visiblePropertiesList.clear();
        // An empty search restores all properties.
        if (searchText.length() == 0) {
            visiblePropertiesList.addAll(allPropertiesList);
        } else {
            for (PropertyInRoute pir : allPropertiesList) {
                if (pir.propertyName.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    visiblePropertiesList.add(pir);
                }
            }
        }
        notifyDataSetChanged();
    }

}
