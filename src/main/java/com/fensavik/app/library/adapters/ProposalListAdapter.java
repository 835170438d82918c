/*
 * Lists proposals by job name, number, date and type. Each row has a button that hands its
 * proposal to the proposal list activity for assignment. The constructor copies the proposals into
 * a full list and a visible list. getCount, getItem and getView read the visible list, and filter
 * refills it from the full list and refreshes the view.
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
import com.fensavik.app.library.database.models.Proposal;
import com.fensavik.app.modules.property.ProposalListActivity;

import java.util.ArrayList;

public class ProposalListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<Proposal> visibleProposalList = new ArrayList<Proposal>();
    /**
     * Nothing here changes it after construction; filter rebuilds the visible list from it.
     */
    private ArrayList<Proposal> allProposalList = new ArrayList<Proposal>();
    String sourceActivity;

    public ProposalListAdapter(
            Context              iContext,
            LayoutInflater       iLayoutInflator,
            ArrayList<Proposal>  iProposalList,
            String               iSourceActivity) {
        context = iContext;
        inflater = iLayoutInflator;
        // The lists are separate copies, so clearing the visible list in filter cannot empty the
        // full one.
        visibleProposalList.addAll(iProposalList);
        allProposalList.addAll(iProposalList);
        sourceActivity = iSourceActivity;
    }

    public int getCount() {
        return visibleProposalList.size();
    }

    public Object getItem(int position) {
        return visibleProposalList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView job_name;
        TextView job_number;
        TextView proposal_date;
        TextView proposal_type;
    }

    public View
    getView(final int iPosition,
                  View iView,
                  ViewGroup iParent) {
        ViewHolder holder;
        if (iView == null) {
            iView = inflater.inflate(R.layout.list_item_proposal, iParent, false);
            holder = new ViewHolder();
            holder.job_name = (TextView) iView.findViewById(R.id.job_name);
            holder.job_number = (TextView) iView.findViewById(R.id.job_number);
            holder.proposal_date = (TextView) iView.findViewById(R.id.proposal_date);
            holder.proposal_type = (TextView) iView.findViewById(R.id.proposal_type);
            iView.setTag(holder);
        }
        else {
            holder = (ViewHolder) iView.getTag();
        }

        // The button is looked up on every bind rather than kept in the ViewHolder. Its listener
        // is replaced each time, so it reports this row's current position.
        Button assignButton = iView.findViewById(R.id.assignJob);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                assignSelected(iPosition);
            }

        });
        holder.job_name.setText(visibleProposalList.get(iPosition).job_name);
        holder.job_number.setText(visibleProposalList.get(iPosition).job_number);
        holder.proposal_date.setText(visibleProposalList.get(iPosition).proposal_date);
        holder.proposal_type.setText(visibleProposalList.get(iPosition).proposal_type);

        return iView;
    }

    void assignSelected(int iPosition) {

        // The position indexes the visible list, which is the one getView drew. context must be
        // the proposal list activity, or the cast throws ClassCastException.
        Proposal  aProposal = visibleProposalList.get(iPosition);

        ((ProposalListActivity) context).assignJob(
                aProposal
        );
    }

    // Shows every proposal; the search text is not applied
    public void filter(String charText) {
        // Clearing before re-adding keeps the original order and avoids duplicates on repeated
        // calls. notifyDataSetChanged then redraws the rows.
        visibleProposalList.clear();
        visibleProposalList.addAll(allProposalList);
        notifyDataSetChanged();
    }
}
