/*
 * Takes a map from key to scheduled Date, shows a notification for one due entry through
 * CommonUtilities, removes that entry and registers the remaining ones again.
 */
package com.calvotor.onl.pashamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvotor.onl.pashamon.gcm.CommonUtilities;

import java.util.Date;
import java.util.HashMap;

public class LocalNotificationReceiver extends BroadcastReceiver
{

    public static final String TAG = "PashaMonLocalNotificationReceiver";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Log.d( TAG, "onReceive." );

        try
        {
            HashMap<String, Date> map = (HashMap<String, Date>)intent.getSerializableExtra( CommonUtilities.EXTRA_NOTIFICATION_MAP );

            String key = "";
            // When several entries are due, the last one met in HashMap order wins, so at most one
            // notification is shown per broadcast.
            for (String kv : map.keySet())
            {
                Date time = map.get( kv );

                Log.d( TAG, "kv:" + kv + ":" + time );
                if ( time.getTime() <= System.currentTimeMillis() )
                {
                    key = kv;
                    Log.d( TAG, "HIT :" + kv + ":" + time );
                }
            }

            // With no due entry the map stays as it was; if the removed entry was the last one,
            // nothing is registered.
            if ( !key.isEmpty() )
            {
                CommonUtilities.generateNotification( context, key );
                map.remove( key );
                if ( map.size() > 0 )
                {
                    CommonUtilities.registLocalNotificationMap( context ,  map);
                }
            }
        }
        catch( Exception e )
        {
            // A missing extra or a null Date ends up here and is only logged.
            Log.d( TAG, "exception. ", e );
        }
    }
}
