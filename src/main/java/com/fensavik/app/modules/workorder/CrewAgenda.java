package com.fensavik.app.modules.workorder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

/**
 * Shows the crew's route for today, as sign-in cached it, for reading: property, service, budget
 * hours and address of each entry.
 */
public class CrewAgenda extends BaseRoutingActivity {

    private static final String LOG_TAG = "CrewAgenda";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        setCrewTitle();

        // The route cache holds the route of the signed-in crew, whose id the menu passes
        String crewId = getIntent().getStringExtra("crewId");
        Log.v(LOG_TAG, "agenda of crew " + crewId);

        StringBuilder agenda = new StringBuilder();
        for (PropertyInRoute p : new PropertyCacheHandler(this).getTodaysRoute()) {
            agenda.append(p.propertyName).append("\n");
            agenda.append("Service: ").append(p.serviceName).append("\n");
            agenda.append("Budget: ").append(p.budgetHrs).append(" hrs\n");
            agenda.append(p.address).append("\n\n");
        }
        if (agenda.length() == 0) {
            agenda.append("No route for today");
        }
        ((TextView) findViewById(R.id.textView)).setText(agenda.toString());

        Button leaveAgenda = (Button) findViewById(R.id.leaveAgenda);
        leaveAgenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
