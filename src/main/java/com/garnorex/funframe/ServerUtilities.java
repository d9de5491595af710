package com.garnorex.funframe;

import android.content.Context;
import android.net.Uri;

/**
 * Tells the frame server about this device's push registration. Blocking: call it off the UI
 * thread.
 */
public final class ServerUtilities
{
	/**
	 * Sends the registration id to the server and returns whether the server took it.
	 */
	public static boolean register(Context context,String regId){
		// Encoded so characters such as & or = in the id cannot break the query.
		String url=context.getString(R.string.server_url)+"register?regId="+Uri.encode(regId);
		// httpGet gives a body only on status 200, so true means the server answered 200.
		return new MyHttpGet(url).httpGet()!=null;
	}
}
