/*
 * Tracks the game's scheduled local notifications. registLocalNotification adds a message and its
 * time to a map, then asks CommonUtilities to arm one alarm for that map and keeps the returned
 * PendingIntent. clearAllNotification cancels shown notifications and every kept alarm, then
 * empties both collections. Both methods use the current Unity activity as the context.
 */
package com.calvotor.onl.pashamon.gcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GCMManager {
	
	public static final String TAG = "PashaMonGCMManager";
	
	private static GCMManager me = new GCMManager();
	
		
	/**
	 * PendingIntents returned by earlier registrations, kept so clearAllNotification can cancel
	 * them.
	 */
	private ArrayList<PendingIntent> alarms = new ArrayList<PendingIntent>();
	/**
	 * Keyed by message text, so registering the same message again replaces its time.
	 */
	private HashMap<String, Date> localNotifications  = new HashMap<String, Date>();
	
	
    public void registLocalNotification(long when,  String message) {
    	try {
    		final long tm_now = System.currentTimeMillis();  
	   		 final long tm_dt = when - tm_now;  
	   		 // The hour/minute/second split is only for the log. A delay of 3,725,000 ms gives
	   		 // 3725 s, which is printed as 1:2:5.
	   		 final long tm_s = tm_dt / 1000;  
	   		 final long tm_hour = tm_s / 3600;  
	   		 final long tm_min = (tm_s % 3600) / 60;  
	   		 final long tm_sec = (tm_s % 3600) % 60;  
    		
	   		 Log.d(TAG, "registLocalNotification :  now=" + tm_now + " : when=" + when + " (after=" + tm_hour + ":" + tm_min + ":" + tm_sec + ") : message=" + message);

        	 
        	
        	localNotifications.put(message, new Date(when));
    	
    		// Each call re-sends the whole map, so the alarm targets the earliest time across all
    		// registered messages.
    		PendingIntent intent = CommonUtilities.registLocalNotificationMap(UnityPlayer.currentActivity, localNotifications);
    		if (intent != null) {
    			alarms.add(intent);
    		}
    		
    	} catch(Exception e) {
    		Log.d(TAG, "exception. ", e);
    	}
    }
      
    public void clearAllNotification() {
    	try {
    		Log.d(TAG, "clearAllNotification()");
            NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app is showing, not only local ones.
            notificationManager.cancelAll();
                	
    		AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
    		for (int i=0;i<alarms.size();i++) {
    			alarmManager.cancel(alarms.get(i));
    		}
    		alarms.clear();
        	localNotifications.clear();
    		
    	} catch(Exception e) {
    		Log.d(TAG, "exception. ", e);
    	}    	
    }
    
}
