/*
 * Shows one row per budget-versus-actual report, with a text summary of hours and a two-part bar
 * whose split comes from the report's percent. The constructor copies the reports into
 * visibleList, which getCount, getItem and getView read. getView sizes the used and left-over
 * parts through LinearLayout weights and colours the used part. A row tap goes through
 * itemSelected to either the company report activity or the crew report activity, depending on
 * source.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.reports.CrewBudgetVsActual;

import java.util.ArrayList;

public class CrewBvaAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<CrewBVAReport> visibleList = new ArrayList<CrewBVAReport>();
    /**
     * Picks the tap handler: exactly "company" goes to the company report screen, and any other
     * value goes to the crew report screen.
     */
    private String source;

    public CrewBvaAdapter(Context iContext, LayoutInflater iLayoutInflator, ArrayList<CrewBVAReport> iList, String iSource) {
        context = iContext;
        inflater = iLayoutInflator;
        source = iSource;
        visibleList.addAll(iList);

    }

    public int getCount() {
        return visibleList.size();
    }

    public Object getItem(int position) {
        return visibleList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_crew_bva, parent, false);
            holder = new ViewHolder();
            holder.bvaName = (TextView) convertView.findViewById(R.id.bvaName);
            holder.bva = (TextView) convertView.findViewById(R.id.bva);
            holder.usedPercent = (LinearLayout) convertView.findViewById(R.id.usedPercent);
            holder.leftOverPercent = (View) convertView.findViewById(R.id.leftOverPercent);
            holder.percent = (TextView) convertView.findViewById(R.id.percent);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }

        });

        /*
        * BVA text line
         */
        String name = visibleList.get(position).bvaName;
        String budget = visibleList.get(position).budgetTot;
        String actual = visibleList.get(position).actualTot;
        String driveTime = visibleList.get(position).driveTot;
        // The numbers go in as stored strings. For example, actual "12.5", budget "40" and drive
        // "3" give "12.5 of 40 hrs used; Drive Time 3".
        String bvaText = actual + " of " + budget + " hrs used; Drive Time " + driveTime;

        String percent = visibleList.get(position).percent;

        holder.bvaName.setText(name);
        holder.bva.setText(bvaText);
        // Both strings are parsed as floats, so each must hold a number or parseFloat throws
        // NumberFormatException.
        Float percentFloat = Float.parseFloat(percent);
        Float budgetFloat = Float.parseFloat(budget);

        int redColor = Color.parseColor("#990000");
        int greenColor = Color.parseColor("#008000");

        // A zero budget is checked first, so it shows NO BUDGET with a full red bar whatever the
        // percent says.
        if (budgetFloat == 0) {
            holder.usedPercent.setBackgroundColor(redColor);
            holder.percent.setText("NO BUDGET");
            // The cast assumes usedPercent sits in a LinearLayout. The two weights together share
            // the bar, here 100 to 0.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            params.weight = 100f;
            holder.usedPercent.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            params.weight = 0f;
            holder.leftOverPercent.setLayoutParams(params);
        } else if (percentFloat > 100) {
            // Over budget, for example 130, the bar is capped at full width in red while the label
            // still shows 130%.
            holder.usedPercent.setBackgroundColor(redColor);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            params.weight = 100f;
            holder.usedPercent.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            params.weight = 0f;
            holder.leftOverPercent.setLayoutParams(params);

        } else {
            // Within budget the split follows the percent directly. For example, 35 gives weights
            // 35 and 65 and a green bar.
            holder.usedPercent.setBackgroundColor(greenColor);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            params.weight = Float.parseFloat(percent);

            holder.usedPercent.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            params.weight = 100f - Float.parseFloat(percent);
            holder.leftOverPercent.setLayoutParams(params);
        }

        return convertView;
    }


    void itemSelected(int position) {

        // Reads from visibleList at the tapped position, then casts context to the activity chosen
        // by source, so context must be that activity.
        CrewBVAReport selectedCrew = visibleList.get(position);
        if (source.equals("company")) {
            ((CompanyBudgetVsActual) context).itemSelected(selectedCrew);
        } else {
            ((CrewBudgetVsActual) context).itemSelected(selectedCrew);
        }
    }

    class ViewHolder {
        public TextView bvaName;
        public TextView bva;
        public LinearLayout usedPercent;
        public View leftOverPercent;
        public TextView percent;
    }
}
