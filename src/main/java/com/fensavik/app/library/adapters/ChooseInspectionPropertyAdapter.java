/*
 * Lists properties for inspection, showing each name and id, and records the tapped property in
 * preferences. Rows come from visiblePropertiesList, which filter rebuilds from allPropertiesList
 * by name. A tap calls itemSelected, which writes the property's id and name under the keys
 * "propertyId" and "propertyName". Unlike ChooseAllPropertyAdapter, it saves nothing to the
 * database and calls no method on the activity. The host still has to be an
 * InspectionFrameActivity for the cast to succeed.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.InspectionProperty;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseInspectionPropertyAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    /**
     * The list fields are final, so their contents change only through filter.
     */
    private final ArrayList<InspectionProperty> visiblePropertiesList = new ArrayList<>();
    private final ArrayList<InspectionProperty> allPropertiesList = new ArrayList<>();

    public ChooseInspectionPropertyAdapter(Context context, LayoutInflater inflater, ArrayList<InspectionProperty> propertiesList,
                                           String sourceActivity) {

        this.context = context;
        this.inflater = inflater;
        this.visiblePropertiesList.addAll(propertiesList);
        this.allPropertiesList.addAll(propertiesList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visiblePropertiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final InspectionViewHolder holder;
        if (convertView == null) {
            holder = new InspectionViewHolder();

            convertView = inflater.inflate(R.layout.list_inspection_property, parent,
                    false);
            holder.propertyName = convertView.findViewById(R.id.inspection_property_name);
            holder.propertyId = convertView.findViewById(R.id.inspection_property_id);

            convertView.setTag(holder);
        } else {
            holder = (InspectionViewHolder) convertView.getTag();
        }

        // The row listener is replaced on each bind so that, after recycling or filtering, the
        // click uses the position now shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                itemSelected(position);

            }
        });

        holder.propertyName.setText(visiblePropertiesList.get(position).propertyName);
        holder.propertyId.setText(visiblePropertiesList.get(position).propertyId);

        return convertView;
    }

    /**
     * The id and name are stored but no callback follows, so nothing in this adapter tells the
     * activity that a choice was made.
     */
    void itemSelected(int position) {

        InspectionProperty property = visiblePropertiesList.get(position);

        // save property ID and Name to preferences
        InspectionFrameActivity insactivity = (InspectionFrameActivity) context;
        // These are the same key names ChooseAllPropertyAdapter writes on its WorkorderWizard
        // path.
        PreferenceHelper.SetString(insactivity, "propertyId", property.propertyId);
        PreferenceHelper.SetString(insactivity, "propertyName", property.propertyName);

    }

    class InspectionViewHolder {
        public TextView propertyName;
        TextView propertyId;
    }

    /**
     * Only propertyName is searched, even though propertyId is displayed, e.g. typing part of an
     * id shows nothing unless the name also contains it; an empty string restores all.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visiblePropertiesList.clear();
        if (charText.length() == 0) {
            visiblePropertiesList.addAll(allPropertiesList);
        } else {
            for (InspectionProperty property : allPropertiesList) {
                if (property.propertyName.toLowerCase(Locale.getDefault()).contains(charText))
                    visiblePropertiesList.add(property);
            }
        }
        notifyDataSetChanged();
    }

}
