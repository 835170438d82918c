package com.fensavik.app.modules.routing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChooseServiceItemAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

/**
 * Shows every service from the server so the crew can pick one for a property that is not on the
 * route. The choice is reported back through startDriveTime.
 */
public class ChooseServiceForOutOfRouteProperty extends Activity implements AsyncArrayListReceiver {
    ListView serviceList;
    ChooseServiceItemAdapter adapter;
    ArrayList<ServiceItem> mServiceList;
    LoginCrewDatabaseHandler db;
    boolean skipDrive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);
        //save the serviceList
        serviceList = (ListView) findViewById(R.id.service_list);
        setTitle("Services");
        //check of we should go to the drive service or not
        Intent intent = getIntent();
        // When skipDrive is set, the drive screen is bypassed and the user goes straight to the
        // work countdown.
        skipDrive = intent.getBooleanExtra("skipDrive",false);
        //clear the job number
        PreferenceHelper.SetString(this, "jobNumber", "");
        //set up the db handler to save the choice
        db = new LoginCrewDatabaseHandler(this);
        //populate the list of services
        CallExternalDataUrls.getAllServices(ChooseServiceForOutOfRouteProperty.this, this);
    }

    /**
     * Presumably called by the adapter with the chosen service. When a drive is needed, it stores
     * the drive start time in whole seconds, so 1700000000123 ms becomes 1700000000, along with
     * the service category. The skip path stores only the service category. Both paths finish
     * this screen so Back does not return to it.
     */
    public void startDriveTime(String serviceChoice) {
        if(!skipDrive){
            Intent driveActivityIntent = new Intent(ChooseServiceForOutOfRouteProperty.this, DriveActivity.class);
            long startTime = System.currentTimeMillis() / 1000;
            PreferenceHelper.SetLong(ChooseServiceForOutOfRouteProperty.this, "LastTimeStamp", startTime);
            PreferenceHelper.SetString(ChooseServiceForOutOfRouteProperty.this, "serviceCat", serviceChoice);
            startActivity(driveActivityIntent);
            finish();
        }else{
            Intent driveActivityIntent = new Intent(ChooseServiceForOutOfRouteProperty.this, WorkCountdownActivity.class);
            PreferenceHelper.SetString(ChooseServiceForOutOfRouteProperty.this, "serviceCat", serviceChoice);
            startActivity(driveActivityIntent);
            finish();
        }
    }
    /*
    receives the service list from getAllServices
     */
    @Override
    public void onReceivedArrayList(ArrayList serviceList) {
        // Unchecked raw list. The adapter assumes its elements are ServiceItem.
        this.mServiceList = serviceList;
        adapter = new ChooseServiceItemAdapter(ChooseServiceForOutOfRouteProperty.this, getLayoutInflater(), mServiceList, "ChooseServiceForOutOfRouteProperty");
        this.serviceList.setAdapter(adapter);
    }
}
