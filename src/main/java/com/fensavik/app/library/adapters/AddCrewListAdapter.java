/*
 * Backs a list for picking one crew member. The constructor copies the given members into two
 * lists: one that never changes and one for the rows now shown. filter rebuilds the shown list
 * from the full one and redraws. Each row has the member's name and an add button. A tap on the
 * button sends the member's id and name back to the hosting context. Positions always index the
 * shown list, so the same member can sit at a different position after each filter.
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
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.modules.workorder.WorkorderAssignManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Staff list with a text filter for picking a person; allMembersList keeps the full set and
 * visibleMembersList holds what is currently shown.
 */
public class AddCrewListAdapter extends BaseAdapter {

    private final String LOG_TAG = "AddCrewListAdapter";

    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    private ArrayList<CrewMember> allMembersList = new ArrayList<CrewMember>();
    private ArrayList<CrewMember> visibleMembersList = new ArrayList<CrewMember>();

    public AddCrewListAdapter(Context context, LayoutInflater inflater, ArrayList<CrewMember> membersList, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        // Both lists get their own copies. Filtering never alters the caller's list, and the full
        // set survives every filter.
        this.visibleMembersList.addAll(membersList);
        this.allMembersList.addAll(membersList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        // Counts only what the current filter lets through. Before any filter, that is every
        // member.
        return visibleMembersList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleMembersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position in the shown list, so it is not stable across
        // filtering.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse: one is inflated and its views are
        // cached in a holder stored as the tag. A recycled row brings back the holder from when it
        // was first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_crew_add, parent, false);
            holder.crewMemberName = (TextView) convertView.findViewById(R.id.crew_member_name);
            holder.addMemberButton = (Button) convertView.findViewById(R.id.add_crew_member_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind so a recycled row selects the member it now shows
        holder.addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }
        });

        holder.crewMemberName.setText(visibleMembersList.get(position).name);

        return convertView;
    }

    class ViewHolder {
        TextView crewMemberName;
        Button addMemberButton;
    }

    void itemSelected(int position) {
        // Reads the shown list. The position must come from the same filter state the row was
        // bound under, or another member is chosen.
        CrewMember chosenMember = visibleMembersList.get(position);
        // Any other source makes the tap do nothing. For this source, context must really be a
        // WorkorderAssignManager, or the cast throws ClassCastException.
        if (sourceActivity.equals("WorkorderAssignManager")) {
            ((WorkorderAssignManager) context).itemSelected(chosenMember.id, chosenMember.name);
        }
    }

    /**
     * Case-insensitive substring match on the name; an empty text shows every member.
     */
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, so the match ignores case. For
        // example, "ann" matches "Joanne".
        charText = charText.toLowerCase(Locale.getDefault());
        visibleMembersList.clear();
        if (charText.length() == 0) {
            visibleMembersList.addAll(allMembersList);
        } else {
            for (CrewMember member : allMembersList) {
                if (member.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleMembersList.add(member);
                }
            }
        }
        // Without this call the list would keep the old count and rows after the shown list
        // changes.
        notifyDataSetChanged();
    }
}
