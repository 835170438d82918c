/*
 * Lists chemicals by name with no filtering, and passes the tapped Chemical to the hosting
 * ChooseChemicalActivity. A row tap calls pickChemical with the row's current position.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.Chemical;
import com.fensavik.app.modules.property.ChooseChemicalActivity;

import java.util.ArrayList;

public class ChemicalAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	String sourceActivity;

	private  ArrayList<Chemical> visibleList = new ArrayList<Chemical>();

	public ChemicalAdapter(Context context, LayoutInflater inflater, ArrayList<Chemical> chemicalsList, String sourceActivity) {
		 
		this.context = context;
		this.inflater = inflater;
		this.visibleList.addAll(chemicalsList);
		this.sourceActivity = sourceActivity;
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

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.list_item_chemical, parent,
					false);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(visibleList.get(position).name);
			
		// The click listener is set on the whole row and replaced on every bind, so a recycled row
		// reports its current position rather than the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pickChemical(position);
			
					}
				});
		 

		return convertView;
	}
	
	/**
	 * The context must be a ChooseChemicalActivity, or this cast throws ClassCastException.
	 */
	private void pickChemical(int position){
		((ChooseChemicalActivity)context).itemSelected(visibleList.get(position));
	}

	class ViewHolder {
		public TextView name;
	}


	
}
