/*
 * Lists shop crew members as checkboxes and records each check or uncheck on the member object
 * itself. The adapter keeps the caller's list rather than a copy, so the marked strings it writes
 * are visible to whoever passed the list in. getView sets each box from the member's marked value.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.ShopCrew;

import java.util.ArrayList;

public class CurrentShopCrewListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, so the caller and this adapter see the same list and the same ShopCrew
     * objects.
     */
    private ArrayList<ShopCrew> crewArray;

    public CurrentShopCrewListAdapter(Context context, LayoutInflater inflater, ArrayList<ShopCrew> inCrewArray) {
        this.context = context;
        this.inflater = inflater;
        this.crewArray = inCrewArray;
    }

    public int getCount() {
        return crewArray.size();
    }

    public Object getItem(int position) {
        return crewArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        CheckBox markCrewMember;
    }

    @Override
    public View
    getView(final int position,
            View      iView,
            ViewGroup parent) {
        ViewHolder holder;
        if (iView == null) {
            iView = inflater.inflate(R.layout.list_item_shop_crew, parent, false);
            holder = new ViewHolder();

            holder.markCrewMember = (CheckBox) iView.findViewById(R.id.mark_crew_member);
            iView.setTag(holder);
        } else {
            holder = (ViewHolder) iView.getTag();
        }
        // Replaced on each bind, so a recycled checkbox updates the member at its current
        // position.
        holder.markCrewMember.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View iView) {
                        ShopCrew selectedCrewMember =
                                crewArray.get(position);
                        // The box has already toggled when onClick runs, so isChecked gives the
                        // new state. That state is stored as the string "true" or "false".
                        if (((CheckBox) iView).isChecked()) {
                            selectedCrewMember.marked = "true";
                        } else {
                            selectedCrewMember.marked = "false";
                        }
                        crewArray.set(position, selectedCrewMember);
                     }
                 }
        );
        holder.markCrewMember.setText(
                crewArray.get(position).name
        );
        // Only the exact string "true" checks the box; a value such as "TRUE" or "1" leaves it
        // unchecked. Calling equals on marked needs it to be non-null.
        holder.markCrewMember.setChecked(
                crewArray.get(position).marked.equals("true")
        );
        return iView;
    }
}
