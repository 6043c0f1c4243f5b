/*
 * Posts status-bar notifications and arms one wake-up alarm for pending local notifications.
 * generateNotification builds and shows a notification that reopens PashaMonActivity when tapped.
 * registLocalNotificationMap hands the whole message-to-time map to LocalNotificationReceiver
 * through an alarm set for the earliest time in it. Both methods log and swallow any exception
 * instead of throwing.
 */
package com.calvotor.onl.pashamon.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.calvotor.onl.pashamon.LocalNotificationReceiver;
import com.calvotor.onl.pashamon.PashaMonActivity;
import com.calvotor.onl.pashamon.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public final class CommonUtilities {
	
	public static final String TAG = "PashaMonCommonUtilities";
	
	/**
	 * Extra key under which the message-to-time map travels to LocalNotificationReceiver.
	 */
	public static final String EXTRA_NOTIFICATION_MAP = "notificationmap";
	

    public static void generateNotification(Context context, String message) {
    	try {
    		Log.d(TAG, "generateNotification:" + message);
    		PackageManager pm = context.getPackageManager();
    		// If the package's own application info cannot be found, the method returns without
    		// posting anything.
    		try {
    			pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    			return;
    		}
    		

            // Lollipop and later use a different small-icon drawable than older releases.
            int iconId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.app_small_icon_lp : R.drawable.app_small_icon_kk;
            
    		Intent notificationIntent = new Intent(context, PashaMonActivity.class);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
             
    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the activity
    		// and refreshes its extras.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);            
    		
    		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            builder.setColor(0xFFB900);
            builder.setWhen( System.currentTimeMillis());
            builder.setContentTitle(message);
            builder.setTicker(message);
            builder.setContentIntent(contentIntent);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The notification id is fixed at 0, so each new notification replaces one still shown
            // from an earlier call.
            notificationManager.notify(0, builder.build());
    	} catch(Exception e) {
    		Log.d(TAG, "exception. ", e);
    	}    	
    }
    

    public static PendingIntent registLocalNotificationMap(Context context, HashMap<String, Date> notifications) {
    	try {
    		// Null or empty input arms no alarm and returns null.
    		if (notifications == null || notifications.size() == 0) {
    			return null;
    		}
    		
    		Log.d(TAG, "registLocalNotificationMap");
    		
    		
    		// the alarm fires at the earliest registered time
    		long when = 0;
    		
            Set<String> keys = notifications.keySet();
            for (String key : keys) {
            	Date date =notifications.get(key);
            	Log.d(TAG, "kv:"+ key + ":" + date);
            	// Zero marks that no time has been seen yet. For times 5000 and 3000, the first
            	// sets when to 5000 and the second lowers it to 3000. A null Date throws here, and
            	// the outer catch turns that into a null return.
            	if (when == 0 || date.getTime() < when) {
                	when = date.getTime();    
            	}
            }
           
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.putExtra(EXTRA_NOTIFICATION_MAP, notifications);
            

    		// Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier broadcast PendingIntent
    		// before making a new one, so the receiver gets only the newest map.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		// RTC_WAKEUP reads when as wall-clock milliseconds and wakes the device to deliver the
    		// broadcast.
    		alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    		return pendingIntent;
    	} catch(Exception e) {
    		Log.d(TAG, "exception. ", e);
    	}
    	return null;
    }
    
}
