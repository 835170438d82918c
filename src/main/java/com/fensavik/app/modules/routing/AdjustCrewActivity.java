package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

/**
 * Adds members to and removes members from the signed-in crew. A removed member's time in the
 * current period is kept as held time, which the card that ends the period counts; an added
 * member's time starts now.
 */
public class AdjustCrewActivity extends BaseRoutingActivity {

    private static final String LOG_TAG = "AdjustCrewActivity";

    LoginCrewDatabaseHandler db;
    ArrayList<CrewMember> currentCrew = new ArrayList<>();
    CrewRemoveListAdapter crewArrayAdapter;
    ListView crewListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_crew);
        setCrewTitle();
        // While this screen is open the routing menu brings it to the front instead of stacking
        // a second one.
        PreferenceHelper.SetString(this, "AdjustCrewActivityRunning", "true");

        db = new LoginCrewDatabaseHandler(this);
        crewListView = (ListView) findViewById(R.id.current_crew);
        crewArrayAdapter = new CrewRemoveListAdapter();
        crewListView.setAdapter(crewArrayAdapter);
        updateListView();

        Button addCrewButton = (Button) findViewById(R.id.add_crew);
        addCrewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(AdjustCrewActivity.this, AddShopCrewActivity.class);
                startActivityForResult(myIntent, 1001);
            }
        });

        Button doneButton = (Button) findViewById(R.id.done_add_crew);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps the seconds the member worked since his start time, then takes him off the crew.
     */
    public void removeCrewMember(CrewMember member) {
        long now = System.currentTimeMillis() / 1000L;
        long worked = member.getStartTime() == null ? 0L : now - member.getStartTime();
        new HeldTimeAfterCrewRemoval(this).addHeldTime(member.getId(), worked);
        db.removeCrewMember(member.getId());
        Log.v(LOG_TAG, "removed " + member.getId() + " after " + worked + " s");
        updateListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null && "true".equals(data.getStringExtra("add"))) {
            // No start time: the handler starts the new member's time now
            db.addCrewMember(new CrewMember(data.getStringExtra("selectedStaffId"),
                    data.getStringExtra("selectedStaffName"), "0", null));
            updateListView();
        }
    }

    public void updateListView() {
        currentCrew = db.getCurrentCrew();
        crewArrayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        PreferenceHelper.SetString(this, "AdjustCrewActivityRunning", "false");
        super.onDestroy();
    }

    /**
     * Rows of list_item_crew_remove: the member's name and his remove button.
     */
    class CrewRemoveListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentCrew.size();
        }

        @Override
        public Object getItem(int position) {
            return currentCrew.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_crew_remove, parent, false);
            }
            final CrewMember member = currentCrew.get(position);
            ((TextView) view.findViewById(R.id.crew_member_name)).setText(member.name);
            view.findViewById(R.id.remove_crew_member_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    removeCrewMember(member);
                }
            });
            return view;
        }
    }
}
