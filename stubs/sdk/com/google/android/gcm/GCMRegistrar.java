/*
 * Stand-in for the GCM client's GCMRegistrar, which no registry serves; there is no push service
 * here. The registration id lives in the app's SharedPreferences, "" when there is none (only a
 * test writes one); register asks nothing of anyone; unregister removes the id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    public static final String PREFERENCES = "com.google.android.gcm";
    public static final String PROPERTY_REG_ID = "regId";

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The real GCMRegistrar requests a registration id from GCM.
     */
    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
        preferences(context).edit().remove(PROPERTY_REG_ID).commit();
    }

    public static void onDestroy(Context context) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
