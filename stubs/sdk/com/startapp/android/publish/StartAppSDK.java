/* Stand-in for the StartApp SDK's StartAppSDK: there is no ad network here; it does nothing. */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    public static void init(Context context, String devId, String appId) {
    }
}
