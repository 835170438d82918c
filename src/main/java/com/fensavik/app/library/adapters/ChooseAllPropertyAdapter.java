/*
 * A searchable list of properties; tapping one stores it locally and, for the workorder wizard,
 * records it as the current choice. getView binds each row's name and a click that calls
 * itemSelected. itemSelected always saves the property through PropertySimpleDatabaseHandler. When
 * sourceActivity is "WorkorderWizard", it also writes the id and name to preferences and calls
 * back into the wizard. filter narrows visiblePropertiesList from allPropertiesList by property
 * name.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertySimpleDatabaseHandler;
import com.fensavik.app.library.database.models.PropertySimple;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.workorder.WorkorderWizard;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseAllPropertyAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	String sourceActivity;

	private ArrayList<PropertySimple> visiblePropertiesList = new ArrayList<PropertySimple>();
	private ArrayList<PropertySimple> allPropertiesList = new ArrayList<PropertySimple>();

	public ChooseAllPropertyAdapter(Context context, LayoutInflater inflater, ArrayList<PropertySimple> propertiesList,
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

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_property, parent,
					false);
			holder.propertyName = (TextView) convertView
					.findViewById(R.id.property_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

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

		PropertySimple property = visiblePropertiesList.get(position);
		PropertySimpleDatabaseHandler dbHandler = new PropertySimpleDatabaseHandler(context);
		// This save runs for every source, before the wizard check, so a tap stores the property
		// even when no other step follows.
		dbHandler.addProperty(property);

		// The match is exact and case-sensitive; any other value stops after the database save,
		// and a null sourceActivity throws here.
		if (sourceActivity.equals("WorkorderWizard")) {
			// save property ID and Name to preferences
			WorkorderWizard wowactivity = (WorkorderWizard) context;
			// Both preference keys are written before selectedProperty runs, and the context must
			// be a WorkorderWizard for the cast to succeed.
			PreferenceHelper.SetString(wowactivity, "propertyId", property.propertyId);
			PreferenceHelper.SetString(wowactivity, "propertyName", property.propertyName);
			wowactivity.selectedProperty();
		}
	}

	class ViewHolder {
		public TextView propertyName;
	}

	/**
	 * Matches only propertyName, ignoring case, e.g. "oak" keeps "Oakwood Court"; an empty string
	 * restores the full list in its original order.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		visiblePropertiesList.clear();
		if (charText.length() == 0) {
			visiblePropertiesList.addAll(allPropertiesList);
		} else {
			for (PropertySimple property : allPropertiesList) {
				if (property.propertyName.toLowerCase(Locale.getDefault()).contains(charText))
					visiblePropertiesList.add(property);
			}
		}
		notifyDataSetChanged();
	}

}
