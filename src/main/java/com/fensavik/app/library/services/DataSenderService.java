/*
 * Runs a repeating five-minute timer in a started service. Each tick processes the time card
 * sending queue and asks for new work order notifications, passing the service itself as the
 * receiver of the reply. The reply lands in onReceivedMap, which posts a notification opening the
 * work order list limited to assigned orders whenever the answer is not empty. The timer starts in
 * onCreate and is cancelled in onDestroy, and binding is not supported.
 */
package com.fensavik.app.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Map;

public class DataSenderService extends Service implements AsyncMapReceiver {

    private final String LOG_TAG = DataSenderService.class.getSimpleName();
    
    public static final String DATASENDER_ACTION = "com.example.android.sunshine.app.datasender";
    Intent intent;
    /**
     * A Handler built with no arguments uses the Looper of the thread that creates it. Services
     * are created on the main thread, so each tick runs there.
     */
    private final Handler handler = new Handler();
    /**
     * 5 × 60 000 gives 300 000 ms between ticks.
     */
    private final long postTime = DateUtils.MINUTE_IN_MILLIS * 5;

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent(DATASENDER_ACTION);
		// Clears any pending tick first, so at most one copy of the runnable is queued.
		handler.removeCallbacks(onRunAfterSeconds);
		handler.postDelayed(onRunAfterSeconds, postTime);
	}
	
	@Override
    public void onDestroy() {
		// Without this call, the queued tick would still fire after the service is gone.
		handler.removeCallbacks(onRunAfterSeconds);
        super.onDestroy();
    }

    /**
     * Called by Runnable once timer passes a certain point. Sends data out
     */
    private Runnable onRunAfterSeconds = new Runnable() {
        public void run() {
            TimeCardQueueHandler h = new TimeCardQueueHandler(DataSenderService.this);
            h.processDataSendingQueue();

            // check for new workorders
            CallExternalDataUrls.getNewWorkorderNotifications(DataSenderService.this, DataSenderService.this);

            // Reposting at the end is what makes the loop. If a call above throws, this line is
            // skipped and the ticks stop.
            handler.postDelayed(this, postTime);
        }
    };


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


    @Override
    public void onReceivedMap(Map<String, String> slurpMap) {
        // here we receive work order notification yes no
        String answer = slurpMap.get("answer");
        Log.d(LOG_TAG, "FROM SERVICE MAP WORKORDER RECEIVED TEST NOTIFICATION " + answer);
        if (!answer.equals("")) {
            Intent notificationIntent = new Intent(this, WorkorderListWithEditActivity.class);
            notificationIntent.putExtra("limitAssigned", true);
            // A request code taken from the current time makes each PendingIntent distinct instead
            // of matching an earlier one.
            int r = (int) System.currentTimeMillis();
            PendingIntent activity = PendingIntent.getActivity(this, r, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle("Work Order Notification.")
                    .setContentText("Work order assigned to you. Open Fensavik and view your workorders.")
                    .setSmallIcon(R.drawable.icon).setContentIntent(activity);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 0 means a newer notification replaces the one already shown instead of
            // stacking.
            notificationManager.notify(0, notification);
        }
    }
}
