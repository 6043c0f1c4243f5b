// Stand-in for Google Play services' GoogleCloudMessaging (not served): the token scope only.
package com.google.android.gms.gcm;

/**
 * Only the scope constant; Google's class also registers and sends.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
