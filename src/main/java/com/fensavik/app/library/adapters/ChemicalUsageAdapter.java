/*
 * Shows a fixed list of chemical usage records as rows of three text fields. The constructor
 * copies the list once and nothing changes it afterwards, so the row count stays fixed for the
 * adapter's life. Rows are inflated from list_item_chemical_usage the first time and then recycled
 * through a holder stored in each view's tag.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.ChemicalUsage;

import java.util.ArrayList;

/**
 * Read-only rows of a property's chemical usage: chemical name, quantity and date.
 */
public class ChemicalUsageAdapter extends BaseAdapter {

    private final String LOG_TAG = "ChemicalUsageAdapter";

    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    private ArrayList<ChemicalUsage> usageList = new ArrayList<ChemicalUsage>();

    public ChemicalUsageAdapter(Context context, LayoutInflater inflater, ArrayList<ChemicalUsage> usageList, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        // The adapter fills its own list, so later changes to the caller's list never reach the
        // rows.
        this.usageList.addAll(usageList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return usageList.size();
    }

    @Override
    public Object getItem(int position) {
        return usageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The three text views are looked up only when a row is first inflated. A recycled row
        // brings its holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_chemical_usage, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.qty = (TextView) convertView.findViewById(R.id.qty);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field is shown exactly as stored on the model; no unit or date formatting is
        // applied here.
        ChemicalUsage usage = usageList.get(position);
        holder.name.setText(usage.name);
        holder.qty.setText(usage.qty);
        holder.date.setText(usage.date);

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView qty;
        TextView date;
    }
}
