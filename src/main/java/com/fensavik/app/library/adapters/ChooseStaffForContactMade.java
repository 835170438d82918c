/*
 * Backs a list of crew members that can be narrowed by a name search, and reports a tapped row
 * back to the activity that opened it. The constructor copies the staff into two lists.
 * allStaffList stays whole, while visibleStaffList holds what filter keeps. getCount, getItem and
 * getView all read the visible list. A row tap calls itemSelected, which compares sourceActivity
 * with two activity names and casts context to the matching activity.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.modules.property.ContactMadeStaffChoiceActivity;
import com.fensavik.app.modules.workorder.WorkorderStaffChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseStaffForContactMade extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Rows currently shown. The positions passed to getView and itemSelected index into this list,
     * so they shift after each filter.
     */
    private ArrayList<CrewMember> visibleStaffList = new ArrayList<CrewMember>();
    /**
     * The full staff set that filter starts from on every call; nothing here changes it after
     * construction.
     */
    private ArrayList<CrewMember> allStaffList = new ArrayList<CrewMember>();
    /**
     * Compared as an exact string in itemSelected. A value matching neither activity name makes
     * taps do nothing.
     */
    String sourceActivity;

    public ChooseStaffForContactMade(
            Context           iContext,
            LayoutInflater    iLayoutInflator,
            ArrayList<CrewMember> iStaffList,
            String            iSourceActivity) {
        context = iContext;
        inflater = iLayoutInflator;
        // Each list gets its own copy of the references, so clearing the visible list in filter
        // leaves allStaffList and the caller's list intact.
        visibleStaffList.addAll(iStaffList);
        allStaffList.addAll(iStaffList);
        sourceActivity = iSourceActivity;
    }

    public int getCount() {
        return visibleStaffList.size();
    }

    public Object getItem(int position) {
        return visibleStaffList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the row position, so it changes for the same crew member after filtering.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contacts_for_contact_made, parent, false);
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.id);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }

        });
        holder.id.setText(visibleStaffList.get(position).id);
        holder.name.setText(visibleStaffList.get(position).name);

        return convertView;
    }

    void itemSelected(int position) {
        // Hands the selection back to the activity that opened this list
        if (sourceActivity.equals("ContactMadeStaffChoiceActivity")) {
            // context must be that activity here, or the cast throws ClassCastException.
            CrewMember selectedCrew = visibleStaffList.get(position);
            ((ContactMadeStaffChoiceActivity) context).itemSelected(selectedCrew);
        }
        if (sourceActivity.equals("WorkorderStaffChoiceActivity")) {
            // This caller receives only the id and name, not the CrewMember object.
            CrewMember selectedCrew = visibleStaffList.get(position);
            ((WorkorderStaffChoiceActivity) context).itemSelected(selectedCrew.id, selectedCrew.name);
        }
    }

    class ViewHolder {
        public TextView id;
        public TextView name;
    }

    // Keeps the staff whose name contains the text, ignoring case
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, which makes the match
        // case-insensitive. For example, "ann" keeps "Joanne" and "ANNA".
        charText = charText.toLowerCase(Locale.getDefault());
        visibleStaffList.clear();
        // Empty text restores the full list in its original order.
        if (charText.length() == 0) {
            visibleStaffList.addAll(allStaffList);
        }
        else
        {
            for (CrewMember crewMember : allStaffList)
            {
                if (crewMember.name.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    visibleStaffList.add(crewMember);
                }
            }
        }
        // Makes the list view query getCount and getView again, so the filtered rows appear.
        notifyDataSetChanged();
    }
}
