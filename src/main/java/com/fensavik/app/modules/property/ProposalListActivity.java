/*
 * Lists the proposals assigned for a property and service category and records the one the user
 * picks. onCreate reads the propertyid extra and the stored serviceCat preference, then passes
 * both to getAssignedProposals. onReceivedArrayList attaches the delivered proposals through a
 * ProposalListAdapter. assignJob stores the chosen proposal's job number under the jobNumber
 * preference and closes the screen, so the choice reaches other screens through shared preferences
 * rather than an activity result.
 */
package com.fensavik.app.modules.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ProposalListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.WorkorderHandler;
import com.fensavik.app.library.database.models.Proposal;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

public class ProposalListActivity extends Activity implements AsyncArrayListReceiver {

    ListView listView;
    ProposalListAdapter adapter;
    Context context;
    WorkorderHandler db;
    ArrayList<Proposal> allProposals = new ArrayList<Proposal>();
    Proposal selectedProposal;
    String propertyid;
    String theServiceCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_list);

        Button headerReturn = (Button) findViewById(R.id.headerReturn);
        headerReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.proposal_list);
        db = new WorkorderHandler(this);

        Intent i = getIntent();
        propertyid = i.getStringExtra("propertyid");
        // A missing extra is sent to the server request as an empty string instead of null.
        if (propertyid==null) propertyid="";


        theServiceCat = PreferenceHelper.GetString(this, "serviceCat");


        CallExternalDataUrls.getAssignedProposals(this,this, propertyid, theServiceCat);

    }


    /**
     * The job number is written before finish, so whichever screen resumes next can read it from
     * the jobNumber preference.
     */
    public void assignJob(Proposal pProposal) {
        selectedProposal = pProposal;
        PreferenceHelper.SetString(this,"jobNumber",selectedProposal.job_number );
        finish();
    }



    @Override
    public void onReceivedArrayList(ArrayList arrayList) {
        allProposals = arrayList;
        adapter = new ProposalListAdapter(this, this.getLayoutInflater(),
                allProposals, "ProposalListActivity");
        listView = (ListView) findViewById(R.id.proposal_list);
        // The adapter is posted onto the list view so it is attached on the UI thread, whichever
        // thread delivers the list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from showing.
        return false;
    }




}
