package com.fensavik.app.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensavik.app.library.utilities.PreferenceHelper;

public class LocationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LocationBroadcast", "Service Stops! Oooooooooooooppppssssss!!!!");

        final String crew = PreferenceHelper.GetString(context, "crewId");
        // The service starts again only for a signed-in crew: not for a manager ("null") or nobody.
        if (!crew.equals("null") && crew.length() != 0) {
            context.startService(new Intent(context, LocationMonitoringService.class).putExtra("Crew", PreferenceHelper.GetString(context, "crewId")));
        }
    }
}
