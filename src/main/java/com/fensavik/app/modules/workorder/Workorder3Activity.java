/*
 * Serves as the work order menu screen, wiring each layout button to another screen. Two buttons
 * open the detail screen with id and mode set to "new", and one of them also sets "auto". Another
 * opens the list limited to the signed-in user. Another first opens a property chooser under
 * request code 100, and when that returns OK it opens the list for the chosen property instead.
 * The header button closes this screen.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

public class Workorder3Activity extends WorkorderBaseActivity {

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorders_v3);
        Button wizardButton = (Button) findViewById(R.id.wizardButton);
        wizardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wizard path: it sends the same extras as the manual button below plus auto=true,
                // so the detail screen can tell the two ways of starting a new work order apart.
                Intent intent = new Intent(Workorder3Activity.this, Workorder3DetailActivity.class);
                intent.putExtra("auto", true); // Puts extra value into the Intent using a key
                intent.putExtra("id", "new");
                intent.putExtra("mode", "new");
                startActivity(intent);

            }
        });
        Button manualButton = (Button) findViewById(R.id.manualButton);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Workorder3Activity.this, Workorder3DetailActivity.class);
                intent.putExtra("id", "new");
                intent.putExtra("mode", "new");
                startActivity(intent);
            }
        });
        Button myWOs = (Button) findViewById(R.id.myWorkorders);
        myWOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Workorder3Activity.this, Workorder3ListActivity.class);
                // limitToUser true keeps the work orders assigned to the signed-in user.
                intent.putExtra("limitToUser", true);
                startActivity(intent);
            }
        });
        Button propertyWOs = (Button) findViewById(R.id.propertyWorkorders);
        propertyWOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is started for a result rather than opening the list itself; dest
                // names the list screen, and the pick comes back through onActivityResult under
                // request code 100.
                Intent intent = new Intent(Workorder3Activity.this, WorkorderPropertyChoiceActivity.class);
                intent.putExtra("dest", "Workorder3ListActivity");
                startActivityForResult(intent, 100);
            }
        });
        Button returnButton = (Button) findViewById(R.id.headerButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // ============================================================
//  YOU NEED THIS FOR THE CALLBACK FROM PropertyList Screen
// ============================================================
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass for anything to open: RESULT_OK with request code 100 continues,
        // while RESULT_CANCELED with 100, or any other request code, opens nothing.
        if (RESULT_OK == resultCode && 100 == requestCode) {
            String propertyId = data.getStringExtra("selectedPropertyId");
            Intent intent = new Intent(this, Workorder3ListActivity.class);
            // limitToUser false lets the property filter, not the signed-in user, decide which
            // work orders the list loads.
            intent.putExtra("limitToUser", false);
            intent.putExtra("propertyid", propertyId);
            startActivity(intent);

        }
    }
}
